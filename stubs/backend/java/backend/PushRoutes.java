package backend;

/** The push area's endpoints. */
class PushRoutes {
    static void register(StandInBackend b) {
    }
}
