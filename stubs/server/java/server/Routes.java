// Backend stand-in: the paths the app calls, each answered from the Store.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

final class Routes {
    private Routes() {
    }

    static void register(StubServer s) {
        Store db = s.store;
        s.route("/user/auth/startScreen", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("start_interface", db.object("settings").get("start_interface"));
            return d;
        });
    }
}
