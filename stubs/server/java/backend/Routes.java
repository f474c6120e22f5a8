// Stands in for the app's backend: route table of the replacement server (not the real one), with the
// account, profile and follow routes; the other areas register theirs from FeedRoutes,
// DiscoverRoutes and SportRoutes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import static backend.Store.i;
import static backend.Store.s;

final class Routes {
    interface Route { JsonObject handle(Req r); }

    /** A business error: answered as status 0 with this message. */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg, null, false, false); }
    }

    /** One call: its params (data.params), page and caller. */
    static final class Req {
        final BackendServer srv;
        final Store st;
        final JsonObject p;
        final int page;
        final String device;
        int uid;

        Req(BackendServer srv, Store st, JsonObject p, int page, String device) {
            this.srv = srv;
            this.st = st;
            this.p = p;
            this.page = page;
            this.device = device;
        }

        /** The first of the alias keys that is present, as text ("" if none). */
        String str(String... keys) {
            for (String k : keys) {
                JsonElement e = p.get(k);
                if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return "";
        }

        int num(String... keys) {
            String v = str(keys);
            try {
                return v.isEmpty() ? 0 : (int) Math.round(Double.parseDouble(v));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        JsonObject me() { return st.user(uid); }
    }

    static final Map<String, Route> ALL = new HashMap<>();
    /** Routes answered without a token. */
    static final Set<String> OPEN = Set.of("login", "register", "thirdlogin", "api/vcode/index", "api/user/changpwdbyvcode");
    static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    static void on(String route, Route r) { ALL.put(route.toLowerCase(), r); }

    static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject fail(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    /** data = {count, <key>: page of rows as views}. */
    static JsonObject paged(Req r, String key, List<JsonObject> rows, java.util.function.Function<JsonObject, JsonObject> view) {
        JsonObject d = new JsonObject();
        d.addProperty("count", rows.size());
        d.add(key, Store.list(Store.page(rows, r.page), view));
        return ok("获取成功", d);
    }

    static JsonObject need(JsonObject row, String msg) {
        if (row == null) throw new Fail(msg);
        return row;
    }

    static String mobile(Req r, String... keys) {
        String m = r.str(keys);
        if (!MOBILE.matcher(m).matches()) throw new Fail("手机号格式不正确");
        return m;
    }

    static JsonObject binds(JsonObject u) {
        if (!u.has("binds") || !u.get("binds").isJsonObject()) u.add("binds", new JsonObject());
        return u.getAsJsonObject("binds");
    }

    static {
        account();
        profile();
        follow();
        FeedRoutes.register();
        DiscoverRoutes.register();
        SportRoutes.register();
    }

    private static JsonObject loggedIn(Req r, JsonObject u) {
        int uid = i(u, "uid");
        JsonObject res = ok("登录成功", r.st.user(u, uid));
        res.addProperty("accessToken", r.srv.issueToken(uid, r.device));
        return res;
    }

    private static void account() {
        on("login", r -> {
            String mobile = r.str("username", "mobile", "phone"), pwd = r.str("password", "pwd");
            if (mobile.isEmpty() || pwd.isEmpty()) throw new Fail("请输入手机号和密码");
            JsonObject u = r.st.userByMobile(mobile);
            if (u == null || !s(u, "password").equalsIgnoreCase(pwd)) throw new Fail("手机号或密码错误");
            return loggedIn(r, u);
        });
        on("register", r -> {
            String mobile = mobile(r, "username", "mobile", "phone"), pwd = r.str("password", "pwd");
            if (pwd.isEmpty()) throw new Fail("密码不能为空");
            if (r.st.userByMobile(mobile) != null) throw new Fail("该手机号已注册");
            if (!r.srv.useCode(mobile, r.str("vcode", "code", "verifyCode"), "register")) throw new Fail("验证码错误或已过期");
            JsonObject u = new JsonObject();
            u.addProperty("uid", r.st.nextId("users", "uid"));
            u.addProperty("mobile", mobile);
            u.addProperty("password", pwd.toUpperCase());
            String nick = r.str("nickname", "nickName");
            u.addProperty("nickname", nick.isEmpty() ? "溜友" + mobile.substring(7) : nick);
            u.addProperty("roleid", "9");
            u.add("imglist", new JsonArray());
            r.st.table("users").add(u);
            return ok("注册成功", null);
        });
        on("thirdlogin", r -> {
            String openId = r.str("openId", "openid", "open_id"), type = r.str("openType", "opentype", "open_type");
            if (openId.isEmpty() || type.isEmpty()) throw new Fail("授权信息不完整");
            JsonObject u = null;
            for (JsonObject o : r.st.table("users")) if (openId.equals(s(binds(o), type))) u = o;
            if (u == null) {
                u = new JsonObject();
                u.addProperty("uid", r.st.nextId("users", "uid"));
                String nick = r.str("nickname", "nickName");
                u.addProperty("nickname", nick.isEmpty() ? "溜友" : nick);
                u.addProperty("avatar", r.str("headimgurl", "headImgUrl", "avatar"));
                u.addProperty("roleid", "9");
                u.add("imglist", new JsonArray());
                binds(u).addProperty(type, openId);
                r.st.table("users").add(u);
            }
            return loggedIn(r, u);
        });
        on("api/vcode/index", r -> {
            String mobile = mobile(r, "mobile", "phone", "username"), type = r.str("type");
            if (type.isEmpty()) type = "register";
            if ("register".equals(type) && r.st.userByMobile(mobile) != null) throw new Fail("该手机号已注册");
            if ("modify".equals(type) && r.st.userByMobile(mobile) == null) throw new Fail("该手机号未注册");
            return ok("验证码已发送，请注意查收", r.srv.sendCode(mobile, type));
        });
        on("api/user/changPwdByVcode", r -> {
            String mobile = mobile(r, "mobile", "phone", "username"), pwd = r.str("password", "pwd");
            JsonObject u = need(r.st.userByMobile(mobile), "该手机号未注册");
            if (pwd.isEmpty()) throw new Fail("密码不能为空");
            if (!r.srv.useCode(mobile, r.str("vcode", "code", "verifyCode"), "modify")) throw new Fail("验证码错误或已过期");
            u.addProperty("password", pwd.toUpperCase());
            return ok("密码重置成功，请使用新密码登录", null);
        });
        on("api/default/bindMobile", r -> {
            String mobile = mobile(r, "mobile", "phone", "username"), pwd = r.str("password", "pwd");
            JsonObject me = r.me(), other = r.st.userByMobile(mobile);
            if (other != null && other != me) throw new Fail("该手机号已被其他账号使用");
            if (!r.srv.useCode(mobile, r.str("vcode", "code", "verifyCode"), "register", "bind")) throw new Fail("验证码错误或已过期");
            me.addProperty("mobile", mobile);
            if (!pwd.isEmpty()) me.addProperty("password", pwd.toUpperCase());
            return ok("绑定成功", null);
        });
        on("api/user/thirdBind", r -> {
            String openId = r.str("openId", "openid", "open_id"), type = r.str("openType", "opentype", "open_type");
            if (openId.isEmpty() || type.isEmpty()) throw new Fail("授权信息不完整");
            for (JsonObject o : r.st.table("users"))
                if (o != r.me() && openId.equals(s(binds(o), type))) throw new Fail("该账号已绑定其他用户");
            binds(r.me()).addProperty(type, openId);
            return ok("绑定成功", null);
        });
        on("api/user/removeThirdBind", r -> {
            String type = r.str("openType", "opentype", "open_type");
            if (binds(r.me()).remove(type) == null) throw new Fail("尚未绑定该账号");
            return ok("解绑成功", null);
        });
    }

    private static void profile() {
        on("api/user/getUserInfo", r -> {
            String uid = r.str("uid", "id", "fuid");
            JsonObject u = need(uid.isEmpty() ? r.me() : r.st.user(r.num("uid", "id", "fuid")), "用户不存在");
            return ok("获取成功", r.st.user(u, r.uid));
        });
        on("api/user/updateUserInfo", r -> {
            JsonObject u = r.me();
            if (r.p.has("nickname") && r.str("nickname").trim().isEmpty()) throw new Fail("昵称不能为空");
            for (String k : new String[]{"height", "weight"})
                if (!r.str(k).matches("(\\d+(\\.\\d*)?)?")) throw new Fail("身高或体重格式不正确");
            for (String k : new String[]{"nickname", "gender", "birthday", "location", "email", "signature"})
                if (r.p.has(k)) u.addProperty(k, r.str(k));
            for (String k : new String[]{"height", "weight"})
                if (r.p.has(k)) u.addProperty(k, r.str(k).isEmpty() ? 0 : Double.parseDouble(r.str(k)));
            return ok("保存成功", null);
        });
        on("api/user/signin", r -> {
            JsonObject u = r.me();
            if (Store.today().equals(s(u, "lastSign"))) throw new Fail("今天已经签到过了");
            u.addProperty("lastSign", Store.today());
            u.addProperty("signtotal", i(u, "signtotal") + 1);
            return ok("签到成功", null);
        });
        on("api/userImg/upload", r -> {
            JsonObject u = r.me();
            String url = r.srv.saveImage(r.str("img", "image", "imgStr", "avatar", "picture", "pic", "base64"), "avatar");
            int id = 0;
            for (JsonObject o : r.st.table("users"))
                for (JsonElement e : Store.arr(o, "imglist")) id = Math.max(id, i(e.getAsJsonObject(), "imgId"));
            JsonObject a = new JsonObject();
            a.addProperty("imgId", String.valueOf(id + 1));
            a.addProperty("url", url);
            a.addProperty("ismain", Store.arr(u, "imglist").size() == 0 ? 1 : 0);
            if (!u.has("imglist")) u.add("imglist", new JsonArray());
            u.getAsJsonArray("imglist").add(a);
            return ok("上传成功", a.deepCopy());
        });
        on("api/userImg/setMainHeadImg", r -> {
            JsonObject img = need(avatar(r), "图片不存在");
            for (JsonElement e : Store.arr(r.me(), "imglist")) e.getAsJsonObject().addProperty("ismain", 0);
            img.addProperty("ismain", 1);
            return ok("设置成功", null);
        });
        on("api/userImg/delete", r -> {
            JsonObject img = need(avatar(r), "图片不存在");
            if (i(img, "ismain") == 1) throw new Fail("主头像不能删除");
            r.me().getAsJsonArray("imglist").remove(img);
            return ok("删除成功", null);
        });
        on("api/user/search", r -> {
            String key = r.str("key", "keyword", "content", "name", "nickname").toLowerCase();
            List<JsonObject> rows = key.isEmpty() ? new java.util.ArrayList<>() : r.st.all("users", u ->
                    i(u, "uid") != r.uid && (s(u, "nickname").toLowerCase().contains(key) || key.equals(s(u, "mobile"))
                            || key.equalsIgnoreCase("LL" + (100000 + i(u, "uid")))));
            return paged(r, "dynamic", rows, u -> r.st.userBase(u, r.uid));
        });
        on("api/dynamic/person", r -> {
            JsonObject me = r.me();
            double lat = Store.d(me, "lat"), lng = Store.d(me, "lng");
            List<JsonObject> rows = r.st.all("users", u -> i(u, "uid") != r.uid);
            rows.sort(java.util.Comparator.comparingDouble(u -> !u.has("lat") || lat == 0 && lng == 0 ? Double.MAX_VALUE
                    : distanceKm(lat, lng, Store.d(u, "lat"), Store.d(u, "lng"))));
            return paged(r, "dynamic", rows, u -> r.st.userBase(u, r.uid));
        });
        on("api/dynamic/clubPerson", r -> {
            String type = r.str("type", "role", "roleid");
            String role = "referee".equals(type) || "10".equals(type) ? "10" : "2";
            return paged(r, "dynamic", r.st.all("users", u -> role.equals(s(u, "roleid"))), u -> r.st.userBase(u, r.uid));
        });
    }

    private static JsonObject avatar(Req r) {
        String id = r.str("imgId", "imgid", "id", "img_id");
        for (JsonElement e : Store.arr(r.me(), "imglist"))
            if (s(e.getAsJsonObject(), "imgId").equals(id)) return e.getAsJsonObject();
        return null;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void follow() {
        on("api/follow/getFollowCount", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("follower", r.st.all("follows", f -> i(f, "fuid") == r.uid).size());
            d.addProperty("following", r.st.all("follows", f -> i(f, "uid") == r.uid).size());
            d.addProperty("cluber", r.st.all("clubFollows", f -> i(f, "uid") == r.uid).size());
            return ok("获取成功", d);
        });
        on("api/follow/doFollow", r -> {
            int fuid = r.num("fuid", "uid", "id");
            need(r.st.user(fuid), "用户不存在");
            if (fuid == r.uid) throw new Fail("不能关注自己");
            if (r.st.follows(r.uid, fuid)) throw new Fail("您已经关注过了");
            JsonObject f = new JsonObject();
            f.addProperty("uid", r.uid);
            f.addProperty("fuid", fuid);
            f.addProperty("create_time", Store.now());
            r.st.table("follows").add(f);
            r.st.notify(fuid, r.uid, "3", "关注了你");
            return ok("关注成功", null);
        });
        on("api/follow/unFollow", r -> {
            String type = r.str("type", "kind");
            boolean club = "club".equals(type) || type.isEmpty() && r.p.has("deptid");
            String id = r.str("id", club ? "deptid" : "fuid", "uid");
            boolean removed = club
                    ? r.st.table("clubFollows").removeIf(f -> i(f, "uid") == r.uid && s(f, "deptid").equals(id))
                    : r.st.table("follows").removeIf(f -> i(f, "uid") == r.uid && s(f, "fuid").equals(id));
            if (!removed) throw new Fail("您还没有关注");
            return ok("已取消关注", null);
        });
        on("api/Discover/AddClubFollow", r -> {
            String deptid = r.str("deptid", "id");
            need(r.st.find("clubs", "deptid", deptid), "俱乐部不存在");
            if (r.st.followsClub(r.uid, deptid)) throw new Fail("您已经关注过了");
            JsonObject f = new JsonObject();
            f.addProperty("uid", r.uid);
            f.addProperty("deptid", deptid);
            f.addProperty("create_time", Store.now());
            r.st.table("clubFollows").add(f);
            return ok("关注成功", null);
        });
        on("api/follow/following", r -> followList(r, "uid", "fuid"));
        on("api/follow/follower", r -> followList(r, "fuid", "uid"));
        on("api/follow/followingclub", r -> {
            int uid = r.str("id", "uid").isEmpty() ? r.uid : r.num("id", "uid");
            List<JsonObject> rows = Store.newest(r.st.all("clubFollows", f -> i(f, "uid") == uid), "create_time");
            JsonArray a = new JsonArray();
            for (JsonObject f : Store.page(rows, r.page)) {
                JsonObject c = r.st.find("clubs", "deptid", s(f, "deptid"));
                if (c != null) a.add(r.st.club(c, r.uid));
            }
            return ok("获取成功", a);
        });
    }

    /** Users someone follows (by = uid, other = fuid) or their fans (the reverse); a bare array. */
    private static JsonObject followList(Req r, String by, String other) {
        int uid = r.str("id", "uid").isEmpty() ? r.uid : r.num("id", "uid");
        List<JsonObject> rows = Store.newest(r.st.all("follows", f -> i(f, by) == uid), "create_time");
        JsonArray a = new JsonArray();
        for (JsonObject f : Store.page(rows, r.page)) {
            JsonObject u = r.st.user(i(f, other));
            if (u != null) a.add(r.st.userBase(u, r.uid));
        }
        return ok("获取成功", a);
    }
}
