package backend;

/** The promo area's endpoints. */
class PromoRoutes {
    static void register(StandInBackend b) {
    }
}
