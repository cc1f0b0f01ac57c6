// Backend stand-in: the paths of the personal centre's orders.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoutesOrders {
    private static final int PAGE_SIZE = 10;

    private RoutesOrders() {
    }

    @SuppressWarnings("unchecked")
    static void register(StubServer s) {
        Store db = s.store;
        // Shop orders (shop_orders): "0" unpaid, "1" paid, "5" taken, "6" refused, "2" done, "4" refunding, "3" refunded.
        s.route("/user/Myorder/unPayOrder", r -> {
            Map<String, Map<String, Object>> lists = new LinkedHashMap<>();
            for (Map<String, Object> o : mine(s, r, "shop_orders")) {
                if (!"0".equals(o.get("order_status"))) continue;
                Map<String, Object> l = lists.get(o.get("order_list_id").toString());
                if (l == null) lists.put(o.get("order_list_id").toString(), l = Routes.map("pay_no", o.get("order_list_id"), "order_list_id", o.get("order_list_id"),
                        "use_integral", o.get("use_integral"), "bonus_money", "0", "pay_type", o.get("pay_type"), "integral_money", "0.00", "need_to_paid", "0.00",
                        "order_status", "0", "order_sn", o.get("order_sn"), "shop_info", new ArrayList<>()));
                l.put("integral_money", money(num(l.get("integral_money")) + num(o.get("integral_money"))));
                l.put("need_to_paid", money(num(l.get("need_to_paid")) + num(o.get("need_to_paid"))));
                ((List<Object>) l.get("shop_info")).add(Routes.map("shop_id", o.get("shop_id"), "shop_name", o.get("shop_name"), "shop_logo", o.get("shop_logo"),
                        "order_sn", o.get("order_sn"), "goods_info", o.get("goods_list")));
            }
            return new ArrayList<>(lists.values());
        });
        s.route("/user/Myorder/index", r -> {
            List<String> states = Arrays.asList(Routes.need(r, "order_status", "参数错误").equals("1") ? new String[]{"1", "5", "6"}
                    : r.p("order_status").equals("3") ? new String[]{"3", "4"} : new String[]{r.p("order_status")});
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> o : mine(s, r, "shop_orders")) {
                if (!states.contains(String.valueOf(o.get("order_status")))) continue;
                Map<String, Object> row = new LinkedHashMap<>(o);
                row.putIfAbsent("refund_reply", "");
                rows.add(row);
            }
            return page(r, rows);
        });
        s.route("/user/Myorder/orderPay", r -> {
            List<Map<String, Object>> orders = byList(s, r);
            double total = 0;
            for (Map<String, Object> o : orders) {
                if (!"0".equals(o.get("order_status"))) throw new StubServer.Fail("订单已支付");
                total += num(o.get("need_to_paid"));
            }
            String payType = orders.get(0).get("pay_type").toString(), listId = r.p("order_list_id");
            if (payType.equals("WXPAY")) return Routes.map("pay_type", payType, "data", Routes.map("prepayId", "wx" + listId));
            if (!payType.equals("ALIPAY")) throw new StubServer.Fail("货到付款订单无需在线支付");
            return Routes.map("pay_type", payType, "data", "out_trade_no=\"" + listId + "\"&subject=\"社区订单\"&total_fee=\"" + money(total) + "\"");
        });
        s.route("/user/myorder/delete", r -> {
            List<Map<String, Object>> orders = byList(s, r);
            for (Map<String, Object> o : orders) {
                if (Arrays.asList("4", "5").contains(String.valueOf(o.get("order_status")))) throw new StubServer.Fail("订单处理中，不能删除");
            }
            db.list("shop_orders").removeAll(orders);
            db.list("takeout_orders").removeAll(orders);
            return "";
        });
        s.route("/user/Myorder/refund", r -> {
            Map<String, Object> o = order(s, r, "shop_orders", "order_id", r.p("order_id"));
            String reason = Routes.need(r, "refund_apply", "请选择退款原因");
            if (!"1".equals(o.get("order_status"))) throw new StubServer.Fail("该订单不能申请退款");
            o.put("order_status", "4");
            o.put("refund_apply", reason.replaceFirst("^,", ""));
            return "";
        });
        // A conversion code's order is answered by the personal centre's path (RoutesPersonal).
        StubServer.Handler codeInfo = s.handler("/user/index/cdKeyInfo");
        s.route("/user/index/cdKeyInfo", r -> {
            if (!db.where("personal_cdkeys", "order_sn", r.p("order_sn")).isEmpty()) return codeInfo.handle(r);
            String type = r.p("order_type");
            if (type.equals("integral_buy")) {
                Map<String, Object> o = order(s, r, "shop_integral_orders", "order_sn", r.p("order_sn"));
                Map<String, Object> g = db.find("shop_integral_goods", "id", o.get("integral_goods"));
                return detail(db, o, g == null ? "" : g.get("home_img"), o.get("title"), o.get("total_integral"), "0", "积分兑换",
                        o.get("address_id"), Arrays.asList(Routes.map("goods_id", o.get("integral_goods"), "goods_name", o.get("title"),
                                "goods_number", o.get("number"), "goods_price", o.get("total_integral"), "home_img", g == null ? "" : g.get("home_img"), "shop_id", "0")));
            }
            if (type.equals("group_buy")) {
                Map<String, Object> o = order(s, r, "group_orders", "order_sn", r.p("order_sn"));
                return detail(db, o, o.get("image_url"), o.get("title"), o.get("need_to_paid"), "0", payLabel(o.get("pay_type")), o.get("address_id"),
                        Arrays.asList(Routes.map("goods_id", o.get("group_id"), "goods_name", o.get("title"), "goods_number", o.get("buy_number"),
                                "goods_price", o.get("actual_price"), "home_img", o.get("image_url"), "shop_id", "0")));
            }
            Map<String, Object> o = order(s, r, "shop_orders", "order_sn", r.p("order_sn"));
            Map<String, Object> d = detail(db, o, o.get("shop_logo"), o.get("shop_name"), o.get("order_amount"), o.get("use_integral"),
                    payLabel(o.get("pay_type")), ((Map<String, Object>) o.get("address")).get("id"), (List<Object>) o.get("goods_list"));
            d.put("shipping_fee", o.get("delivery_price"));
            d.put("goods_total", o.get("goods_amount"));
            for (Object g : (List<Object>) d.get("goodslist")) ((Map<String, Object>) g).putIfAbsent("shop_id", o.get("shop_id"));
            return d;
        });
        s.route("/shop/ShopComment/getGoods", r -> {
            Map<String, Object> o = reviewable(s, r, r.p("order_id"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : (List<Map<String, Object>>) o.get("goods_list")) {
                out.add(Routes.map("shop_id", o.get("shop_id"), "order_sn", o.get("order_sn"), "goods_id", g.get("goods_id"), "attribute_id",
                        g.getOrDefault("attribute_id", "0"), "goods_name", g.get("goods_name"), "goods_number", g.get("goods_number"),
                        "goods_price", g.get("goods_price"), "goods_image", g.getOrDefault("home_img", g.get("goods_image")), "praise", "0"));
            }
            return out;
        });
        s.route("/shop/ShopComment/fileUpload", r -> {
            Routes.user(s, r);
            List<String> urls = new ArrayList<>();
            for (byte[] f : r.files.getOrDefault("file[]", new ArrayList<>())) urls.add(s.keepUpload(f));
            if (urls.isEmpty()) throw new StubServer.Fail("请选择图片");
            return urls;
        });
        s.route("/shop/ShopComment/add", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> in = (Map<String, Object>) Json.parse(Routes.need(r, "goods_list", "请评价商品"));
            Map<String, Object> o = reviewable(s, r, String.valueOf(in.get("order_id")));
            boolean takeout = db.list("takeout_orders").contains(o);
            List<Map<String, Object>> goods = (List<Map<String, Object>>) Json.parse(String.valueOf(in.get("goods_list")));
            for (Map<String, Object> g : goods) if (num(g.get("score")) < 1) throw new StubServer.Fail("请为商品打分");
            for (Map<String, Object> g : goods) {
                db.list(takeout ? "takeout_comments" : "shop_comments").add(Routes.map("id", db.newId(), "shop_id", o.get("shop_id"), "goods_id",
                        String.valueOf(g.get("goods_id")), "user_id", u.get("userid"), "user_name", u.get("nickname"), "user_photo", u.get("photo"),
                        "order_id", o.get("order_id"), "content", String.valueOf(g.get("content")), "images", g.get("images"), "is_reply", "0", "reply", "",
                        "score", String.valueOf((long) num(g.get("score"))), "reply_time", "0",
                        "add_time", takeout ? (Object) String.valueOf(now()) : (Object) now(), "status", "1"));
            }
            o.put("is_comment", "1");
            return "";
        });

        // Takeout orders (takeout_orders).
        s.route("/user/takeout/index", r -> page(r, new ArrayList<>(mine(s, r, "takeout_orders"))));
        s.route("/user/takeout/Another", r -> {
            Map<String, Object> o = order(s, r, "takeout_orders", "order_id", r.p("order_id"));
            List<Object> goods = new ArrayList<>();
            for (Map<String, Object> g : (List<Map<String, Object>>) o.get("goods_list")) {
                goods.add(Routes.map("goods_id", g.get("goods_id"), "goods_number", g.get("goods_number"), "shop_cat_id", g.get("shop_cat_id"), "attribute_id", g.get("attribute_id")));
            }
            return Routes.map("shop_id", o.get("shop_id"), "show_type", o.get("show_type"), "goods_list", goods);
        });
        s.route("/user/takeout/getstatus", r -> {
            Map<String, Object> o = order(s, r, "takeout_orders", "order_id", r.p("order_id"));
            Map<String, Object> m = Routes.map("add_time", o.get("add_time"), "pay_time", o.get("pay_time"), "confirm_time", o.get("confirm_time"),
                    "pay_type", o.get("pay_type"));
            for (String k : new String[]{"down_time", "cancel_time", "replay_time", "back_time"}) m.put(k, o.getOrDefault(k, ""));
            return m;
        });
        s.route("/user/takeout/detail", r -> {
            Map<String, Object> o = order(s, r, "takeout_orders", "order_id", r.p("order_id"));
            Map<String, Object> info = new LinkedHashMap<>(o);
            info.put("pay_type", payLabel(o.get("pay_type")));
            return Routes.map("order_info", info, "goods_list", o.get("goods_list"), "address_info", o.get("address_info"));
        });

        // Group-buy orders (group_orders): "1" signed up, "2" to pay, "3" bought, "5" done, "6" refunding, "7" refunded.
        s.route("/user/groupbuyorder/index", r -> {
            String checked = Routes.need(r, "checked", "参数错误");
            List<String> states = Arrays.asList(checked.equals("1") ? new String[]{"0", "1", "2"} : checked.equals("2") ? new String[]{"3", "4"}
                    : checked.equals("3") ? new String[]{"5"} : new String[]{"6", "7"});
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> o : mine(s, r, "group_orders")) {
                if (!states.contains(String.valueOf(o.get("status")))) continue;
                Map<String, Object> row = new LinkedHashMap<>(o);
                row.putIfAbsent("order_list_id", o.get("id"));
                row.putIfAbsent("order_id", "");
                row.putIfAbsent("order_sn", "");
                row.putIfAbsent("buy_number", "1");
                row.putIfAbsent("need_to_paid", o.get("actual_price"));
                rows.add(row);
            }
            return rows;
        });
        s.route("/user/Groupbuyorder/refund", r -> {
            Map<String, Object> o = order(s, r, "group_orders", "order_sn", r.p("order_id"));
            String reason = Routes.need(r, "refund_apply", "请选择退款原因");
            if (!"3".equals(o.get("status"))) throw new StubServer.Fail("该订单不能申请退款");
            o.put("status", "6");
            o.put("refund_apply", reason.replaceFirst("^,", ""));
            return "";
        });

        // Points orders (shop_integral_orders): "1" to receive, "2" done.
        s.route("/user/Myorder/integral", r -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> o : mine(s, r, "shop_integral_orders")) {
                if (!o.get("order_status").equals(r.p("order_status"))) continue;
                Map<String, Object> row = new LinkedHashMap<>(o);
                row.put("add_time", String.valueOf(o.get("add_time")));
                rows.add(row);
            }
            return rows;
        });

        // Service records (service_*): bookings "0" booked (cancellable), "1" confirmed, "2" cancelled; express bookings "2" refused,
        // one the user cancelled is kept with del "1" and no longer listed.
        s.route("/user/serviceorder/shopApply", r -> mine(s, r, "service_shop_applies"));
        s.route("/user/serviceorder/InvestmentApply", r -> mine(s, r, "service_investments"));
        s.route("/service/property/myAppoint", r -> mine(s, r, "service_property_appoints"));
        s.route("/service/housekeep/myAppoint", r -> mine(s, r, "service_housekeep_appoints"));
        s.route("/service/Government/myAppoint", r -> mine(s, r, "service_gov_appoints"));
        s.route("/service/express/expressorder", r -> Routes.map("orderInfo", mine(s, r, "service_express_orders").stream()
                .filter(o -> !"1".equals(o.get("del"))).collect(java.util.stream.Collectors.toList())));
        s.route("/service/property/cancelAppoint", r -> cancel(s, r, "service_property_appoints", "appoint"));
        s.route("/service/housekeep/cancelAppoint", r -> cancel(s, r, "service_housekeep_appoints", "appointid"));
        s.route("/service/Government/cancelAppoint", r -> cancel(s, r, "service_gov_appoints", "appointid"));
        s.route("/service/express/expressCancel", r -> cancel(s, r, "service_express_orders", "hairid"));
        s.route("/service/express/searchOnline", r -> {
            Map<String, Object> o = order(s, r, "service_express_orders", "orderNum", Routes.need(r, "orderNum", "请输入运单号"));
            Map<String, Object> ex = db.find("service_express", "express_name", o.get("express_name"));
            String t = String.valueOf(o.get("create_time"));
            return Routes.map("ischeck", "0", "status", "200", "condition", "", "state", "0", "exp_photo", ex == null ? "" : ex.getOrDefault("logo", ""),
                    "data", Arrays.asList(Routes.map("time", t, "context", o.get("express_name") + "已揽件，运单号" + o.get("orderNum"), "ftime", t)));
        });
    }

    /** The signed-in user's rows of a table, newest first. */
    private static List<Map<String, Object>> mine(StubServer s, StubServer.Req r, String table) {
        List<Map<String, Object>> rows = s.store.where(table, "userid", Routes.user(s, r).get("userid"));
        java.util.Collections.reverse(rows);
        return rows;
    }

    /** The signed-in user's row of a table whose field has the value. */
    private static Map<String, Object> order(StubServer s, StubServer.Req r, String table, String field, String value) {
        Object userid = Routes.user(s, r).get("userid");
        for (Map<String, Object> o : s.store.where(table, field, value)) if (o.get("userid").equals(userid)) return o;
        throw new StubServer.Fail("订单不存在");
    }

    /** The user's shop or takeout orders of the request's order_list_id. */
    private static List<Map<String, Object>> byList(StubServer s, StubServer.Req r) {
        Object userid = Routes.user(s, r).get("userid");
        List<Map<String, Object>> out = new ArrayList<>();
        for (String t : new String[]{"shop_orders", "takeout_orders"}) {
            for (Map<String, Object> o : s.store.where(t, "order_list_id", r.p("order_list_id"))) if (o.get("userid").equals(userid)) out.add(o);
        }
        if (out.isEmpty()) throw new StubServer.Fail("订单不存在");
        return out;
    }

    /** A completed, not yet reviewed shop or takeout order of the user. */
    private static Map<String, Object> reviewable(StubServer s, StubServer.Req r, String orderId) {
        Map<String, Object> o = null;
        for (String t : new String[]{"shop_orders", "takeout_orders"}) {
            for (Map<String, Object> x : s.store.where(t, "order_id", orderId)) if (x.get("userid").equals(Routes.user(s, r).get("userid"))) o = x;
        }
        if (o == null) throw new StubServer.Fail("订单不存在");
        if (!"2".equals(o.get("order_status")) || !"0".equals(o.get("is_comment"))) throw new StubServer.Fail("该订单不能评价");
        return o;
    }

    private static Object cancel(StubServer s, StubServer.Req r, String table, String idKey) {
        Map<String, Object> o = order(s, r, table, idKey, Routes.need(r, idKey, "参数错误"));
        if (!"0".equals(o.get("status"))) throw new StubServer.Fail("该预约已不能取消");
        if (table.equals("service_express_orders")) o.put("del", "1");
        else o.put("status", "2");
        return "";
    }

    /** The detail screens' order view, with the receiver from the user's address. */
    private static Map<String, Object> detail(Store db, Map<String, Object> o, Object photo, Object title, Object amount, Object integral,
                                              Object payType, Object addressId, List<Object> goods) {
        Map<String, Object> a = db.find("addresses", "id", addressId);
        return Routes.map("photo", photo, "title", title, "order_amount", amount, "bonus_money", "0", "shipping_fee", "0", "total_integral", integral,
                "order_id", String.valueOf(o.getOrDefault("order_id", o.get("id"))), "order_sn", o.get("order_sn"),
                "add_time", String.valueOf(o.getOrDefault("add_time", o.get("create_time"))), "pay_type", payType, "goods_total", amount,
                "nickname", a == null ? "" : a.get("consigneename"), "address", a == null ? "" : a.get("address"), "phone", a == null ? "" : a.get("phone"),
                "goodslist", goods);
    }

    /** The label a detail screen shows for a pay_type code. */
    private static String payLabel(Object payType) {
        return "ALIPAY".equals(payType) ? "支付宝" : "WXPAY".equals(payType) ? "微信支付" : "OUTLINEPAY".equals(payType) ? "货到付款" : "积分兑换";
    }

    /** One page (the request's page, from 1) of rows: {total, page, order_info}. */
    private static Map<String, Object> page(StubServer.Req r, List<Object> rows) {
        String p = r.p("page").isEmpty() ? "1" : r.p("page");
        if (!p.matches("[1-9][0-9]{0,5}")) throw new StubServer.Fail("页码有误");
        int from = Math.min(rows.size(), (Integer.parseInt(p) - 1) * PAGE_SIZE);
        return Routes.map("total", String.valueOf(rows.size()), "page", p, "order_info", rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    private static double num(Object v) {
        return v == null || String.valueOf(v).isEmpty() ? 0 : Double.parseDouble(String.valueOf(v));
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
