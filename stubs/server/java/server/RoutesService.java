// Backend stand-in: the paths of the service tab's screens.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoutesService {
    private RoutesService() {
    }

    static void register(StubServer s) {
        Store db = s.store;
        s.route("/service/index/index", r -> {
            Routes.user(s, r);
            List<Map<String, Object>> inForce = new ArrayList<>();
            for (Map<String, Object> n : notices(db, "notice", "noticeid")) if (n.get("effective_time").equals(1)) inForce.add(n);
            return Routes.map("ad", db.list("service_ads"), "three_notify", inForce.subList(0, Math.min(3, inForce.size())));
        });
        s.route("/service/notify/listnotify", r -> {
            Routes.user(s, r);
            return notices(db, "notice", "noticeid");
        });
        s.route("/service/studentdo/listNotify", r -> {
            Routes.user(s, r);
            return notices(db, "studentdo", "noticeid");
        });
        s.route("/service/poineering/listNotify", r -> {
            Routes.user(s, r);
            return notices(db, "poineering", "poineeringid");
        });
        s.route("/service/notify/notifydetail", r -> notice(s, r, "notice", "noticeid"));
        s.route("/service/studentdo/notifyDetail", r -> notice(s, r, "studentdo", "noticeid"));
        s.route("/service/poineering/notifydetail", r -> notice(s, r, "poineering", "poineeringid"));
        s.route("/service/conservice/index", r -> {
            Routes.user(s, r);
            return db.where("service_funcs", "kind", "more");
        });
        s.route("/service/superstudent/index", r -> {
            Routes.user(s, r);
            return db.where("service_funcs", "kind", "study");
        });
        s.route("/service/print/index", r -> {
            Routes.user(s, r);
            return db.object("service_print");
        });
        s.route("/service/Coniphone/index", r -> {
            Routes.user(s, r);
            return db.list("service_phones");
        });

        s.route("/main/addrecenter/getDefaultAddress", r -> {
            Map<String, Object> a = defaultAddress(db, Routes.user(s, r));
            if (a == null) throw new StubServer.Fail("暂无默认地址");
            return a;
        });
        s.route("/service/express/index", r -> {
            Routes.user(s, r);
            return Routes.map("expresslist", db.list("service_express"));
        });
        s.route("/service/express/expressAppoint", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> ex = db.find("service_express", "expressid", r.p("expressid"));
            if (ex == null) throw new StubServer.Fail("请选择快递公司");
            String address = Routes.need(r, "address", "请选择地址");
            Map<String, Object> a = "1".equals(r.p("default")) ? Routes.map("consigneename", r.p("consigneename"), "phone", r.p("phone")) : defaultAddress(db, u);
            if (a == null) throw new StubServer.Fail("请选择地址");
            db.list("service_express_orders").add(Routes.map("hairid", db.newId(), "userid", u.get("userid"), "orderNum", "", "consigneename", a.get("consigneename"),
                    "address", address, "phone", a.get("phone"), "expressid", ex.get("expressid"), "express_name", ex.get("express_name"), "contact", ex.get("contact"),
                    "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "status", "0", "del", "0"));
            return "";
        });
        s.route("/service/Investment/apply", r -> {
            Map<String, Object> u = Routes.user(s, r);
            db.list("service_investments").add(Routes.map("id", db.newId(), "userid", u.get("userid"), "name", Routes.need(r, "name", "请输入姓名"),
                    "mobile", Routes.need(r, "mobile", "请输入电话"), "apply_fee", Routes.need(r, "apply_fee", "请输入金额"),
                    "join_numbers", Routes.need(r, "join_numbers", "请输入人数"), "text", Routes.need(r, "text", "请输入需求"), "create_time", now(), "status", "1"));
            return "";
        });
        s.route("/shop/Apply/apply", r -> {
            Map<String, Object> u = Routes.user(s, r);
            String mail = Routes.need(r, "mail", "请输入有效的邮箱");
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) throw new StubServer.Fail("请输入有效的邮箱");
            db.list("service_shop_applies").add(Routes.map("id", db.newId(), "userid", u.get("userid"), "linkman", Routes.need(r, "linkman", "请输入姓名"), "mail", mail,
                    "mobile", Routes.need(r, "mobile", "请输入电话"), "address", Routes.need(r, "address", "请输入地址"), "create_time", now(), "status", "1", "zone_id", u.get("zone_id")));
            return "";
        });

        s.route("/service/Secondhands/index", r -> {
            Map<String, Object> u = Routes.user(s, r);
            int page = r.p("page").matches("[1-9][0-9]{0,3}") ? Integer.parseInt(r.p("page")) : 0;
            if (page == 0) throw new StubServer.Fail("页码错误");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : newest(db.where("service_secondhands", "type", r.p("type")), "update_time")) {
                if (g.get("zone_id").equals(u.get("zone_id"))) out.add(g);
            }
            return out.subList(Math.min(out.size(), (page - 1) * 10), Math.min(out.size(), page * 10));
        });
        s.route("/service/Secondhands/changeCount", r -> seen(s, r, "service_secondhands"));
        s.route("/service/Secondhands/add", r -> {
            Map<String, Object> u = Routes.user(s, r);
            String type = r.p("type");
            if (!type.equals("1") && !type.equals("2")) throw new StubServer.Fail("类型错误");
            List<String> photos = uploads(s, r, "file[]");
            if (type.equals("1") && photos.size() < 2) throw new StubServer.Fail("请选择至少两张图片!");
            String id = db.newId();
            db.list("service_secondhands").add(Routes.map("id", id, "i_id", id, "type", type, "title", Routes.need(r, "title", "请输入标题"),
                    "imageurl", photos.isEmpty() ? "" : photos.get(0), "photo", photos, "info", Routes.need(r, "info", "请输入描述"), "low_price", r.p("low_price"),
                    "price", Routes.need(r, "price", "请输入价格"), "name", Routes.need(r, "name", "请输入联系人"), "sex", r.p("sex"),
                    "location", Routes.need(r, "location", "请输入区域"), "update_time", now(), "zone_id", u.get("zone_id"), "uid", u.get("userid"),
                    "see_count", "0", "head", u.get("photo"), "mobile", Routes.need(r, "mobile", "请输入电话")));
            return "";
        });

        s.route("/service/Rentalhouse/index", r -> {
            Routes.user(s, r);
            if (!r.p("type").matches("[123]")) throw new StubServer.Fail("房源类型错误");
            return newest(db.where("service_rentals", "type", r.p("type")), "update_time");
        });
        s.route("/service/rentalhouse/changeCount", r -> seen(s, r, "service_rentals"));
        s.route("/service/rentalhouse/add", r -> {
            Map<String, Object> u = Routes.user(s, r);
            if (!r.p("type").matches("[123]")) throw new StubServer.Fail("房源类型错误");
            if (!r.p("floors").matches("[0-9]+/[0-9]+")) throw new StubServer.Fail("请输入楼层");
            String id = db.newId();
            db.list("service_rentals").add(Routes.map("i_id", id, "rentalid", id, "type", r.p("type"), "userid", u.get("userid"),
                    "landlord", Routes.need(r, "landlord", "请输入联系人"), "sex", r.p("sex"), "mobile", Routes.need(r, "mobile", "请输入电话"),
                    "title", Routes.need(r, "title", "请输入小区名称"), "place_info", Routes.need(r, "place_info", "请输入区域"), "photo", uploads(s, r, "photo[]"),
                    "apartment", Routes.map("room", r.p("room"), "hall", r.p("hall"), "bathroom", r.p("bathroom")), "rent", Routes.need(r, "rent", "请输入价格"),
                    "area", Routes.need(r, "area", "请输入面积"), "description", r.p("description"), "decoration", Routes.need(r, "decoration", "请选择装修程度"),
                    "floors", r.p("floors"), "create_time", now(), "update_time", now(), "head", u.get("photo"), "see_count", "0"));
            return "";
        });

        s.route("/service/propertyfee/index", r -> db.where("service_propertyfees", "userid", Routes.user(s, r).get("userid")));
        s.route("/service/propertyfee/payFee", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> bill = db.find("service_propertyfees", "id", r.p("id"));
            if (bill == null || !bill.get("userid").equals(u.get("userid")) || !bill.get("order_id").equals(r.p("order_id"))) throw new StubServer.Fail("账单不存在");
            if (!bill.get("status").equals("0")) throw new StubServer.Fail("该账单已缴费");
            if (!bill.get("cost").equals(r.p("cost"))) throw new StubServer.Fail("缴费金额不符");
            // The prepay id here is built from the bill's order_id without calling WeChat Pay. A
            // real prepay id is issued by WeChat Pay's own ordering interface.
            if (r.p("pay_type").equals("WXPAY")) return Routes.map("pay_type", "WXPAY", "pay_info", Routes.map("prepayId", "wx" + bill.get("order_id")));
            if (!r.p("pay_type").equals("ALIPAY")) throw new StubServer.Fail("不支持的支付方式");
            // This order string holds only out_trade_no, subject and total_fee, with no partner id
            // and no signature. Alipay's app payment takes only a signed order string.
            return Routes.map("pay_type", "ALIPAY", "pay_info", "out_trade_no=\"" + bill.get("order_id") + "\"&subject=\"物业费\"&total_fee=\"" + bill.get("cost") + "\"");
        });

        s.route("/service/property/topCategory", r -> {
            Routes.user(s, r);
            return db.where("service_property_cates", "parentid", "0");
        });
        s.route("/service/property/secondCategory", r -> {
            Routes.user(s, r);
            if (db.find("service_property_cates", "cateid", Routes.need(r, "cateid", "请先选择服务类型")) == null) throw new StubServer.Fail("请先选择服务类型");
            return db.where("service_property_cates", "parentid", r.p("cateid"));
        });
        s.route("/service/property/addAppoint", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> row = appoint(db, r, u, child(db, "service_property_cates", r), "appoint");
            row.put("address", Routes.need(r, "address", "请选择地址"));
            row.put("photo", uploads(s, r, "file[]"));
            db.list("service_property_appoints").add(row);
            return "";
        });
        s.route("/service/housekeep/category", r -> {
            Routes.user(s, r);
            return tree(db, "service_housekeep_cates");
        });
        s.route("/service/housekeep/appoint", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> row = appoint(db, r, u, child(db, "service_housekeep_cates", r), "appointid");
            row.put("address", Routes.need(r, "address", "请选择地址"));
            Map<String, Object> a = defaultAddress(db, u);
            if (!r.p("contact_name").isEmpty() || a == null) a = Routes.map("consigneename", r.p("contact_name"), "phone", r.p("mobile"));
            row.put("contact_name", a.get("consigneename"));
            row.put("mobile", a.get("phone"));
            row.put("photo", uploads(s, r, "file[]"));
            db.list("service_housekeep_appoints").add(row);
            return row;
        });
        s.route("/service/Government/category", r -> {
            Routes.user(s, r);
            return tree(db, "service_gov_cates");
        });
        s.route("/service/government/getcontent", r -> {
            Routes.user(s, r);
            return child(db, "service_gov_cates", r).get("text");
        });
        s.route("/service/Government/appoint", r -> {
            Map<String, Object> u = Routes.user(s, r);
            db.list("service_gov_appoints").add(appoint(db, r, u, child(db, "service_gov_cates", r), "appointid"));
            return "";
        });
    }

    /** Notices of a kind, newest first; effective_time is 1 while the notice is in force (its end_date not passed), else 0. */
    private static List<Map<String, Object>> notices(Store db, String kind, String idKey) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : newest(db.where("service_notices", "kind", kind), "notice_time")) {
            out.add(Routes.map(idKey, n.get("noticeid"), "title", n.get("title"), "is_emergency", n.get("is_emergency"), "notice_time", n.get("notice_time"),
                    "effective_time", today.compareTo((String) n.get("end_date")) <= 0 ? 1 : 0, "content", n.get("content")));
        }
        return out;
    }

    private static Object notice(StubServer s, StubServer.Req r, String kind, String idKey) {
        Routes.user(s, r);
        for (Map<String, Object> n : notices(s.store, kind, idKey)) if (n.get(idKey).equals(r.p(idKey))) return n;
        throw new StubServer.Fail("该信息不存在");
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String timeKey) {
        rows.sort((a, b) -> String.valueOf(b.get(timeKey)).compareTo(String.valueOf(a.get(timeKey))));
        return rows;
    }

    /** A view of a flea-market or housing post: its see_count goes up by one. */
    private static Object seen(StubServer s, StubServer.Req r, String table) {
        Routes.user(s, r);
        Map<String, Object> row = s.store.find(table, "i_id", r.p("i_id"));
        if (row == null) throw new StubServer.Fail("该信息不存在");
        row.put("see_count", String.valueOf(Integer.parseInt((String) row.get("see_count")) + 1));
        return "";
    }

    private static List<String> uploads(StubServer s, StubServer.Req r, String key) {
        List<String> out = new ArrayList<>();
        for (byte[] f : r.files.getOrDefault(key, new ArrayList<>())) out.add(s.keepUpload(f));
        return out;
    }

    private static Map<String, Object> defaultAddress(Store db, Map<String, Object> u) {
        for (Map<String, Object> a : db.where("addresses", "userid", u.get("userid"))) if ("1".equals(a.get("is_default"))) return a;
        return null;
    }

    /** The top categories (parentid "0"), each with its children in "son". */
    private static List<Map<String, Object>> tree(Store db, String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : db.where(table, "parentid", "0")) {
            Map<String, Object> node = new LinkedHashMap<>(p);
            node.put("son", db.where(table, "parentid", p.get("cateid")));
            out.add(node);
        }
        return out;
    }

    /** The second-level category named by the request's cateid. */
    private static Map<String, Object> child(Store db, String table, StubServer.Req r) {
        Map<String, Object> c = db.find(table, "cateid", r.p("cateid"));
        if (c == null || "0".equals(c.get("parentid"))) throw new StubServer.Fail("请选择服务内容");
        return c;
    }

    /** A booking row as the service-order lists read it; the visit must be later than now. */
    private static Map<String, Object> appoint(Store db, StubServer.Req r, Map<String, Object> u, Map<String, Object> cate, String idKey) {
        String visit = r.p("visit_time");
        if (!visit.matches("[0-9]{1,12}")) throw new StubServer.Fail("请选择预约时间");
        if (Long.parseLong(visit) <= System.currentTimeMillis() / 1000) throw new StubServer.Fail("预约时间应大于当前时间");
        return Routes.map(idKey, db.newId(), "userid", u.get("userid"), "cateid", cate.get("cateid"), "contact_name", u.get("nickname"), "mobile", u.get("mobile"),
                "message", r.p("message"), "visit_time", visit, "create_time", now(), "del", "0", "status", "0", "address", "",
                "category", Routes.map("cateid", cate.get("cateid"), "cate_name", cate.get("cate_name")));
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
