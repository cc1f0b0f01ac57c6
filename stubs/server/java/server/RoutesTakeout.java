// Backend stand-in: the paths of takeout, life supermarket, the 说走就走 laundry shop and group purchase.
// Shared with the shopping screens: /shop/commonorder/confirmOrder|addOrder (here for the shops of
// takeout_shops), /shop/ShopComment/index and /shop/Collect/add|delete; so the ids of takeout_shops and takeout_goods
// are apart from those of shop_shops and shop_goods, one id space as one backend table gives.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RoutesTakeout {
    /** Delivery slots are offered within this many seconds from now. */
    private static final long DELIVERY_WINDOW = 3 * 3600;

    private RoutesTakeout() {
    }

    @SuppressWarnings("unchecked")
    static void register(StubServer s) {
        Store db = s.store;
        long start = now();
        for (Map<String, Object> g : db.list("group_buys")) g.putIfAbsent("end_time", String.valueOf(start + 3 * 86400));
        for (Map<String, Object> o : db.list("group_orders")) copyGroup(db.find("group_buys", "id", o.get("group_id")), o);

        s.route("/shop/TakeOut/index", r -> shops(db, r, "takeout"));
        s.route("/shop/Market/index", r -> shops(db, r, "market"));
        s.route("/service/laundry/index", r -> Routes.map("id", db.find("takeout_shops", "kind", "laundry").get("id")));
        s.route("/shop/TakeOut/shopNotice", r -> {
            Map<String, Object> shop = shop(db, r.p("id"));
            return Routes.map("shop_discount", shop.get("shop_discount"),
                    "shop_info", Routes.map("notify", shop.get("notify"), "id", shop.get("id"), "shop_name", shop.get("shop_name")));
        });
        s.route("/shop/takeOut/getShopGoods", r -> {
            Map<String, Object> shop = shop(db, r.p("id"));
            Map<Object, Map<String, Object>> cats = new LinkedHashMap<>();
            for (Map<String, Object> g : db.where("takeout_goods", "shop_id", shop.get("id"))) {
                cats.computeIfAbsent(g.get("shop_cat_id"), k -> Routes.map("id", k, "shop_id", shop.get("id"), "cat_name", g.get("cat_name"),
                        "weight", "1", "icon", "", "color", "", "goods_list", new ArrayList<>()));
                ((List<Object>) cats.get(g.get("shop_cat_id")).get("goods_list")).add(g);
            }
            return Routes.map("category", new ArrayList<>(cats.values()), "shop_info", Routes.map("send_price", shop.get("send_price"),
                    "delivery_price", shop.get("delivery_price"), "shop_name", shop.get("shop_name"), "shop_logo", shop.get("shop_logo"), "is_open", shop.get("is_open")));
        });
        s.route("/shop/TakeOut/shopDetail", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> m = new LinkedHashMap<>(shop(db, r.p("id")));
            m.put("goods_total", db.where("takeout_goods", "shop_id", m.get("id")).size());
            m.put("is_collect", collect(db, u, m.get("id")) == null ? 0 : 1);
            return m;
        });
        s.route("/shop/Collect/add", r -> {
            Map<String, Object> u = Routes.user(s, r);
            String shopId = Routes.need(r, "shop_id", "店铺不存在");
            if (collect(db, u, shopId) == null) db.list("shop_collects").add(Routes.map("userid", u.get("userid"), "shop_id", shopId));
            return "";
        });
        s.route("/shop/Collect/delete", r -> {
            db.list("shop_collects").remove(collect(db, Routes.user(s, r), r.p("shop_id")));
            return "";
        });
        // The order paths are shared with the shopping mall: takeout and market shops are answered here.
        StubServer.Handler mallConfirm = s.handler("/shop/commonorder/confirmOrder"), mallAdd = s.handler("/shop/commonorder/addOrder");
        s.route("/shop/commonorder/confirmOrder", r -> !isTakeout(db, r) ? mallConfirm.handle(r)
                : preview(db, Routes.user(s, r), Json.parse(Routes.need(r, "shop_list", "请选择商品")), false));
        s.route("/shop/commonorder/addOrder", r -> !isTakeout(db, r) ? mallAdd.handle(r) : addOrder(db, Routes.user(s, r), r));

        s.route("/shop/groupbuy/index", r -> {
            Map<String, Object> u = Routes.user(s, r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : db.where("group_buys", "status", "2".equals(r.p("checked")) ? "2" : "1")) out.add(groupView(db, g, u));
            return out;
        });
        s.route("/shop/groupbuy/groupInfo", r -> groupView(db, group(db, r.p("id")), Routes.user(s, r)));
        s.route("/shop/groupbuy/getgroupinfo", r -> Routes.map("title", "图文详情", "content", group(db, r.p("id")).get("info")));
        s.route("/shop/groupbuy/register", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> g = group(db, r.p("group_id"));
            if (!"1".equals(g.get("status"))) throw new StubServer.Fail("该团购已开团，请直接参团");
            if (mine(db, g, u) != null) throw new StubServer.Fail("您已报名该团购");
            Map<String, Object> o = Routes.map("id", db.newId(), "group_id", g.get("id"), "userid", u.get("userid"), "status", "1", "create_time", String.valueOf(now()));
            db.list("group_orders").add(copyGroup(g, o));
            return "";
        });
        s.route("/user/groupbuyorder/deleteGroup", r -> {
            Map<String, Object> o = mine(db, group(db, r.p("group_id")), Routes.user(s, r));
            if (o == null || !"1".equals(o.get("status"))) throw new StubServer.Fail("您未报名该团购");
            db.list("group_orders").remove(o);
            return "";
        });
        s.route("/user/groupbuyorder/makePayInfo", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> g = group(db, r.p("id"));
            if (!"2".equals(g.get("status"))) throw new StubServer.Fail("该团购尚未开团");
            Map<String, Object> o = mine(db, g, u);
            if (o == null) db.list("group_orders").add(o = copyGroup(g, Routes.map("id", db.newId(), "group_id", g.get("id"), "userid", u.get("userid"),
                    "create_time", String.valueOf(now()))));
            if ("3".equals(o.get("status"))) throw new StubServer.Fail("您已购买该团购");
            o.put("status", "2");
            o.putIfAbsent("order_id", "G" + o.get("id"));
            o.put("order_sn", o.get("order_id"));
            o.putIfAbsent("buy_number", "1");
            o.putIfAbsent("need_to_paid", g.get("actual_price"));
            return Routes.map("address", defaultAddress(db, u), "add_address", "1", "theGroupInfo",
                    Routes.map("group_id", g.get("id"), "order_id", o.get("order_id"), "title", g.get("title"), "actual_price", g.get("actual_price")));
        });
        s.route("/user/groupbuyorder/payGrouporder", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> o = null;
            for (Map<String, Object> x : db.where("group_orders", "order_id", r.p("order_id"))) if (x.get("userid").equals(u.get("userid"))) o = x;
            if (o == null) throw new StubServer.Fail("订单不存在");
            if ("3".equals(o.get("status"))) throw new StubServer.Fail("订单已支付");
            address(db, u, r.p("id"));
            int n = r.p("buy_number").matches("[1-9][0-9]*") ? Integer.parseInt(r.p("buy_number")) : 0;
            if (n < 1) throw new StubServer.Fail("购买数量有误");
            double total = num(group(db, o.get("group_id")).get("actual_price")) * n;
            if (r.p("actual_price").isEmpty() || Math.abs(num(r.p("actual_price")) - total) > 0.005) throw new StubServer.Fail("订单金额有误");
            String payType = payType(r.p("pay_type"), false);
            o.put("buy_number", String.valueOf(n));
            o.put("need_to_paid", money(total));
            o.put("pay_type", payType);
            o.put("address_id", r.p("id"));
            return Routes.map("pay_type", payType, "pay_info", payInfo(payType, (String) o.get("order_id"), total));
        });
    }

    /** The takeout or market shops, filtered by "right" and sorted by "left" as TakeoutFrag's dropdowns ask. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> shops(Store db, StubServer.Req r, String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> shop : db.where("takeout_shops", "kind", kind)) {
            boolean ok;
            switch (r.p("right")) {
                case "full_cut": ok = hasDiscount(shop, "1"); break;
                case "full_free": ok = hasDiscount(shop, "2"); break;
                case "full_give": ok = hasDiscount(shop, "3"); break;
                case "delivery_free": ok = num(shop.get("delivery_price")) == 0; break;
                case "send_zero": ok = num(shop.get("send_price")) == 0; break;
                case "has_invoice": ok = invoice(shop) == 1; break;
                default: ok = true;
            }
            if (!ok) continue;
            List<Map<String, Object>> comments = db.where("takeout_comments", "shop_id", shop.get("id"));
            int scoreSum = 0;
            for (Map<String, Object> c : comments) scoreSum += (int) num(c.get("score"));
            Map<String, Object> m = new LinkedHashMap<>(shop);
            m.put("comment_count", String.valueOf(comments.size()));
            m.put("comment_sum", String.valueOf(scoreSum));
            m.put("order_count", String.valueOf(((Number) shop.get("order_count")).intValue() + db.where("takeout_orders", "shop_id", shop.get("id")).size()));
            out.add(m);
        }
        if (r.p("left").equals("send_low")) out.sort(Comparator.comparingDouble(m -> num(m.get("send_price"))));
        if (r.p("left").equals("delivery_low")) out.sort(Comparator.comparingDouble(m -> num(m.get("delivery_price"))));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static boolean hasDiscount(Map<String, Object> shop, String type) {
        for (Map<String, Object> d : (List<Map<String, Object>>) shop.get("shop_discount")) if (type.equals(d.get("type"))) return true;
        return false;
    }

    /** 1 when the shop gives invoices (a shop_flag of type "1"), else 0. */
    @SuppressWarnings("unchecked")
    private static int invoice(Map<String, Object> shop) {
        for (Map<String, Object> f : (List<Map<String, Object>>) shop.get("shop_flag")) if ("1".equals(f.get("type"))) return 1;
        return 0;
    }

    /** The best tier of a discount type the amount reaches (the largest "full"), or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> tier(Map<String, Object> shop, String type, double amount) {
        Map<String, Object> best = null;
        for (Map<String, Object> d : (List<Map<String, Object>>) shop.get("shop_discount")) {
            if (!type.equals(d.get("type"))) continue;
            for (Map<String, Object> t : (List<Map<String, Object>>) d.get("content")) {
                if (num(t.get("full")) <= amount && (best == null || num(t.get("full")) > num(best.get("full")))) best = t;
            }
        }
        return best;
    }

    /** Takes n of the goods from the stock of limited goods and adds it to the sales; a negative n gives them back. */
    private static void sell(Map<String, Object> row, int n) {
        if ("2".equals(row.get("is_inventory"))) row.put("inventory", String.valueOf((int) num(row.get("inventory")) - n));
        row.put("sale_total", ((Number) row.get("sale_total")).intValue() + n);
    }

    private static Map<String, Object> shop(Store db, Object id) {
        Map<String, Object> shop = db.find("takeout_shops", "id", id);
        if (shop == null) throw new StubServer.Fail("店铺不存在");
        return shop;
    }

    private static Map<String, Object> collect(Store db, Map<String, Object> u, Object shopId) {
        for (Map<String, Object> c : db.where("shop_collects", "userid", u.get("userid"))) if (c.get("shop_id").equals(shopId)) return c;
        return null;
    }

    /**
     * The order preview ConfirmTakeoutOrderFrag shows, computed from the stored goods, prices, stock, shop
     * discounts and the user's points; cash on delivery takes no discount.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> preview(Store db, Map<String, Object> u, Object shopList, boolean cash) {
        if (!(shopList instanceof List) || ((List<Object>) shopList).isEmpty()) throw new StubServer.Fail("请选择商品");
        List<Object> shops = new ArrayList<>();
        double need = 0, cutSum = 0, freeSum = 0;
        for (Object so : (List<Object>) shopList) {
            Map<String, Object> in = (Map<String, Object>) so;
            Map<String, Object> shop = shop(db, in.get("shop_id"));
            if (!"1".equals(shop.get("is_open"))) throw new StubServer.Fail("商家休息中，暂不接单");
            List<Object> goods = new ArrayList<>();
            Map<Object, Integer> counts = new LinkedHashMap<>();
            double amount = 0;
            for (Object go : (List<Object>) in.get("goods_list")) {
                Map<String, Object> g = (Map<String, Object>) go;
                Map<String, Object> row = db.find("takeout_goods", "goods_id", g.get("goods_id"));
                if (row == null || !row.get("shop_id").equals(shop.get("id"))) throw new StubServer.Fail("商品已下架");
                int n = (int) num(g.get("num"));
                if (n < 1) throw new StubServer.Fail("商品数量有误");
                counts.merge(row, n, Integer::sum);
                String attrName = "";
                List<Map<String, Object>> attrs = (List<Map<String, Object>>) row.get("goods_attribute");
                if (!attrs.isEmpty()) {
                    for (Map<String, Object> a : attrs) if (a.get("id").equals(g.get("attribute_id"))) attrName = (String) a.get("attribute_name");
                    if (attrName.isEmpty()) throw new StubServer.Fail("请选择" + row.get("title") + "的规格");
                }
                amount += num(row.get("now_price")) * n;
                goods.add(Routes.map("goods_id", row.get("goods_id"), "num", n, "title", row.get("title"), "subtitle", row.get("subtitle"),
                        "original_price", row.get("original_price"), "now_price", row.get("now_price"), "home_img", row.get("home_img"),
                        "attribute_id", attrs.isEmpty() ? "" : g.get("attribute_id"), "attribute_name", attrName, "shop_cat_id", row.get("shop_cat_id")));
            }
            for (Map.Entry<Object, Integer> c : counts.entrySet()) {
                Map<String, Object> row = (Map<String, Object>) c.getKey();
                if (!"2".equals(row.get("is_inventory"))) continue;
                if (c.getValue() > num(row.get("inventory"))) throw new StubServer.Fail(row.get("title") + "库存不足");
                if (num(row.get("max_buy")) > 0 && c.getValue() > num(row.get("max_buy"))) throw new StubServer.Fail(row.get("title") + "每单限购" + row.get("max_buy") + "份");
            }
            if (amount < num(shop.get("send_price"))) throw new StubServer.Fail("未达到起送价¥" + shop.get("send_price"));
            double delivery = num(shop.get("delivery_price"));
            Map<String, Object> discount = new LinkedHashMap<>();
            Map<String, Object> cut = cash ? null : tier(shop, "1", amount), free = cash ? null : tier(shop, "2", amount), give = cash ? null : tier(shop, "3", amount);
            if (cut != null) discount.put("full_cut", cut);
            if (free != null) discount.put("full_free", free);
            if (give != null) discount.put("full_give", Routes.map("full", give.get("full"), "give", "1", "goods_name", give.get("goods_name")));
            double cutMoney = cut == null ? 0 : num(cut.get("cut")), freeMoney = free == null ? 0 : delivery;
            cutSum += cutMoney;
            freeSum += freeMoney;
            need += amount + delivery - cutMoney - freeMoney;
            shops.add(Routes.map("shop_id", shop.get("id"), "shop_name", shop.get("shop_name"), "shop_logo", shop.get("shop_logo"), "goods_list", goods,
                    "goods_amount", money(amount), "delivery_price", money(delivery), "order_amount", money(amount + delivery), "bonus_money", "0",
                    "discount", discount, "invoice", invoice(shop)));
        }
        long integral = cash ? 0 : Math.min(((Number) u.get("integral")).longValue() / 100 * 100, (long) (need / 2) * 100);
        long now = now();
        return Routes.map("address", defaultAddress(db, u), "add_address", "1", "shop_list", shops, "bonus_list", new ArrayList<>(),
                "my_integral", String.valueOf(u.get("integral")), "use_integral", String.valueOf(integral), "integral_money", money(integral / 100.0),
                "send_integral", String.valueOf((long) need), "need_to_paid", money(need), "is_takeout", 1,
                "open_time", String.valueOf(now), "close_time", String.valueOf(now + DELIVERY_WINDOW),
                "discount_sum", Routes.map("full_cut", money(cutSum), "full_free", money(freeSum)));
    }

    @SuppressWarnings("unchecked")
    private static boolean isTakeout(Store db, StubServer.Req r) {
        if (!r.p("order_list_id").isEmpty()) return !db.where("takeout_orders", "order_list_id", r.p("order_list_id")).isEmpty();
        Object list = r.params.containsKey("shop_list") ? Json.parse(r.p("shop_list"))
                : ((Map<String, Object>) Json.parse(Routes.need(r, "order_info", "订单信息不完整"))).get("shop_list");
        List<Map<String, Object>> shops = (List<Map<String, Object>>) list;
        return !shops.isEmpty() && db.find("takeout_shops", "id", shops.get(0).get("shop_id")) != null;
    }

    /**
     * Stores one takeout_orders row per shop of order_info (unpaid, "0"; cash on delivery keeps pay_type
     * OUTLINEPAY), takes the stock and the points used, and answers how to pay. With order_list_id (paying
     * again after a cancelled payment) the unpaid orders of that list give back their points and stock, and
     * what is sent now is stored under the same order_list_id.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> addOrder(Store db, Map<String, Object> u, StubServer.Req r) {
        Map<String, Object> info = (Map<String, Object>) Json.parse(Routes.need(r, "order_info", "订单信息不完整"));
        String payType = payType(String.valueOf(info.get("pay_type")), true);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (!r.p("order_list_id").isEmpty()) {
            for (Map<String, Object> o : db.where("takeout_orders", "order_list_id", r.p("order_list_id"))) if (o.get("userid").equals(u.get("userid"))) rows.add(o);
            if (rows.isEmpty()) throw new StubServer.Fail("订单不存在");
            if (!"0".equals(rows.get(0).get("order_status"))) throw new StubServer.Fail("订单已支付");
        }
        Map<String, Object> address = address(db, u, String.valueOf(info.get("address_id")));
        long deliveryTime = (long) num(info.get("delivery_time")), now = now();
        if (deliveryTime != 0 && (deliveryTime < now - 600 || deliveryTime > now + DELIVERY_WINDOW)) throw new StubServer.Fail("送达时间无效");
        if (!"0".equals(String.valueOf(info.get("bonus_id")))) throw new StubServer.Fail("红包不可用");
        for (Map<String, Object> o : rows) {
            u.put("integral", ((Number) u.get("integral")).longValue() + Long.parseLong((String) o.get("use_integral")));
            for (Map<String, Object> g : (List<Map<String, Object>>) o.get("goods_list")) {
                sell(db.find("takeout_goods", "goods_id", g.get("goods_id")), -Integer.parseInt((String) g.get("goods_number")));
            }
        }
        db.list("takeout_orders").removeAll(rows);
        String listId = rows.isEmpty() ? "L" + db.newId() : r.p("order_list_id");
        rows.clear();
        boolean cash = payType.equals("OUTLINEPAY");
        Map<String, Object> p = preview(db, u, info.get("shop_list"), cash);
        long integral = "1".equals(info.get("is_use_integral")) && !cash ? Long.parseLong((String) p.get("use_integral")) : 0;
        u.put("integral", ((Number) u.get("integral")).longValue() - integral);
        for (Object so : (List<Object>) p.get("shop_list")) {
            Map<String, Object> sp = (Map<String, Object>) so, shop = shop(db, sp.get("shop_id"));
            List<Object> goods = new ArrayList<>();
            for (Object go : (List<Object>) sp.get("goods_list")) {
                Map<String, Object> g = (Map<String, Object>) go;
                int n = (int) g.get("num");
                sell(db.find("takeout_goods", "goods_id", g.get("goods_id")), n);
                goods.add(Routes.map("goods_id", g.get("goods_id"), "goods_name", g.get("title"), "goods_number", String.valueOf(n), "goods_price", g.get("now_price"),
                        "goods_image", g.get("home_img"), "attribute_id", g.get("attribute_id"), "attribute_name", g.get("attribute_name"), "shop_cat_id", g.get("shop_cat_id")));
            }
            Map<String, Object> discount = (Map<String, Object>) sp.get("discount");
            double shopNeed = num(sp.get("order_amount")) - (discount.containsKey("full_cut") ? num(((Map<String, Object>) discount.get("full_cut")).get("cut")) : 0)
                    - (discount.containsKey("full_free") ? num(sp.get("delivery_price")) : 0) - (rows.isEmpty() ? integral / 100.0 : 0);
            String id = db.newId();
            rows.add(Routes.map("order_id", id, "order_list_id", listId, "order_sn", "T" + id, "userid", u.get("userid"), "shop_id", shop.get("id"),
                    "shop_name", shop.get("shop_name"), "shop_logo", shop.get("shop_logo"), "mobile", shop.get("mobile"), "show_type", "2", "order_type", "1",
                    "order_status", "0", "pay_type", payType, "pay_time", cash ? "" : "need_pay", "need_to_paid", money(shopNeed), "order_amount", sp.get("order_amount"),
                    "shipping_fee", sp.get("delivery_price"), "send_price", shop.get("send_price"), "discount", discount, "bonus_money", "0",
                    "use_integral", String.valueOf(rows.isEmpty() ? integral : 0), "total_integral", p.get("send_integral"), "refund_reply", "",
                    "remark", String.valueOf(info.get("remark")), "invoice_info", info.containsKey("invoice_info") ? String.valueOf(info.get("invoice_info")) : "",
                    "add_time", String.valueOf(now), "delivery_time", String.valueOf(deliveryTime == 0 ? now : deliveryTime), "confirm_time", "",
                    "goods_list", goods, "goods_count", String.valueOf(goods.size()), "goods_name", ((Map<String, Object>) goods.get(0)).get("goods_name"),
                    "is_comment", "0", "address_id", address.get("id"),
                    "address_info", Routes.map("consigneename", address.get("consigneename"), "phone", address.get("phone"), "address", address.get("address"))));
        }
        db.list("takeout_orders").addAll(rows);
        double total = 0;
        for (Map<String, Object> o : rows) {
            o.put("pay_type", payType);
            total += num(o.get("need_to_paid"));
        }
        Map<String, Object> first = rows.get(0);
        return Routes.map("pay_type", payType, "send_integral", first.get("total_integral"), "pay_info", payInfo(payType, (String) first.get("order_list_id"), total),
                "order_list_id", first.get("order_list_id"), "order_id", first.get("order_id"));
    }

    private static String payType(String payType, boolean cashAllowed) {
        if (payType.equals("ALIPAY") || payType.equals("WXPAY") || cashAllowed && payType.equals("OUTLINEPAY")) return payType;
        throw new StubServer.Fail("请选择支付方式");
    }

    /** What the app hands to the payment SDK: Alipay's order text or WeChat's prepay id; nothing for cash on delivery. */
    private static Object payInfo(String payType, String orderNo, double total) {
        // The Alipay text here holds only the order number, subject and amount, with no partner,
        // service or signature fields, so Alipay's SDK would refuse it, unlike the signed order
        // text a real backend sends. The WeChat prepay id is made from the order number here,
        // whereas a real one is issued by WeChat Pay.
        if (payType.equals("ALIPAY")) return "out_trade_no=\"" + orderNo + "\"&subject=\"社区订单\"&total_fee=\"" + money(total) + "\"";
        return payType.equals("WXPAY") ? Routes.map("prepayId", "wx" + orderNo) : "";
    }

    /** The user's default address (is_default "1", else the first), or "" when the user has none. */
    private static Object defaultAddress(Store db, Map<String, Object> u) {
        Map<String, Object> out = null;
        for (Map<String, Object> a : db.where("addresses", "userid", u.get("userid"))) if (out == null || "1".equals(a.get("is_default"))) out = a;
        return out == null ? "" : Routes.map("id", out.get("id"), "address", out.get("address"), "phone", out.get("phone"), "consigneename", out.get("consigneename"));
    }

    private static Map<String, Object> address(Store db, Map<String, Object> u, String id) {
        Map<String, Object> a = db.find("addresses", "id", id);
        if (a == null || !a.get("userid").equals(u.get("userid"))) throw new StubServer.Fail("请选择收货地址");
        return a;
    }

    private static Map<String, Object> group(Store db, Object id) {
        Map<String, Object> g = db.find("group_buys", "id", id);
        if (g == null) throw new StubServer.Fail("团购不存在");
        return g;
    }

    private static Map<String, Object> mine(Store db, Map<String, Object> g, Map<String, Object> u) {
        for (Map<String, Object> o : db.where("group_orders", "group_id", g.get("id"))) if (o.get("userid").equals(u.get("userid"))) return o;
        return null;
    }

    /** Copies into a group_orders row the group fields the personal centre's group order lists show. */
    private static Map<String, Object> copyGroup(Map<String, Object> g, Map<String, Object> o) {
        for (String k : new String[]{"title", "number_price", "actual_price", "image_url"}) o.putIfAbsent(k, g.get(k));
        return o;
    }

    /**
     * A group as the lists and detail screens read it: register_number counts everyone signed up or joined,
     * actual_number those who joined or bought; nowPrice is the tier the sign-ups reach; status and mystatus
     * are the user's ("1" signed up, "2" joined, "3" bought).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> groupView(Store db, Map<String, Object> g, Map<String, Object> u) {
        List<Map<String, Object>> rows = db.where("group_orders", "group_id", g.get("id"));
        int joined = 0;
        for (Map<String, Object> o : rows) if ("2".equals(o.get("status")) || "3".equals(o.get("status"))) joined++;
        Object nowPrice = g.get("o_price");
        for (Map<String, Object> t : (List<Map<String, Object>>) g.get("number_price")) if (num(t.get("number")) <= rows.size()) nowPrice = t.get("price");
        Map<String, Object> o = mine(db, g, u);
        Map<String, Object> m = new LinkedHashMap<>(g);
        m.put("register_number", String.valueOf(rows.size()));
        m.put("actual_number", String.valueOf(joined));
        m.put("nowPrice", nowPrice);
        m.putIfAbsent("actual_price", nowPrice);
        m.put("mystatus", o != null && "1".equals(o.get("status")) ? "1" : "0");
        if (!"1".equals(g.get("status"))) m.put("status", o == null ? "0" : o.get("status"));
        return m;
    }

    private static double num(Object v) {
        return v == null || String.valueOf(v).isEmpty() ? 0 : Double.parseDouble(String.valueOf(v));
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
