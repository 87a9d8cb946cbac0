package backend;

/** The iiko area's endpoints. */
class IikoRoutes {
    static void register(StandInBackend b) {
    }
}
