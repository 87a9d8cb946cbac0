package backend;

/** The loyalty area's endpoints. */
class LoyaltyRoutes {
    static void register(StandInBackend b) {
    }
}
