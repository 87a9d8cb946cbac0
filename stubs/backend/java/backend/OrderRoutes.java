package backend;

/** The order area's endpoints. */
class OrderRoutes {
    static void register(StandInBackend b) {
    }
}
