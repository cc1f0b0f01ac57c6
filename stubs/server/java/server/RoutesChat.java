// Backend stand-in: the paths of friends, groups and chat (issue 14).
package server;

final class RoutesChat {
    private RoutesChat() {
    }

    static void register(StubServer s) {
        Store db = s.store;
    }
}
