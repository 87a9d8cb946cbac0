package backend;

/** The shell area's endpoints. */
class ShellRoutes {
    static void register(StandInBackend b) {
    }
}
