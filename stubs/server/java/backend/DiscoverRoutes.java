// Stands in for the app's backend: discovery (campaigns, courses, venues) and club routes of the
// replacement server (not the real one), computed from the Store.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static backend.Routes.Fail;
import static backend.Routes.Req;
import static backend.Routes.need;
import static backend.Routes.ok;
import static backend.Routes.on;
import static backend.Routes.paged;
import static backend.Store.i;
import static backend.Store.s;

final class DiscoverRoutes {
    private DiscoverRoutes() {}

    static void register() {
        discovery();
        evaluation();
        clubs();
    }

    /** Comma-separated values as a set ("" = empty set = no filter). */
    static Set<String> csv(String v) {
        Set<String> set = new TreeSet<>();
        for (String p : v.split(",")) if (!p.trim().isEmpty()) set.add(p.trim());
        return set;
    }

    private static boolean meets(Set<String> wanted, String have) {
        return wanted.isEmpty() || !Collections.disjoint(wanted, csv(have));
    }

    /** The area picker's text ("province city district") matches a place that names each of its parts. */
    private static boolean inArea(String place, String area) {
        for (String part : area.trim().split("\\s+")) if (!place.contains(part)) return false;
        return true;
    }

    private static JsonObject item(Req r) {
        return need(r.st.find("discovers", "id", r.num("discover_id", "did", "discoverid", "id")), "该活动不存在");
    }

    private static JsonObject list(Req r, List<JsonObject> rows) {
        return paged(r, "discover", Store.newest(rows, "create_time"), d -> r.st.discover(d, r.uid));
    }

    private static void discovery() {
        on("api/DiscoverType/List", r -> {
            JsonObject d = new JsonObject();
            d.add("discovertype", Store.list(r.st.table("discoverTypes"), JsonObject::deepCopy));
            return ok("获取成功", d);
        });
        on("api/Discover/SearchByType", r -> {
            String id = r.str("id", "typeid", "type", "catalogid");
            return list(r, r.st.all("discovers", d -> s(d, "cat").equals(id)));
        });
        on("api/Discover/Search", r -> {
            Set<String> types = csv(r.str("type")), fee = csv(r.str("is_free")), area = csv(r.str("area_type")),
                    sport = csv(r.str("sport_type")), labels = csv(r.str("lableid"));
            String name = r.str("name", "keyword").toLowerCase(), address = r.str("address");
            return list(r, r.st.all("discovers", d -> meets(types, s(d, "type")) && meets(fee, s(d, "is_free"))
                    && meets(area, s(d, "area_type")) && meets(sport, s(d, "sport_type")) && meets(labels, s(d, "lableid"))
                    && s(d, "name").toLowerCase().contains(name) && inArea(s(d, "address"), address)));
        });
        on("api/SignUp/Add", r -> {
            JsonObject d = item(r);
            int id = i(d, "id");
            if (Store.l(d, "end_time") > 0 && Store.l(d, "end_time") < Store.now()) throw new Fail("活动已结束，不能报名");
            if (r.st.enroll(id, r.uid) != null) throw new Fail("您已经报名了");
            if (r.st.all("enrolls", e -> i(e, "did") == id).size() >= i(d, "signup_limit")) throw new Fail("报名人数已满");
            JsonObject e = new JsonObject();
            e.addProperty("did", id);
            e.addProperty("uid", r.uid);
            e.addProperty("sign", 0);
            e.addProperty("create_time", Store.now());
            r.st.table("enrolls").add(e);
            return ok("报名成功", null);
        });
        on("api/signUp/cancel", r -> {
            JsonObject e = need(r.st.enroll(i(item(r), "id"), r.uid), "您还没有报名");
            if (i(e, "sign") == 1) throw new Fail("已签到，不能取消报名");
            r.st.table("enrolls").remove(e);
            return ok("已取消报名", null);
        });
        on("api/discover/signUp", r -> {
            JsonObject e = need(r.st.enroll(i(item(r), "id"), r.uid), "请先报名");
            if (i(e, "sign") == 1) throw new Fail("您已经签到过了");
            e.addProperty("sign", 1);
            return ok("签到成功", null);
        });
        on("api/Discover/RecentJoin", r -> {
            int uid = r.str("uid", "id").isEmpty() ? r.uid : r.num("uid", "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : Store.newest(r.st.all("enrolls", e -> i(e, "uid") == uid), "create_time")) {
                JsonObject d = r.st.find("discovers", "id", i(e, "did"));
                if (d != null) rows.add(d);
            }
            return paged(r, "discover", rows, d -> r.st.discover(d, r.uid));
        });
    }

    /** The labels or satisfaction items that apply to the item's type. */
    private static List<JsonObject> forType(Req r, String table, JsonObject d) {
        return r.st.all(table, o -> Store.arr(o, "types").contains(new com.google.gson.JsonPrimitive(i(d, "type"))));
    }

    private static void evaluation() {
        on("api/DiscoverComments/GetCommentsByDiscoverid", r -> {
            JsonObject d = item(r), data = new JsonObject();
            data.add("Lable", Store.list(forType(r, "labels", d), o -> named(o)));
            data.add("Satisfaction", Store.list(forType(r, "satisfactions", d), o -> named(o)));
            return ok("获取成功", data);
        });
        on("api/DiscoverComments/Add", r -> {
            JsonObject d = item(r);
            int id = i(d, "id");
            if (i(d, "type") != 3) {
                JsonObject e = r.st.enroll(id, r.uid);
                if (e == null || i(e, "sign") != 1) throw new Fail("签到后才能评价");
            }
            if (r.st.evaluation(id, r.uid) != null) throw new Fail("您已经评价过了");
            List<JsonObject> items = forType(r, "satisfactions", d);
            double sum = 0;
            int n = 0;
            for (String part : csv(r.str("satisfaction"))) {
                String[] kv = part.split(":");
                if (kv.length != 2 || items.stream().noneMatch(o -> s(o, "id").equals(kv[0].trim()))) continue;
                try {
                    sum += Math.max(0, Math.min(5, Double.parseDouble(kv[1].trim())));
                    n++;
                } catch (NumberFormatException ignored) {
                }
            }
            if (n < items.size()) throw new Fail("请为每一项满意度打分");
            JsonObject ev = new JsonObject();
            ev.addProperty("id", r.st.nextId("evaluations", "id"));
            ev.addProperty("discoverid", id);
            ev.addProperty("uid", r.uid);
            ev.addProperty("content", r.str("content"));
            ev.addProperty("lableid", r.str("lableid"));
            ev.addProperty("satisfaction", r.str("satisfaction"));
            ev.addProperty("satisfaction_value", n == 0 ? 0 : Math.round(sum / n * 10) / 10.0);
            ev.addProperty("create_time", Store.now());
            r.st.table("evaluations").add(ev);
            return ok("评价成功", null);
        });
        on("api/DiscoverComments/CommentsList", r -> {
            int id = i(item(r), "id");
            return paged(r, "discover", Store.newest(r.st.all("evaluations", e -> i(e, "discoverid") == id), "create_time"),
                    e -> evaluationView(r.st, e));
        });
    }

    private static JsonObject named(JsonObject o) {
        JsonObject v = new JsonObject();
        v.addProperty("id", s(o, "id"));
        v.addProperty("name", s(o, "name"));
        return v;
    }

    static JsonObject evaluationView(Store st, JsonObject e) {
        JsonObject u = st.user(i(e, "uid")), v = new JsonObject();
        v.addProperty("content", s(e, "content"));
        v.addProperty("nickname", u == null ? "" : s(u, "nickname"));
        v.addProperty("avatar", u == null ? "" : st.avatar(u));
        v.addProperty("create_time", Store.l(e, "create_time"));
        v.addProperty("satisfaction_value", Store.d(e, "satisfaction_value"));
        return v;
    }

    private static void clubs() {
        on("api/Discover/ClubList", r -> {
            String name = r.str("name", "deptname"), location = r.str("location");
            return paged(r, "discover", r.st.all("clubs", c -> s(c, "deptname").contains(name) && inArea(s(c, "location"), location)),
                    c -> r.st.club(c, r.uid));
        });
        on("api/club/index", r -> ok("获取成功", r.st.club(need(r.st.find("clubs", "deptid", r.str("deptid", "id")), "俱乐部不存在"), r.uid)));
        on("api/club/getWorkers", r -> {
            JsonObject c = need(r.st.find("clubs", "deptid", r.str("id", "deptid")), "俱乐部不存在");
            return ok("获取成功", Store.list(Store.page(r.st.workers(s(c, "deptid")), r.page), u -> r.st.userBase(u, r.uid)));
        });
        on("api/Discover/MyClub", r -> {
            String deptid = r.str("deptid", "id"), type = r.str("type");
            need(r.st.find("clubs", "deptid", deptid), "俱乐部不存在");
            return list(r, r.st.all("discovers", d -> s(d, "deptid").equals(deptid) && (type.isEmpty() || s(d, "type").equals(type))));
        });
        on("api/department/add", r -> {
            JsonObject me = r.me();
            if (i(me, "createClubId") != 0) throw new Fail("您已提交过俱乐部申请");
            if (r.str("deptname").isEmpty()) throw new Fail("俱乐部名称不能为空");
            JsonObject app = new JsonObject();
            int id = r.st.nextId("applications", "id");
            app.addProperty("id", id);
            app.addProperty("uid", r.uid);
            for (Map.Entry<String, JsonElement> e : r.p.entrySet())
                if (!"avatar".equals(e.getKey())) app.add(e.getKey(), e.getValue().deepCopy());
            app.addProperty("avatar", r.str("avatar").isEmpty() ? "" : r.srv.saveImage(r.str("avatar"), "club"));
            app.addProperty("create_time", Store.now());
            r.st.table("applications").add(app);
            me.addProperty("createClubId", id);
            JsonObject data = new JsonObject();
            data.addProperty("createClubId", id);
            return ok("申请已提交，请等待审核", data);
        });
    }
}
