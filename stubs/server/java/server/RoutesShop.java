// Backend stand-in: the paths of shopping home, search, shops, goods, cart, orders, payment, points mall, promotions.
// Orders are kept in shop_orders, one row per shop of a submit: {order_id, order_list_id, order_sn, userid, shop_id,
// shop_name, shop_logo, goods_list:[{goods_id,goods_name,goods_number,goods_price,home_img}], goods_amount, delivery_price,
// order_amount, use_integral, integral_money, need_to_paid, pay_type, order_status ("0" unpaid or cash on delivery not yet
// taken, "1" to deliver), address, remark, add_time, is_comment}; points orders in shop_integral_orders as the personal centre's integral order list reads them.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class RoutesShop {
    private RoutesShop() {
    }

    /** 100 points pay 1 yuan. */
    private static final int POINTS_PER_YUAN = 100;

    @SuppressWarnings("unchecked")
    static void register(StubServer s) {
        Store db = s.store;
        s.route("/shop/Index/index", r -> {
            Map<String, Object> home = db.object("shop_home");
            List<Object> recommend = new ArrayList<>();
            for (Map<String, Object> g : db.where("shop_goods", "recommend", "1")) {
                Map<String, Object> shop = shop(db, g.get("shop_id"));
                recommend.add(goodsRow(db, g, "shop_name", shop.get("shop_name"), "show_type", shop.get("show_type"), "order_count", g.get("sale_total")));
            }
            return Routes.map("recommend", recommend, "ad1", home.get("ad1"), "ad2", home.get("ad2"), "ad3", home.get("ad3"),
                    "activity_url", base() + "/shop/activity/page", "menus", new ArrayList<>());
        });
        s.route("/shop/Index/search", r -> {
            String key = Routes.need(r, "key", "请输入商品名或商家名");
            List<Object> shops = new ArrayList<>(), goods = new ArrayList<>();
            for (Map<String, Object> shop : db.list("shop_shops")) {
                if (shop.get("shop_name").toString().contains(key)) shops.add(shopRow(db, shop));
            }
            for (Map<String, Object> shop : db.list("takeout_shops")) {
                if (shop.get("shop_name").toString().contains(key)) shops.add(Routes.map("id", shop.get("id"), "shop_name", shop.get("shop_name"),
                        "shop_logo", shop.get("shop_logo"), "address", shop.get("address"), "show_type", "2"));
            }
            for (Map<String, Object> g : db.list("shop_goods")) {
                if ((g.get("title") + " " + g.get("subtitle")).contains(key)) goods.add(goodsRow(db, g, "show_type", shop(db, g.get("shop_id")).get("show_type")));
            }
            return Routes.map("shop", shops, "goods", goods);
        });
        s.route("/shop/Nearby/shopType", r -> db.list("shop_cats"));
        s.route("/shop/Nearby/index", r -> db.list("shop_shops").stream()
                .filter(shop -> r.p("type").isEmpty() || r.p("type").equals(shop.get("cat_id")))
                .map(shop -> shopRow(db, shop)).collect(Collectors.toList()));
        s.route("/shop/Nearby/shopCenter", r -> {
            Map<String, Object> shop = shop(db, r.p("id"));
            List<Map<String, Object>> goods = db.where("shop_goods", "shop_id", shop.get("id"));
            return Routes.map("id", shop.get("id"), "shop_name", shop.get("shop_name"), "shop_logo", shop.get("shop_logo"), "shop_image", "",
                    "mobile", shop.get("mobile"), "total", goods.size(), "is_new", count(goods, "is_new"), "is_promote", count(goods, "is_promote"),
                    "is_collect", collected(db, Routes.user(s, r), shop.get("id")), "shop_bglogo", shop.get("shop_bglogo"));
        });
        // 0 or an empty filter means "all".
        s.route("/shop/Nearby/goodsList", r -> db.where("shop_goods", "shop_id", shop(db, r.p("id")).get("id")).stream()
                .filter(g -> on(r, "is_hot", g) && on(r, "is_new", g) && on(r, "is_promote", g)
                        && (r.p("cat_id").isEmpty() || r.p("cat_id").equals("0") || r.p("cat_id").equals(g.get("shop_cat_id"))))
                .map(g -> goodsRow(db, g)).collect(Collectors.toList()));
        s.route("/shop/Nearby/goodsType", r -> Routes.map("category", db.where("shop_goods_cats", "shop_id", shop(db, r.p("id")).get("id"))));
        s.route("/shop/Nearby/goodsDetail", r -> {
            Map<String, Object> g = goods(db, r.p("id"));
            return goodsRow(db, g, "images", g.get("images"), "info", g.get("info"), "sum_sale", g.get("sale_total"),
                    "is_inventory", g.get("is_inventory"), "inventory", g.get("inventory"));
        });
        s.route("/shop/Nearby/shopDetail", r -> {
            Map<String, Object> shop = shop(db, r.p("id"));
            Map<String, Object> row = shopRow(db, shop);
            for (String k : new String[]{"mobile", "open_time", "close_time", "shop_info", "shop_discount"}) row.put(k, shop.get(k));
            row.put("goods_total", db.where("shop_goods", "shop_id", shop.get("id")).size());
            row.put("is_collect", collected(db, Routes.user(s, r), shop.get("id")));
            return row;
        });
        s.route("/shop/ShopComment/index", r -> {
            List<Map<String, Object>> ret = java.util.stream.Stream.concat(db.where("shop_comments", "shop_id", r.p("shop_id")).stream(),
                    db.where("takeout_comments", "shop_id", r.p("shop_id")).stream())
                    .filter(c -> r.p("goods_id").isEmpty() || r.p("goods_id").equals(c.get("goods_id"))).collect(Collectors.toList());
            return Routes.map("ret", ret, "page", Routes.map("total", ret.size(), "curPage", 1));
        });
        s.route("/shop/ShopCart/add", r -> {
            Object userid = Routes.user(s, r).get("userid");
            Map<String, Object> g = goods(db, r.p("goods_id"));
            Map<String, Object> row = null;
            for (Map<String, Object> c : db.where("shop_cart", "userid", userid)) if (c.get("goods_id").equals(g.get("id"))) row = c;
            long num = row == null ? 1 : ((Number) row.get("num")).longValue() + 1;
            checkStock(g, num);
            if (row == null) db.list("shop_cart").add(row = Routes.map("userid", userid, "goods_id", g.get("id"), "shop_id", g.get("shop_id")));
            row.put("num", num);
            return "";
        });
        s.route("/shop/ShopCart/index", r -> {
            Object userid = Routes.user(s, r).get("userid");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> shop : db.list("shop_shops")) {
                List<Object> goodsList = new ArrayList<>();
                double amount = 0;
                for (Map<String, Object> c : db.where("shop_cart", "userid", userid)) {
                    if (!c.get("shop_id").equals(shop.get("id"))) continue;
                    Map<String, Object> g = goods(db, c.get("goods_id"));
                    amount += price(g) * ((Number) c.get("num")).longValue();
                    goodsList.add(goodsRow(db, g, "userid", userid, "goods_id", g.get("id"), "num", c.get("num"), "inventory", g.get("inventory"),
                            "is_inventory", g.get("is_inventory"), "max_buy", g.get("max_buy")));
                }
                if (!goodsList.isEmpty()) out.add(Routes.map("shop_id", shop.get("id"), "shop_name", shop.get("shop_name"),
                        "shop_logo", shop.get("shop_logo"), "goods_amount", money(amount), "goods_list", goodsList));
            }
            return out;
        });
        s.route("/shop/ShopCart/delete", r -> {
            Object userid = Routes.user(s, r).get("userid");
            List<String> ids = java.util.Arrays.asList(Routes.need(r, "goods_id", "请选择商品").split(","));
            db.list("shop_cart").removeIf(c -> c.get("userid").equals(userid) && ids.contains(c.get("goods_id")));
            return "";
        });

        s.route("/shop/commonorder/confirmOrder", r -> {
            Map<String, Object> u = Routes.user(s, r);
            List<Object> shops = new ArrayList<>();
            double total = 0, goodsAmount = 0;
            for (Map<String, Object> in : shopList(r.p("shop_list"))) {
                Map<String, Object> o = priced(db, in);
                shops.add(Routes.map("shop_id", o.get("shop_id"), "shop_name", o.get("shop_name"), "shop_logo", o.get("shop_logo"),
                        "goods_list", o.get("goods"), "goods_amount", money((Double) o.get("goods_amount")),
                        "delivery_price", money((Double) o.get("delivery_price")), "order_amount", money((Double) o.get("order_amount")), "bonus_money", ""));
                total += (Double) o.get("order_amount");
                goodsAmount += (Double) o.get("goods_amount");
            }
            long usable = usablePoints(u, total);
            return Routes.map("address", defaultAddress(db, u), "add_address", "1", "shop_list", shops, "use_integral", String.valueOf(usable),
                    "bonus_list", new ArrayList<>(), "send_integral", String.valueOf((long) goodsAmount), "my_integral", String.valueOf(u.get("integral")),
                    "integral_money", money(usable / (double) POINTS_PER_YUAN), "need_to_paid", money(total), "is_takeout", 0);
        });
        s.route("/shop/commonorder/addOrder", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> info = (Map<String, Object>) Json.parse(Routes.need(r, "order_info", "订单信息不完整"));
            String payType = String.valueOf(info.get("pay_type"));
            if (!java.util.Arrays.asList("ALIPAY", "WXPAY", "OUTLINEPAY").contains(payType)) throw new StubServer.Fail("请选择支付方式");
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Map<String, Object> o : db.where("shop_orders", "order_list_id", r.p("order_list_id"))) {
                if (o.get("userid").equals(u.get("userid")) && o.get("order_status").equals("0")) orders.add(o);
            }
            orders = placeOrders(db, u, info, payType, orders);
            double need = 0;
            for (Map<String, Object> o : orders) {
                need += Double.parseDouble(o.get("need_to_paid").toString());
            }
            String listId = orders.get(0).get("order_list_id").toString();
            // Both payment answers are built here without any call to WeChat Pay or Alipay. With
            // WeChat Pay, a prepay id is issued by WeChat's order API. With Alipay, the order
            // string is returned signed. This stub instead makes the prepayId from the order list
            // id, and gives Alipay an unsigned string of out_trade_no, subject and total_fee.
            Object payInfo = payType.equals("WXPAY") ? Routes.map("prepayId", "wx" + listId)
                    : payType.equals("ALIPAY") ? "out_trade_no=" + listId + "&subject=社区商城订单&total_fee=" + money(need) : "";
            long goodsAmount = 0;
            for (Map<String, Object> o : orders) goodsAmount += (long) Double.parseDouble(o.get("goods_amount").toString());
            return Routes.map("pay_type", payType, "send_integral", String.valueOf(goodsAmount), "pay_info", payInfo,
                    "order_list_id", listId, "order_id", orders.get(0).get("order_id"));
        });

        s.route("/shop/NewShop/index", r -> db.list("shop_shops").stream()
                .sorted(Comparator.comparing(shop -> -((Number) shop.get("add_time")).longValue()))
                .map(shop -> shopRow(db, shop)).collect(Collectors.toList()));
        s.route("/shop/Hot/shop", r -> db.list("shop_shops").stream().map(shop -> shopRow(db, shop))
                .sorted(Comparator.comparing(row -> -(Long) row.get("sale_sum"))).collect(Collectors.toList()));
        s.route("/shop/Hot/goods", r -> db.list("shop_goods").stream()
                .sorted(Comparator.comparing(g -> -Long.parseLong(g.get("sale_total").toString())))
                .map(g -> goodsRow(db, g, "sale_count", g.get("sale_total"), "comment_count", comments(db, "goods_id", g.get("id")),
                        "send_integral", g.get("send_integral"), "show_type", shop(db, g.get("shop_id")).get("show_type")))
                .collect(Collectors.toList()));

        s.route("/shop/IntegralShop/index", r -> db.list("shop_integral_goods"));
        s.route("/shop/IntegralShop/detail", r -> {
            Map<String, Object> row = new java.util.LinkedHashMap<>(integralGoods(db, r.p("id")));
            row.put("reserve_sum", row.get("sales"));
            row.put("my_integral", Routes.user(s, r).get("integral"));
            return row;
        });
        s.route("/shop/integralorder/confirmOrder", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> g = integralGoods(db, r.p("id"));
            return Routes.map("address", defaultAddress(db, u), "add_address", "1", "goods_info", Routes.map("id", g.get("id"),
                    "num", Routes.need(r, "num", "请选择兑换数量"), "integral", g.get("integral"), "title", g.get("title"), "info", g.get("subtitle")));
        });
        s.route("/shop/integralorder/addOrder", r -> {
            Map<String, Object> u = Routes.user(s, r);
            Map<String, Object> g = integralGoods(db, r.p("id"));
            Map<String, Object> address = address(db, u, r.p("address_id"));
            long num = Long.parseLong(Routes.need(r, "num", "请选择兑换数量"));
            long maxBuy = Long.parseLong(g.get("max_buy").toString()), reserve = Long.parseLong(g.get("reserve").toString());
            long cost = num * Long.parseLong(g.get("integral").toString()), points = ((Number) u.get("integral")).longValue();
            if (num < 1 || (maxBuy > 0 && num > maxBuy)) throw new StubServer.Fail("超出限购数量");
            if (num > reserve) throw new StubServer.Fail("库存不足");
            if (cost > points) throw new StubServer.Fail("积分不足，当前积分" + points);
            u.put("integral", points - cost);
            g.put("reserve", String.valueOf(reserve - num));
            g.put("sales", String.valueOf(Long.parseLong(g.get("sales").toString()) + num));
            String id = db.newId();
            db.list("shop_integral_orders").add(Routes.map("userid", u.get("userid"), "id", id, "order_sn", sn(id), "order_status", "1",
                    "integral_goods", g.get("id"), "title", g.get("title"), "number", String.valueOf(num), "address_id", address.get("id"),
                    "total_integral", String.valueOf(cost), "cdkey", "", "remark", r.p("text"), "add_time", now()));
            return "";
        });

        s.route("/shop/activity/index", r -> Routes.map("total", db.list("shop_activities").size(), "page", 1,
                "list", db.list("shop_activities"), "url", base() + "/shop/activity/page"));
        // A promotion's page: the web view of ShopPromotionDetailFrag opens it (a page whose link calls its ultimateBill bridge),
        // ActivityShowDetailFrag posts to it (answered in the envelope).
        s.route("/shop/activity/page", r -> {
            Map<String, Object> a = db.find("shop_activities", "id", r.p("id"));
            if (a == null) throw new StubServer.Fail("活动不存在");
            if ("GET".equals(r.method)) return new StubServer.Page("<html><head><meta charset=\"utf-8\"><title>" + a.get("activity_name") + "</title></head><body><h3>"
                    + a.get("activity_name") + "</h3><p>" + a.get("brief") + "</p>" + a.get("content")
                    + "<a href=\"javascript:ultimateBill.showToast('shop/1/" + a.get("shop_id") + "')\">进店看看</a></body></html>");
            return Routes.map("title", a.get("activity_name"), "content", a.get("content"));
        });
        s.route("/shop/activity/get_activity_list", r -> Routes.map("type", "list", "data", db.list("shop_activities").stream()
                .map(a -> Routes.map("promotion_id", a.get("id"), "promotion_name", a.get("activity_name"), "promotion_detail", a.get("brief"),
                        "promotion_background", a.get("background"), "status", "1", "promotion_type", "1", "relevance_id", a.get("shop_id"),
                        "start_time", a.get("start_time"), "end_time", a.get("end_time")))
                .collect(Collectors.toList())));
    }

    /**
     * The orders of one submit, one per shop; checks the address and the stock, takes the points used. A submit again
     * (after a cancelled payment) stores what it sends in place of the list's unpaid orders, which give back their points and stock.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> placeOrders(Store db, Map<String, Object> u, Map<String, Object> info, String payType,
                                                         List<Map<String, Object>> old) {
        Map<String, Object> address = address(db, u, String.valueOf(info.get("address_id")));
        for (Map<String, Object> o : old) {
            for (Map<String, Object> g : (List<Map<String, Object>>) o.get("goods_list")) {
                sell(goods(db, g.get("goods_id")), -Long.parseLong(g.get("goods_number").toString()));
            }
        }
        if (!old.isEmpty()) u.put("integral", ((Number) u.get("integral")).longValue() + Long.parseLong(old.get(0).get("use_integral").toString()));
        db.list("shop_orders").removeAll(old);
        List<Map<String, Object>> priced = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> in : (List<Map<String, Object>>) info.get("shop_list")) {
            Map<String, Object> o = priced(db, in);
            priced.add(o);
            total += (Double) o.get("order_amount");
        }
        if (priced.isEmpty()) throw new StubServer.Fail("请选择商品");
        long points = "1".equals(info.get("is_use_integral")) && !payType.equals("OUTLINEPAY") ? usablePoints(u, total) : 0;
        u.put("integral", ((Number) u.get("integral")).longValue() - points);
        String listId = old.isEmpty() ? db.newId() : old.get(0).get("order_list_id").toString();
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> o : priced) {
            List<Object> goodsList = new ArrayList<>();
            for (Map<String, Object> g : (List<Map<String, Object>>) o.get("goods")) {
                long num = (Long) g.get("num");
                sell(goods(db, g.get("goods_id")), num);
                goodsList.add(Routes.map("goods_id", g.get("goods_id"), "goods_name", g.get("title"), "goods_number", String.valueOf(num),
                        "goods_price", g.get("now_price"), "home_img", g.get("home_img")));
                if ("1".equals(String.valueOf(info.get("cart")))) {
                    db.list("shop_cart").removeIf(c -> c.get("userid").equals(u.get("userid")) && c.get("goods_id").equals(g.get("goods_id")));
                }
            }
            double amount = (Double) o.get("order_amount"), share = points / (double) POINTS_PER_YUAN * amount / total;
            String id = db.newId();
            Map<String, Object> order = Routes.map("order_id", id, "order_list_id", listId, "order_sn", sn(id), "userid", u.get("userid"),
                    "shop_id", o.get("shop_id"), "shop_name", o.get("shop_name"), "shop_logo", o.get("shop_logo"), "goods_list", goodsList,
                    "goods_amount", money((Double) o.get("goods_amount")), "delivery_price", money((Double) o.get("delivery_price")),
                    "order_amount", money(amount), "use_integral", String.valueOf(points), "integral_money", money(share),
                    "need_to_paid", money(amount - share), "pay_type", payType, "order_status", "0", "address", address,
                    "remark", String.valueOf(info.get("remark")), "add_time", now(), "is_comment", "0");
            db.list("shop_orders").add(order);
            orders.add(order);
        }
        return orders;
    }

    /** A posted shop of an order, priced from the stored goods: goods rows, goods_amount, delivery_price, order_amount. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> priced(Store db, Map<String, Object> in) {
        Map<String, Object> shop = shop(db, in.get("shop_id"));
        List<Object> goods = new ArrayList<>();
        double amount = 0;
        for (Map<String, Object> item : (List<Map<String, Object>>) in.get("goods_list")) {
            Map<String, Object> g = goods(db, item.get("goods_id"));
            long num = Long.parseLong(String.valueOf(item.get("num")));
            if (num < 1) throw new StubServer.Fail("商品数量有误");
            checkStock(g, num);
            amount += price(g) * num;
            goods.add(goodsRow(db, g, "goods_id", g.get("id"), "num", num, "attribute_name", ""));
        }
        if (goods.isEmpty()) throw new StubServer.Fail("请选择商品");
        double delivery = "on".equals(shop.get("is_delivery")) ? Double.parseDouble(shop.get("delivery_price").toString()) : 0;
        return Routes.map("shop_id", shop.get("id"), "shop_name", shop.get("shop_name"), "shop_logo", shop.get("shop_logo"), "goods", goods,
                "goods_amount", amount, "delivery_price", delivery, "order_amount", amount + delivery);
    }

    /** Takes num of the goods from the stock of limited goods and adds it to the sales; a negative num gives them back. */
    private static void sell(Map<String, Object> stored, long num) {
        if ("2".equals(stored.get("is_inventory"))) stored.put("inventory", String.valueOf(Long.parseLong(stored.get("inventory").toString()) - num));
        stored.put("sale_total", String.valueOf(Long.parseLong(stored.get("sale_total").toString()) + num));
    }

    /** Limited goods (is_inventory "2"): no more than the stock, nor than max_buy when it is set. */
    private static void checkStock(Map<String, Object> g, long num) {
        if (!"2".equals(g.get("is_inventory"))) return;
        long maxBuy = Long.parseLong(g.get("max_buy").toString());
        if (maxBuy > 0 && num > maxBuy) throw new StubServer.Fail(g.get("title") + "每人限购" + maxBuy + "件");
        if (num > Long.parseLong(g.get("inventory").toString())) throw new StubServer.Fail(g.get("title") + "库存不足");
    }

    /** Whole hundreds of the user's points, worth less than the total. */
    private static long usablePoints(Map<String, Object> u, double total) {
        long points = ((Number) u.get("integral")).longValue();
        return Math.max(0, Math.min(points, (long) Math.ceil(total) * POINTS_PER_YUAN - POINTS_PER_YUAN)) / POINTS_PER_YUAN * POINTS_PER_YUAN;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> shopList(String json) {
        if (json.isEmpty()) throw new StubServer.Fail("请选择商品");
        return (List<Map<String, Object>>) Json.parse(json);
    }

    private static Map<String, Object> defaultAddress(Store db, Map<String, Object> u) {
        for (Map<String, Object> a : db.where("addresses", "userid", u.get("userid"))) {
            if ("1".equals(a.get("is_default"))) return Routes.map("id", a.get("id"), "address", a.get("address"), "phone", a.get("phone"), "consigneename", a.get("consigneename"));
        }
        return null;
    }

    private static Map<String, Object> address(Store db, Map<String, Object> u, String id) {
        Map<String, Object> a = db.find("addresses", "id", id);
        if (a == null || !a.get("userid").equals(u.get("userid"))) throw new StubServer.Fail("请选择收货地址");
        return Routes.map("id", a.get("id"), "consigneename", a.get("consigneename"), "phone", a.get("phone"), "address", a.get("address"));
    }

    private static Map<String, Object> shop(Store db, Object id) {
        Map<String, Object> shop = db.find("shop_shops", "id", id);
        if (shop == null) throw new StubServer.Fail("店铺不存在");
        return shop;
    }

    private static Map<String, Object> goods(Store db, Object id) {
        Map<String, Object> g = db.find("shop_goods", "id", id);
        if (g == null) throw new StubServer.Fail("商品不存在或已下架");
        return g;
    }

    private static Map<String, Object> integralGoods(Store db, String id) {
        Map<String, Object> g = db.find("shop_integral_goods", "id", id);
        if (g == null) throw new StubServer.Fail("商品不存在或已下架");
        return g;
    }

    /** A shop as the lists read it, with its comment and sales figures. */
    private static Map<String, Object> shopRow(Store db, Map<String, Object> shop) {
        long sales = 0;
        for (Map<String, Object> g : db.where("shop_goods", "shop_id", shop.get("id"))) sales += Long.parseLong(g.get("sale_total").toString());
        int comments = comments(db, "shop_id", shop.get("id"));
        Map<String, Object> row = Routes.map("count", comments, "comment_count", comments, "comment_sum", comments, "sale_sum", sales, "order_count", sales);
        for (String k : new String[]{"id", "shop_name", "shop_logo", "address", "score", "longitude", "latitude", "show_type", "is_delivery",
                "delivery_price", "send_price", "delivery_info"}) row.put(k, shop.get(k));
        return row;
    }

    /** A goods row as the lists read it, plus extra key, value pairs. */
    private static Map<String, Object> goodsRow(Store db, Map<String, Object> g, Object... extra) {
        Map<String, Object> row = Routes.map("comment_total", comments(db, "goods_id", g.get("id")));
        for (String k : new String[]{"id", "shop_id", "title", "subtitle", "shop_cat_id", "pro_cat_id", "original_price", "now_price",
                "home_img", "sale_total"}) row.put(k, g.get(k));
        row.putAll(Routes.map(extra));
        return row;
    }

    private static int comments(Store db, String field, Object id) {
        return db.where("shop_comments", field, id).size();
    }

    private static int collected(Store db, Map<String, Object> u, Object shopId) {
        for (Map<String, Object> c : db.where("shop_collects", "userid", u.get("userid"))) if (c.get("shop_id").equals(shopId)) return 1;
        return 0;
    }

    private static long count(List<Map<String, Object>> goods, String flag) {
        return goods.stream().filter(g -> "1".equals(g.get(flag))).count();
    }

    private static boolean on(StubServer.Req r, String flag, Map<String, Object> g) {
        return r.p(flag).isEmpty() || r.p(flag).equals("0") || r.p(flag).equals(g.get(flag));
    }

    private static double price(Map<String, Object> g) {
        return Double.parseDouble(g.get("now_price").toString());
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static String sn(String id) {
        return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + id;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** This stand-in's address, for the pages the app opens in a web view. */
    private static String base() {
        return "http://localhost:" + Integer.getInteger("stub.port", 8920);
    }
}
