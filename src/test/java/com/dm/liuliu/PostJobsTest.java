/*
 * Drives the post feed, post detail, publishing and the follow screens through real activities
 * under Robolectric, then checks views, toasts and the server's Store rows. The screen qualifier
 * makes the window 1600dp tall, so many list rows are laid out at once; helpers still scroll a row
 * into view before reading it. Each test resets the server, logs in and then acts through helpers
 * that settle the app after every step. Tabs are found by walking every fragment manager,
 * including nested ones. Dialog and popup buttons are reached through the latest window
 * Robolectric recorded. Rows added with add() before login become part of what the screens load.
 */
package com.dm.liuliu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Store;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.common.adapter.ImageGridAdapter;
import com.dm.liuliu.common.adapter.PoiListAdapter;
import com.dm.liuliu.common.view.CustomSearchView;
import com.dm.liuliu.entity.Dynamic;
import com.dm.liuliu.entity.UserBase;
import com.dm.liuliu.module.common.activity.GalleryActivity;
import com.dm.liuliu.module.dynamic.activity.DynamicDetailActivity;
import com.dm.liuliu.module.dynamic.activity.DynamicPublishActivity;
import com.dm.liuliu.module.dynamic.fragment.AttentionItemFragment;
import com.dm.liuliu.module.dynamic.fragment.GroupItemFragment;
import com.dm.liuliu.module.main.activity.MainFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posts, their background upload, following users and reporting posts, through the real screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PostJobsTest {
    /**
     * A fresh driver for each test, created before the server reset that gives every test the same
     * seed data.
     */
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        AppDriver.server().reset();
    }

    private static Store db() {
        return AppDriver.server().store();
    }

    private static void add(String table, Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments are read in key and value pairs, so the count must be even. Each value goes
        // through Gson, so add("users", "uid", 101, "nickname", "溜友1") stores
        // {"uid":101,"nickname":"溜友1"}, with numbers as JSON numbers and strings as strings.
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        db().table(table).add(o);
    }

    private static boolean follows(int uid, int fuid) {
        // True when any follows row links these two users in that direction; uid is the follower.
        return db().table("follows").stream().anyMatch(f -> f.get("uid").getAsInt() == uid && f.get("fuid").getAsInt() == fuid);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private String text(String id) {
        return text(app.view(id));
    }

    private static int shown(View root, int id) {
        // Returns the visibility constant, compared against View.VISIBLE or View.GONE.
        return root.findViewById(id).getVisibility();
    }

    private void click(View v) {
        // performClick returns true only when a click listener ran, so tapping a view that has
        // none fails here rather than passing silently.
        assertTrue(v.performClick());
        app.settle();
    }

    private ListView list(Class<?> fragment, String title) {
        // The list is copied, so appending child fragments below leaves the manager's own list
        // untouched.
        List<Fragment> all = new ArrayList<>(((FragmentActivity) app.top()).getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) { // nested tabs sit in their root's child manager
            Fragment f = all.get(i);
            all.addAll(f.getChildFragmentManager().getFragments());
            // The loop walks by index while the list grows, so nested fragments appended at the
            // end are also checked. It stops once no more are added, and a match is found by its
            // class and its "title" argument.
            if (fragment.isInstance(f) && title.equals(f.getArguments().getString("title")))
                return f.getView().findViewById(R.id.swipe_target);
        }
        throw new AssertionError("no tab " + title);
    }

    private ListView feed(int tab) {
        // Maps 0, 1 and 2 to the feed's three tab titles.
        return list(GroupItemFragment.class, new String[]{"动态", "好友", "俱乐部"}[tab]);
    }

    private View row(ListView list, int pos) {
        // Selecting the position scrolls it into view, and settling lays the row out. The child
        // index is then shifted by the first visible position.
        list.setSelection(pos);
        app.settle();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private void detail(int pos) { // the feed's post at this position
        // Opens the detail by tapping the row's top area, because that area carries the click
        // listener.
        click(row(feed(0), pos).findViewById(R.id.dynamic_item_top_layout));
        assertEquals(DynamicDetailActivity.class, app.top().getClass());
    }

    /**
     * Setting the footer to loading fires the layout's load-more listener, as pulling past the
     * list's end would.
     */
    private void loadMore(String swipeId) {
        ((SwipeToLoadLayout) app.view(swipeId)).setLoadingMore(true);
        app.settle();
    }

    private void tapItem(AdapterView<?> list, int position) {
        // Shifts the adapter position to a child index, then fires the item click with the
        // position as the id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        app.settle();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static PopupWindow popup() {
        // Returns the window itself rather than its content, so a test can ask whether it is still
        // showing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void tapInPopup(int id) {
        click(popup().getContentView().findViewById(id));
    }

    /** Taps the button with this text in the latest dialog. */
    private void button(String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the label, ignoring case. The filter
        // keeps exact matches only, so a message that quotes the label is skipped, and the first
        // remaining view is tapped.
        dialog().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !label.equals(text(v)));
        click(found.get(0));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Unlike the person tests' search, this one ignores visibility, so it returns the first
        // view of the type even if it is hidden.
        if (type.isInstance(root)) return (T) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Every adapter item is read, not only the laid-out rows, so the names cover the whole
        // loaded list.
        for (int i = 0; i < list.getCount(); i++) names.add(((UserBase) list.getItemAtPosition(i)).getNickname());
        return names;
    }


    @Test
    public void feedShowsPostsOfEachTabAndPagesUntilAnEmptyPage() {
        app.loginAs("13800000001", "123456");
        ListView all = feed(0);
        // The first page of the all tab holds the 8 seed posts.
        assertEquals(8, all.getCount());
        View mine = row(all, 0);
        assertEquals("溜溜达人", text(mine, R.id.dynamic_item_author_name));
        assertEquals("亮马河滨江步道", text(mine, R.id.dynamic_item_location));
        assertEquals("1小时前", text(mine, R.id.dynamic_item_time));
        assertEquals(2, ((GridView) mine.findViewById(R.id.dynamic_item_photo_gridview)).getCount());
        // User 1's own post shows no follow tag.
        assertEquals(View.GONE, shown(mine, R.id.dynamic_item_tag_container));
        View referee = row(all, 1); // 王裁判, not followed
        assertEquals(View.VISIBLE, shown(referee, R.id.dynamic_item_tag_attention));
        // The author image tag is shown on the referee's post.
        assertEquals(View.VISIBLE, shown(referee, R.id.dynamic_item_author_image_tag));
        assertEquals(View.GONE, shown(row(all, 7), R.id.dynamic_item_tag_container)); // 李教练, followed
        // A long press on the text opens a copy popup, and the copy confirms with a toast.
        assertTrue(row(all, 0).findViewById(R.id.dynamic_item_desc).performLongClick());
        tapInPopup(R.id.pw_btn_copy_text);
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertEquals(5, feed(1).getCount()); // mine and those of 2 and 3, whom I follow
        assertEquals(2, feed(2).getCount()); // club posts

        // The seven older posts by user 2 have create_time 1000 to 1006, older than every seed
        // post, so they sort to the end after a refresh.
        for (int i = 0; i < 7; i++) add("dynamics", "id", 100 + i, "uid", 2, "type", "person", "content", "旧动态" + i, "create_time", 1000 + i);
        ((SwipeToLoadLayout) all.getParent()).setRefreshing(true);
        app.settle();
        assertEquals(10, all.getCount());
        loadMore("swipeToLoadLayout");
        // The second page adds the other 5, making 15.
        assertEquals(15, all.getCount());
        // The post with the smallest create_time, 1000, ends up last, at index 14.
        assertEquals("旧动态0", text(row(all, 14), R.id.dynamic_item_desc));
        loadMore("swipeToLoadLayout");
        // A third load gets an empty page, so the count stays at 15 and the no-more toast appears.
        assertEquals(15, all.getCount());
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void detailShowsPraisesAndPagedCommentsAndOpensTheGalleryAtATappedPhoto() {
        // Post 8 gets 12 comments by user 2 at create_time 1 to 12, plus a reply by user 7 to user
        // 2 at 100, for 13 in all.
        for (int i = 1; i <= 12; i++) add("comments", "id", 100 + i, "ext_value", "dynamic", "did", 8, "uid", 2, "content", "评论" + i, "create_time", i);
        add("comments", "id", 200, "ext_value", "dynamic", "did", 8, "uid", 7, "content", "谢谢", "reply_to", 2, "create_time", 100);
        app.loginAs("13800000001", "123456");
        detail(0);
        assertEquals("晚上的滨江步道人很少，适合练习", text("dynamic_detail_desc"));
        assertEquals("1人赞过", text("dynamic_detail_praise_count"));
        ListView comments = app.view("dynamic_detail_comment_listview");
        // The first page of comments holds 10, while the comment button shows the full 13.
        assertEquals(10, comments.getCount());
        assertEquals("13", text("dynamic_detail_btn_comment_count"));
        // The reply has the latest create_time, so it comes first, and its text is prefixed with
        // the name of the user it answers.
        assertEquals("回复风一样的少年：谢谢", text(row(comments, 0), R.id.comment_item_desc));
        loadMore("swipeToLoadLayout");
        assertEquals(13, comments.getCount());

        tapItem(app.view("dynamic_detail_photo_gridview"), 1);
        assertEquals(GalleryActivity.class, app.top().getClass());
        // The gallery opens on the tapped photo, index 1, passed as the "imageClickedIndex" extra.
        assertEquals(1, app.top().getIntent().getIntExtra("imageClickedIndex", -1));
    }

    @Test
    public void aPostOpenedByIdThatFailsToLoadOffersARetryAndIgnoresTaps() {
        app.loginAs("13800000001", "123456");
        JsonObject post = db().find("dynamics", "id", 1);
        // Removing post 1 from the store makes the detail's first load fail.
        db().table("dynamics").remove(post);
        app.start(new Intent(app.top(), DynamicDetailActivity.class).putExtra("dynamicId", "1"));
        assertEquals(View.VISIBLE, app.view("prompt_error_layout").getVisibility());
        // The praise tap must not crash or send anything while no post is loaded.
        app.tap("dynamic_detail_btn_praise"); // nothing loaded to praise
        db().table("dynamics").add(post);
        // With the row back in the store, tapping the error layout retries the load and fills in
        // the text.
        app.tap("prompt_error_layout");
        assertEquals("今天在奥森刷街二十公里，天气真好！", text("dynamic_detail_desc"));
    }

    private static int praisesBy(int uid, int did) {
        // Counts praise rows by one user on one post, so a praise followed by an unpraise leaves
        // 0.
        return db().all("praises", p -> p.get("uid").getAsInt() == uid && p.get("did").getAsInt() == did).size();
    }

    @Test
    public void praiseTogglesInTheListAndInTheDetailAndTheListFollowsTheDetail() {
        app.loginAs("13800000001", "123456");
        View post = row(feed(0), 1); // 王裁判's post, not praised
        // The icon shows the praised state through its drawable level: 1 when praised, 0 when not.
        ImageView icon = post.findViewById(R.id.dynamic_item_btn_praise_icon);
        click(post.findViewById(R.id.dynamic_item_btn_praise));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(post, R.id.dynamic_item_praise_count));
        assertEquals(1, icon.getDrawable().getLevel());
        click(post.findViewById(R.id.dynamic_item_btn_praise));
        assertEquals("0", text(post, R.id.dynamic_item_praise_count));
        assertEquals(0, icon.getDrawable().getLevel());
        // Praise then unpraise on post 7 leaves no praise row for user 1 in the store.
        assertEquals(0, praisesBy(1, 7));

        detail(1);
        app.tap("dynamic_detail_btn_praise");
        assertEquals("1人赞过", text("dynamic_detail_praise_count"));
        // The praiser grid shows the user's own avatar once the post is praised.
        assertEquals(1, ((GridView) app.view("dynamic_detail_praise_gridview")).getCount()); // my avatar
        app.tap("dynamic_detail_btn_praise");
        assertEquals("0人赞过", text("dynamic_detail_praise_count"));
        // With no praises left, the whole praiser block is hidden, not just emptied.
        assertEquals(View.GONE, app.view("dynamic_detail_praise_layout").getVisibility());
        app.tap("dynamic_detail_btn_praise");
        app.tap("dynamic_detail_praise_more"); // the praise list opens on the detail's praises
        // The praise list receives the detail's Dynamic as a serialized extra, and its first
        // praiser is the user who just praised.
        Dynamic handed = (Dynamic) app.top().getIntent().getSerializableExtra("dynamicData");
        assertEquals("溜溜达人", handed.getPraiseList().get(0).getNickname());
        app.back();
        app.tap("toolbar_back");
        // Row 1 of the feed shows the praise count left by the detail, without a refresh.
        assertEquals("1", text(row(feed(0), 1), R.id.dynamic_item_praise_count));
    }

    private static List<JsonObject> comments(int did) {
        // Filters comments by ext_value "dynamic" and the post id.
        return db().all("comments", c -> "dynamic".equals(c.get("ext_value").getAsString()) && c.get("did").getAsInt() == did);
    }

    @Test
    public void commentNeedsTextKeeps140CharactersAndRepliesAndDeletesMine() {
        app.loginAs("13800000001", "123456");
        // Row 0 is user 1's own post 8, which has no comments yet.
        click(row(feed(0), 0).findViewById(R.id.dynamic_item_btn_comment)); // my post, no comments
        app.focus();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the box pops up
        EditText edit = dialog().findViewById(R.id.comment_edittext);
        click(dialog().findViewById(R.id.comment_submit));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Setting 150 characters leaves 140 in the box, so the box itself caps the input length.
        edit.setText(new String(new char[150]).replace('\0', '字'));
        assertEquals(140, edit.length());
        // The text ends with a surrogate pair, which is one emoji.
        edit.setText("好风景\uD83D\uDE00");
        click(dialog().findViewById(R.id.comment_submit));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A successful send clears the box.
        assertEquals("", edit.getText().toString());
        ListView list = app.view("dynamic_detail_comment_listview");
        assertEquals("好风景\uD83D\uDE00", text(row(list, 0), R.id.comment_item_desc));
        assertEquals("1", text("dynamic_detail_btn_comment_count"));
        // In the Java literal the backslashes are escaped, so the store holds the two surrogates
        // as ASCII backslash-u escapes while the list shows the emoji.
        assertEquals("好风景\\ud83d\\ude00", comments(8).get(0).get("content").getAsString()); // stored encoded
        app.tap("toolbar_back");

        detail(7); // my first post: 风一样的少年's comment and my reply
        list = app.view("dynamic_detail_comment_listview");
        // A comment box on the post is opened and then dismissed without sending, before the reply
        // below.
        app.tap("dynamic_detail_btn_comment"); // a comment on the post, given up
        ShadowDialog.getLatestDialog().dismiss();
        // Row 1 is the other user's comment, so tapping it opens a reply box whose hint names that
        // user.
        click(row(list, 1)); // theirs: reply
        edit = dialog().findViewById(R.id.comment_edittext);
        assertEquals("回复风一样的少年：", edit.getHint().toString());
        edit.setText("周六见");
        click(dialog().findViewById(R.id.comment_submit));
        assertEquals("回复风一样的少年：周六见", text(row(list, 0), R.id.comment_item_desc));
        // Post 1 now holds two replies to user 2: the seed one and the new one.
        assertEquals(2, comments(1).stream().filter(c -> c.has("reply_to") && c.get("reply_to").getAsInt() == 2).count());

        // Row 0 is user 1's new reply, so tapping it offers delete instead of reply.
        click(row(list, 0)); // mine: delete
        tapInPopup(R.id.pw_dynamic_detail_comment_delete);
        button("确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());
        assertEquals("2", text("dynamic_detail_btn_comment_count"));
        // The list, the button and the store all drop back to 2 comments.
        assertEquals(2, comments(1).size());
    }

    @Test
    public void deletingMyPostClosesTheDetailAndDropsItFromTheFeed() {
        app.loginAs("13800000001", "123456");
        detail(0);
        // Deleting is only offered on the user's own post; here that is post 8, in row 0.
        app.tap("dynamic_detail_tag_delete");
        button("确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(7, feed(0).getCount());
        // Post 8 is gone from the feed, so post 7 is now first.
        assertEquals(7, ((Dynamic) feed(0).getItemAtPosition(0)).getId());
        assertNull(db().find("dynamics", "id", 8));
    }

    @Test
    public void praiseListShowsEveryPraiserPageByPageWithTheTotal() {
        for (int i = 1; i <= 12; i++) {
            // Twelve extra users with roleid "9", each praising post 8.
            add("users", "uid", 100 + i, "nickname", "溜友" + i, "roleid", "9");
            // The create_time values run from -101 to -112, older than the seed praise, so the
            // seed praiser stays first and 溜友12 comes last.
            add("praises", "did", 8, "uid", 100 + i, "create_time", -100 - i);
        }
        app.loginAs("13800000001", "123456");
        detail(0);
        assertEquals("13人赞过", text("dynamic_detail_praise_count"));
        app.tap("dynamic_detail_praise_more");
        // The title shows the total of 13, while the first page lists 10.
        assertEquals("赞(13)", text("toolbar_title"));
        ListView list = app.view("swipe_target");
        assertEquals(10, list.getCount());
        assertEquals("轮滑小萌", text(row(list, 0), R.id.praise_item_name));
        loadMore("swipeToLoadLayout");
        // Index 12 is the 13th and last praiser, loaded by the second page.
        assertEquals("溜友12", text(row(list, 12), R.id.praise_item_name));
        loadMore("swipeToLoadLayout");
        assertEquals(13, list.getCount());
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        list.performItemClick(row(list, 0), 0, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Row 0's praiser is user 7, so the started activity gets "7" as its uid.
        assertEquals("7", next.getStringExtra("uid"));
    }


    @Test
    public void reportingAPostSendsItAndClosesThePopup() {
        app.loginAs("13800000001", "123456");
        // Row 1 of the feed is post 7, which the report row below names.
        detail(1);
        app.tap("toolbar_more");
        PopupWindow window = popup();
        tapInPopup(R.id.pw_report);
        // The popup is closed by the report tap itself.
        assertFalse(window.isShowing());
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        JsonObject report = db().table("reports").get(0);
        assertEquals("dynamic", report.get("type").getAsString());
        assertEquals("7", report.get("id").getAsString());
    }

    @Test
    public void followFromTheFeedAndUnfollowOnThePersonalPageChangeTheFlagEverywhere() {
        // Post 9 by user 4 has create_time 1000, older than every seed post, so it is index 8 of
        // the 9 rows.
        add("dynamics", "id", 9, "uid", 4, "type", "person", "content", "再来一条", "create_time", 1000);
        app.loginAs("13800000001", "123456");
        ListView all = feed(0);
        click(row(all, 1).findViewById(R.id.dynamic_item_tag_attention)); // 王裁判
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(follows(1, 4));
        assertEquals(View.GONE, shown(row(all, 1), R.id.dynamic_item_tag_container));
        // A follow from one row hides the tag on every row by the same author.
        assertEquals(View.GONE, shown(row(all, 8), R.id.dynamic_item_tag_container)); // the other post by 4

        detail(1);
        assertEquals(View.GONE, app.view("dynamic_detail_tag_container").getVisibility());
        app.tap("dynamic_detail_author_image"); // the personal page
        app.tap("toolbar_more");
        tapInPopup(R.id.pw_cancel_follow);
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertFalse(follows(1, 4));
        app.tap("toolbar_back");
        // Back from the person's page, the detail shows the follow tag again.
        assertEquals(View.VISIBLE, app.view("dynamic_detail_tag_attention").getVisibility());
        app.tap("toolbar_back");
        // The feed's row for the other post by user 4 has its tag back as well.
        assertEquals(View.VISIBLE, shown(row(all, 8), R.id.dynamic_item_tag_container));
        detail(1);
        // Following from the detail hides its tag container and adds the store row again.
        app.tap("dynamic_detail_tag_attention");
        assertEquals(View.GONE, app.view("dynamic_detail_tag_container").getVisibility());
        assertTrue(follows(1, 4));
    }


    private void openPublish(int button) {
        app.tap("toolbar_dynamic_publish");
        // The popup's button chooses text or image mode before the publish screen opens.
        tapInPopup(button);
        assertEquals(DynamicPublishActivity.class, app.top().getClass());
    }

    @Test
    public void textPostNeedsTextKeepsADraftAndShowsInTheFeedAtOnce() {
        app.loginAs("13800000001", "123456");
        openPublish(R.id.pw_dynamic_publish_btn_text);
        app.tap("toolbar_send");
        // Sending with no text shows a dialog, which must be confirmed before typing.
        button("确定"); // "请输入动态内容"
        app.type("dynamic_publish_image_edittext", "草稿");
        // The counter shows what is left of 140, so 2 characters leave 138.
        assertEquals("138", text("dynamic_publish_image_edittext_limit"));
        app.tap("toolbar_back");
        openPublish(R.id.pw_dynamic_publish_btn_text);
        // Leaving and reopening text mode brings back the unsent draft.
        assertEquals("草稿", text("dynamic_publish_image_edittext"));
        app.type("dynamic_publish_image_edittext", new String(new char[141]).replace('\0', '溜'));
        // 141 characters are cut to the 140 limit, so 0 are left.
        assertEquals("0", text("dynamic_publish_image_edittext_limit"));
        app.type("dynamic_publish_image_edittext", "今天刷街十公里");
        locatedAt(39.93, 116.40);
        app.tap("dynamic_publish_location_text");
        // Row 1 of the place list is a real place; row 0, chosen next, clears it and resets the
        // label to the default string.
        click(((RecyclerView) app.view("swipe_target")).getChildAt(1)); // a place
        app.tap("dynamic_publish_location_text");
        click(((RecyclerView) app.view("swipe_target")).getChildAt(0)); // then "no place"
        assertEquals(app.top().getString(R.string.publish_dynamic_location), text("dynamic_publish_location_text"));
        app.tap("toolbar_send");
        ListView all = feed(0);
        assertEquals(9, all.getCount());
        assertEquals("今天刷街十公里", text(row(all, 0), R.id.dynamic_item_desc));
        JsonObject saved = db().find("dynamics", "content", "今天刷街十公里");
        assertEquals("person", saved.get("type").getAsString());
        // Clearing the place sends an empty location, not the default label.
        assertEquals("", saved.get("location").getAsString()); // no place sent
        // The feed's new row carries the id the store gave the post, so the list uses the server's
        // answer.
        assertEquals(saved.get("id").getAsInt(), ((Dynamic) all.getItemAtPosition(0)).getId()); // the upload's answer
        openPublish(R.id.pw_dynamic_publish_btn_text);
        // A successful send clears the saved draft.
        assertEquals("", text("dynamic_publish_image_edittext")); // the draft is gone
    }

    private static void locatedAt(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a last fix, stamped with the current time, so the app finds a
        // location without waiting for updates.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void photoPostPicksAPhotoAndANearbyPlaceAndTheFeedGetsTheStoredPhoto() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/walk.png");
        photo.getParentFile().mkdirs();
        // A 4x4 PNG is written under the shared Pictures folder so the photo selector finds one
        // picture.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        locatedAt(39.93, 116.40); // 11 places within the search radius
        app.loginAs("13800000001", "123456");
        openPublish(R.id.pw_dynamic_publish_btn_image);
        app.tap("toolbar_send");
        // Sending with no photo shows a dialog that must be confirmed first.
        button("确定"); // "请至少选择一张图片"

        GridView grid = app.view("dynamic_publish_image_gridview");
        tapItem(grid, 0); // the add cell
        assertEquals(PhotoSelectorActivity.class, app.top().getClass());
        GridView device = find(app.top().getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < 20 && device.getCount() == 0; i++) app.settle(); // scanned by a thread
        // The picture found is the file written above.
        assertEquals(photo.getAbsolutePath(), ((PhotoModel) device.getAdapter().getItem(0)).getOriginalPath());
        tapItem(device, 0);
        // The first Button on the selector screen is its done button.
        click(find(app.top().getWindow().getDecorView(), Button.class)); // done
        assertEquals(2, grid.getCount()); // the photo and the add cell
        tapItem(grid, 0);
        assertEquals(PhotoPreviewActivity.class, app.top().getClass());
        // The first TextView of the preview is its index label, which shows one of one.
        assertEquals("1/1", text(find(app.top().getWindow().getDecorView(), TextView.class)));
        app.back();

        app.tap("dynamic_publish_target");
        assertEquals(View.GONE, app.view("dynamic_target_club").getVisibility()); // only coaches and referees
        // A normal user posts as a person.
        app.tap("dynamic_target_personal");

        app.tap("dynamic_publish_location_text");
        RecyclerView places = app.view("swipe_target");
        // opening locates; the fix loads the places 10 a page while the list's end is in view
        assertEquals(13, places.getAdapter().getItemCount()); // "no place", 11 places, the footer
        // Row 0 is the "no place" row, so row 1 is the first real place.
        assertEquals("北海公园", text(places.getChildAt(1), R.id.item_poiname)); // nearest first
        assertFalse(((PoiListAdapter) places.getAdapter()).isHasMore()); // page 2 of 2 was the last
        click(places.getChildAt(1));
        // The picked place shows as its city, a dash, then its name, while the store keeps just
        // the name.
        assertEquals("北京市-北海公园", text("dynamic_publish_location_text"));

        app.type("dynamic_publish_image_edittext", "北海边上刷街");
        app.tap("toolbar_send");
        JsonObject saved = db().find("dynamics", "content", "北海边上刷街");
        assertEquals("北海公园", saved.get("location").getAsString());
        String url = saved.getAsJsonArray("pictures").get(0).getAsString();
        // The stored picture URL points to the local server that handled the upload.
        assertTrue(url, url.startsWith("http://127.0.0.1"));
        View post = row(feed(0), 0);
        assertEquals("北海公园", text(post, R.id.dynamic_item_location));
        ImageGridAdapter shownPhotos = (ImageGridAdapter) ((GridView) post.findViewById(R.id.dynamic_item_photo_gridview)).getAdapter();
        // The feed row shows exactly the stored picture URL.
        assertEquals(Arrays.asList(url), shownPhotos.getPhotoUrls());
    }

    @Test
    public void aCoachPostsToTheClubAndLeavingImageModeAsksFirst() {
        // Seed user 3 is a coach, so the club target is offered.
        app.loginAs("13800000003", "123456"); // 李教练
        openPublish(R.id.pw_dynamic_publish_btn_image);
        app.tap("toolbar_back");
        // Going back from image mode asks first; cancel keeps the publish screen open, and exit
        // leaves it.
        button("取消");
        assertEquals(DynamicPublishActivity.class, app.top().getClass());
        app.tap("toolbar_back");
        button("退出");
        assertEquals(MainFragmentActivity.class, app.top().getClass());

        openPublish(R.id.pw_dynamic_publish_btn_text);
        app.tap("dynamic_publish_target");
        app.tap("dynamic_target_club");
        assertEquals("俱乐部", text("dynamic_publish_target_text"));
        app.type("dynamic_publish_image_edittext", "周日俱乐部集训");
        app.tap("toolbar_send");
        assertEquals("club", db().find("dynamics", "content", "周日俱乐部集训").get("type").getAsString());
        assertEquals("周日俱乐部集训", text(row(feed(1), 0), R.id.dynamic_item_desc)); // the friends tab, as coded
        // The all tab keeps its 8 posts, so the club post is not added there.
        assertEquals(8, feed(0).getCount());
    }


    @Test
    public void findPeopleNearbyCoachesAndRefereesAndFollowOneEverywhere() {
        app.loginAs("13800000001", "123456");
        app.tap("toolbar_add_attention");
        ListView nearby = list(AttentionItemFragment.class, "附近的人");
        // Nearby lists all six seed users other than user 1, and the coach and referee tabs hold
        // subsets of them.
        assertEquals(Arrays.asList("王裁判", "李教练", "风一样的少年", "轮滑小萌", "张教练", "赵裁判"), names(nearby));
        assertEquals(Arrays.asList("李教练", "张教练"), names(list(AttentionItemFragment.class, "教练")));
        ListView referees = list(AttentionItemFragment.class, "裁判");
        assertEquals(Arrays.asList("王裁判", "赵裁判"), names(referees));
        // Row 1 is 李教练, whom user 1 already follows.
        assertEquals(View.VISIBLE, shown(row(nearby, 1), R.id.otheruser_item_tag_hasattention)); // followed

        click(row(nearby, 0).findViewById(R.id.otheruser_item_tag_container));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(follows(1, 4));
        assertEquals(View.VISIBLE, shown(row(nearby, 0), R.id.otheruser_item_tag_hasattention));
        // Following 王裁判 from the nearby tab also flips his row in the referee tab.
        assertEquals(View.VISIBLE, shown(row(referees, 0), R.id.otheruser_item_tag_hasattention));
        app.tap("toolbar_back");
        // Back on the feed, 王裁判's post hides its follow tag.
        assertEquals(View.GONE, shown(row(feed(0), 1), R.id.dynamic_item_tag_container)); // 王裁判's post
    }

    private void search(String key) {
        EditText box = ((CustomSearchView) app.view("toolbar_searchview")).getEditText();
        box.setText(key);
        // Firing the search action runs the query as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
    }

    @Test
    public void searchPeopleByKeywordShowsTheCountPagesAndFollows() {
        for (int i = 1; i <= 12; i++) add("users", "uid", 100 + i, "nickname", "溜友" + i, "roleid", "9");
        app.loginAs("13800000001", "123456");
        app.tap("toolbar_add_attention");
        app.tap("attention_btn_search");
        search("教练");
        // The prompt shows the total found, here the two coaches.
        assertEquals("共找到2条结果", text("search_result_prompt"));
        ListView list = app.view("swipe_target");
        assertEquals(Arrays.asList("李教练", "张教练"), names(list));
        click(row(list, 1).findViewById(R.id.otheruser_item_tag_container));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shown(row(list, 1), R.id.otheruser_item_tag_hasattention));

        search("溜友");
        assertEquals("共找到12条结果", text("search_result_prompt"));
        // The 12 new users come back 10 per page, and load-more brings the other 2.
        assertEquals(10, list.getCount());
        loadMore("swipeToLoadLayout");
        assertEquals(12, list.getCount());
        app.tap("toolbar_search_cancel");
        // After cancelling the search, the coach tab shows the follow made in the results.
        assertEquals(View.VISIBLE, shown(row(list(AttentionItemFragment.class, "教练"), 1), R.id.otheruser_item_tag_hasattention));
    }
}
