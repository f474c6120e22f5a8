// Stands in for the app's backend: post, comment and article routes of the replacement server (not
// the real one), computed from the Store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static backend.Routes.Fail;
import static backend.Routes.Req;
import static backend.Routes.need;
import static backend.Routes.ok;
import static backend.Routes.on;
import static backend.Routes.paged;
import static backend.Store.i;
import static backend.Store.l;
import static backend.Store.s;

final class FeedRoutes {
    private FeedRoutes() {}

    static void register() {
        dynamics();
        comments();
        information();
    }

    private static JsonObject feed(Req r, Predicate<JsonObject> which) {
        return paged(r, "dynamic", Store.newest(r.st.all("dynamics", which), "create_time"),
                d -> r.st.dynamic(d, r.uid, false));
    }

    private static JsonObject dynamic(Req r) {
        return need(r.st.find("dynamics", "id", r.num("id", "did", "dynamicId")), "动态不存在或已被删除");
    }

    private static void dynamics() {
        on("api/dynamic/index", r -> feed(r, d -> true));
        on("api/Dynamic/FriendsList", r -> feed(r, d -> i(d, "uid") == r.uid || r.st.follows(r.uid, i(d, "uid"))));
        on("api/dynamic/club", r -> feed(r, d -> "club".equals(s(d, "type"))));
        on("api/Dynamic/DynamicListByUid", r -> {
            int uid = r.str("uid", "id").isEmpty() ? r.uid : r.num("uid", "id");
            return feed(r, d -> i(d, "uid") == uid);
        });
        on("api/dynamicDetail/getDetail", r -> ok("获取成功", r.st.dynamic(dynamic(r), r.uid, true)));
        on("api/dynamicDetail/getPraise", r -> {
            int id = i(dynamic(r), "id");
            return paged(r, "praises", r.st.praisesOf(id), r.st::praise);
        });
        on("api/dynamic/praise", r -> {
            JsonObject d = dynamic(r);
            int id = i(d, "id");
            long time = 0;
            if (!r.st.table("praises").removeIf(p -> i(p, "did") == id && i(p, "uid") == r.uid)) {
                JsonObject p = new JsonObject();
                p.addProperty("did", id);
                p.addProperty("uid", r.uid);
                p.addProperty("create_time", time = Store.now());
                r.st.table("praises").add(p);
                r.st.notify(i(d, "uid"), r.uid, "2", "赞了你的动态");
            }
            JsonObject data = new JsonObject();
            data.addProperty("create_time", time);
            return ok(time > 0 ? "点赞成功" : "已取消点赞", data);
        });
        on("api/dynamic/add", r -> {
            String type = r.str("type").isEmpty() ? "person" : r.str("type");
            String role = s(r.me(), "roleid");
            if ("club".equals(type) && !"2".equals(role) && !"10".equals(role)) throw new Fail("只有教练和裁判可以发布俱乐部动态");
            List<String> pics = new ArrayList<>();
            JsonElement pe = r.p.get("pictures");
            if (pe != null && pe.isJsonArray()) for (JsonElement e : pe.getAsJsonArray()) pics.add(e.getAsString());
            else if (pe != null && pe.isJsonPrimitive() && !pe.getAsString().isEmpty()) pics.add(pe.getAsString());
            String content = r.str("content");
            if (content.isEmpty() && pics.isEmpty()) throw new Fail("发布内容不能为空");
            JsonObject d = new JsonObject();
            d.addProperty("id", r.st.nextId("dynamics", "id"));
            d.addProperty("uid", r.uid);
            d.addProperty("type", type);
            d.addProperty("content", content);
            JsonArray urls = new JsonArray();
            for (String p : pics) urls.add(r.srv.saveImage(p, "dynamic"));
            d.add("pictures", urls);
            d.addProperty("location", r.str("location", "address"));
            d.addProperty("lat", r.str("lat"));
            d.addProperty("lng", r.str("lng"));
            d.addProperty("iuid", r.str("iuid"));
            d.addProperty("create_time", Store.now());
            r.st.table("dynamics").add(d);
            return ok("发布成功", r.st.dynamic(d, r.uid, false));
        });
        on("api/dynamic/del", r -> {
            JsonObject d = dynamic(r);
            if (i(d, "uid") != r.uid) throw new Fail("只能删除自己的动态");
            int id = i(d, "id");
            r.st.table("dynamics").remove(d);
            r.st.table("praises").removeIf(p -> i(p, "did") == id);
            r.st.table("comments").removeIf(c -> i(c, "did") == id && "dynamic".equals(s(c, "ext_value")));
            return ok("删除成功", null);
        });
        on("api/dynamic/report", r -> {
            String type = r.str("type", "kind", "ext_value");
            if (type.isEmpty()) type = "dynamic";
            String id = r.str("id", "did", "iid");
            String table = switch (type) {
                case "information" -> "information";
                case "discover" -> "discovers";
                default -> "dynamics";
            };
            need(r.st.find(table, "information".equals(type) ? "iid" : "id", id), "举报的内容不存在");
            JsonObject rep = new JsonObject();
            rep.addProperty("uid", r.uid);
            rep.addProperty("type", type);
            rep.addProperty("id", id);
            rep.addProperty("reason", r.str("reason", "content"));
            rep.addProperty("create_time", Store.now());
            r.st.table("reports").add(rep);
            return ok("举报成功，我们会尽快处理", null);
        });
    }

    private static void comments() {
        on("api/comment/getComment", r -> {
            String ext = r.str("ext_value", "type").isEmpty() ? "dynamic" : r.str("ext_value", "type");
            return paged(r, "comments", r.st.commentsOf(ext, r.num("id", "did", "iid")), r.st::comment);
        });
        on("api/comment/add", r -> {
            String ext = r.str("ext_value", "type").isEmpty() ? "dynamic" : r.str("ext_value", "type");
            int did = r.num("did", "id", "iid");
            JsonObject target = "information".equals(ext) ? r.st.find("information", "iid", did)
                    : "dynamic".equals(ext) ? r.st.find("dynamics", "id", did) : null;
            need(target, "评论的内容不存在");
            String content = r.str("content");
            if (content.isEmpty()) throw new Fail("评论内容不能为空");
            int replyTo = r.num("reply_to", "replyTo");
            JsonObject c = new JsonObject();
            c.addProperty("id", r.st.nextId("comments", "id"));
            c.addProperty("ext_value", ext);
            c.addProperty("did", did);
            c.addProperty("uid", r.uid);
            c.addProperty("content", content);
            if (replyTo > 0 && r.st.user(replyTo) != null) c.addProperty("reply_to", replyTo);
            c.addProperty("create_time", Store.now());
            r.st.table("comments").add(c);
            int owner = "dynamic".equals(ext) ? i(target, "uid") : 0;
            if (owner > 0) r.st.notify(owner, r.uid, "1", content);
            if (c.has("reply_to") && replyTo != owner) r.st.notify(replyTo, r.uid, "5", content);
            return ok("评论成功", r.st.comment(c));
        });
        on("api/comment/del", r -> {
            JsonObject c = need(r.st.find("comments", "id", r.num("id", "cid", "commentId")), "评论不存在");
            JsonObject d = "dynamic".equals(s(c, "ext_value")) ? r.st.find("dynamics", "id", i(c, "did")) : null;
            if (i(c, "uid") != r.uid && (d == null || i(d, "uid") != r.uid)) throw new Fail("只能删除自己的评论");
            r.st.table("comments").remove(c);
            return ok("删除成功", null);
        });
    }

    private static JsonObject article(Req r) {
        return need(r.st.find("information", "iid", r.num("iid", "id", "informationId")), "资讯不存在");
    }

    private static void information() {
        on("api/InformationType/GetInformationTypeList", r -> {
            JsonObject d = new JsonObject();
            d.add("type", Store.list(r.st.table("infoTypes"), JsonObject::deepCopy));
            return ok("获取成功", d);
        });
        on("api/information/SearchByType", r -> {
            String tid = r.str("tid", "type", "id", "typeid");
            List<JsonObject> rows;
            if ("0".equals(tid)) {
                rows = new ArrayList<>();
                for (JsonObject c : Store.newest(r.st.all("collects", c -> i(c, "uid") == r.uid), "create_time")) {
                    JsonObject n = r.st.find("information", "iid", i(c, "iid"));
                    if (n != null) rows.add(n);
                }
            } else {
                rows = r.st.all("information", n -> tid.isEmpty() || s(n, "tid").equals(tid));
                rows.sort(Comparator.comparingLong((JsonObject n) -> i(n, "is_top") * 10_000_000_000L + l(n, "create_time")).reversed());
            }
            return paged(r, "information", rows, n -> r.st.information(n, r.uid));
        });
        on("api/information/search", r -> {
            String key = r.str("content", "keyword", "key", "name", "title").toLowerCase();
            List<JsonObject> rows = key.isEmpty() ? new ArrayList<>() : Store.newest(r.st.all("information", n ->
                    (s(n, "title") + " " + s(n, "content") + " " + Store.arr(n, "body")).toLowerCase().contains(key)), "create_time");
            return paged(r, "information", rows, n -> r.st.information(n, r.uid));
        });
        on("api/information/getInfo", r -> ok("获取成功", r.st.information(article(r), r.uid)));
        on("api/collect/collectOperate", r -> {
            int iid = i(article(r), "iid");
            if (r.st.table("collects").removeIf(c -> i(c, "uid") == r.uid && i(c, "iid") == iid)) return ok("已取消收藏", null);
            JsonObject c = new JsonObject();
            c.addProperty("uid", r.uid);
            c.addProperty("iid", iid);
            c.addProperty("create_time", Store.now());
            r.st.table("collects").add(c);
            return ok("收藏成功", null);
        });
    }
}
