// Backend stand-in: the paths of shopping home, search, shops, goods, cart, orders, payment, points mall, promotions (issue 8).
package server;

final class RoutesShop {
    private RoutesShop() {
    }

    static void register(StubServer s) {
        Store db = s.store;
    }
}
