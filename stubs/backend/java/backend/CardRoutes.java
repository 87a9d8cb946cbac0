package backend;

/** The card area's endpoints. */
class CardRoutes {
    static void register(StandInBackend b) {
    }
}
