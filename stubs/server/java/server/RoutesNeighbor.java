// Backend stand-in: the paths of neighbours' feed, post bar and events (issue 13).
package server;

final class RoutesNeighbor {
    private RoutesNeighbor() {
    }

    static void register(StubServer s) {
        Store db = s.store;
    }
}
