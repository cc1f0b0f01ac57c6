// Backend stand-in: sign-in, registration, password reset, profile setup and device paths; it makes the
// users' chat accounts (user name = mobile, password = userid) on the in-memory chat stand-in.
package server;

import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class RoutesAccount {
    private RoutesAccount() {
    }

    static void register(StubServer s) {
        Store db = s.store;
        Random random = new Random();
        s.route("/user/auth/login", r -> {
            Map<String, Object> u = db.find("users", "mobile", Routes.need(r, "mobile", "请输入手机号"));
            if (u == null) throw new StubServer.Fail("该手机号未注册");
            if (!u.get("password").equals(r.p("password"))) throw new StubServer.Fail("密码错误");
            return Routes.map("sess_id", db.openSession(u), "userid", u.get("userid"), "user_photo", u.get("photo"), "nickname", u.get("nickname"));
        });
        s.route("/user/auth/getZoneList", r -> db.list("zones"));
        // A code for registering: the number must be new. The app sends it back with the registration.
        s.route("/user/auth/getVerityCode", r -> {
            String mobile = Routes.need(r, "mobile", "请输入手机号");
            if (db.find("users", "mobile", mobile) != null) throw new StubServer.Fail("该手机号已注册");
            String code = String.format("%06d", random.nextInt(1000000));
            db.object("codes").put(mobile, code);
            return Routes.map("mobile", mobile, "code_verify", code, "userid", "");
        });
        s.route("/user/auth/register", r -> {
            String mobile = Routes.need(r, "mobile", "请输入手机号");
            if (db.find("users", "mobile", mobile) != null) throw new StubServer.Fail("该手机号已注册");
            if (!r.p("code_verify").equals(db.object("codes").remove(mobile))) throw new StubServer.Fail("验证码错误");
            if (db.find("zones", "id", r.p("zone_id")) == null) throw new StubServer.Fail("请选择小区");
            Map<String, Object> u = Routes.map("userid", db.newId(), "mobile", mobile, "password", Routes.need(r, "password", "请输入密码"),
                    "nickname", "", "photo", "", "sex", "0", "age", "", "signature", "", "zone_id", r.p("zone_id"), "integral", 0);
            db.list("users").add(u);
            EMChatManager.getInstance().createAccount(mobile, (String) u.get("userid"));
            return Routes.map("sess_id", db.openSession(u), "userid", u.get("userid"));
        });
        // A code for a forgotten password: the number must be registered.
        s.route("/user/auth/getVerity", r -> {
            Map<String, Object> u = db.find("users", "mobile", Routes.need(r, "mobile", "请输入手机号"));
            if (u == null) throw new StubServer.Fail("该手机号未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            db.object("codes").put((String) u.get("mobile"), code);
            return Routes.map("mobile", u.get("mobile"), "code_verify", code, "userid", u.get("userid"));
        });
        s.route("/user/auth/savePwd", r -> {
            Map<String, Object> u = db.find("users", "userid", r.p("userid"));
            if (u == null || !u.get("mobile").equals(r.p("mobile"))) throw new StubServer.Fail("用户不存在");
            if (!r.p("code_verify").equals(db.object("codes").remove(r.p("mobile")))) throw new StubServer.Fail("验证码错误");
            String pwd = Routes.need(r, "newPwd", "请输入新密码");
            if (!pwd.equals(r.p("confirmPwd"))) throw new StubServer.Fail("两次输入的密码不一致");
            u.put("password", pwd);
            return "";
        });
        s.route("/user/Userinfo/enterInfor", r -> {
            Map<String, Object> u = Routes.user(s, r);
            u.put("nickname", Routes.need(r, "nickname", "请输入昵称"));
            List<byte[]> files = r.files.getOrDefault("file", new ArrayList<>());
            if (!files.isEmpty()) u.put("photo", s.keepUpload(files.get(0)));
            return Routes.map("nickname", u.get("nickname"), "user_photo", u.get("photo"));
        });
        s.route("/user/Userinfo/updateDevice", r -> {
            Map<String, Object> u = Routes.user(s, r);
            u.put("device_type", r.p("device_type"));
            u.put("device_token", r.p("token"));
            return "";
        });
        // The chat account is made again for the user (the app then signs in to chat once more).
        s.route("/sns/hxfriendTwo/resetHuanxin", r -> {
            Map<String, Object> u = Routes.user(s, r);
            EMChatManager.getInstance().createAccount((String) u.get("mobile"), String.valueOf(u.get("userid")));
            return "";
        });
    }
}
