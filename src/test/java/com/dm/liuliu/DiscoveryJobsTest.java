/*
 * Robolectric tests that drive the discovery tab's lists of activities, courses, venues and clubs,
 * plus their detail, evaluation and club screens, through AppDriver against an in-process server.
 * The server's store is reset before each test, so every test starts from the same seeded rows and
 * may change them freely. Helpers find views by their visible text, draw list rows through their
 * adapters, and tap rows, dialog buttons and popup entries, settling after each action. The
 * assertions check both what the top screen shows and which rows the store now holds, so each one
 * pins the user-visible state and the saved state together.
 */
package com.dm.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.common.utils.WebHelper;
import com.dm.liuliu.common.view.CustomSearchView;
import com.dm.liuliu.entity.DiscoveryBase;
import com.dm.liuliu.entity.DiscoveryFilter;
import com.dm.liuliu.module.common.activity.ClubPageMoreMemberActivity;
import com.dm.liuliu.module.common.activity.PersonalPageActivity;
import com.dm.liuliu.module.discovery.activity.DiscoveryCommentListActivity;
import com.dm.liuliu.module.discovery.activity.DiscoveryDetailActivity;
import com.dm.liuliu.module.discovery.activity.DiscoveryDetailMapActivity;
import com.dm.liuliu.module.discovery.activity.DiscoveryEvaluateActivity;
import com.dm.liuliu.module.discovery.activity.DiscoverySearchResultActivity;
import com.dm.liuliu.module.main.activity.MainFragmentActivity;
import com.google.gson.JsonObject;
import com.mitalia.picker.widget.view.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Discovery and clubs through the real screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {
    /**
     * A new driver is built for each test.
     */
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        // The reset runs after the driver is built and before any login, so store changes made by
        // one test never reach the next.
        AppDriver.server().reset();
    }

    /** Logs in and opens the discovery tab on the page with that title. */
    private void discovery(String mobile, String tab) {
        // Every seeded account uses the same password, so only the mobile number picks the user.
        app.loginAs(mobile, "123456");
        app.tap("tab_layout4");
        tab(tab);
    }

    private void tab(String title) {
        // Finds the tab by its visible title inside the indicator; an unknown title gives null
        // here and fails with a NullPointerException.
        find(app.view("indicator"), title).performClick();
        app.settle();
    }

    private View screen() {
        // Read on each call, so lookups follow whichever activity is on top after a navigation.
        return app.top().getWindow().getDecorView();
    }

    private static View find(View v, String text) {
        // A depth-first search that returns the first TextView, in child order, whose text equals
        // the given text exactly and whose own visibility is VISIBLE. A hidden parent is still
        // searched, because only the matching view's own flag is checked. Returns null when
        // nothing matches.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static List<String> texts(View v, List<String> out) {
        // Unlike find, a view that is not VISIBLE cuts off its whole subtree. Texts are collected
        // in depth-first order, and the tests' index positions such as get(1) and get(4) depend on
        // that order.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static void lists(View v, List<ListView> out) {
        // Collects every ListView at any depth, whether shown or not.
        if (v instanceof ListView) out.add((ListView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
    }

    private List<ListView> lists() {
        List<ListView> all = new ArrayList<>();
        lists(screen(), all);
        return all;
    }

    private int count() {
        // Counts only the first ListView in traversal order, which on the screens used here is
        // taken to be the result list.
        return lists().get(0).getAdapter().getCount();
    }

    /** A row of a list on the screen on top showing that text: {list, position, the row as its adapter draws it}. */
    private Object[] row(String text) {
        for (ListView lv : lists())
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // Each row is drawn fresh with a null convertView, so the returned view is
                // detached from the list. Clicks on it reach only its own listeners. The first
                // list and row containing the text win.
                View v = lv.getAdapter().getView(i, null, lv);
                if (texts(v, new ArrayList<>()).contains(text)) return new Object[]{lv, i, v};
            }
        // Thrown rather than returning null, so a missing row fails with the text it was looking
        // for.
        throw new AssertionError("no row " + text);
    }

    private List<String> rowOf(String text) {
        return texts((View) row(text)[2], new ArrayList<>());
    }

    /** Taps a row (item click), or the view with that id inside it. */
    private void tapRow(String text, String idName) {
        Object[] r = row(text);
        View v = (View) r[2];
        // Passes the position as both the position and the row id.
        if (idName == null) ((ListView) r[0]).performItemClick(v, (Integer) r[1], (Integer) r[1]);
        else v.findViewById(v.getResources().getIdentifier(idName, "id", "com.dm.liuliu")).performClick();
        // Each action settles the app so that queued work and screen changes finish before the
        // next check.
        app.settle();
    }

    /** Taps the button with that text on the dialog shown last. */
    private void answer(String button) {
        // Only the most recently shown dialog is searched, so this must follow the tap that opened
        // it.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        app.settle();
    }

    /** Opens "more" on the detail screen and taps that entry; returns the popup's view. */
    private View more(String idName) {
        app.tap("toolbar_more");
        // The "more" menu is a popup window rather than a dialog, so it is taken from the
        // application shadow's latest popup.
        View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        more.findViewById(more.getResources().getIdentifier(idName, "id", "com.dm.liuliu")).performClick();
        app.settle();
        return more;
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private static String token() {
        // Reads the token saved by login; the empty default is returned when none is saved.
        return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "accessToken", "");
    }

    private static String get(String url) throws Exception {
        // Performs a real HTTP GET against the server replacement and decodes the body as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page's link to that route, as the WebView would follow it. */
    private static String link(String html, String route) {
        // Takes the first href containing routeUrl=route. The route is put into the pattern
        // unescaped, so it must contain no regex metacharacters.
        Matcher m = Pattern.compile("href=\"([^\"]*routeUrl=" + route + "[^\"]*)\"").matcher(html);
        assertTrue(route, m.find());
        // The HTML escapes the ampersands between query parameters, so they are restored to give
        // the URL the WebView would load.
        return m.group(1).replace("&amp;", "&");
    }

    /** The store's row of that table with those two values. */
    private static JsonObject stored(String table, String k1, Object v1, String k2, Object v2) {
        for (JsonObject o : AppDriver.server().store().table(table))
            if (o.get(k1).getAsString().equals(String.valueOf(v1)) && o.get(k2).getAsString().equals(String.valueOf(v2))) return o;
        return null;
    }

    @Test
    public void cardsShowTheStateButtonAndClubsTheFollowTag() {
        discovery("13800000001", "活动");
        // The first two texts of a card are its title and its state button; a full activity shows
        // 已满员.
        assertEquals(List.of("轮滑马拉松训练营", "已满员"), rowOf("轮滑马拉松训练营").subList(0, 2));
        // Index 4 is the card's enrollment count.
        assertEquals("2人报名", rowOf("轮滑马拉松训练营").get(4));
        ImageView fee = ((View) row("轮滑马拉松训练营")[2]).findViewById(R.id.campaign_item_free_tag);
        assertEquals(1, fee.getDrawable().getLevel()); // the paid tag
        assertEquals("签到", rowOf("周末奥森刷街活动").get(1));
        assertEquals("已过期", rowOf("春季速滑友谊赛").get(1));
        tab("课程");
        assertEquals("评价", rowOf("自由式初级课程").get(1));
        assertEquals("报名", rowOf("儿童轮滑启蒙课").get(1));
        // A venue card shows exactly these four texts, and no state button among them.
        assertEquals(List.of("朝阳公园轮滑场", "可容纳200人", "每天 08:00-22:00", "北京市朝阳区朝阳公园南路1号"), rowOf("朝阳公园轮滑场"));
        assertEquals(List.of("北京飞驰轮滑俱乐部", "北京市 朝阳区"), rowOf("北京飞驰轮滑俱乐部").subList(1, 3));
        assertEquals("已关注", rowOf("北京飞驰轮滑俱乐部").get(4));
        // A club without a logo starts with its name's first character.
        assertEquals(List.of("上", "上海极速轮滑俱乐部"), rowOf("上海极速轮滑俱乐部").subList(0, 2));
        assertEquals("关注", rowOf("上海极速轮滑俱乐部").get(4));
    }

    @Test
    public void filterAndKeywordListResultsAndAllBoxesOfAGroupMeanNoFilter() {
        discovery("13800000001", "活动");
        app.tap("toolbar_search");
        // The filter screen opens with the current tab's type already checked.
        assertTrue(((CheckBox) find(app.view("discovery_filter_type_gridview"), "活动")).isChecked());
        // Checking only the paid box leaves one paid activity.
        find(screen(), "收费").performClick();
        app.tap("toolbar_confirm");
        assertEquals(DiscoverySearchResultActivity.class, app.top().getClass());
        assertEquals(1, count());
        assertEquals("轮滑马拉松训练营", rowOf("轮滑马拉松训练营").get(0));
        app.tap("toolbar_back");

        find(screen(), "免费").performClick(); // both fee boxes: no fee filter
        app.tap("toolbar_confirm");
        // With both fee boxes checked, all three activities are listed.
        assertEquals(3, count());
        DiscoveryFilter sent = (DiscoveryFilter) app.top().getIntent().getSerializableExtra("discoveryFilterData");
        assertEquals(List.of(), sent.getPayTypes());
        app.tap("toolbar_back");
        // Unchecking the five sport boxes clears the sport filter: an empty list goes in
        // sportTypes, not five entries.
        for (String sport : new String[]{"自由式", "速滑", "轮滑球", "刷街", "马拉松"}) find(screen(), sport).performClick();
        EditText keyword = ((CustomSearchView) app.view("searchview")).getEditText();
        keyword.setText("奥森");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        app.settle();
        assertEquals(1, count());
        assertEquals("周末奥森刷街活动", rowOf("周末奥森刷街活动").get(0));
        sent = (DiscoveryFilter) app.top().getIntent().getSerializableExtra("discoveryFilterData");
        // The search key sends the keyword as the filter's name, with both box groups still empty.
        assertEquals(List.of(List.of(), List.of(), "奥森"), List.of(sent.getPayTypes(), sent.getSportTypes(), sent.getName()));
        app.tap("toolbar_back");

        // Switching the type to club keeps the keyword that was typed earlier.
        find(app.view("discovery_filter_type_gridview"), "俱乐部").performClick();
        app.settle();
        app.tap("toolbar_confirm");
        assertEquals(0, count()); // the keyword "奥森" names no club
        app.tap("toolbar_back");
        keyword.setText("");
        app.tap("toolbar_confirm");
        // With an empty keyword, both seeded clubs are listed.
        assertEquals(2, count());
        app.tap("toolbar_back");
        app.tap("discovery_filter_area_layout");
        app.tap("area_picker_location_layout");
        ((WheelView) app.view("area_picker_province")).setCurrentItem(8);
        ((WheelView) app.view("area_picker_district")).setCurrentItem(4);
        // The wheel positions chosen above are expected to give the Shanghai Pudong area checked
        // below. The first confirm closes the area screen; the next one runs the search.
        app.tap("area_picker_select");
        app.tap("toolbar_confirm");
        assertEquals("上海市 上海市 浦东新区", text("discovery_filter_area_value"));
        app.tap("toolbar_confirm");
        assertEquals(1, count()); // the club in that area
        tapRow("上海极速轮滑俱乐部", "club_item_root");
        assertEquals("上", text("club_page_icon_font")); // no logo: the name's first letter
    }

    @Test
    public void searchIsIgnoredWhileNoCatalogIsShown() {
        // With the type catalog empty, the discovery tab has no catalog, and the search tap must
        // not leave the main screen.
        AppDriver.server().store().table("discoverTypes").clear();
        app.loginAs("13800000001", "123456");
        app.tap("tab_layout4");
        app.tap("toolbar_search");
        assertEquals(MainFragmentActivity.class, app.top().getClass());
    }

    @Test
    public void detailLoadsTheServersPageWhoseMapLinkAndClubLinkOpenTheirScreens() throws Exception {
        discovery("13800000003", "活动");
        tapRow("周末奥森刷街活动", null);
        assertEquals("报名", text("discovery_detail_action"));
        WebView web = app.view("discovery_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        // The detail page's URL is the server host plus the page route, the item id, filterShow=1
        // and the saved access token.
        assertEquals(AppDriver.server().host() + "r=api/default/page&routeUrl=api/discover/detail&id=1&filterShow=1&accessToken=" + token(), url);
        String html = get(url);
        // The server renders the page itself, including the enrollment count of 2 out of 30 and
        // the club's name.
        assertTrue(html.contains("周末奥森刷街活动") && html.contains("已报名 2/30") && html.contains("北京飞驰轮滑俱乐部"));

        // Simulates the WebView following the page's map link, which the app intercepts to open
        // its map screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "api/discover/map"));
        app.settle();
        assertEquals(DiscoveryDetailMapActivity.class, app.top().getClass());
        String map = shadowOf((WebView) app.view("map_webview")).getLastLoadedUrl();
        // The map page gets the same filterShow and token suffix as the detail page.
        assertTrue(map.endsWith("&filterShow=1&accessToken=" + token()));
        assertTrue(get(map).contains("北京市朝阳区奥林匹克森林公园南门"));
        app.tap("toolbar_back");

        // File URLs hang off the host with its query mark removed.
        String pic = AppDriver.server().host().replace("?", "") + "files/seed_i1.jpg";
        // These calls go straight to the page's script bridge. The picture list is sent before the
        // click, and the gallery then shows position 1 of 1.
        WebHelper.CommonScope.onGetPictureUrls(web, new JSONObject("{pics:['" + pic + "']}"));
        WebHelper.CommonScope.onPictureClicked(web, new JSONObject("{picUrl:'" + pic + "'}"));
        app.settle();
        assertEquals("1/1", text("gallery_index"));
        app.back();

        // The bridge opens a club page from the deptid the page sends.
        WebHelper.CommonScope.toClubPage(web, new JSONObject("{deptid:'1'}"));
        app.settle();
        assertEquals("北京飞驰轮滑俱乐部", text("club_page_name"));
    }

    @Test
    public void enrollConfirmsThenTheButtonAndTheListSayCheckIn() {
        // User 3 is not enrolled yet, so the button offers enrollment.
        discovery("13800000003", "活动");
        tapRow("周末奥森刷街活动", null);
        app.tap("discovery_detail_action");
        answer("确定");
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("签到", text("discovery_detail_action"));
        // The enrollment is saved with the activity id as did and the user as uid.
        assertNotNull(stored("enrolls", "did", 1, "uid", 3));
        app.back();
        // Going back redraws the card, which now shows the new state.
        assertEquals("签到", rowOf("周末奥森刷街活动").get(1));
    }

    @Test
    public void cancelEnrollmentFromMoreReturnsTheButtonToEnroll() {
        discovery("13800000001", "活动");
        tapRow("周末奥森刷街活动", null);
        // Reporting from the more menu saves a report row of type discover for this item.
        more("pw_report");
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        assertNotNull(stored("reports", "type", "discover", "id", 1));
        more("pw_cancel_enroll");
        answer("确定");
        assertEquals("已取消报名", ShadowToast.getTextOfLatestToast());
        assertEquals("报名", text("discovery_detail_action"));
        assertNull(stored("enrolls", "did", 1, "uid", 1));
        // Reopening the menu, by way of its plain cancel entry, shows that the cancel-enrollment
        // entry is now hidden.
        assertEquals(View.GONE, more("pw_cancel").findViewById(R.id.pw_cancel_enroll).getVisibility());
        app.back();
        assertEquals("报名", rowOf("周末奥森刷街活动").get(1));
    }

    @Test
    public void checkInConfirmsThenTheButtonSaysEvaluate() {
        // User 1 is already enrolled in activity 1, so the button offers check-in.
        discovery("13800000001", "活动");
        tapRow("周末奥森刷街活动", null);
        app.tap("discovery_detail_action");
        answer("确定");
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("评价", text("discovery_detail_action"));
        // Check-in sets sign to 1 on the existing enrollment instead of adding a row.
        assertEquals(1, stored("enrolls", "did", 1, "uid", 1).get("sign").getAsInt());
        app.back();
        assertEquals("评价", rowOf("周末奥森刷街活动").get(1));
    }

    @Test
    public void evaluateNeedsEveryRatingThenTheButtonSaysEvaluated() throws Exception {
        discovery("13800000001", "课程");
        tapRow("自由式初级课程", null);
        JsonObject course = AppDriver.server().store().find("discovers", "id", 4);
        // With the course removed from the store, loading the evaluation items fails and the error
        // layout appears. Putting the course back and tapping that layout retries the load.
        AppDriver.server().store().table("discovers").remove(course); // the items fail to load
        app.tap("discovery_detail_action");
        assertEquals(DiscoveryEvaluateActivity.class, app.top().getClass());
        assertEquals(View.VISIBLE, app.view("prompt_error_layout").getVisibility());
        AppDriver.server().store().table("discovers").add(course);
        app.tap("prompt_error_layout");
        List<String> shown = texts(app.view("discovery_evaluation_item_container"), new ArrayList<>());
        texts(app.view("discovery_evaluation_satisfaction_container"), shown);
        // The label items come first, then the three satisfaction rows in their container's order.
        assertEquals(List.of("教练专业", "氛围很好", "物超所值", "教学质量:", "场地设施:", "服务态度:"), shown);
        ViewGroup stars = app.view("discovery_evaluation_satisfaction_container");
        ((RatingBar) stars.getChildAt(0).findViewById(R.id.discovery_satisfaction_ratingbar)).setRating(4);
        ((RatingBar) stars.getChildAt(1).findViewById(R.id.discovery_satisfaction_ratingbar)).setRating(5);
        // Only two of the three ratings are set, so sending is refused with a prompt.
        app.tap("toolbar_send");
        assertEquals(app.top().getString(R.string.evaluate_not_null_prompt), ShadowToast.getTextOfLatestToast());

        ((RatingBar) stars.getChildAt(2).findViewById(R.id.discovery_satisfaction_ratingbar)).setRating(3);
        find(screen(), "氛围很好").performClick();
        app.type("discovery_evaluation_edit", "教练很耐心\uD83D\uDC4D");
        // The counter reads 133 with seven UTF-16 units typed: five characters plus the emoji's
        // two surrogates.
        assertEquals("133", text("discovery_evaluation_limit"));
        app.tap("toolbar_send");
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(DiscoveryDetailActivity.class, app.top().getClass());
        assertEquals("已评价", text("discovery_detail_action"));
        JsonObject ev = stored("evaluations", "discoverid", 4, "uid", 1);
        // Each rating is saved as itemId:value, in row order, so rows 0, 1 and 2, rated 4, 5 and
        // 3, become ids 2, 3 and 4.
        assertEquals("2:4.0,3:5.0,4:3.0", ev.get("satisfaction").getAsString());
        // The single checked label, 氛围很好, is saved by its id.
        assertEquals("3", ev.get("lableid").getAsString());
        assertEquals("教练很耐心\\ud83d\\udc4d", ev.get("content").getAsString()); // emoji-encoded
        // The reloaded detail page shows the emoji decoded again.
        assertTrue(get(shadowOf((WebView) app.view("discovery_webview")).getLastLoadedUrl()).contains("教练很耐心\uD83D\uDC4D"));
        app.back();
        assertEquals("已评价", rowOf("自由式初级课程").get(1));
    }

    @Test
    public void clubPageShowsHeaderWorkersAndItemsAndAllWorkersCanBeFollowed() {
        discovery("13800000001", "俱乐部");
        tapRow("北京飞驰轮滑俱乐部", "club_item_root");
        // User 1 already follows club 1, so the page offers to unfollow it, and the fan count is
        // 2.
        assertEquals(List.of("北京飞驰轮滑俱乐部", "北京市 朝阳区", "粉丝 2", "取消关注"), List.of(text("club_page_name"),
                text("club_page_location"), text("club_page_fans"), text("club_page_btn_action")));
        assertTrue(text("club_page_summary").startsWith("专注速滑与自由式教学"));
        List<String> shown = texts(app.view("club_page_role_gridview"), new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(List.of("李教练", "王裁判")));
        List<String> items = texts(app.view("recent_viewpager"), new ArrayList<>());
        assertTrue(items.toString(), items.containsAll(List.of("周末奥森刷街活动", "2/30", "春季速滑友谊赛", "已过期", "自由式初级课程")));
        ((View) find(screen(), "自由式初级课程").getParent().getParent()).performClick();
        // The grandparent of the course title is taken as the clickable item inside the
        // recent-items pager.
        app.settle();
        assertEquals("评价", text("discovery_detail_action"));
        app.back();

        GridView grid = app.view("club_page_role_gridview");
        // Tapping the first worker in the grid opens that user's personal page.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        app.settle();
        assertEquals(PersonalPageActivity.class, app.top().getClass());
        app.back();
        app.tap("club_page_coach_and_referee");
        assertEquals(ClubPageMoreMemberActivity.class, app.top().getClass());
        assertEquals(2, count());
        assertTrue(rowOf("王裁判").contains("关注"));
        // If the follow tag of an already followed worker did anything, it would add a toast; the
        // unchanged count shows it did nothing.
        int toasts = ShadowToast.shownToastCount();
        tapRow("李教练", "otheruser_item_tag_container"); // followed already: nothing
        assertEquals(toasts, ShadowToast.shownToastCount());
        tapRow("王裁判", "otheruser_item_tag_container");
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Following a worker saves a follows row with fuid set to the worker's uid.
        assertNotNull(stored("follows", "uid", 1, "fuid", 4));
        assertTrue(rowOf("王裁判").contains("已关注"));
    }

    @Test
    public void evaluationsListOpensWithItsExtras() {
        discovery("13800000001", "活动");
        Object[] r = row("春季速滑友谊赛"); // the expired campaign user 1 evaluated
        Intent intent = new Intent(app.top(), DiscoveryCommentListActivity.class);
        // The list's own item is passed as the "discovery" extra, and the comment list is started
        // directly.
        intent.putExtra("discovery", (DiscoveryBase) ((ListView) r[0]).getAdapter().getItem((Integer) r[1]));
        app.start(intent);
        assertEquals(1, count());
        assertEquals("比赛组织得很好，下次还来", rowOf("溜溜达人").get(2));
        // The rating of 4.5 must match exactly.
        assertEquals(4.5f, ((RatingBar) ((View) row("溜溜达人")[2]).findViewById(R.id.comment_item_ratingbar)).getRating(), 0);
    }

    @Test
    public void followTagsInTheListsAndUnfollowOnTheClubPage() {
        discovery("13800000001", "俱乐部");
        // Tapping the tag on a card follows the club without opening its page.
        tapRow("上海极速轮滑俱乐部", "club_item_tag_container");
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", rowOf("上海极速轮滑俱乐部").get(4));
        assertNotNull(stored("clubFollows", "uid", 1, "deptid", 2));

        tapRow("北京飞驰轮滑俱乐部", "club_item_root");
        app.tap("club_page_btn_action");
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals("关注", text("club_page_btn_action"));
        // Unfollowing on the club page removes the clubFollows row.
        assertNull(stored("clubFollows", "uid", 1, "deptid", 1));
        app.back();
        assertEquals("关注", rowOf("北京飞驰轮滑俱乐部").get(4));

        app.tap("tab_layout5");
        app.tap("self_club"); // my clubs
        // Only club 2 is still followed, so my clubs lists one row.
        assertEquals(1, count());
        tapRow("上海极速轮滑俱乐部", "club_item_root");
        // Unfollowing here and going back keeps the row in my clubs, but its tag switches to 关注;
        // tapping the tag follows the club again.
        app.tap("club_page_btn_action");
        app.back();
        assertEquals("关注", rowOf("上海极速轮滑俱乐部").get(4));
        tapRow("上海极速轮滑俱乐部", "club_item_tag_container");
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", rowOf("上海极速轮滑俱乐部").get(4));
        assertNotNull(stored("clubFollows", "uid", 1, "deptid", 2));
    }

    @Test
    public void stateButtonFollowsTheStoreAndRefusalsKeepIt() throws Exception {
        discovery("13800000002", "活动");
        assertEquals("签到", rowOf("轮滑马拉松训练营").get(1)); // enrolled: full does not matter
        tab("课程");
        tapRow("儿童轮滑启蒙课", null);
        // Raised after the detail screen has loaded, so the screen still offers enrollment while
        // the server refuses it.
        AppDriver.server().store().find("discovers", "id", 5).addProperty("signup_limit", 0); // filled meanwhile
        app.tap("discovery_detail_action");
        answer("确定");
        assertEquals("报名人数已满", ShadowToast.getTextOfLatestToast());
        assertEquals("报名", text("discovery_detail_action"));
        // The refusal stores no enrollment and leaves the button at 报名.
        assertNull(stored("enrolls", "did", 5, "uid", 2));
        app.back();

        // a venue: evaluate until evaluated; deleting the evaluation in the page resets the button
        tab("场地");
        tapRow("朝阳公园轮滑场", null);
        assertEquals("已评价", text("discovery_detail_action"));
        WebView web = app.view("discovery_webview");
        // Follows the delete link from the venue's own page. The WebView's last URL then becomes
        // the result page, which carries the callback script.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(get(shadowOf(web).getLastLoadedUrl()), "api/discover/delComment"));
        String html = get(shadowOf(web).getLastLoadedUrl());
        assertTrue(html.contains("c.onCommentDeleted({id:'6'})"));
        // The server removes the evaluation before the app hears about it.
        assertNull(stored("evaluations", "discoverid", 6, "uid", 2));
        // The shadow WebView runs no script, so the callback that the page would make is called
        // directly on the bridge.
        WebHelper.CommonScope.onCommentDeleted(web, new JSONObject("{id:'6'}"));
        app.settle();
        assertEquals("评价", text("discovery_detail_action"));
    }
}
