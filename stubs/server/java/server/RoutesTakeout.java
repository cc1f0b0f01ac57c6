// Backend stand-in: the paths of takeout, life supermarket and group purchase (issue 9).
package server;

final class RoutesTakeout {
    private RoutesTakeout() {
    }

    static void register(StubServer s) {
        Store db = s.store;
    }
}
