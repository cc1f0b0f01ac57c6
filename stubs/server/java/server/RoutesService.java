// Backend stand-in: the paths of the service tab's screens (issue 10).
package server;

final class RoutesService {
    private RoutesService() {
    }

    static void register(StubServer s) {
        Store db = s.store;
    }
}
