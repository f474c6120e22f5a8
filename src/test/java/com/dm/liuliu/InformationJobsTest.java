/*
 * Drives the information screens end to end through AppDriver and checks both what the screens
 * show and what the server's Store holds afterwards. Each test logs in as a seeded user and
 * reaches the article list or detail screen by tapping views by id. setUp builds a fresh driver
 * and resets the server before every test, and store() reads and writes that server's tables
 * directly. article and openArticle lead into a detail WebView, bridge feeds calls to the native
 * side through the WebChromeClient's onJsPrompt as page script would, and fetch and page read
 * served HTML and images over HTTP. The field main is set only by openArticle and the gallery
 * test, so any test that reads it must log in through one of them.
 */
package com.dm.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.common.view.CustomSearchView;
import com.dm.liuliu.module.common.activity.ClubPageActivity;
import com.dm.liuliu.module.common.activity.GalleryActivity;
import com.dm.liuliu.module.information.activity.InformationDetailActivity;
import com.dm.liuliu.module.person.activity.CollectionActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Articles, the gallery, reports, the page bridge and sharing, through the real screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class InformationJobsTest {
    /**
     * Driver for the current test, rebuilt in setUp so no screens carry over from an earlier test.
     */
    private AppDriver app;
    /**
     * Main activity returned by the login; pageBridgeCallsActNatively reads its tab bar to find
     * the badge, so it must come from openArticle.
     */
    private Activity main;

    @Before
    public void setUp() {
        app = new AppDriver();
        // The reset follows the driver's construction, so every test starts from the same server
        // data whatever earlier tests added.
        AppDriver.server().reset();
    }

    /**
     * Direct access to the server's tables, bypassing the app: addArticles inserts rows here, and
     * collected() and the report and comment checks read rows back from here.
     */
    private static Store store() {
        return AppDriver.server().store();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole body of a served URL; try-with-resources closes the stream even if the read
     * throws. The bytes are used both as HTML and as image data that is compared with a saved
     * file.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String page(String url) throws Exception {
        // Decoded as UTF-8 so the checks on Chinese titles and comments match the served text.
        return new String(fetch(url), StandardCharsets.UTF_8);
    }

    private static String token() {
        // The token the app saved at login, or "" if none; detail URLs are asserted to end with
        // it, so it must be read after login and read again after any renewal.
        return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "accessToken", "");
    }

    /** Logs in as user 1, opens the information tab and the article at that row of the first tab. */
    private WebView openArticle(int row) {
        // Keeps the main activity so later steps can inspect its tab bar.
        main = app.loginAs("13800000001", "123456");
        return article(row);
    }

    /** Taps, then settles once more: the lists load 500 ms after their screen shows, near settle()'s quiet time. */
    private void tapAndLoad(String id) {
        app.tap(id);
        app.settle();
    }

    /**
     * Expects a logged-in main screen, opens the information tab and clicks the given row of the
     * first tab's list. The detail activity is asserted to be on top before the WebView is looked
     * up, so a failed navigation fails here rather than at a later lookup.
     */
    private WebView article(int row) {
        tapAndLoad("tab_layout2");
        ListView list = app.view("swipe_target");
        // The row is passed as both position and id, and it must already be laid out as a child of
        // the list.
        list.performItemClick(list.getChildAt(row), row, row);
        app.settle();
        assertEquals(InformationDetailActivity.class, app.top().getClass());
        return app.view("information_webview");
    }

    /** What the injected bridge sends through prompt(): {method, types, args}. */
    private String bridge(WebView web, String method, String args) {
        // The type tag depends on the first character of args: empty args give an empty types
        // array, a leading quote gives "string", and anything else gives "object". For example
        // "\"链接已复制\"" gives ["string"], while "{}" gives ["object"], which the toast test expects
        // to come back with code 500.
        String types = args.isEmpty() ? "" : args.startsWith("\"") ? "\"string\"" : "\"object\"";
        // No-op listener, since only the string result is read back.
        JsPromptResult result = new JsPromptResult(r -> { });
        // Hands the JSON message to the chrome client as a prompt from the last loaded page, so
        // the native bridge handles it like a page call. For method toast with args "\"x\"" the
        // message is {"method":"toast","types":["string"],"args":["x"]}.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(),
                "{\"method\":\"" + method + "\",\"types\":[" + types + "],\"args\":[" + args + "]}", "", result);
        // Settles first so any toast, dialog or new screen the call starts exists before the
        // caller asserts on it.
        app.settle();
        // The bridge's reply, for example {"code":200} when the call succeeds.
        return result.getStringResult();
    }

    /**
     * Adds n articles to category tid with titles numbered from 0 and create_time rising from
     * 1000, so each added row has a later time than the one before.
     */
    private void addArticles(String tid, int n) {
        for (int i = 0; i < n; i++) {
            JsonObject a = new JsonObject();
            // Ids start at 100, clear of the article ids 1, 2, 3 and 7 that the other tests open.
            a.addProperty("iid", 100 + i);
            a.addProperty("tid", tid);
            a.addProperty("title", "训练日志" + i);
            a.addProperty("create_time", 1000 + i);
            store().table("information").add(a);
        }
    }

    @Test
    public void articlesByCategoryFromTheServerPagedWithTopFirst() {
        addArticles("1", 9); // tab 新闻 now holds 12: page 1 has 10, page 2 the last 2
        app.loginAs("13800000001", "123456");
        tapAndLoad("tab_layout2");
        // The indicator's first child holds one TextView per tab; the names are joined with a
        // trailing space, hence the space at the end of the expected string.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) app.view("indicator")).getChildAt(0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) names.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
        assertEquals("新闻 技巧 装备 ", names.toString());
        // Only the selected first tab uses the system colour; the other tabs use black text.
        assertEquals(app.top().getColor(R.color.system_color), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        assertEquals(app.top().getColor(R.color.text_black), ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        ListView list = app.view("swipe_target");
        // The first page is 10 of the 12 articles in that category.
        assertEquals(10, list.getAdapter().getCount());
        View top = list.getChildAt(0);
        assertEquals("全国轮滑锦标赛下月在京开赛", text(top, R.id.information_item_title));
        assertEquals("本届锦标赛设速滑、自由式和轮滑球三个大项。", text(top, R.id.information_item_summary));
        assertEquals("北京飞驰轮滑俱乐部", text(top, R.id.information_item_source));
        assertEquals("1", text(top, R.id.information_item_comment_count));
        // The tag is shown on the top item only, and the second item hides it.
        assertEquals(View.VISIBLE, top.findViewById(R.id.information_item_tag).getVisibility());
        View second = list.getChildAt(1);
        assertEquals("轮滑马拉松赛事报名开启", text(second, R.id.information_item_title));
        assertEquals(View.GONE, second.findViewById(R.id.information_item_tag).getVisibility());

        ((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) app.view("swipeToLoadLayout")).setLoadingMore(true);
        // Settles twice after starting the load-more, as after tapAndLoad, before the count is
        // read.
        app.settle();
        app.settle();
        // 10 from the first page plus the last 2 gives 12.
        assertEquals(12, list.getAdapter().getCount());
        ((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) app.view("swipeToLoadLayout")).setLoadingMore(true);
        app.settle();
        app.settle();
        // A third request finds nothing: the list shows its no-more-data toast and keeps its 12
        // rows.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void searchShowsTheServersHitCountAndAnEmptyKeywordFindsNothing() {
        app.loginAs("13800000001", "123456");
        tapAndLoad("tab_layout2");
        app.tap("toolbar_search");
        // The keyword is typed into the search view's EditText and sent with the IME search
        // action, the same path the keyboard's search key takes.
        EditText edit = ((CustomSearchView) app.view("searchview")).getEditText();
        edit.setText("护具");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        // The prompt shows the hit count reported by the server, here 2.
        assertEquals("共找到2条结果", ((TextView) app.view("search_result_prompt")).getText().toString());
        ListView list = app.view("swipe_target");
        assertEquals("护具的重要性：头盔与护膝", text(list.getChildAt(0), R.id.information_item_title));
        assertEquals("城市刷街路线推荐：滨江十公里", text(list.getChildAt(1), R.id.information_item_title));
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle();
        // The second hit opens article 2, whose id appears in the detail URL.
        assertTrue(shadowOf((WebView) app.view("information_webview")).getLastLoadedUrl().contains("&id=2&"));
        // Back on the search screen, edit and list still refer to its views.
        app.back();

        // An empty keyword is still sent: the result is 0 hits and the list is hidden.
        edit.setText("");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertEquals("共找到0条结果", ((TextView) app.view("search_result_prompt")).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void detailLoadsTheStoredArticlePageWithTheTokenAndFollowsInPageLinks() throws Exception {
        WebView web = openArticle(0);
        // The bare page URL, with no token; the detail screen loads it with filterShow=1 and the
        // access token added.
        String url = AppDriver.server().host() + "r=api/default/page&routeUrl=api/message/detail&id=1";
        assertEquals(url + "&filterShow=1&accessToken=" + token(), shadowOf(web).getLastLoadedUrl());
        String html = page(shadowOf(web).getLastLoadedUrl());
        assertTrue(html.contains("<h2>全国轮滑锦标赛下月在京开赛</h2>"));
        assertTrue(html.contains("报名通道已经开启"));
        // The host with its "?" removed is the base for files, so the article's image points at
        // the served seed picture.
        assertTrue(html.contains("class=\"i_img\" src=\"" + AppDriver.server().host().replace("?", "") + "files/seed_i1.jpg"));
        assertTrue(html.contains("评论（1）") && html.contains("期待比赛！"));
        // The page loaded with filterShow and the token leaves out the header.
        assertFalse(html.contains("<header>"));
        assertTrue(page(url).contains("<header>")); // the shared link: no token, full page

        // Captures the href of the related link to article 7; the &amp; escapes are turned back
        // into & before the URL is used.
        Matcher related = Pattern.compile("href=\"([^\"]*id=7)\"").matcher(html);
        assertTrue(related.find());
        // Calling the client's shouldOverrideUrlLoading stands for a tap on the link: a new detail
        // screen opens, so the top WebView is a different one.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, related.group(1).replace("&amp;", "&"));
        app.settle();
        WebView next = app.view("information_webview");
        assertNotEquals(web, next);
        assertTrue(page(shadowOf(next).getLastLoadedUrl()).contains("<h2>轮滑马拉松赛事报名开启</h2>"));
        // A page URL for another route is loaded in the same WebView, again with filterShow and
        // the token added.
        String map = AppDriver.server().host() + "r=api/default/page&routeUrl=api/discover/map&id=1";
        shadowOf(next).getWebViewClient().shouldOverrideUrlLoading(next, map);
        assertEquals(map + "&filterShow=1&accessToken=" + token(), shadowOf(next).getLastLoadedUrl());

        shadowOf(next).getWebViewClient().shouldOverrideUrlLoading(next, related.group(1).replace("&amp;", "&").replace("id=7", "id=99"));
        app.settle(); // an article since removed: nothing to share or collect
        assertEquals("资讯不存在", ShadowToast.getTextOfLatestToast());
        app.tap("information_detail_share");
        app.tap("information_detail_collect");
        // After the missing-article toast, share and collect do nothing, and promptView stays
        // hidden.
        assertEquals(View.GONE, app.view("promptView").getVisibility());
    }

    @Test
    public void emptyCommentIsRefusedAndASentOneReloadsThePageWithIt() throws Exception {
        WebView web = openArticle(0);
        // Row count before commenting, so the new comment is found at index comments.
        int comments = store().table("comments").size();
        app.tap("information_detail_comment");
        Dialog tool = ShadowDialog.getLatestDialog();
        // Submitting with an empty field is refused with a toast, and no row is stored.
        tool.findViewById(R.id.comment_submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(comments, store().table("comments").size());

        // Baseline so the check below proves that exactly one reload follows a sent comment.
        int reloads = shadowOf(web).getReloadInvocations();
        ((EditText) tool.findViewById(R.id.comment_edittext)).setText("赛场见");
        tool.findViewById(R.id.comment_submit).performClick();
        app.settle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) tool.findViewById(R.id.comment_edittext)).getText().toString());
        JsonObject c = store().table("comments").get(comments);
        // ext_value is read as a string while did and uid print as raw JSON; "information 1 1"
        // therefore means article 1 by user 1, with both ids stored as numbers (a string would
        // print in quotes).
        assertEquals("information 1 1", c.get("ext_value").getAsString() + " " + c.get("did") + " " + c.get("uid"));
        String html = page(shadowOf(web).getLastLoadedUrl());
        // The reloaded page counts 2 comments and marks the user's own one.
        assertTrue(html.contains("评论（2）") && html.contains("（我）</b>") && html.contains("赛场见"));
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom); the shadow
     * gives the resource id it was made from.
     */
    private static int collectIcon(TextView button) {
        return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /**
     * Linear scan of the collects table for the uid and iid pair.
     */
    private static boolean collected(int uid, int iid) {
        for (JsonObject c : store().table("collects"))
            if (c.get("uid").getAsInt() == uid && c.get("iid").getAsInt() == iid) return true;
        return false;
    }

    @Test
    public void collectTogglesOnTheServerAndFlipsTheIcon() {
        openArticle(0);
        TextView collect = app.view("information_detail_collect");
        // Article 1 starts uncollected, so the grey icon shows; each tap then flips the toast, the
        // icon and the server row together.
        assertEquals(R.drawable.collection2_gray, collectIcon(collect));
        app.tap("information_detail_collect");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.collection2, collectIcon(collect));
        assertTrue(collected(1, 1));
        app.tap("information_detail_collect");
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.collection2_gray, collectIcon(collect));
        assertFalse(collected(1, 1));
    }

    @Test
    public void myCollectionListsTheCollectedArticlesAndDropsAnUncollectedOne() {
        app.loginAs("13800000001", "123456");
        // The fifth tab holds the user's own page, where the collection entry is.
        app.tap("tab_layout5");
        tapAndLoad("self_my_collection");
        assertEquals(CollectionActivity.class, app.top().getClass());
        ListView list = app.view("swipe_target");
        // User 1 has one collected article, id 3, as the closing check confirms.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("速滑入门：正确的蹲姿与蹬地", text(list.getChildAt(0), R.id.information_item_title));
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.settle();
        assertEquals(R.drawable.collection2, collectIcon(app.view("information_detail_collect")));
        app.tap("information_detail_collect");
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        app.back();
        assertEquals(CollectionActivity.class, app.top().getClass());
        // The same list object now holds 0 rows, so the collection screen drops the uncollected
        // article when it comes back into view.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(collected(1, 3));
    }

    @Test
    public void reportingAnArticleIsStoredAndThePopupCloses() {
        // Row 1 of the first tab is article 7, matching the report row checked below.
        openArticle(1);
        app.tap("toolbar_more");
        // The application shadow gives the popup opened from the toolbar's more button.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pw_report).performClick();
        // The popup closes on the click, before the report request is settled.
        assertFalse(popup.isShowing());
        app.settle();
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        List<JsonObject> reports = store().table("reports");
        // The newest report row; type and id are read as strings and uid prints as raw JSON, so
        // "information 7 1" is article 7 reported by user 1.
        JsonObject r = reports.get(reports.size() - 1);
        assertEquals("information 7 1", r.get("type").getAsString() + " " + r.get("id").getAsString() + " " + r.get("uid"));
    }

    @Test
    public void pageBridgeCallsActNatively() throws Exception {
        WebView web = openArticle(0);
        // A string argument resolves the toast method: the reply is code 200 and the toast is
        // shown.
        assertEquals("{\"code\":200}", bridge(web, "toast", "\"链接已复制\""));
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        assertTrue(bridge(web, "toast", "{}").contains("\"code\":500")); // no toast(WebView, JSONObject)

        // Two updates: type 1 with count 0, then type 4 with count 5; the badge beside the fifth
        // tab then shows 5.
        bridge(web, "onNotificationUpdate", "{\"notificationType\":\"1\",\"notificationCount\":0}");
        bridge(web, "onNotificationUpdate", "{\"notificationType\":\"4\",\"notificationCount\":5}");
        // The badge is the second child of the fifth tab's parent in the main activity.
        TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.tab_layout5).getParent()).getChildAt(1);
        assertEquals("5", badge.getText().toString());

        // Opens the club page, carrying deptid as a string extra.
        bridge(web, "toClubPage", "{\"deptid\":\"2\"}");
        assertEquals(ClubPageActivity.class, app.top().getClass());
        assertEquals("2", app.top().getIntent().getStringExtra("deptid"));
        app.back();

        // Opens a second detail screen for article 3, and the top WebView is now that one.
        bridge(web, "toNewInformationPage", "{\"informationId\":\"3\"}");
        WebView other = app.view("information_webview");
        assertTrue(page(shadowOf(other).getLastLoadedUrl()).contains("<h2>速滑入门：正确的蹲姿与蹬地</h2>"));

        String old = shadowOf(other).getLastLoadedUrl();
        // Swapping the current token for another value makes the served page ask the app to renew
        // it.
        String stale = old.replace(token(), "0123456789abcdef");
        assertTrue(page(stale).contains("onTokenObsolete({url:location.href})"));
        // The bridge renews the token and reloads: the new URL differs from the old one, ends with
        // the newly stored token, and its page no longer asks for renewal.
        bridge(other, "onTokenObsolete", "{\"url\":\"" + stale + "\"}");
        String renewed = shadowOf(other).getLastLoadedUrl();
        assertNotEquals(old, renewed);
        assertTrue(renewed.endsWith("&accessToken=" + token()));
        assertFalse(page(renewed).contains("onTokenObsolete"));

        // A one-element array so the listener lambda can record the user's answer.
        boolean[] confirmed = {false};
        shadowOf(other).getWebChromeClient().onJsConfirm(other, renewed, "确定删除这条评价吗？",
                new JsPromptResult(r -> confirmed[0] = r.getResult()));
        ArrayList<View> found = new ArrayList<>();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewsWithText(found, "确定删除这条评价吗？", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // findViewsWithText appends to the same list, so the confirm button lands at index 1 after
        // the message view at index 0.
        dialog.findViewsWithText(found, app.top().getString(R.string.confirm), View.FIND_VIEWS_WITH_TEXT);
        found.get(1).performClick();
        assertTrue(confirmed[0]);

        // Closing the second detail screen brings back the first one's WebView.
        bridge(other, "onCloseCurrentPageClicked", "");
        assertEquals(web, app.view("information_webview"));
    }

    private ImageView picture(String url) {
        // Returns the full photo of the gallery fragment whose imageUrl argument equals url, and
        // throws AssertionError if no page has it.
        for (android.support.v4.app.Fragment f : ((GalleryActivity) app.top()).getSupportFragmentManager().getFragments())
            if (url.equals(f.getArguments().getString("imageUrl"))) return f.getView().findViewById(R.id.full_photo);
        throw new AssertionError("no page for " + url);
    }

    /** Long-press on the picture, "save image", then waits for the download service's answer. */
    private String save(String url) {
        // Baseline toast count so the loop below can tell when the download answers.
        int toasts = ShadowToast.shownToastCount();
        picture(url).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pw_save_image).performClick();
        assertFalse(popup.isShowing());
        // Polls up to 50 times with settle(200), about 10 seconds of settling, until a new toast
        // appears; if none comes, the older toast is returned and the caller's assertion fails.
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == toasts; i++) app.settle(200);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void galleryFromPostPhotosAndPagePicturesSavesThePicture() throws Exception {
        main = app.loginAs("13800000001", "123456");
        // The extra settle lets the feed finish loading before its photo grid is looked up.
        app.settle();
        AdapterView<?> grid = app.view("dynamic_item_photo_gridview"); // the newest post: two photos
        // Tapping the second photo opens the gallery at that photo, so the index reads 2/2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        app.settle();
        assertEquals(GalleryActivity.class, app.top().getClass());
        assertEquals("2/2", ((TextView) app.view("gallery_index")).getText().toString());
        ((ViewPager) app.view("gallery_viewpager")).setCurrentItem(0);
        assertEquals("1/2", ((TextView) app.view("gallery_index")).getText().toString());
        String files = AppDriver.server().host().replace("?", "") + "files/";
        // A tap on a photo closes the gallery and returns to the main activity.
        picture(files + "seed_d8a.jpg").performClick();
        app.settle();
        assertEquals(main, app.top());

        // Uses article rather than openArticle because the user is already logged in.
        WebView web = article(0);
        String pic = files + "seed_i1.jpg", missing = files + "gone.jpg";
        // The page reports its picture list; only URLs in this list open the gallery.
        bridge(web, "onGetPictureUrls", "{\"pics\":[\"" + pic + "\",\"" + missing + "\"]}");
        bridge(web, "onPictureClicked", "{\"picUrl\":\"" + files + "elsewhere.jpg\"}");
        assertEquals(InformationDetailActivity.class, app.top().getClass()); // not a picture of the page
        // The missing picture is second in the list, so the gallery opens at 2/2.
        bridge(web, "onPictureClicked", "{\"picUrl\":\"" + missing + "\"}");
        assertEquals("2/2", ((TextView) app.view("gallery_index")).getText().toString());
        assertEquals("图片保存失败", save(missing));

        ((ViewPager) app.view("gallery_viewpager")).setCurrentItem(0);
        // The picture is saved under its URL's file name in the public Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "seed_i1.jpg");
        assertEquals("图片已保存至" + saved.getAbsolutePath(), save(pic));
        // The saved bytes must equal the served file exactly.
        assertTrue(java.util.Arrays.equals(fetch(pic), Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void shareAnArticleShowsSharingThenTheOutcome() {
        openArticle(0);
        // Each pair is the property value to set, followed by the toast the test expects after
        // sharing.
        String[][] outcomes = {{"", "分享成功啦"}, {"cancel", "分享取消了"}, {"error", "分享失败啦"}};
        try {
            for (String[] o : outcomes) {
                // Set before the tap, so it is in place before the share flow starts.
                System.setProperty("umeng.standin.share", o[0]);
                app.tap("information_detail_share");
                Dialog box = ShadowDialog.getLatestDialog();
                // Choosing a target closes the chooser dialog and opens a progress dialog, which
                // the settle then closes.
                box.findViewById(R.id.pw_share_qq_zone).performClick();
                Dialog sharing = ShadowDialog.getLatestDialog();
                assertFalse(box.isShowing());
                assertTrue(sharing.isShowing());
                assertEquals("正在分享…", ((TextView) sharing.findViewById(R.id.dialog_text)).getText().toString());
                app.settle();
                assertFalse(sharing.isShowing());
                assertEquals(o[1], ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Cleared in finally, so the property cannot leak into later tests even when an
            // assertion fails.
            System.clearProperty("umeng.standin.share");
        }
    }
}
