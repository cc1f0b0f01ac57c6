// Backend stand-in: the paths the app calls, each answered from the Store. Each area's paths are in
// its own Routes* file, registered here.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

final class Routes {
    private Routes() {
    }

    static void register(StubServer s) {
        Store db = s.store;
        s.route("/user/auth/startScreen", r -> map("start_interface", db.object("settings").get("start_interface")));
        RoutesAccount.register(s);
        RoutesShop.register(s);
        RoutesTakeout.register(s);
        RoutesService.register(s);
        RoutesPersonal.register(s);
        RoutesOrders.register(s);
        RoutesNeighbor.register(s);
        RoutesChat.register(s);
    }

    /** The user signed in with the request's sess_id; code 600 when a newer sign-in of the user replaced it, else 201 (session ended) when there is none. */
    static Map<String, Object> user(StubServer s, StubServer.Req r) {
        Map<String, Object> u = s.store.userOf(r.p("sess_id"));
        if (u == null && s.store.object("replaced").containsKey(r.p("sess_id"))) throw new StubServer.Fail(600, "您的账号已在其他设备登录");
        if (u == null) throw new StubServer.Fail(201, "登录已失效，请重新登录");
        return u;
    }

    /** A JSON object from key, value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The user's age in whole years from the stored birthday (unix seconds), else the stored age. */
    static Object age(Map<String, Object> u) {
        Object birthday = u.get("birthday");
        if (birthday == null || birthday.toString().isEmpty()) return u.get("age");
        java.time.LocalDate born = java.time.Instant.ofEpochSecond(Long.parseLong(birthday.toString())).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        return String.valueOf(java.time.Period.between(born, java.time.LocalDate.now()).getYears());
    }

    /** A required field: code 500 with the message when it is empty. */
    static String need(StubServer.Req r, String key, String msg) {
        String v = r.p(key).trim();
        if (v.isEmpty()) throw new StubServer.Fail(msg);
        return v;
    }
}
