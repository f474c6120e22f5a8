// Stands in for the app's backend: sport records and rankings, feedback and notification routes of
// the replacement server (not the real one), computed from the Store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.Routes.Fail;
import static backend.Routes.need;
import static backend.Routes.ok;
import static backend.Routes.on;
import static backend.Routes.paged;
import static backend.Store.d;
import static backend.Store.i;
import static backend.Store.l;
import static backend.Store.s;

final class SportRoutes {
    private SportRoutes() {}

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    static void register() {
        on("api/activity/getType", r -> {
            JsonObject d = new JsonObject();
            d.add("typelist", Store.list(r.st.table("sportTypes"), JsonObject::deepCopy));
            return ok("获取成功", d);
        });
        on("api/Activity/RecordSum", r -> {
            int uid = r.str("uid", "id").isEmpty() ? r.uid : r.num("uid", "id");
            Map<String, JsonObject> sums = new TreeMap<>();
            for (JsonObject rec : r.st.all("records", x -> i(x, "uid") == uid)) {
                JsonObject t = sums.computeIfAbsent(s(rec, "type"), k -> new JsonObject());
                t.addProperty("type", s(rec, "type"));
                t.addProperty("total_time", l(t, "total_time") + l(rec, "total_time"));
                t.addProperty("mileage", round2(d(t, "mileage") + d(rec, "mileage")));
                t.addProperty("calorie", round2(d(t, "calorie") + d(rec, "calorie")));
            }
            JsonObject data = new JsonObject();
            data.add("activity", Store.list(new ArrayList<>(sums.values()), x -> x));
            return ok("获取成功", data);
        });
        on("api/record/getRecord", r -> {
            int uid = r.str("uid", "id").isEmpty() ? r.uid : r.num("uid", "id");
            return paged(r, "record", Store.newest(r.st.all("records", x -> i(x, "uid") == uid), "create_time"),
                    x -> r.st.record(x, false));
        });
        on("api/record/getRecordDetail", r ->
                ok("获取成功", r.st.record(need(r.st.find("records", "id", r.str("id", "rid")), "记录不存在"), true)));
        on("api/record/addRecord", r -> {
            String type = r.str("type");
            if (r.st.find("sportTypes", "key", type) == null) throw new Fail("运动类型不正确");
            if (d(r.p, "mileage") < 0 || l(r.p, "total_time") < 0) throw new Fail("运动数据不正确");
            JsonObject rec = r.p.deepCopy();
            rec.remove("share_url");
            rec.addProperty("id", String.valueOf(r.st.nextId("records", "id")));
            rec.addProperty("uid", r.uid);
            rec.addProperty("type", type);
            rec.addProperty("create_time", Store.now());
            if (l(rec, "begin_time") == 0) rec.addProperty("begin_time", Store.now() - l(rec, "total_time"));
            JsonArray points = Store.arr(rec, "record");
            if (points.size() > 0) { // the last place the user was seen, for "nearby"
                JsonObject last = points.get(points.size() - 1).getAsJsonObject();
                r.me().addProperty("lat", d(last, "lat"));
                r.me().addProperty("lng", d(last, "lng"));
            }
            r.st.table("records").add(rec);
            return ok("上传成功", r.st.record(rec, true));
        });
        on("api/record/shareRecord", r -> {
            JsonObject rec = need(r.st.find("records", "id", r.str("id", "rid")), "记录不存在");
            if (i(rec, "uid") != r.uid) throw new Fail("只能分享自己的记录");
            rec.addProperty("picture", r.srv.saveImage(r.str("picture", "img", "image"), "record"));
            JsonObject res = ok("上传成功", null);
            res.addProperty("url", r.st.pageUrl("api/record/share", s(rec, "id")));
            return res;
        });
        on("api/record/getRank", r -> {
            String sport = r.str("sportType", "type", "sport_type");
            int days = r.num("rankDay", "rankday") > 0 ? r.num("rankDay", "rankday") : 7;
            String search = r.str("searchType"), province = real(r.str("province")), city = real(r.str("city"));
            double lat = d(r.p, "lat"), lng = d(r.p, "lng");
            if (lat == 0 && lng == 0) { lat = d(r.me(), "lat"); lng = d(r.me(), "lng"); }
            Set<Integer> friends = null;
            if ("1".equals(real(r.str("goodfriend")))) {
                friends = new HashSet<>();
                friends.add(r.uid);
                for (JsonObject f : r.st.all("follows", f -> i(f, "uid") == r.uid)) friends.add(i(f, "fuid"));
            }
            long since = Store.now() - days * 86400L;
            Map<Integer, Double> sums = new LinkedHashMap<>();
            for (JsonObject rec : r.st.table("records")) {
                int uid = i(rec, "uid");
                JsonObject u = r.st.user(uid);
                if (u == null || !s(rec, "type").equals(sport) || Math.max(l(rec, "begin_time"), l(rec, "create_time")) < since) continue;
                if (friends != null && !friends.contains(uid)) continue;
                if ("1".equals(search) && (!s(rec, "province").contains(province) || !s(rec, "city").contains(city))) continue;
                if ("2".equals(search) && (!u.has("lat") || Routes.distanceKm(lat, lng, d(u, "lat"), d(u, "lng")) > 20)) continue;
                sums.merge(uid, d(rec, "mileage"), Double::sum);
            }
            List<Map.Entry<Integer, Double>> ranked = new ArrayList<>(sums.entrySet());
            ranked.sort(Map.Entry.<Integer, Double>comparingByValue().reversed());
            int who = r.str("uid").isEmpty() ? r.uid : r.num("uid"), myrank = 0;
            JsonArray items = new JsonArray();
            for (int n = 0; n < ranked.size(); n++) {
                if (ranked.get(n).getKey() == who) myrank = n + 1;
                if (n < (r.page - 1) * Store.PAGE_SIZE || n >= r.page * Store.PAGE_SIZE) continue;
                JsonObject u = r.st.user(ranked.get(n).getKey()), item = new JsonObject();
                item.addProperty("avatar", r.st.avatar(u));
                item.addProperty("roleid", s(u, "roleid").isEmpty() ? "9" : s(u, "roleid"));
                item.addProperty("username", s(u, "nickname"));
                item.addProperty("value", round2(ranked.get(n).getValue()));
                item.addProperty("danwei", "公里");
                item.addProperty("rank", n + 1);
                items.add(item);
            }
            JsonObject res = ok("获取成功", items);
            res.addProperty("myrank", myrank);
            return res;
        });
        on("api/feedback/add", r -> {
            JsonObject f = new JsonObject();
            f.addProperty("uid", r.uid);
            f.addProperty("email", r.str("email"));
            f.addProperty("content", r.str("content"));
            f.addProperty("create_time", Store.now());
            r.st.table("feedback").add(f);
            return ok("感谢您的反馈，我们会尽快处理", null);
        });
        on("api/default/getMyCommentList", r -> {
            long last = l(r.p, "lasttime");
            int size = r.num("pagesize") > 0 ? r.num("pagesize") : Store.PAGE_SIZE;
            List<JsonObject> rows = Store.newest(r.st.all("notifications", n -> i(n, "to") == r.uid
                    && (last <= 0 || l(n, "create_time") < last)), "create_time");
            JsonArray a = new JsonArray();
            for (JsonObject n : rows.subList(0, Math.min(size, rows.size()))) {
                n.addProperty("read", true);
                JsonObject from = r.st.user(i(n, "from")), v = new JsonObject();
                v.addProperty("type", s(n, "type"));
                v.addProperty("content", s(n, "content"));
                v.addProperty("nickname", from == null ? "溜溜" : s(from, "nickname"));
                v.addProperty("headimg", from == null ? "" : r.st.avatar(from));
                v.addProperty("roleid", from == null || s(from, "roleid").isEmpty() ? "9" : s(from, "roleid"));
                v.addProperty("create_time", l(n, "create_time"));
                a.add(v);
            }
            JsonObject res = ok("获取成功", a);
            res.addProperty("notreadtotal", r.st.unread(r.uid, false) + r.st.unread(r.uid, true));
            return res;
        });
    }

    /** The rank filter sends unset values as the text "null". */
    private static String real(String v) { return "null".equals(v) ? "" : v; }
}
