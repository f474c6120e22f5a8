// Stands in for the app's backend: the in-memory store of the replacement server (not the real one),
// loaded from seed.json beside it, with the views that turn its rows into the JSON the app parses.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Tables of rows (Gson JsonObjects), by name: users, follows, clubFollows, clubs, dynamics, praises,
 * comments, infoTypes, information, collects, discoverTypes, discovers, enrolls, labels,
 * satisfactions, evaluations, sportTypes, records, notifications, feedback, reports, applications.
 */
public final class Store {
    public static final int PAGE_SIZE = 10;
    /** Seed time fields below this magnitude are offsets in hours from load time. */
    private static final Set<String> TIMES = Set.of("create_time", "begin_time", "end_time", "point_time");

    final String base;
    final String host;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

    Store(String base) {
        this.base = base;
        this.host = base + "?";
    }

    /** (Re)loads the seed: every table is replaced. */
    public synchronized void load() {
        String text;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("backend/seed.json is not on the class path");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject seed = JsonParser.parseString(text.replace("@/", base)).getAsJsonObject();
        shiftTimes(seed, now());
        tables.clear();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().startsWith("_")) continue; // the file's comment
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            tables.put(e.getKey(), rows);
        }
    }

    private static void shiftTimes(JsonElement e, long now) {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) shiftTimes(c, now);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
            JsonElement v = f.getValue();
            if (TIMES.contains(f.getKey()) && v.isJsonPrimitive() && Math.abs(v.getAsDouble()) < 1e6)
                f.setValue(new JsonPrimitive(now + Math.round(v.getAsDouble() * 3600)));
            else shiftTimes(v, now);
        }
    }

    // ---------------------------------------------------------------- access

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public JsonObject find(String table, String key, Object value) {
        String v = String.valueOf(value);
        for (JsonObject o : table(table)) if (s(o, key).equals(v)) return o;
        return null;
    }

    public List<JsonObject> all(String table, Predicate<JsonObject> p) {
        return table(table).stream().filter(p).collect(Collectors.toList());
    }

    int nextId(String table, String key) {
        long max = 0;
        for (JsonObject o : table(table)) max = Math.max(max, l(o, key));
        return (int) max + 1;
    }

    public JsonObject user(int uid) { return find("users", "uid", uid); }

    public JsonObject userByMobile(String mobile) {
        return mobile == null || mobile.isEmpty() ? null : find("users", "mobile", mobile);
    }

    boolean follows(int uid, int fuid) {
        for (JsonObject f : table("follows")) if (i(f, "uid") == uid && i(f, "fuid") == fuid) return true;
        return false;
    }

    boolean followsClub(int uid, String deptid) {
        for (JsonObject f : table("clubFollows")) if (i(f, "uid") == uid && s(f, "deptid").equals(deptid)) return true;
        return false;
    }

    JsonObject enroll(int did, int uid) {
        for (JsonObject e : table("enrolls")) if (i(e, "did") == did && i(e, "uid") == uid) return e;
        return null;
    }

    JsonObject evaluation(int did, int uid) {
        for (JsonObject e : table("evaluations")) if (i(e, "discoverid") == did && i(e, "uid") == uid) return e;
        return null;
    }

    void notify(int to, int from, String type, String content) {
        if (to == from || user(to) == null) return;
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId("notifications", "id"));
        n.addProperty("to", to);
        n.addProperty("from", from);
        n.addProperty("type", type);
        n.addProperty("content", content);
        n.addProperty("create_time", now());
        n.addProperty("read", false);
        table("notifications").add(n);
    }

    int unread(int uid, boolean notice) {
        int n = 0;
        for (JsonObject o : table("notifications"))
            if (i(o, "to") == uid && !o.get("read").getAsBoolean() && "4".equals(s(o, "type")) == notice) n++;
        return n;
    }

    String pageUrl(String route, Object id) {
        return host + "r=api/default/page&routeUrl=" + route + "&id=" + id;
    }

    // ---------------------------------------------------------------- views (field names = the app's Gson keys)

    String avatar(JsonObject u) {
        for (JsonElement e : arr(u, "imglist"))
            if (i(e.getAsJsonObject(), "ismain") == 1) return s(e.getAsJsonObject(), "url");
        return s(u, "avatar");
    }

    String clubName(String deptid) {
        JsonObject c = deptid.isEmpty() ? null : find("clubs", "deptid", deptid);
        return c == null ? "" : s(c, "deptname");
    }

    JsonObject userBase(JsonObject u, int viewer) {
        int uid = i(u, "uid");
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        for (String k : new String[]{"nickname", "gender", "birthday", "location", "signature", "roleid"})
            o.addProperty(k, s(u, k));
        if (s(u, "roleid").isEmpty()) o.addProperty("roleid", "9");
        o.addProperty("avatar", avatar(u));
        o.addProperty("deptname", clubName(s(u, "deptid")));
        o.addProperty("unique_key", "LL" + (100000 + uid));
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject r : table("records")) if (i(r, "uid") == uid) counts.merge(s(r, "type"), 1, Integer::sum);
        JsonArray rec = new JsonArray();
        counts.forEach((type, cnt) -> {
            JsonObject c = new JsonObject();
            c.addProperty("type", type);
            c.addProperty("cnt", cnt);
            rec.add(c);
        });
        o.add("recordInfo", rec);
        o.add("imglist", arr(u, "imglist").deepCopy());
        o.addProperty("follower_total", all("follows", f -> i(f, "fuid") == uid).size());
        o.addProperty("following_total", all("follows", f -> i(f, "uid") == uid).size());
        o.addProperty("following", follows(viewer, uid) ? "1" : "0");
        o.addProperty("follower", follows(uid, viewer) ? "1" : "0");
        return o;
    }

    JsonObject user(JsonObject u, int viewer) {
        JsonObject o = userBase(u, viewer);
        int uid = i(u, "uid");
        boolean self = uid == viewer;
        o.addProperty("username", self ? s(u, "mobile") : "");
        o.addProperty("mobile", self ? s(u, "mobile") : "");
        o.addProperty("email", self ? s(u, "email") : "");
        o.addProperty("height", d(u, "height"));
        o.addProperty("weight", d(u, "weight"));
        o.addProperty("signtotal", i(u, "signtotal"));
        o.addProperty("istodaysign", today().equals(s(u, "lastSign")) ? "1" : "0");
        o.addProperty("createClubId", i(u, "createClubId"));
        o.addProperty("notReadDynamicCount", self ? unread(uid, false) : 0);
        o.addProperty("notReadNoticeCount", self ? unread(uid, true) : 0);
        return o;
    }

    private void author(JsonObject o, int uid) {
        JsonObject u = user(uid);
        o.addProperty("uid", uid);
        o.addProperty("nickname", u == null ? "" : s(u, "nickname"));
        o.addProperty("avatar", u == null ? "" : avatar(u));
        o.addProperty("roleid", u == null || s(u, "roleid").isEmpty() ? "9" : s(u, "roleid"));
    }

    JsonObject praise(JsonObject p) {
        JsonObject o = new JsonObject();
        author(o, i(p, "uid"));
        o.addProperty("did", i(p, "did"));
        o.addProperty("create_time", l(p, "create_time"));
        return o;
    }

    JsonObject comment(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(c, "id"));
        o.addProperty("did", i(c, "did"));
        author(o, i(c, "uid"));
        o.addProperty("content", s(c, "content"));
        JsonObject to = s(c, "reply_to").isEmpty() ? null : user(i(c, "reply_to"));
        o.addProperty("reply_username", to == null ? "" : s(to, "nickname"));
        o.addProperty("create_time", l(c, "create_time"));
        return o;
    }

    List<JsonObject> praisesOf(int did) {
        return newest(all("praises", p -> i(p, "did") == did), "create_time");
    }

    List<JsonObject> commentsOf(String ext, int did) {
        return newest(all("comments", c -> s(c, "ext_value").equals(ext) && i(c, "did") == did), "create_time");
    }

    JsonObject dynamic(JsonObject d, int viewer, boolean detail) {
        int id = i(d, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        author(o, i(d, "uid"));
        for (String k : new String[]{"content", "location", "lat", "lng", "type", "iuid"}) o.addProperty(k, s(d, k));
        o.add("pictures", arr(d, "pictures").deepCopy());
        o.addProperty("create_time", l(d, "create_time"));
        List<JsonObject> praises = praisesOf(id);
        List<JsonObject> comments = commentsOf("dynamic", id);
        o.addProperty("praise", praises.size());
        o.addProperty("comment", comments.size());
        long mine = 0;
        for (JsonObject p : praises) if (i(p, "uid") == viewer) mine = l(p, "create_time");
        o.addProperty("praise_time", mine);
        o.addProperty("following", follows(viewer, i(d, "uid")) ? "1" : "0");
        o.addProperty("share_url", pageUrl("api/dynamic/share", id));
        if (detail) {
            o.add("praiseList", list(page(praises, 1), this::praise));
            o.add("commentList", list(page(comments, 1), this::comment));
        }
        return o;
    }

    JsonObject information(JsonObject n, int viewer) {
        int iid = i(n, "iid");
        JsonObject o = new JsonObject();
        o.addProperty("iid", iid);
        o.addProperty("title", s(n, "title"));
        o.addProperty("content", s(n, "content"));
        o.addProperty("url", pageUrl("api/message/detail", iid));
        o.add("pics", arr(n, "pics").deepCopy());
        o.addProperty("is_top", i(n, "is_top"));
        o.addProperty("deptname", clubName(s(n, "deptid")));
        o.addProperty("create_time", l(n, "create_time"));
        o.addProperty("infoCount", commentsOf("information", iid).size());
        o.addProperty("iscollect", collected(viewer, iid) ? 1 : 0);
        return o;
    }

    boolean collected(int uid, int iid) {
        for (JsonObject c : table("collects")) if (i(c, "uid") == uid && i(c, "iid") == iid) return true;
        return false;
    }

    List<JsonObject> workers(String deptid) {
        return all("users", u -> s(u, "deptid").equals(deptid) && ("2".equals(s(u, "roleid")) || "10".equals(s(u, "roleid"))));
    }

    JsonObject club(JsonObject c, int viewer) {
        String deptid = s(c, "deptid");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"deptid", "deptname", "avatar", "location", "remark"}) o.addProperty(k, s(c, k));
        o.addProperty("fans", all("clubFollows", f -> s(f, "deptid").equals(deptid)).size());
        o.addProperty("isfollow", followsClub(viewer, deptid) ? "1" : "0");
        o.add("worker", list(workers(deptid), u -> userBase(u, viewer)));
        return o;
    }

    JsonObject discover(JsonObject d, int viewer) {
        int id = i(d, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", s(d, "name"));
        o.addProperty("url", pageUrl("api/discover/detail", id));
        o.add("pics", arr(d, "pics").deepCopy());
        for (String k : new String[]{"address", "open_time", "is_free", "area_type", "sport_type", "lableid"})
            o.addProperty(k, s(d, k));
        for (String k : new String[]{"begin_time", "end_time", "create_time"}) o.addProperty(k, l(d, k));
        o.addProperty("signup", all("enrolls", e -> i(e, "did") == id).size());
        o.addProperty("signup_limit", i(d, "signup_limit"));
        JsonObject e = enroll(id, viewer);
        o.addProperty("is_enroll", e == null ? 0 : 1);
        o.addProperty("is_sign", e != null && i(e, "sign") == 1 ? 1 : 0);
        o.addProperty("is_comment", evaluation(id, viewer) == null ? 0 : 1);
        return o;
    }

    JsonObject record(JsonObject r, boolean points) {
        JsonObject o = r.deepCopy();
        o.remove("uid");
        o.remove("picture");
        if (!points) o.remove("record");
        else if (!o.has("record")) o.add("record", new JsonArray());
        o.addProperty("id", s(r, "id"));
        o.addProperty("share_url", pageUrl("api/record/share", s(r, "id")));
        return o;
    }

    // ---------------------------------------------------------------- helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static double d(JsonObject o, String k) {
        try {
            String v = s(o, k).trim();
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long l(JsonObject o, String k) { return Math.round(d(o, k)); }

    static int i(JsonObject o, String k) { return (int) l(o, k); }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Wall-clock time, read through java.time so that a test host's clock shadows do not change it. */
    static long millis() { return java.time.Instant.now().toEpochMilli(); }

    static long now() { return millis() / 1000; }

    static String today() { return java.time.LocalDate.now().toString(); }

    static List<JsonObject> newest(List<JsonObject> rows, String key) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> l(o, key)).reversed());
        return rows;
    }

    static <T> List<T> page(List<T> rows, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    static JsonArray list(List<JsonObject> rows, java.util.function.Function<JsonObject, JsonObject> view) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(view.apply(r));
        return a;
    }

    /** A generated picture for the seed's image names (seed_*.png / .jpg), colored by its name. */
    static byte[] placeholder(String name) {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        int h = name.hashCode(), bg = 0x505050 + (h & 0x7f7f7f);
        for (int x = 0; x < 160; x++) // a white disc on a colored ground, pixel by pixel (no display needed)
            for (int y = 0; y < 160; y++) img.setRGB(x, y, (x - 80) * (x - 80) + (y - 80) * (y - 80) < 1600 ? 0xffffff : bg);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
