// Backend stand-in: the paths of neighbours' feed, post bar and events, and the feedback/report path.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class RoutesNeighbor {
    private static final int PAGE = 3;

    private RoutesNeighbor() {
    }

    static void register(StubServer s) {
        Store db = s.store;

        // Feed: newest first, PAGE a page; "down" continues after nowTweetid; user_id keeps one user's tweets.
        s.route("/sns/tweetTwo/index", r -> {
            Map<String, Object> me = Routes.user(s, r);
            long after = "down".equals(r.p("way")) ? num(Routes.need(r, "nowTweetid", "参数错误")) : Long.MAX_VALUE;
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : sorted(db, "sns_tweets", "tweetid")) {
                if (out.size() == PAGE) break;
                if (num(t.get("tweetid")) >= after) continue;
                if (!r.p("user_id").isEmpty() && !r.p("user_id").equals(t.get("userid"))) continue;
                Map<String, Object> u = db.find("users", "userid", t.get("userid"));
                List<Object> items = tweetReplies(db, t);
                out.add(Routes.map("tweet", Routes.map("mobile", u.get("mobile"), "tweetid", t.get("tweetid"), "content", content(t),
                                "referid", "", "create_time", t.get("create_time"), "userid", t.get("userid"), "deleted", "0",
                                "nickname", u.get("nickname"), "photo", u.get("photo"), "by_me", me.get("userid").equals(t.get("userid")) ? "1" : "0"),
                        "reply", items.isEmpty() ? "" : Routes.map("items", items),
                        "top", Routes.map("number", list(t, "tops").size(), "is_top", list(t, "tops").contains(me.get("userid")) ? "1" : "0")));
            }
            return out;
        });
        s.route("/sns/tweetTwo/infoDetial", r -> {
            Map<String, Object> me = Routes.user(s, r);
            Map<String, Object> t = tweet(db, r);
            Map<String, Object> u = db.find("users", "userid", t.get("userid"));
            List<Object> tops = new ArrayList<>();
            for (Object id : list(t, "tops")) tops.add(Routes.map("top_nickname", db.find("users", "userid", id).get("nickname")));
            return Routes.map("tweetInfo", Routes.map("tweetid", t.get("tweetid"), "content", content(t), "referid", "", "create_time", t.get("create_time"),
                            "deleted", "0", "nickname", u.get("nickname"), "photo", u.get("photo"), "userid", t.get("userid"),
                            "my_nickname", me.get("nickname"), "by_me", me.get("userid").equals(t.get("userid")) ? 1 : 0),
                    "topInfo", tops, "replyInfo", tweetReplies(db, t), "is_top", list(t, "tops").contains(me.get("userid")) ? 1 : 0);
        });
        s.route("/sns/tweet/pointTop", r -> Routes.map("nowTopnumber", toggle(list(tweet(db, r), "tops"), Routes.user(s, r), true, "您已经赞过了"), "nowIs_top", "1"));
        s.route("/sns/tweet/deleteTop", r -> Routes.map("nowTopnumber", toggle(list(tweet(db, r), "tops"), Routes.user(s, r), false, "您还没有赞过"), "nowIs_top", "0"));
        // type "one" comments on the tweet; "two" answers the comment replyid.
        s.route("/sns/tweetTwo/speakTweet", r -> {
            Object me = Routes.user(s, r).get("userid");
            Map<String, Object> t = tweet(db, r);
            String text = Routes.need(r, "content", "请输入评论内容");
            Map<String, Object> to = "two".equals(r.p("type")) ? find(list(t, "replies"), "replyid", r.p("replyid")) : null;
            if ("two".equals(r.p("type")) && to == null) throw new StubServer.Fail("评论不存在");
            list(t, "replies").add(Routes.map("replyid", db.newId(), "userid", me, "content", text, "referid", to == null ? "" : to.get("replyid"),
                    "to_userid", to == null ? "" : to.get("userid"), "create_time", now()));
            return Routes.map("reply", Routes.map("items", tweetReplies(db, t)), "tweetid", t.get("tweetid"));
        });
        s.route("/sns/tweet/deleteTweet", r -> {
            Map<String, Object> t = tweet(db, r);
            if (!Routes.user(s, r).get("userid").equals(t.get("userid"))) throw new StubServer.Fail("只能删除自己的动态");
            db.list("sns_tweets").remove(t);
            return "";
        });
        s.route("/sns/tweetTwo/sendTweet", r -> {
            Object me = Routes.user(s, r).get("userid");
            List<Object> images = uploads(s, r);
            if (r.p("text").trim().isEmpty() && images.isEmpty()) throw new StubServer.Fail("请输入内容或选择图片");
            db.list("sns_tweets").add(Routes.map("tweetid", db.newId(), "userid", me, "text", r.p("text"), "images", images,
                    "create_time", now(), "tops", new ArrayList<>(), "replies", new ArrayList<>()));
            return "";
        });
        // Reports (flag: "1" a tweet, "group" a group) and the personal centre's feedback.
        s.route("/user/aboutus/feedback", r -> {
            Object me = Routes.user(s, r).get("userid");
            db.list("feedback").add(Routes.map("userid", me, "type", r.p("type"), "id", r.p("id"), "flag", r.p("flag"),
                    "content", Routes.need(r, "content", r.p("flag").isEmpty() ? "请输入反馈内容" : "请选择举报原因")));
            return "";
        });

        // Post bar: forums joined and recommended, one forum's pinned and paged posts, details and replies.
        s.route("/sns/forum/getForum", r -> {
            Object me = Routes.user(s, r).get("userid");
            List<Object> mine = new ArrayList<>(), others = new ArrayList<>();
            for (Map<String, Object> f : db.list("sns_forums")) {
                int today = 0;
                for (Map<String, Object> p : db.where("sns_posts", "forumid", f.get("forumid"))) if (num(p.get("create_time")) > now() - 86400) today++;
                (list(f, "members").contains(me) ? mine : others).add(Routes.map("forumid", f.get("forumid"), "title", f.get("title"),
                        "create_time", f.get("create_time"), "total_number", db.where("sns_posts", "forumid", f.get("forumid")).size(),
                        "today_number", today, "add_number", list(f, "members").size(), "image", f.get("image")));
            }
            return Routes.map("my_forum", mine, "recommend_forum", others);
        });
        s.route("/sns/forum/addForum", r -> {
            toggle(list(forum(db, r), "members"), Routes.user(s, r), true, "您已加入该贴吧");
            return Routes.map("is_add", 1);
        });
        s.route("/sns/forum/unaddForum", r -> {
            toggle(list(forum(db, r), "members"), Routes.user(s, r), false, "您还未加入该贴吧");
            return Routes.map("is_add", 0);
        });
        s.route("/sns/forum/index", r -> posts(db, Routes.user(s, r), forum(db, r), Long.MAX_VALUE));
        s.route("/sns/forum/more", r -> posts(db, Routes.user(s, r), forum(db, r), num(Routes.need(r, "minpostid", "参数错误"))));
        s.route("/sns/forum/detail", r -> {
            Object me = Routes.user(s, r).get("userid");
            Map<String, Object> p = post(db, r);
            Map<String, Object> u = db.find("users", "userid", p.get("userid"));
            return Routes.map("detail", Routes.map("forumid", p.get("forumid"), "forum_title", forumOf(db, p).get("title"), "postid", p.get("postid"),
                    "title", p.get("title"), "content", content(p), "praise_count", list(p, "praises").size(), "create_time", p.get("create_time"),
                    "userid", p.get("userid"), "nickname", u.get("nickname"), "photo", u.get("photo"),
                    "is_praise", list(p, "praises").contains(me) ? 1 : 0, "do_delete", me.equals(p.get("userid")) ? 1 : 0), "reply", postReplies(db, p));
        });
        s.route("/sns/forum/praise", r -> Routes.map("praise_count", toggle(list(post(db, r), "praises"), Routes.user(s, r), true, "您已经赞过了")));
        s.route("/sns/forum/unpraise", r -> Routes.map("praise_count", toggle(list(post(db, r), "praises"), Routes.user(s, r), false, "您还没有赞过")));
        // userid is the user answered; none means a reply to the post.
        s.route("/sns/forum/reply", r -> {
            Object me = Routes.user(s, r).get("userid");
            Map<String, Object> p = post(db, r);
            String text = Routes.need(r, "content", "请输入回复内容");
            list(p, "replies").add(Routes.map("replyid", db.newId(), "userid", me, "touserid", r.p("userid").isEmpty() ? "0" : r.p("userid"),
                    "content", text, "create_time", now()));
            return postReplies(db, p);
        });
        s.route("/sns/forum/delete", r -> {
            Map<String, Object> p = post(db, r);
            if (!Routes.user(s, r).get("userid").equals(p.get("userid"))) throw new StubServer.Fail("只能删除自己的帖子");
            db.list("sns_posts").remove(p);
            return "";
        });
        s.route("/sns/forum/add", r -> {
            Object me = Routes.user(s, r).get("userid");
            Map<String, Object> f = forum(db, r);
            List<Object> images = uploads(s, r);
            if (r.p("text").trim().isEmpty() && images.isEmpty()) throw new StubServer.Fail("请输入内容或选择图片");
            db.list("sns_posts").add(Routes.map("postid", db.newId(), "forumid", f.get("forumid"), "userid", me, "title", f.get("title"),
                    "text", r.p("text"), "images", images, "create_time", now(), "top", 0, "praises", new ArrayList<>(), "replies", new ArrayList<>()));
            return "";
        });

        // Events: the organiser is its first participant; sign-up closes at the deadline or when full.
        s.route("/sns/event/index", r -> {
            Map<String, Object> me = Routes.user(s, r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> e : sorted(db, "sns_events", "eventid")) out.add(event(db, e, me.get("userid")));
            return out;
        });
        s.route("/sns/event/eventDetail", r -> {
            Map<String, Object> e = event(db, r);
            List<Object> people = new ArrayList<>();
            for (Object id : list(e, "joins")) {
                Map<String, Object> u = db.find("users", "userid", id);
                people.add(Routes.map("nickname", u.get("nickname"), "photo", u.get("photo"), "age", Routes.age(u), "sex", u.get("sex"), "mobile", u.get("mobile")));
            }
            return Routes.map("eventDetail", event(db, e, Routes.user(s, r).get("userid")), "join_people", people);
        });
        s.route("/sns/event/register", r -> {
            Object me = Routes.user(s, r).get("userid");
            Map<String, Object> e = event(db, r);
            if (list(e, "joins").contains(me)) throw new StubServer.Fail("您已报名");
            if (num(e.get("deadline")) < now()) throw new StubServer.Fail("报名已截止");
            if (list(e, "joins").size() >= num(e.get("person_limit"))) throw new StubServer.Fail("报名人数已满");
            list(e, "joins").add(me);
            return "";
        });
        s.route("/sns/event/cancel", r -> {
            Object me = Routes.user(s, r).get("userid");
            Map<String, Object> e = event(db, r);
            if (me.equals(e.get("userid"))) throw new StubServer.Fail("发起人不能取消报名");
            if (!list(e, "joins").remove(me)) throw new StubServer.Fail("您还未报名");
            return "";
        });
        s.route("/sns/event/sendEvent", r -> {
            Object me = Routes.user(s, r).get("userid");
            long limit = num(Routes.need(r, "person_limit", "请输入人数限制"));
            long start = num(Routes.need(r, "start_time", "请选择开始时间")), end = num(Routes.need(r, "end_time", "请选择结束时间"));
            long deadline = num(Routes.need(r, "deadline", "请选择报名截止时间"));
            if (limit < 1) throw new StubServer.Fail("人数限制至少为1");
            if (start < now() || end < start || deadline > start) throw new StubServer.Fail("活动时间不正确");
            List<Object> images = uploads(s, r);
            List<Object> joins = new ArrayList<>();
            joins.add(me);
            db.list("sns_events").add(Routes.map("eventid", db.newId(), "userid", me, "title", Routes.need(r, "title", "请输入活动标题"),
                    "address", Routes.need(r, "address", "请输入活动地址"), "text", r.p("text"), "image", images.isEmpty() ? "" : images.get(0),
                    "person_limit", limit, "start_time", start, "end_time", end, "deadline", deadline, "create_time", now(), "joins", joins));
            return "";
        });
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long num(Object v) {
        try {
            return Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            throw new StubServer.Fail("参数错误");
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> row, String key) {
        return (List<Object>) row.get(key);
    }

    private static Map<String, Object> find(List<Object> rows, String key, Object value) {
        for (Object o : rows) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) o;
            if (String.valueOf(m.get(key)).equals(String.valueOf(value))) return m;
        }
        return null;
    }

    private static List<Map<String, Object>> sorted(Store db, String table, String id) {
        List<Map<String, Object>> rows = new ArrayList<>(db.list(table));
        rows.sort(Comparator.comparingLong((Map<String, Object> m) -> num(m.get(id))).reversed());
        return rows;
    }

    private static Map<String, Object> row(Store db, String table, String key, StubServer.Req r, String msg) {
        Map<String, Object> m = db.find(table, key, r.p(key));
        if (m == null) throw new StubServer.Fail(msg);
        return m;
    }

    private static Map<String, Object> tweet(Store db, StubServer.Req r) {
        return row(db, "sns_tweets", "tweetid", r, "动态不存在");
    }

    private static Map<String, Object> forum(Store db, StubServer.Req r) {
        return row(db, "sns_forums", "forumid", r, "贴吧不存在");
    }

    private static Map<String, Object> post(Store db, StubServer.Req r) {
        return row(db, "sns_posts", "postid", r, "帖子不存在");
    }

    private static Map<String, Object> event(Store db, StubServer.Req r) {
        return row(db, "sns_events", "eventid", r, "活动不存在");
    }

    private static Map<String, Object> forumOf(Store db, Map<String, Object> post) {
        return db.find("sns_forums", "forumid", post.get("forumid"));
    }

    private static Map<String, Object> content(Map<String, Object> row) {
        return Routes.map("text", row.get("text"), "images", row.get("images"));
    }

    private static List<Object> uploads(StubServer s, StubServer.Req r) {
        List<Object> paths = new ArrayList<>();
        for (byte[] f : r.files.getOrDefault("file[]", new ArrayList<>())) paths.add(s.keepUpload(f));
        return paths;
    }

    /** Adds the user to (or takes them from) a praise or member list; the list's new size. */
    private static int toggle(List<Object> ids, Map<String, Object> me, boolean add, String msg) {
        Object id = me.get("userid");
        if (ids.contains(id) == add) throw new StubServer.Fail(msg);
        if (add) ids.add(id); else ids.remove(id);
        return ids.size();
    }

    private static List<Object> tweetReplies(Store db, Map<String, Object> t) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(t, "replies")) {
            @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) o;
            Map<String, Object> u = db.find("users", "userid", c.get("userid")), to = db.find("users", "userid", c.get("to_userid"));
            out.add(Routes.map("replyid", c.get("replyid"), "tweetid", t.get("tweetid"), "create_time", c.get("create_time"), "userid", c.get("userid"),
                    "content", c.get("content"), "referid", c.get("referid"), "reply_nickname", u.get("nickname"), "reply_photo", u.get("photo"),
                    "to_nickname", to == null ? "" : to.get("nickname"), "to_photo", to == null ? "" : to.get("photo")));
        }
        return out;
    }

    private static List<Object> postReplies(Store db, Map<String, Object> p) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(p, "replies")) {
            @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) o;
            Map<String, Object> u = db.find("users", "userid", c.get("userid")), to = db.find("users", "userid", c.get("touserid"));
            out.add(Routes.map("replyid", c.get("replyid"), "postid", p.get("postid"), "create_time", c.get("create_time"), "userid", c.get("userid"),
                    "userinfo", Routes.map("nickname", u.get("nickname"), "photo", u.get("photo")), "touserid", c.get("touserid"),
                    "touserinfo", to == null ? "" : Routes.map("nickname", to.get("nickname"), "photo", to.get("photo")), "content", c.get("content")));
        }
        return out;
    }

    /** One forum's pinned posts and a page of the others below the post id "before". */
    private static Object posts(Store db, Map<String, Object> me, Map<String, Object> f, long before) {
        List<Object> top = new ArrayList<>(), info = new ArrayList<>();
        for (Map<String, Object> p : sorted(db, "sns_posts", "postid")) {
            if (!f.get("forumid").equals(p.get("forumid"))) continue;
            Map<String, Object> u = db.find("users", "userid", p.get("userid"));
            if (num(p.get("top")) == 1) {
                top.add(Routes.map("postid", p.get("postid"), "title", p.get("title"), "content", content(p), "nickname", u.get("nickname"),
                        "photo", u.get("photo"), "forum_title", f.get("title")));
            } else if (info.size() < PAGE && num(p.get("postid")) < before) {
                info.add(Routes.map("postid", p.get("postid"), "forumid", p.get("forumid"), "userid", p.get("userid"), "content", content(p),
                        "create_time", p.get("create_time"), "update_time", p.get("create_time"), "top_time", 0, "lastreply_time", p.get("create_time"),
                        "reply_count", list(p, "replies").size(), "praise_count", list(p, "praises").size(), "del", 0, "nickname", u.get("nickname"),
                        "photo", u.get("photo"), "forum_title", f.get("title"), "is_praise", list(p, "praises").contains(me.get("userid")) ? 1 : 0,
                        "do_delete", me.get("userid").equals(p.get("userid")) ? 1 : 0));
            }
        }
        return Routes.map("top", top, "info", info);
    }

    private static Object event(Store db, Map<String, Object> e, Object me) {
        Map<String, Object> u = db.find("users", "userid", e.get("userid"));
        return Routes.map("eventid", e.get("eventid"), "userid", e.get("userid"), "title", e.get("title"), "address", e.get("address"),
                "content", Routes.map("images", e.get("image"), "text", e.get("text")), "person_limit", e.get("person_limit"),
                "start_time", e.get("start_time"), "end_time", e.get("end_time"), "create_time", e.get("create_time"), "deadline", e.get("deadline"),
                "attend_count", list(e, "joins").size(), "nickname", u.get("nickname"), "is_join", list(e, "joins").contains(me) ? 1 : 0,
                "by_me", me.equals(e.get("userid")) ? 1 : 0);
    }
}
