package backend;

/** The unified area's endpoints. */
class UnifiedRoutes {
    static void register(StandInBackend b) {
    }
}
