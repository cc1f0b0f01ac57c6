// Backend stand-in: the paths of the personal centre: hub, profile, addresses, red packets, releases, zone, info pages.
package server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RoutesPersonal {
    private RoutesPersonal() {
    }

    static void register(StubServer s) {
        Store db = s.store;
        Map<String, Object> info = db.object("personal_info");

        s.route("/user/index/index", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Object me = u.get("userid");
            long last = num(u.get("reg_last"));
            return Routes.map("userInfo", Routes.map("nickname", u.get("nickname"), "photo", u.get("photo"), "sex", u.get("sex"), "age", Routes.age(u),
                            "my_integral", String.valueOf(u.get("integral"))),
                    "collect_number", String.valueOf(db.where("shop_collects", "userid", me).size()),
                    "cdkey_number", String.valueOf(db.where("personal_cdkeys", "userid", me).size()), "zone_name", zoneName(db, u),
                    "regInfo", Routes.map("is_today", day(last) == today() ? "1" : "0", "total", String.valueOf(num(u.get("reg_total"))),
                            "continuous", String.valueOf(num(u.get("reg_continuous"))), "last_time", String.valueOf(last)),
                    "share", info.get("share"));
        });
        // Signing in for the day: 5 points, one more for each day in a row (at most 10).
        s.route("/user/index/registration", r -> {
            Map<String, Object> u = Routes.user(s, r);
            long lastDay = day(num(u.get("reg_last")));
            if (lastDay == today()) throw new StubServer.Fail("今天已经签到过了");
            long continuous = lastDay == today() - 1 ? num(u.get("reg_continuous")) + 1 : 1;
            long points = Math.min(10, 4 + continuous);
            u.put("reg_last", System.currentTimeMillis() / 1000);
            u.put("reg_total", num(u.get("reg_total")) + 1);
            u.put("reg_continuous", continuous);
            u.put("integral", num(u.get("integral")) + points);
            return String.valueOf(points);
        });

        // Loading the profile (no field) or saving one field: sex, birthday, nickname or the photo.
        s.route("/user/myinfo/editData", r -> {
            Map<String, Object> u = Routes.user(s, r);
            if (!r.p("sex").isEmpty()) {
                if (!r.p("sex").matches("[012]")) throw new StubServer.Fail("性别错误");
                u.put("sex", r.p("sex"));
            }
            if (!r.p("birthday").isEmpty()) {
                if (!r.p("birthday").matches("[0-9]+") || Long.parseLong(r.p("birthday")) > System.currentTimeMillis() / 1000) throw new StubServer.Fail("生日错误");
                u.put("birthday", r.p("birthday"));
            }
            if (!r.p("nickname").isEmpty()) {
                Map<String, Object> other = db.find("users", "nickname", r.p("nickname").trim());
                if (other != null && other != u || r.p("nickname").trim().length() > 10) throw new StubServer.Fail("该昵称已存在");
                u.put("nickname", r.p("nickname").trim());
            }
            List<byte[]> files = r.files.getOrDefault("file", new ArrayList<>());
            if (!files.isEmpty()) u.put("photo", s.keepUpload(files.get(0)));
            return Routes.map("photo", u.get("photo"), "nickname", u.get("nickname"), "sex", u.get("sex"),
                    "birthday", u.getOrDefault("birthday", ""), "signature", u.get("signature"));
        });
        s.route("/user/myinfo/upSignature", r -> {
            Routes.user(s, r).put("signature", r.p("signature").trim());
            return "";
        });
        s.route("/user/myset/changePwd", r -> {
            Map<String, Object> u = Routes.user(s, r);
            if (!u.get("password").equals(r.p("password"))) throw new StubServer.Fail("原密码错误");
            String pwd = Routes.need(r, "newPwd", "请输入新密码");
            if (pwd.length() < 6) throw new StubServer.Fail("新密码至少6位");
            if (!pwd.equals(r.p("confirmPwd"))) throw new StubServer.Fail("两次输入的密码不一致");
            u.put("password", pwd);
            return "";
        });
        s.route("/user/myinfo/index", r -> {
            Map<String, Object> u = Routes.user(s, r);
            return Routes.map("myInfo", Routes.map("photo", u.get("photo"), "nickname", u.get("nickname"), "sex", u.get("sex"), "age", Routes.age(u),
                    "signature", u.get("signature"), "community_name", zoneName(db, u)));
        });

        // Shipping addresses: stored as "zone-detail"; the user's first address is the default, and
        // deleting the default makes the next one the default.
        s.route("/main/addrecenter/index", r -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> a : db.where("addresses", "userid", Routes.user(s, r).get("userid"))) {
                rows.add(Routes.map("id", a.get("id"), "phone", a.get("phone"), "consigneename", a.get("consigneename"), "address", a.get("address")));
            }
            return Routes.map("addrelist", rows);
        });
        s.route("/main/addrecenter/addAddre", r -> {
            Map<String, Object> u = Routes.user(s, r);
            String zone = zoneName(db, u);
            if (r.p("address").isEmpty()) return Routes.map("zone_name", zone);
            String detail = r.p("address").startsWith(zone + "-") ? r.p("address").substring(zone.length() + 1).trim() : "";
            if (detail.isEmpty()) throw new StubServer.Fail("请填写详细地址");
            boolean first = db.where("addresses", "userid", u.get("userid")).isEmpty();
            db.list("addresses").add(Routes.map("id", db.newId(), "userid", u.get("userid"), "consigneename", Routes.need(r, "consigneename", "请填写收货人"),
                    "phone", phone(r), "address", zone + "-" + detail, "is_default", first ? "1" : "0"));
            return "";
        });
        s.route("/main/addrecenter/updateAddre", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> a = address(db, u, r);
            String zone = zoneName(db, u);
            if (!r.p("address").isEmpty()) {
                a.put("consigneename", Routes.need(r, "consigneename", "请填写收货人"));
                a.put("phone", phone(r));
                a.put("address", zone + "-" + Routes.need(r, "address", "请填写详细地址"));
                return "";
            }
            String full = a.get("address").toString();
            return Routes.map("addressInfo", Routes.map("id", a.get("id"), "phone", a.get("phone"), "consigneename", a.get("consigneename"),
                    "address", full.startsWith(zone + "-") ? full.substring(zone.length() + 1) : full), "zone_name", zone);
        });
        s.route("/main/addrecenter/delAddre", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> a = address(db, u, r);
            db.list("addresses").remove(a);
            List<Map<String, Object>> left = db.where("addresses", "userid", u.get("userid"));
            if ("1".equals(a.get("is_default")) && !left.isEmpty()) left.get(0).put("is_default", "1");
            return "";
        });

        s.route("/user/userclub/bonusIndex", r -> db.where("personal_bonus", "userid", Routes.user(s, r).get("userid")));
        s.route("/user/index/cdKeyTwo", r -> db.where("personal_cdkeys", "userid", Routes.user(s, r).get("userid")));
        s.route("/user/index/cdKeyInfo", r -> {
            Object me = Routes.user(s, r).get("userid");
            for (Map<String, Object> c : db.where("personal_cdkeys", "order_sn", r.p("order_sn"))) {
                if (c.get("userid").equals(me)) return Routes.map("photo", c.get("photo"), "title", c.get("title"), "order_sn", c.get("order_sn"), "add_time", c.get("add_time"));
            }
            throw new StubServer.Fail("订单不存在");
        });

        // My releases: the user's house posts (issue_type 1) and second-hand posts (issue_type 2),
        // listed with ids "1_<rentalid>" / "2_<id>" so that one id names one post.
        s.route("/user/issue/index", r -> {
            Object me = Routes.user(s, r).get("userid");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : db.where("service_rentals", "userid", me)) {
                List<?> photos = (List<?>) h.get("photo");
                out.add(Routes.map("id", "1_" + h.get("rentalid"), "issue_type", "1", "type", h.get("type"), "title", h.get("title"),
                        "imageurl", photos.isEmpty() ? "" : photos.get(0), "create_time", h.get("create_time"), "see_count", h.get("see_count")));
            }
            for (Map<String, Object> g : db.where("service_secondhands", "uid", me)) {
                out.add(Routes.map("id", "2_" + g.get("id"), "issue_type", "2", "type", g.get("type"), "title", g.get("title"),
                        "imageurl", g.get("imageurl"), "create_time", String.valueOf(g.get("update_time")), "see_count", g.get("see_count")));
            }
            return out;
        });
        s.route("/user/issue/issueDetail", r -> {
            Map<String, Object> row = new java.util.LinkedHashMap<>(release(db, Routes.user(s, r), r.p("id")));
            row.put("i_id", r.p("id"));
            return row;
        });
        s.route("/user/issue/update", r -> {
            Map<String, Object> row = release(db, Routes.user(s, r), r.p("i_id"));
            for (String k : new String[]{"title", "info", "low_price", "price", "name", "sex", "mobile", "location", "place_info", "rent",
                    "area", "description", "decoration", "floors", "landlord"}) {
                if (row.containsKey(k) && !r.p(k).isEmpty()) row.put(k, r.p(k));
            }
            if (row.containsKey("apartment") && !r.p("room").isEmpty()) row.put("apartment", Routes.map("room", r.p("room"), "hall", r.p("hall"), "bathroom", r.p("bathroom")));
            if (r.p("photo").startsWith("[") && row.containsKey("photo")) row.put("photo", Json.parse(r.p("photo")));
            if (row.containsKey("imageurl")) row.put("imageurl", ((List<?>) row.get("photo")).isEmpty() ? "" : ((List<?>) row.get("photo")).get(0));
            row.put("update_time", String.valueOf(System.currentTimeMillis() / 1000));
            return "";
        });
        // A photo picked while editing a post is uploaded at once.
        s.route("/user/issue/upload_image", r -> {
            Routes.user(s, r);
            List<Object> out = new ArrayList<>();
            for (List<byte[]> files : r.files.values()) for (byte[] f : files) out.add(s.keepUpload(f));
            return Routes.map("file", out);
        });
        s.route("/user/issue/delete", r -> {
            Map<String, Object> row = release(db, Routes.user(s, r), r.p("id"));
            db.list(r.p("id").startsWith("1_") ? "service_rentals" : "service_secondhands").remove(row);
            return "";
        });

        s.route("/user/myzone/index", r -> {
            Map<String, Object> u = Routes.user(s, r);
            List<Object> others = new ArrayList<>();
            for (Map<String, Object> z : db.list("zones")) if (!z.get("id").equals(u.get("zone_id"))) others.add(z);
            return Routes.map("default_zone", Routes.map("name", zoneName(db, u)), "zoneList", others);
        });
        s.route("/user/myzone/setZone", r -> {
            Map<String, Object> u = Routes.user(s, r);
            if (db.find("zones", "id", r.p("id")) == null) throw new StubServer.Fail("片区不存在");
            u.put("zone_id", r.p("id"));
            return "";
        });

        s.route("/user/aboutus/agreement", r -> info.get("agreement"));
        s.route("/user/aboutus/getQrcode", r -> Routes.map("qrcode_img", info.get("qrcode_img")));
        // Feedback (/user/aboutus/feedback) is answered with the reports, in RoutesNeighbor.
        // Collected shops (the shop paths /shop/Collect/add|delete keep them in shop_collects).
        s.route("/shop/Collect/index", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : db.where("shop_collects", "userid", Routes.user(s, r).get("userid"))) {
                Map<String, Object> shop = db.find("shop_shops", "id", c.get("shop_id"));
                if (shop == null) continue;
                out.add(Routes.map("id", shop.get("id"), "shop_name", shop.get("shop_name"), "shop_logo", shop.get("shop_logo"), "address", shop.get("address"),
                        "score", shop.get("score"), "comment_count", db.where("shop_comments", "shop_id", shop.get("id")).size(), "show_type", shop.get("show_type")));
            }
            return out;
        });
    }

    private static String zoneName(Store db, Map<String, Object> u) {
        Map<String, Object> z = db.find("zones", "id", u.get("zone_id"));
        return z == null ? "" : z.get("name").toString();
    }

    private static String phone(StubServer.Req r) {
        if (!r.p("phone").trim().matches("1[0-9]{10}")) throw new StubServer.Fail("请输入正确的手机号");
        return r.p("phone").trim();
    }

    private static Map<String, Object> address(Store db, Map<String, Object> u, StubServer.Req r) {
        Map<String, Object> a = db.find("addresses", "id", r.p("id"));
        if (a == null || !a.get("userid").equals(u.get("userid"))) throw new StubServer.Fail("地址不存在");
        return a;
    }

    /** The user's own post named by an id of /user/issue/index. */
    private static Map<String, Object> release(Store db, Map<String, Object> u, String id) {
        boolean house = id.startsWith("1_");
        Map<String, Object> row = id.matches("[12]_.+") ? db.find(house ? "service_rentals" : "service_secondhands", house ? "rentalid" : "id", id.substring(2)) : null;
        if (row == null || !row.get(house ? "userid" : "uid").equals(u.get("userid"))) throw new StubServer.Fail("该发布不存在");
        return row;
    }

    private static long num(Object v) {
        return v == null || v.toString().isEmpty() ? 0 : Long.parseLong(v.toString());
    }

    private static long day(long unixSeconds) {
        return unixSeconds == 0 ? -1 : java.time.Instant.ofEpochSecond(unixSeconds).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    private static long today() {
        return LocalDate.now().toEpochDay();
    }
}
