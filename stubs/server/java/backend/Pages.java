// Stands in for the app's backend: the web pages of the replacement server (not the real one), plain
// HTML computed from the Store: article and discovery details (with i_img pictures, the CommonScope
// bridge calls and the links of api.md §4), the discovery map page and the share pages.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import static backend.Store.i;
import static backend.Store.l;
import static backend.Store.s;

final class Pages {
    private Pages() {}

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());
    /** Runs f once the app has injected window.CommonScope (it comes late). */
    private static final String BRIDGE = "function cs(f){var n=0;(function t(){if(window.CommonScope){f(window.CommonScope);}"
            + "else if(n++<50){setTimeout(t,100);}})();}";

    static String render(BackendServer srv, Map<String, String> q) {
        Store st = srv.store();
        int viewer = srv.pageUser(q.getOrDefault("accessToken", ""));
        StringBuilder script = new StringBuilder();
        if (viewer < 0) { // a stale token: the page asks the app to renew it and reload
            script.append("cs(function(c){c.onTokenObsolete({url:location.href});});");
            viewer = 0;
        }
        int id;
        try {
            id = Integer.parseInt(q.getOrDefault("id", "0"));
        } catch (NumberFormatException e) {
            id = 0;
        }
        String route = q.get("routeUrl").toLowerCase();
        String body;
        switch (route) {
            case "api/message/detail": body = article(st, id, viewer); break;
            case "api/discover/delcomment": {
                final int uid = viewer, did = id;
                String cid = q.getOrDefault("cid", "");
                if (st.table("evaluations").removeIf(e -> s(e, "id").equals(cid) && i(e, "uid") == uid && i(e, "discoverid") == did))
                    script.append("cs(function(c){c.onCommentDeleted({id:'").append(id).append("'});c.toast('评价已删除');});");
                body = discover(st, id, viewer);
                break;
            }
            case "api/discover/detail": body = discover(st, id, viewer); break;
            case "api/discover/map": body = map(st, id); break;
            case "api/dynamic/share": body = dynamic(st, id); break;
            case "api/record/share": body = record(st, String.valueOf(id)); break;
            default: body = null;
        }
        if (body == null) body = "<p class=\"empty\">页面不存在或内容已被删除</p>";
        boolean bare = "1".equals(q.get("filterShow"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>溜溜</title><style>body{font-family:sans-serif;margin:0;padding:12px;color:#333}img.i_img{width:100%;margin:6px 0}"
                + ".meta{color:#999;font-size:13px}.item{border-top:1px solid #eee;padding:8px 0}header,footer{background:#1fb0e6;color:#fff;padding:10px}"
                + "a{color:#1fb0e6}</style><script>" + BRIDGE + "</script></head><body>"
                + (bare ? "" : "<header>溜溜 · 轮滑爱好者的社区</header>") + body
                + (bare ? "" : "<footer>下载溜溜App，和溜友一起运动</footer>")
                + "<script>" + script + "</script></body></html>";
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Text the app stored emoji-encoded (EmojiUtils: "\\uXXXX" per surrogate, "\\\\" per backslash), as typed. */
    private static String typed(String v) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.length(); i++) {
            if (v.startsWith("\\\\", i)) b.append(v.charAt(i++));
            else if (v.startsWith("\\u", i) && v.length() >= i + 6 && v.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                b.append((char) Integer.parseInt(v.substring(i + 2, i + 6), 16));
                i += 5;
            } else b.append(v.charAt(i));
        }
        return b.toString();
    }

    private static String date(long secs) { return DATE.format(Instant.ofEpochSecond(secs)); }

    private static String pics(JsonObject o, String key) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : Store.arr(o, key)) b.append("<img class=\"i_img\" src=\"").append(esc(e.getAsString())).append("\">");
        return b.toString();
    }

    private static String clubLink(Store st, String deptid) {
        String name = st.clubName(deptid);
        return name.isEmpty() ? "" : "<a href=\"javascript:void(0)\" onclick=\"cs(function(c){c.toClubPage({deptid:'"
                + esc(deptid) + "'});})\">" + esc(name) + "</a>";
    }

    private static String author(Store st, int uid) {
        JsonObject u = st.user(uid);
        return u == null ? "" : esc(s(u, "nickname"));
    }

    private static String article(Store st, int iid, int viewer) {
        JsonObject n = st.find("information", "iid", iid);
        if (n == null) return null;
        StringBuilder b = new StringBuilder("<h2>").append(esc(s(n, "title"))).append("</h2><p class=\"meta\">")
                .append(clubLink(st, s(n, "deptid"))).append(" ").append(date(l(n, "create_time"))).append("</p>");
        b.append(pics(n, "pics"));
        for (JsonElement p : Store.arr(n, "body")) b.append("<p>").append(esc(p.getAsString())).append("</p>");
        List<JsonObject> comments = st.commentsOf("information", iid);
        b.append("<h3>评论（").append(comments.size()).append("）</h3>");
        for (JsonObject c : comments)
            b.append("<div class=\"item\"><b>").append(author(st, i(c, "uid"))).append(i(c, "uid") == viewer ? "（我）" : "")
                    .append("</b> <span class=\"meta\">").append(date(l(c, "create_time"))).append("</span><br>")
                    .append(esc(s(c, "content"))).append("</div>");
        b.append("<h3>相关资讯</h3>");
        for (JsonObject o : st.all("information", o -> s(o, "tid").equals(s(n, "tid")) && i(o, "iid") != iid))
            b.append("<div class=\"item\"><a href=\"").append(esc(st.pageUrl("api/message/detail", i(o, "iid")))).append("\">")
                    .append(esc(s(o, "title"))).append("</a></div>");
        return b.toString();
    }

    private static String discover(Store st, int id, int viewer) {
        JsonObject d = st.find("discovers", "id", id);
        if (d == null) return null;
        JsonObject v = st.discover(d, viewer);
        StringBuilder b = new StringBuilder("<h2>").append(esc(s(d, "name"))).append("</h2>").append(pics(d, "pics"));
        b.append("<p class=\"meta\">").append(i(d, "type") == 3 ? "开放时间：" + esc(s(d, "open_time"))
                : "时间：" + date(l(d, "begin_time")) + " 至 " + date(l(d, "end_time"))).append("</p>");
        b.append("<p>地址：").append(esc(s(d, "address"))).append(" <a href=\"").append(esc(st.pageUrl("api/discover/map", id)))
                .append("\">查看地图</a></p>");
        b.append("<p>").append(esc(s(d, "is_free"))).append(" · ").append(esc(s(d, "area_type"))).append(" · ")
                .append(i(d, "type") == 3 ? "容纳" + i(d, "signup_limit") + "人" : "已报名 " + i(v, "signup") + "/" + i(d, "signup_limit"))
                .append("</p><p>主办：").append(clubLink(st, s(d, "deptid"))).append("</p>");
        for (JsonElement p : Store.arr(d, "detail")) b.append("<p>").append(esc(p.getAsString())).append("</p>");
        List<JsonObject> evs = Store.newest(st.all("evaluations", e -> i(e, "discoverid") == id), "create_time");
        b.append("<h3>评价（").append(evs.size()).append("）</h3>");
        for (JsonObject e : evs) {
            b.append("<div class=\"item\"><b>").append(author(st, i(e, "uid"))).append("</b> <span class=\"meta\">满意度 ")
                    .append(Store.d(e, "satisfaction_value")).append(" · ").append(date(l(e, "create_time"))).append("</span>");
            StringBuilder labels = new StringBuilder();
            for (String lid : DiscoverRoutes.csv(s(e, "lableid"))) {
                JsonObject lb = st.find("labels", "id", lid);
                if (lb != null) labels.append(" [").append(esc(s(lb, "name"))).append("]");
            }
            b.append("<br>").append(labels).append(" ").append(esc(typed(s(e, "content"))));
            if (viewer > 0 && i(e, "uid") == viewer)
                b.append(" <a href=\"").append(esc(st.host + "r=api/default/page&routeUrl=api/discover/delComment&id=" + id + "&cid=" + s(e, "id")))
                        .append("\" onclick=\"return confirm('确定删除这条评价吗？')\">删除</a>");
            b.append("</div>");
        }
        return b.toString();
    }

    private static String map(Store st, int id) {
        JsonObject d = st.find("discovers", "id", id);
        if (d == null) return null;
        return "<h2>" + esc(s(d, "name")) + "</h2><p>地址：" + esc(s(d, "address")) + "</p><p class=\"meta\">坐标："
                + Store.d(d, "lat") + ", " + Store.d(d, "lng") + "</p>";
    }

    private static String dynamic(Store st, int id) {
        JsonObject d = st.find("dynamics", "id", id);
        if (d == null) return null;
        return "<h3>" + author(st, i(d, "uid")) + " 的动态</h3><p class=\"meta\">" + date(l(d, "create_time")) + " "
                + esc(s(d, "location")) + "</p><p>" + esc(s(d, "content")) + "</p>" + pics(d, "pictures");
    }

    private static String record(Store st, String id) {
        JsonObject r = st.find("records", "id", id);
        if (r == null) return null;
        JsonObject t = st.find("sportTypes", "key", s(r, "type"));
        String pic = s(r, "picture");
        return "<h3>" + author(st, i(r, "uid")) + " 的" + esc(s(t, "value")) + "记录</h3><p class=\"meta\">" + date(l(r, "begin_time"))
                + "</p><p>距离 " + SportRoutes.round2(Store.d(r, "mileage")) + " 公里 · 用时 " + l(r, "total_time") / 60 + " 分钟 · 消耗 "
                + SportRoutes.round2(Store.d(r, "calorie")) + " 千卡</p><p>" + esc(s(r, "begin_location")) + " → "
                + esc(s(r, "end_location")) + "</p>" + (pic.isEmpty() ? "" : "<img class=\"i_img\" src=\"" + esc(pic) + "\">");
    }
}
