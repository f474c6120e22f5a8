/*
 * Drives the Me tab and the screens it opens through real activities under Robolectric, then
 * checks both what is on screen and what the server's store now holds. PersonTestBase gives each
 * test a fresh AppDriver and resets the shared server before it runs. Its helpers do three jobs:
 * they log in, they find visible views by text or type, and they act on the latest dialog, popup
 * or outside-app result. Each helper that acts calls app.settle() afterwards, so posted work and
 * request callbacks run before the next assertion. PersonJobsTest chains these helpers into user
 * journeys and checks counts against the store's seed rows.
 */
package com.dm.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.bean.PersonRecentPublishRequestBean;
import com.dm.liuliu.common.request.impl.PersonRecentPublishRequest;
import com.dm.liuliu.common.view.BadgeView;
import com.dm.liuliu.entity.Dynamic;
import com.dm.liuliu.entity.UserBase;
import com.dm.liuliu.module.common.activity.ClubPageActivity;
import com.dm.liuliu.module.common.activity.GalleryActivity;
import com.dm.liuliu.module.common.activity.PersonalPageActivity;
import com.dm.liuliu.module.main.activity.MainFragmentActivity;
import com.dm.liuliu.module.person.activity.AvatarPreviewActivity;
import com.dm.liuliu.module.person.activity.BindMobileActivity;
import com.dm.liuliu.module.person.activity.ShopActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

/** Helpers of the person job tests: logging in, finding shown views, answering dialogs, popups and outside apps. */
abstract class PersonTestBase {
    /**
     * The driver for the current test; the check-in test replaces it mid-way with a second driver
     * that is launched without logging in.
     */
    AppDriver app;

    /**
     * The server is reset after the new driver exists, so any rows a previous test added or
     * changed are gone before the first login reads them.
     */
    @Before
    public void setUp() {
        app = new AppDriver();
        AppDriver.server().reset();
    }

    /** Logs in as seed user n and opens the Me tab. */
    void me(int n) {
        // The phone number is built by appending n, so n = 1 gives "13800000001". Only a single
        // digit keeps the eleven digits that the other logins in these tests use.
        app.loginAs("1380000000" + n, "123456");
        app.tap("tab_layout5");
    }

    static JsonObject user(int uid) {
        // Reads the user row straight from the server's store, so assertions see what the server
        // saved rather than what the screen shows.
        return AppDriver.server().store().user(uid);
    }

    static List<JsonObject> rows(String table) {
        // Tests append to the list this returns before logging in, to seed extra rows for a
        // scenario.
        return AppDriver.server().store().table(table);
    }

    static boolean has(String table, String k1, int v1, String k2, Object v2) {
        // k1 is compared as an int, but k2 is compared as text against "" + v2, so an int argument
        // 3 matches a stored 3 or "3". For example, has("follows", "uid", 1, "fuid", 3) is true
        // when some row has uid 1 and a fuid whose string form is "3".
        return rows(table).stream().anyMatch(r -> r.get(k1).getAsInt() == v1 && r.get(k2).getAsString().equals("" + v2));
    }

    String text(String id) {
        // Looks the view up by its id name and casts it, so the id must name a TextView.
        return ((TextView) app.view(id)).getText().toString();
    }

    /** The first shown view (depth first) that matches. */
    @SuppressWarnings("unchecked")
    static <T extends View> T first(View v, Predicate<View> p) {
        // A view that is not VISIBLE ends the search of its whole subtree, so a match inside a
        // hidden parent is never returned even if the match itself is visible.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The parent is tested before its children, so when both match, the outer view wins.
        if (p.test(v)) return (T) v;
        // The instanceof test sits in the loop condition, so a leaf view runs zero iterations and
        // only groups are walked.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return (T) f;
        }
        return null;
    }

    static View find(View root, String t) {
        // Needs the full text to be equal, not merely contained, so "确定" does not match a longer
        // message that includes it.
        return first(root, v -> v instanceof TextView && t.equals(((TextView) v).getText().toString()));
    }

    /** The text of the first shown badge, or null. */
    static String badge(View root) {
        // Returns the first visible BadgeView in depth-first order, whatever its text.
        BadgeView b = first(root, v -> v instanceof BadgeView);
        // A null result lets callers assert that no badge is shown at all, as the notifications
        // test does once everything is read.
        return b == null ? null : b.getText().toString();
    }

    void click(View root, String t) {
        View v = find(root, t);
        // The matched text is often a label inside a clickable row or button, so the loop below
        // climbs to the nearest ancestor with a click listener. It stops at the window root, whose
        // parent is not a View.
        assertNotNull("no \"" + t + "\" shown", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        app.settle();
    }

    View screen() {
        // Uses the decor view, so the toolbar and any other views outside the content area are
        // searched too.
        return app.top().getWindow().getDecorView();
    }

    static View dialog() {
        // Robolectric keeps the most recent dialog even after it is dismissed, so this must be
        // called right after the step that shows the expected dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static View popup() {
        // Like the dialog helper, this returns the most recently shown popup window, read from the
        // application shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    void popupTap(int id) {
        popup().findViewById(id).performClick();
        app.settle();
    }

    void item(String listId, int position, boolean longPress) {
        AdapterView<?> list = app.view(listId);
        // An AdapterView only holds its on-screen rows as children, so the adapter position is
        // shifted by the first visible position. With the first visible position at 0, position 2
        // is child 2.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        // The long-click listener is called directly, and the position is passed again as the row
        // id. A plain tap goes through performItemClick with the same pair.
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, child, position, position);
        else list.performItemClick(child, position, position);
        app.settle();
    }

    /** Plays the device's gallery and crop apps: picks the picture and returns a 300x300 crop. */
    void albumAndCrop(Uri picked) {
        // Robolectric hands this result to the activity's pending request whose intent has the
        // same action, data and type, so this intent must match the one the app started for the
        // album.
        shadowOf(app.top()).receiveResult(new Intent(Intent.ACTION_PICK).setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), Activity.RESULT_OK, new Intent().setData(picked));
        // Settling lets the app handle the picked picture and start its crop request before the
        // crop result below is delivered.
        app.settle();
        // The crop result carries a 300x300 bitmap in the "data" extra, and its intent uses the
        // picked URI as data, mirroring what the app sends to the crop app.
        shadowOf(app.top()).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*"),
                Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        app.settle();
    }

    static String toast() {
        // Returns the latest toast of the whole test, so a step that shows no toast leaves the
        // earlier text in place.
        return ShadowToast.getTextOfLatestToast();
    }
}

/** The Me tab: counts, check-in, photos, follows, fans, clubs, person pages, notifications, about and shop, through the real screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest extends PersonTestBase {

    @Test
    public void meTabShowsProfileAndCountsAndChecksInOncePerDay() {
        me(1);
        assertEquals("溜溜达人", text("self_name"));
        assertEquals("4", text("self_fans_count"));
        assertEquals("2", text("self_followed_count"));
        assertEquals("1", text("self_club_count"));
        assertEquals("3", text("self_checkin_value"));
        // Seed user 1 has three unread items before anything is read.
        assertEquals("3", badge(app.view("self_notification_center")));
        assertEquals(2, ((AdapterView<?>) app.view("my_sport_gridview")).getCount());
        app.tap("tab_layout1");
        app.tap("tab_layout5"); // back on the tab, its badge still follows the unread count
        // Only the cached user's notice count is changed, with no server call; the broadcast plus
        // settle are what make the tab redraw its badge.
        MyApp.getInstance().getUser_2().setNotReadNoticeCount(7);
        LocalBroadcastManager.getInstance(app.top()).sendBroadcast(new Intent("notifyUnread"));
        app.settle();
        assertEquals("9", badge(app.view("self_notification_center"))); // 7 notices, 2 posts

        app.tap("self_btn_checkin");
        assertEquals("签到成功", toast());
        assertEquals("4", text("self_checkin_value"));
        // A second tap on the same day leaves the store's total at 4 (3 before, plus 1), so only
        // one check-in is counted.
        app.tap("self_btn_checkin");
        assertEquals(4, user(1).get("signtotal").getAsInt());

        // A new driver that is launched rather than logged in shows the Me tab in its checked-in
        // state, read back after the relaunch.
        app = new AppDriver();
        app.launch();
        app.tap("tab_layout5");
        assertEquals("已签到", text("self_btn_checkin_text"));
        app.tap("self_my_page");
        assertEquals(":每天轮滑十公里", text("self_page_slogan"));
        // The overflow button is hidden on the user's own page, since the follow actions it offers
        // apply to other people.
        assertEquals(View.GONE, app.view("toolbar_more").getVisibility());
    }

    @Test
    public void profilePhotosAreSetAsMainAddedFromTheAlbumPreviewedAndDeleted() {
        me(1);
        app.tap("self_my_edit");
        // A long press on photo cell 1 followed by confirming the dialog makes that photo the main
        // one, both in the store and in the cached avatar.
        item("personal_avatar_gridview", 1, true);
        click(dialog(), "确定");
        JsonArray imgs = user(1).getAsJsonArray("imglist");
        assertEquals(1, imgs.get(1).getAsJsonObject().get("ismain").getAsInt());
        assertEquals(imgs.get(1).getAsJsonObject().get("url").getAsString(), MyApp.getInstance().getUser_2().getAvatar());

        // With two photos the grid has a third cell at position 2, which opens the album or camera
        // popup.
        item("personal_avatar_gridview", 2, false);
        popupTap(R.id.pw_personal_info_edit_avatar_album);
        albumAndCrop(Uri.parse("content://media/external/images/media/7"));
        click(dialog(), "确定");
        assertEquals(3, user(1).getAsJsonArray("imglist").size());
        // The grid shows the three stored photos plus the add cell, which is 4.
        assertEquals(4, ((AdapterView<?>) app.view("personal_avatar_gridview")).getCount());

        item("personal_avatar_gridview", 0, false);
        assertEquals(AvatarPreviewActivity.class, app.top().getClass());
        assertEquals("1/3", text("gallery_index"));
        // The pager keeps pages next to the current one as children too, so the photo is taken
        // from the page that is actually in view.
        shownPage().findViewById(R.id.full_photo).performLongClick();
        popupTap(R.id.pw_delete_image);
        click(dialog(), "确定");
        assertEquals("删除成功", toast());
        assertEquals(2, user(1).getAsJsonArray("imglist").size());
        assertEquals("1/2", text("gallery_index"));

        // With two photos left, the second delete is answered by the forbid prompt instead of a
        // confirm dialog, and nothing is removed.
        shownPage().findViewById(R.id.full_photo).performLongClick();
        popupTap(R.id.pw_delete_image);
        assertNotNull(find(dialog(), app.top().getString(R.string.avatar_delete_forbid_prompt)));
        app.back();
        // After going back, the grid shows 3 cells: the 2 remaining photos plus the add cell.
        assertEquals(3, ((AdapterView<?>) app.view("personal_avatar_gridview")).getCount());
        assertEquals(2, MyApp.getInstance().getUser_2().getImglist().size());
    }

    private View shownPage() {
        ViewPager pager = app.view("gallery_viewpager");
        // When the pager rests on a page, that page's left edge equals the pager's horizontal
        // scroll, which tells it apart from the neighbouring pages that are also laid out.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        throw new AssertionError("no page shown");
    }

    @Test
    public void followListTagUnfollowsAndUnfollowFromThePersonsPageFlipsTheRow() {
        me(1);
        app.tap("self_followed");
        ListView list = app.view("swipe_target");
        assertEquals(2, list.getCount());
        assertEquals("李教练", ((UserBase) list.getItemAtPosition(0)).getNickname());
        // Row 0 is the seed user 3, so a tap on its tag unfollows at once, with no dialog.
        list.getChildAt(0).findViewById(R.id.otheruser_item_tag_container).performClick();
        app.settle();
        assertEquals("已取消关注", toast());
        assertFalse(has("follows", "uid", 1, "fuid", 3));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.otheruser_item_tag_attention).getVisibility());

        // Row 1 is user 2; the unfollow here goes through that person's page popup instead of the
        // list.
        item("swipe_target", 1, false);
        assertEquals(PersonalPageActivity.class, app.top().getClass());
        app.tap("toolbar_more");
        popupTap(R.id.pw_cancel_follow);
        assertEquals("已取消关注", toast());
        assertFalse(has("follows", "uid", 1, "fuid", 2));
        app.back();
        // The list is fetched again after going back, and row 1 must show the follow tag, so the
        // list was refreshed from the page's change.
        list = app.view("swipe_target");
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.otheruser_item_tag_attention).getVisibility());
    }

    @Test
    public void fanIsFollowedBackFromTheFansList() {
        me(1);
        app.tap("self_fans");
        ListView list = app.view("swipe_target");
        assertEquals(4, list.getCount());
        assertEquals("轮滑小萌", ((UserBase) list.getItemAtPosition(0)).getNickname());
        // Row 0 of the fans list is user 7, whom user 1 does not follow yet, so the same tag now
        // follows back.
        list.getChildAt(0).findViewById(R.id.otheruser_item_tag_container).performClick();
        app.settle();
        assertEquals("关注成功", toast());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.otheruser_item_tag_hasattention).getVisibility());
        assertTrue(has("follows", "uid", 1, "fuid", 7));
        app.back();
        // The Me tab's followed count goes from the seed 2 to 3 after the follow-back.
        assertEquals("3", text("self_followed_count"));
    }

    @Test
    public void followedClubsListOpensTheClubAndFollowsAgainAfterAnUnfollow() {
        me(1);
        app.tap("self_club");
        assertEquals("北京飞驰轮滑俱乐部", text("club_item_name"));
        assertEquals(View.VISIBLE, app.view("club_item_tag_hasattention").getVisibility());
        app.tap("club_item_root");
        assertEquals(ClubPageActivity.class, app.top().getClass());
        // On the club page the action button unfollows club 1, which the store check below
        // confirms.
        app.tap("club_page_btn_action");
        assertFalse(has("clubFollows", "uid", 1, "deptid", 1));
        app.back();
        assertEquals(View.VISIBLE, app.view("club_item_tag_attention").getVisibility());
        app.view("club_item_tag_container").performClick();
        app.settle();
        assertEquals("关注成功", toast());
        assertTrue(has("clubFollows", "uid", 1, "deptid", 1));
    }

    @Test
    public void personsPageShowsHeaderCutsTabsForANonMutualViewerAndFollows() {
        for (int i = 0; i < 11; i++) {
            // Eleven extra posts for user 5 with increasing create_time; the enrolls cycle their
            // event id with 1 + i % 7, so i = 7 gives event 1 again.
            rows("dynamics").add(JsonParser.parseString("{id:" + (100 + i) + ",uid:5,type:person,content:'练习',pictures:[],create_time:"
                    + (1000 + i) + "}").getAsJsonObject());
            rows("enrolls").add(JsonParser.parseString("{did:" + (1 + i % 7) + ",uid:5,create_time:" + (1000 + i) + "}").getAsJsonObject());
        }
        me(1);
        app.tap("self_fans");
        item("swipe_target", 1, false);
        assertEquals(PersonalPageActivity.class, app.top().getClass());
        assertEquals("张教练", text("self_page_name"));
        assertEquals("上海极速轮滑俱乐部教练", text("self_page_authentication"));
        assertEquals("LL100005", text("self_page_id"));
        assertEquals("粉丝 1", text("self_page_fans"));
        assertEquals("关注 1", text("self_page_followed"));
        RecyclerView posts = app.view("swipe_target");
        // For a viewer who does not follow user 5, the posts tab reports 9 rows plus one more.
        // After scrolling to index 9, the prompt asking to follow first is found there.
        assertEquals(9 + 1, posts.getAdapter().getItemCount());
        posts.scrollToPosition(9);
        app.settle();
        assertNotNull(find(posts, "关注后可查看更多"));
        ViewPager tabs = app.view("recent_viewpager");
        // The events tab is the pager's second child, and it holds its own swipe_target list.
        RecyclerView events = (RecyclerView) tabs.getChildAt(1).findViewById(R.id.swipe_target);
        assertEquals(9 + 1, events.getAdapter().getItemCount());

        app.tap("toolbar_more");
        // The unfollow entry is hidden because user 1 does not follow user 5 yet.
        assertEquals(View.GONE, popup().findViewById(R.id.pw_cancel_follow).getVisibility());
        popupTap(R.id.pw_follow);
        assertEquals("关注成功", toast());
        assertTrue(has("follows", "uid", 1, "fuid", 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tabs reload 500 ms after the follow
        app.settle();
        // After the follow, both tabs report 10 rows plus one, which is a full first page.
        assertEquals(10 + 1, posts.getAdapter().getItemCount());
        assertEquals(10 + 1, events.getAdapter().getItemCount());
        // a tab's refresh and load-more in one pass share its request: each goes out with its own page
        Set<Integer> sizes = new HashSet<>();
        CountDownLatch busy = new CountDownLatch(1); // the worker still sends an earlier request
        // The executor runs one task at a time, so this blocking task holds the worker while both
        // doPost calls below are queued on the same request object.
        ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception clears.
                Thread.currentThread().interrupt();
            }
        });
        PersonRecentPublishRequest shared = new PersonRecentPublishRequest(app.top());
        // Page 1 then page 2 are set on one shared request. The 12 posts of user 5, at 10 per
        // page, should come back as 10 and then 2; if both sends read the last page set, the set
        // would hold a single size and the assertion would fail.
        for (int page = 1; page <= 2; page++)
            shared.page(page).doPost(new PersonRecentPublishRequestBean("5"), new PersonRecentPublishRequest.ResponseCallback() {
                @Override
                public void onSuccess(List<Dynamic> result, int count) {
                    sizes.add(result.size());
                }

                @Override
                public void onFinish() {
                }
            });
        // Releasing the latch lets the worker run the two queued sends, and settling delivers
        // their callbacks on the main thread.
        busy.countDown();
        app.settle();
        assertEquals(Set.of(10, 2), sizes);

        // The avatar grid opens the gallery on the tapped photo, and user 5 has exactly one.
        item("self_page_avatar_gridview", 0, false);
        assertEquals(GalleryActivity.class, app.top().getClass());
        assertEquals("1/1", text("gallery_index"));
    }

    @Test
    public void notificationsListEveryKindAndUnreadCountsFallAsPagesAreRead() {
        for (int i = 0; i < 22; i++) {
            // The 22 rows alternate sender 2 and 3 and type '3' and '5' (3 + i % 2 * 2). Their
            // create_time counts back from now, one second per row, so i = 0 is the newest.
            rows("notifications").add(JsonParser.parseString("{id:" + (100 + i) + ",to:1,from:" + (2 + i % 2) + ",type:'"
                    + (3 + i % 2 * 2) + "',content:'加油" + i + "',read:false,create_time:" + (System.currentTimeMillis() / 1000 - i) + "}").getAsJsonObject());
        }
        me(1);
        // The 22 new unread rows plus the 3 that seed user 1 already had give 25.
        assertEquals("25", badge(app.view("self_notification_center")));
        app.tap("self_notification_center");
        ListView list = app.view("swipe_target");
        assertEquals(20, list.getCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // Row 0 (i = 0, from user 2, type '3') shows a follow button, and row 1 (type '5') shows
        // its content as a reply.
        assertEquals("风一样的少年", ((TextView) first.findViewById(R.id.notification_item_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.notification_item_follow).getVisibility());
        assertEquals("回复你：加油1", ((TextView) second.findViewById(R.id.notification_item_content)).getText().toString());
        // Loading the first page of 20 leaves the cached unread count at 5, which is 25 minus 20.
        assertEquals(5, MyApp.getInstance().getUser_2().getAllNotReadCount());

        ((SwipeToLoadLayout) app.view("swipeToLoadLayout")).setLoadingMore(true);
        // Forcing load-more fetches the rest, so the list holds all 26 rows and the unread count
        // drops to 0.
        app.settle();
        assertEquals(26, list.getCount());
        assertEquals(0, MyApp.getInstance().getUser_2().getAllNotReadCount());
        // Every stored notification row is now flagged read, not only the ones counted as unread.
        assertTrue(rows("notifications").stream().allMatch(n -> n.get("read").getAsBoolean()));
        app.back();
        assertNull(badge(screen()));
    }

    @Test
    public void aboutShowsTheVersionAndTheShopNeedsABoundMobile() throws Exception {
        me(1);
        app.tap("self_my_setting");
        app.tap("self_setting_about");
        // The expected text comes from the installed package's versionName, so it holds whatever
        // version the build sets.
        String version = app.top().getPackageManager().getPackageInfo(app.top().getPackageName(), 0).versionName;
        assertEquals("版本 " + version, text("about_version"));
        // Two backs leave About and then Settings, which returns to the Me tab.
        app.back();
        app.back();
        app.tap("self_my_shop");
        assertEquals(ShopActivity.class, app.top().getClass());
        assertNotNull(find(screen(), "商城暂未开放，敬请期待"));
        app.back();
        // A third-party account reaches Me only after binding a mobile, so the stored one is cleared here.
        MyApp.getInstance().getUser_2().setMobile("");
        // With the mobile number empty, the shop entry stays on the main activity and shows a
        // dialog whose button leads to binding a mobile.
        app.tap("self_my_shop");
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        click(dialog(), "立即前往");
        assertEquals(BindMobileActivity.class, app.top().getClass());
    }
}
