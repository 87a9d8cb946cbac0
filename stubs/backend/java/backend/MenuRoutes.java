package backend;

/** The menu area's endpoints. */
class MenuRoutes {
    static void register(StandInBackend b) {
    }
}
