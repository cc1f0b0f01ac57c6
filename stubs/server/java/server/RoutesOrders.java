// Backend stand-in: the paths of the personal centre's orders (issue 12).
package server;

final class RoutesOrders {
    private RoutesOrders() {
    }

    static void register(StubServer s) {
        Store db = s.store;
    }
}
