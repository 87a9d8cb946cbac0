package backend;

/** The profile area's endpoints. */
class ProfileRoutes {
    static void register(StandInBackend b) {
    }
}
