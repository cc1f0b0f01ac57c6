// Backend stand-in: the paths of friends, groups and chat. Friendships and group members
// live in the chat service (EaseMob), which this server reads and changes through its server API,
// as the app's server does; the seed files chat_friends and chat_groups are handed to it at start.
package server;

import com.easemob.chat.EMServerApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class RoutesChat {
    private static final int PAGE = 10;

    private RoutesChat() {
    }

    @SuppressWarnings("unchecked")
    static void register(StubServer s) {
        Store db = s.store;
        for (Map<String, Object> f : db.list("chat_friends")) {
            EMServerApi.setContact(mobile(db, f.get("userid")), mobile(db, f.get("friend_id")), true);
        }
        for (Map<String, Object> g : db.list("chat_groups")) {
            List<String> members = new ArrayList<>();
            for (Object id : (List<Object>) g.remove("members")) members.add(mobile(db, id));
            EMServerApi.createGroup((String) g.get("groupid"), (String) g.get("group_name"), (String) g.get("describe"),
                    mobile(db, g.get("userid")), members);
        }

        s.route("/sns/hxfriendTwo/searchUser", r -> {
            Map<String, Object> me = Routes.user(s, r);
            String key = Routes.need(r, "searchInfo", "请输入昵称或手机号");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> u : db.list("users")) {
                if (key.equals(u.get("mobile")) || String.valueOf(u.get("nickname")).contains(key)) {
                    out.add(person(db, me, u, "is_friend", isFriend(me, u) ? 1 : 0));
                }
            }
            return out;
        });
        // Nearby: the users who are not yet friends, a page after the userid nowUserid.
        s.route("/sns/hxfriendTwo/getNearusers", r -> {
            Map<String, Object> me = Routes.user(s, r);
            long after = cursor(r, "nowUserid");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> u : db.list("users")) {
                if (u != me && !isFriend(me, u) && Long.parseLong((String) u.get("userid")) > after && out.size() < PAGE) {
                    Map<String, Object> row = person(db, me, u, "age", Routes.age(u), "sex", u.get("sex"));
                    row.put("is_send", EMServerApi.isInvited((String) me.get("mobile"), (String) u.get("mobile")) ? 1 : 0);
                    out.add(row);
                }
            }
            return out;
        });
        s.route("/sns/hxfriendTwo/getUserinfo", r -> {
            Map<String, Object> me = Routes.user(s, r);
            Map<String, Object> u = db.find("users", "mobile", Routes.need(r, "mobile", "请输入手机号"));
            if (u == null) throw new StubServer.Fail("用户不存在");
            Map<String, Object> zone = db.find("zones", "id", u.get("zone_id"));
            return Routes.map("userid", u.get("userid"), "nickname", u.get("nickname"), "photo", u.get("photo"), "sex", u.get("sex"),
                    "age", Routes.age(u), "birthday", "", "signature", u.get("signature"), "zone_name", zone == null ? "" : zone.get("name"),
                    "remark", remark(db, me, u), "twitter_imgs", new ArrayList<>(), "is_friend", isFriend(me, u) ? 1 : 0);
        });
        s.route("/sns/hxfriendTwo/upRemark", r -> {
            Map<String, Object> me = Routes.user(s, r);
            Map<String, Object> u = db.find("users", "userid", r.p("f_id"));
            if (u == null) throw new StubServer.Fail("用户不存在");
            db.list("chat_remarks").removeIf(m -> m.get("userid").equals(me.get("userid")) && m.get("f_id").equals(u.get("userid")));
            db.list("chat_remarks").add(Routes.map("userid", me.get("userid"), "f_id", u.get("userid"), "remark", r.p("remark").trim()));
            return "";
        });
        s.route("/sns/hxfriendTwo/showMyfriends", r -> {
            Map<String, Object> me = Routes.user(s, r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> u : db.list("users")) {
                if (isFriend(me, u)) out.add(person(db, me, u));
            }
            return out;
        });
        s.route("/sns/hxfriendTwo/delFriend", r -> {
            Map<String, Object> me = Routes.user(s, r);
            Map<String, Object> u = db.find("users", "mobile", r.p("mobile"));
            if (u == null || !isFriend(me, u)) throw new StubServer.Fail("对方不是你的好友");
            EMServerApi.setContact((String) me.get("mobile"), (String) u.get("mobile"), false);
            return "";
        });

        s.route("/sns/hxgroupTwo/makeGroup", r -> {
            Map<String, Object> me = Routes.user(s, r);
            String name = Routes.need(r, "group_name", "请输入群名称");
            List<byte[]> files = r.files.getOrDefault("file", new ArrayList<>());
            String id = db.newId();
            Map<String, Object> g = Routes.map("id", id, "groupid", "1460000" + id, "group_name", name,
                    "describe", r.p("describe").trim(), "photo", files.isEmpty() ? "" : s.keepUpload(files.get(0)),
                    "userid", me.get("userid"), "create_time", System.currentTimeMillis() / 1000);
            db.list("chat_groups").add(g);
            EMServerApi.createGroup((String) g.get("groupid"), name, (String) g.get("describe"), (String) me.get("mobile"), new ArrayList<>());
            return Routes.map("groupid", g.get("groupid"));
        });
        // Recommended: the groups the user is not in, a page after the group number nowGroupid.
        s.route("/sns/hxgroupTwo/getNeargroups", r -> {
            Map<String, Object> me = Routes.user(s, r);
            long after = cursor(r, "nowGroupid");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : db.list("chat_groups")) {
                if (!isMember(g, me) && Long.parseLong((String) g.get("id")) > after && out.size() < PAGE) {
                    out.add(groupRow(g, "now_number", EMServerApi.getMembers((String) g.get("groupid")).size()));
                }
            }
            return out;
        });
        s.route("/sns/hxgroupTwo/searchGroups", r -> {
            Routes.user(s, r);
            String key = Routes.need(r, "searchInfo", "请输入群名称或群号");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : db.list("chat_groups")) {
                if (key.equals(g.get("id")) || ((String) g.get("group_name")).contains(key)) out.add(groupRow(g));
            }
            return out;
        });
        s.route("/sns/hxgroupTwo/myJoingroups", r -> {
            Map<String, Object> me = Routes.user(s, r);
            List<Object> mine = new ArrayList<>(), other = new ArrayList<>();
            for (Map<String, Object> g : db.list("chat_groups")) {
                if (isMember(g, me)) (g.get("userid").equals(me.get("userid")) ? mine : other).add(groupRow(g, "userid", g.get("userid")));
            }
            return Routes.map("by_me", mine, "noby_me", other);
        });
        s.route("/sns/hxgroupTwo/getGroupinfo", r -> {
            Map<String, Object> me = Routes.user(s, r);
            Map<String, Object> g = group(db, r);
            List<Object> members = new ArrayList<>();
            for (String mobile : EMServerApi.getMembers((String) g.get("groupid"))) {
                Map<String, Object> u = db.find("users", "mobile", mobile);
                boolean owner = u.get("userid").equals(g.get("userid"));
                members.add(owner ? 0 : members.size(), person(db, me, u, "by_me", owner ? 1 : 0));
            }
            Map<String, Object> info = groupRow(g, "userid", g.get("userid"), "create_time", g.get("create_time"), "menbers", members);
            info.put("count", members.size());
            info.put("is_master", g.get("userid").equals(me.get("userid")) ? 1 : 0);
            return info;
        });
        s.route("/sns/hxgroupTwo/deleteGroup", r -> {
            Map<String, Object> me = Routes.user(s, r);
            Map<String, Object> g = group(db, r);
            if (!g.get("userid").equals(me.get("userid"))) throw new StubServer.Fail("只有群主可以解散该群");
            db.list("chat_groups").remove(g);
            EMServerApi.deleteGroup((String) g.get("groupid"));
            return "";
        });
        // With a mobile the owner removes that member; without one the user leaves the group.
        s.route("/sns/hxgroupTwo/removeGroupUser", r -> {
            Map<String, Object> me = Routes.user(s, r);
            Map<String, Object> g = group(db, r);
            boolean byOwner = g.get("userid").equals(me.get("userid"));
            Map<String, Object> u = r.p("mobile").isEmpty() ? me : db.find("users", "mobile", r.p("mobile"));
            if (u != me && !byOwner) throw new StubServer.Fail("只有群主可以移除成员");
            if (u == null || !isMember(g, u)) throw new StubServer.Fail("该用户不在群中");
            if (u.get("userid").equals(g.get("userid"))) throw new StubServer.Fail("群主不能退出群，请解散该群");
            EMServerApi.removeMember((String) g.get("groupid"), (String) u.get("mobile"));
            return "";
        });
        s.route("/sns/hxgroupTwo/inviteUserlist", r -> {
            Map<String, Object> me = Routes.user(s, r);
            Map<String, Object> g = member(db, r, me);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> u : db.list("users")) {
                if (isFriend(me, u) && !isMember(g, u)) out.add(person(db, me, u));
            }
            return out;
        });
        s.route("/sns/hxgroupTwo/joinGroup", r -> {
            Map<String, Object> me = Routes.user(s, r);
            Map<String, Object> g = member(db, r, me);
            List<String> mobiles = Arrays.asList(Routes.need(r, "mobile", "请选择要邀请的好友").split(","));
            for (String mobile : mobiles) {
                if (db.find("users", "mobile", mobile) == null) throw new StubServer.Fail("用户不存在");
            }
            EMServerApi.addMembers((String) g.get("groupid"), (String) me.get("mobile"), mobiles);
            return "";
        });
        s.route("/sns/hxgroupTwo/upGroupInfo", r -> {
            Map<String, Object> g = member(db, r, Routes.user(s, r));
            String describe = Routes.need(r, "describe", "请输入群介绍");
            if (describe.length() < 15 || describe.length() > 300) throw new StubServer.Fail("群介绍需15到300字");
            g.put("describe", describe);
            return "";
        });
    }

    private static String mobile(Store db, Object userid) {
        return (String) db.find("users", "userid", userid).get("mobile");
    }

    private static boolean isFriend(Map<String, Object> me, Map<String, Object> u) {
        return EMServerApi.getContacts((String) me.get("mobile")).contains(u.get("mobile"));
    }

    private static boolean isMember(Map<String, Object> g, Map<String, Object> u) {
        return EMServerApi.getMembers((String) g.get("groupid")).contains(u.get("mobile"));
    }

    private static String remark(Store db, Map<String, Object> me, Map<String, Object> u) {
        for (Map<String, Object> m : db.where("chat_remarks", "userid", me.get("userid"))) {
            if (m.get("f_id").equals(u.get("userid"))) return (String) m.get("remark");
        }
        return "";
    }

    /** A user as the lists show one: the remark the signed-in user gave stands for the nickname. */
    private static Map<String, Object> person(Store db, Map<String, Object> me, Map<String, Object> u, Object... more) {
        String remark = remark(db, me, u);
        Map<String, Object> m = Routes.map("userid", u.get("userid"), "mobile", u.get("mobile"), "photo", u.get("photo"),
                "nickname", remark.isEmpty() ? u.get("nickname") : remark, "signature", u.get("signature"));
        m.putAll(Routes.map(more));
        return m;
    }

    private static Map<String, Object> groupRow(Map<String, Object> g, Object... more) {
        Map<String, Object> m = Routes.map("id", g.get("id"), "groupid", g.get("groupid"), "group_name", g.get("group_name"),
                "describe", g.get("describe"), "photo", g.get("photo"));
        m.putAll(Routes.map(more));
        return m;
    }

    private static Map<String, Object> group(Store db, StubServer.Req r) {
        Map<String, Object> g = db.find("chat_groups", "groupid", r.p("groupid"));
        if (g == null) throw new StubServer.Fail("该群不存在");
        return g;
    }

    private static Map<String, Object> member(Store db, StubServer.Req r, Map<String, Object> me) {
        Map<String, Object> g = group(db, r);
        if (!isMember(g, me)) throw new StubServer.Fail("你不在该群中");
        return g;
    }

    /** A page cursor: a number (0 for the first page). */
    private static long cursor(StubServer.Req r, String key) {
        try {
            return Long.parseLong(r.p(key));
        } catch (NumberFormatException e) {
            throw new StubServer.Fail("页码有误");
        }
    }
}
