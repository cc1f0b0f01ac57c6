// Backend stand-in: the paths of the personal centre: hub, profile, addresses, red packets, releases, zone, info pages (issue 11).
package server;

final class RoutesPersonal {
    private RoutesPersonal() {
    }

    static void register(StubServer s) {
        Store db = s.store;
    }
}
