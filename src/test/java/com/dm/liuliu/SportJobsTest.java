/*
 * Drives the app's sport features end to end under Robolectric through AppDriver, which logs in,
 * taps views by id name and settles the main looper. It runs against an in-process server whose
 * store each test reads or edits. Location is faked by enabling the GPS provider on the shadow
 * LocationManager and feeding fixes through fix, each of which first advances the clock two
 * seconds. Dialog buttons are found by their text in the newest dialog, so helpers such as
 * startWorkout and finishWorkout chain taps and presses in the order the screens expect.
 * Assertions check both the text on screen and the records, posts and preferences the app leaves
 * behind.
 */
package com.dm.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Store;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.module.main.activity.MainFragmentActivity;
import com.dm.liuliu.module.person.activity.PersonalInfoActivity;
import com.dm.liuliu.module.sport.activity.SportMapActivity;
import com.dm.liuliu.module.sport.activity.SportRankFilterActivity;
import com.dm.liuliu.module.sport.activity.SportRecordDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sport tab, recording a workout, records, a record's detail and share, rankings and their filter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SportJobsTest {
    /**
     * Recreated in setUp before every test, so no driver, context or location state carries from
     * one test to the next.
     */
    private AppDriver app;
    private Application ctx;
    private LocationManager lm;

    @Before
    public void setUp() {
        app = new AppDriver();
        // Resetting the store gives each test the same seed data, such as user 1's three records,
        // which later counts and index lookups rely on.
        AppDriver.server().reset();
        ctx = RuntimeEnvironment.getApplication();
        lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // With GPS on, tapping start opens the recording screen directly; the GPS-off test
        // switches the provider off itself.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix of the device, 2 s after the last one (the location client asks for one every 2 s). */
    private void fix(double lat, double lng, float accuracy, float speed) {
        // Advancing the main looper first moves both clocks read below, so consecutive fixes carry
        // times two seconds apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setSpeed(speed);
        // Wall time and elapsed realtime are both taken after the idle, so each fix is stamped
        // with the moment it is delivered.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // Settling lets the app handle this fix before the caller feeds the next one or reads the
        // screen.
        app.settle();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given text exactly; buttons match too, since Button extends TextView. Returns null when
     * nothing matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The view with that text in the dialog on top (null when no dialog shows). */
    private static TextView inDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the newest dialog is searched, and one that is no longer showing yields null
        // instead of its leftover views.
        return d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), text);
    }

    private void press(String button) {
        TextView b = inDialog(button);
        // Fails with the missing button's text rather than a NullPointerException on the click.
        assertNotNull("no button " + button, b);
        b.performClick();
        app.settle();
    }

    private String text(String id) {
        return app.<TextView>view(id).getText().toString();
    }

    private String str(int id) {
        return ctx.getString(id);
    }

    private List<JsonObject> records(int uid) {
        List<JsonObject> out = new ArrayList<>();
        // Keeps table order, so the last element is the record added most recently.
        for (JsonObject r : AppDriver.server().store().table("records")) if (r.get("uid").getAsInt() == uid) out.add(r);
        return out;
    }

    /** Logged in as user 1 (weight 60), on the sport tab; the start button opens the recording screen. */
    private void openSportTab() {
        app.loginAs("13800000001", "123456");
        app.tap("tab_layout3");
    }

    /** Start, wait for the first fix and start the timer. */
    private void startWorkout() {
        app.tap("sport_btn_start");
        // The recording screen must be on top before any fix is fed, or the fixes would reach no
        // recorder.
        assertEquals(SportMapActivity.class, app.top().getClass());
        // The first fix ends the locating wait, after which the start dialog offers its start
        // button.
        fix(39.9, 116.4, 10, 0);
        press(str(R.string.start));
    }

    private void finishWorkout(String button) {
        // Pausing comes first; the caller passes the button text because the finish dialog's
        // choices depend on the track.
        app.tap("btn_paruse");
        app.tap("btn_finish");
        press(button);
    }

    @Test
    public void sportTabShowsTheChosenSportsTotalsAndCoachMarksOnce() {
        openSportTab();
        ViewGroup decor = (ViewGroup) app.top().getWindow().getDecorView();
        String[] tips = {str(R.string.mask_sport_type_tip), str(R.string.mask_record_tip),
                str(R.string.mask_start_tip)};
        for (String tip : tips) {
            // Each coach mark is expected as the last child of the decor view; clicking it removes
            // it and brings the next, in the order of tips.
            View mask = decor.getChildAt(decor.getChildCount() - 1);
            assertNotNull(tip, find(mask, tip));
            mask.performClick();
            app.settle();
        }
        // After the third click the top child is no longer a mask.
        assertEquals("LinearLayout", decor.getChildAt(decor.getChildCount() - 1).getClass().getSimpleName());
        // The cleared flag keeps the marks from showing on later visits.
        assertFalse(PreferenceUtils.getPrefBoolean(ctx, "isFirstSport", true));

        assertEquals("自由式", text("sport_type_text"));
        // User 1 has no 自由式 records, so the time total is zero.
        assertEquals("00:00:00", text("sport_data_value1"));
        app.tap("toolbar_sport_type");
        PopupWindow popup = shadowOf(ctx).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pw_sport_type_shuajie).performClick();
        app.settle();
        // user 1's two 刷街 records: 3600 s + 2400 s, 15.2 + 10.1 km, 944.8 + 627.8 kcal
        assertEquals("刷街", text("sport_type_text"));
        // 3600 + 2400 = 6000 s, which is 1 h 40 min.
        assertEquals("01:40:00", text("sport_data_value1"));
        assertEquals("25.30", text("sport_data_value2"));
        assertEquals("1572.60", text("sport_data_value3"));
    }

    @Test
    public void recordKeepsAccurateFixesTwoMetresApartLeavesOutThePauseAndUploadsTheTrack() {
        openSportTab();
        app.tap("sport_btn_start");
        assertNotNull(inDialog(str(R.string.sport_locating)));
        fix(39.9, 116.4, 10, 0);
        assertEquals("GPS信号良好", text("text_location_prompt"));
        press(str(R.string.start));
        fix(39.9000, 116.4, 10, 2f);   // a (7.2 km/h)
        fix(39.90001, 116.4, 10, 2f);  // 1.1 m from a: left out
        fix(39.9010, 116.4, 35, 2f);   // accurate to 35 m only: left out
        fix(39.9001, 116.4, 30, 3f);   // b, 11.1 m (10.8 km/h)
        fix(39.9002, 116.4, 10, 2.5f); // c
        app.tap("btn_paruse");
        fix(39.9050, 116.4, 10, 2f);   // while paused: left out
        app.tap("btn_continue");
        fix(39.9100, 116.4, 10, 1f);   // d: c to d spans the pause and is not counted (3.6 km/h)
        fix(39.9101, 116.4, 10, 2f);   // e
        // Mileage 3 × 11.1195 m ≈ 0.0334 km shows as 0.03; calories 60 × 0.0334 × 1.036 ≈ 2.07;
        // the slowest counted speed 1 m/s is 3.6 km/h and the fastest 3 m/s is 10.8 km/h.
        assertEquals("0.03", text("sport_params_value4"));
        assertEquals("2.07", text("sport_params_value5"));
        assertEquals("3.60", text("sport_params_value2"));
        assertEquals("10.80", text("sport_params_value3"));

        // Back while recording is expected only to show a toast and keep the screen.
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(str(R.string.sport_back_press_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(SportMapActivity.class, app.top().getClass());

        finishWorkout(str(R.string.sport_finish_confirm));
        List<JsonObject> mine = records(1);
        JsonObject rec = mine.get(mine.size() - 1);
        // User 1's three seed records plus the one just uploaded.
        assertEquals(4, mine.size());
        assertEquals("1", rec.get("type").getAsString());
        JsonArray points = rec.getAsJsonArray("record");
        assertEquals(5, points.size());
        // Points a to e in order; type 1 is expected on c, the last point before the pause, and on
        // e, the last point of the track.
        int[] types = {0, 0, 1, 0, 1};
        for (int i = 0; i < 5; i++) assertEquals(types[i], points.get(i).getAsJsonObject().get("type").getAsInt());
        double km = rec.get("mileage").getAsDouble();
        // 0.0001° of latitude is about 11.1195 m, and three spans count: a–b, b–c and d–e, while
        // c–d across the pause does not.
        assertEquals(3 * 0.0111195, km, 0.00005);
        assertEquals(60 * km * 1.036, rec.get("calorie").getAsDouble(), 0.0001);
        assertEquals(10.8, rec.get("best_speed").getAsDouble(), 0.01);
        assertEquals(3.6, rec.get("worst_speed").getAsDouble(), 0.01);
        assertEquals("东单体育中心", rec.get("begin_location").getAsString());

        press(str(R.string.confirm));
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        // The saved temp time is cleared once the record is confirmed, so no restore is offered on
        // the next start.
        assertEquals(0L, PreferenceUtils.getPrefLong(ctx, "sportTempTime", 0));
    }

    @Test
    public void weightZeroPromptsToEditTheProfile() {
        // A weight of 0 must stop the start before the recording screen opens.
        AppDriver.server().store().user(1).addProperty("weight", 0);
        openSportTab();
        app.tap("sport_btn_start");
        assertNotNull(inDialog(str(R.string.no_weight_prompt)));
        press(str(R.string.go_now));
        assertEquals(PersonalInfoActivity.class, app.top().getClass());
    }

    @Test
    public void gpsOffPromptsForTheSettingsAndLocatingOrTheStartPromptCanBeLeft() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openSportTab();
        app.tap("sport_btn_start");
        // With GPS off the start tap keeps the main screen and shows the GPS dialog instead.
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        // Clicked without settling, since only the started settings intent is checked.
        inDialog(str(R.string.gps_require_confirm)).performClick();
        Intent settings = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.tap("sport_btn_start");
        assertEquals(SportMapActivity.class, app.top().getClass());
        // Cancelling the locating dialog leaves the recording screen without saving a temp time.
        press(str(R.string.cancel));
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        assertEquals(0L, PreferenceUtils.getPrefLong(ctx, "sportTempTime", 0));

        app.tap("sport_btn_start"); // the start prompt left with Back, then pause and continue
        fix(39.9, 116.4, 10, 0);
        // Back dismisses the start prompt without starting; pausing and continuing must still
        // leave the recording screen on top.
        ShadowDialog.getLatestDialog().onBackPressed();
        app.tap("btn_paruse");
        app.tap("btn_continue");
        assertEquals(SportMapActivity.class, app.top().getClass());
    }

    @Test
    public void fewerThanTwoPointsOffersContinueOrDiscardAndDiscardingAlwaysCloses() {
        openSportTab();
        startWorkout();
        fix(39.9000, 116.4, 10, 2f);
        // A single point is too few to save, so the dialog offers continue, which returns to
        // recording, or finish, which discards.
        finishWorkout(str(R.string.continue_text));
        assertEquals(SportMapActivity.class, app.top().getClass());
        app.tap("btn_continue");
        finishWorkout(str(R.string.finish));
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        // Still only the three seed records.
        assertEquals(3, records(1).size());
        assertEquals(0L, PreferenceUtils.getPrefLong(ctx, "sportTempTime", 0));

        startWorkout(); // two points: discarding also closes the screen, and nothing is uploaded
        fix(39.9000, 116.4, 10, 2f);
        fix(39.9001, 116.4, 10, 2f);
        finishWorkout(str(R.string.sport_finish_confirm2));
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        assertEquals(3, records(1).size());
        assertEquals(0L, PreferenceUtils.getPrefLong(ctx, "sportTempTime", 0));
    }

    @Test
    public void unsavedWorkoutIsRestoredWithinFiveMinutesOnly() {
        openSportTab();
        startWorkout();
        fix(39.9000, 116.4, 10, 2f);
        fix(39.9001, 116.4, 10, 2f);
        // Closing the screen without the finish flow keeps the temp data that the next start
        // restores.
        app.top().finish(); // the system closes the screen (as when the app is killed in the background)
        app.settle();
        assertEquals(MainFragmentActivity.class, app.top().getClass());

        startWorkout();
        // Null stands in when no toast was shown, so a failure shows the expected text against
        // null.
        assertEquals(str(R.string.sport_restore_prompt), ShadowToast.shownToastCount() > 0
                ? ShadowToast.getTextOfLatestToast() : null);
        fix(39.9002, 116.4, 10, 2f);
        finishWorkout(str(R.string.sport_finish_confirm));
        // Index 3 follows user 1's three seed records.
        JsonObject rec = records(1).get(3);
        // Two restored points plus the new one make three points and two 11.1195 m spans.
        assertEquals(3, rec.getAsJsonArray("record").size());
        assertEquals(2 * 0.0111195, rec.get("mileage").getAsDouble(), 0.00005);
        press(str(R.string.confirm));

        startWorkout();
        fix(39.9000, 116.4, 10, 2f);
        app.top().finish();
        app.settle();
        // 5 × 60 000 + 1000 = 301 000 ms ago, one second past the five-minute window.
        PreferenceUtils.setPrefLong(ctx, "sportTempTime", System.currentTimeMillis() - 5 * 60 * 1000 - 1000);
        ShadowToast.reset();
        app.tap("sport_btn_start");
        // No restore toast, and the outdated temp data is cleared.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", PreferenceUtils.getPrefString(ctx, "sportDataTemp", ""));
    }

    /** A short track near 东单 (fits the map at zoom 18), newest record of user 1. */
    private void addShortRecord() {
        Store st = AppDriver.server().store();
        // A deep copy of record 3 keeps its stats (2400 s, 10.1 km, 627.8 kcal) without altering
        // the seed row.
        JsonObject rec = st.find("records", "id", "3").deepCopy();
        rec.addProperty("id", "50");
        // Stored in seconds; being the newest, it is expected to lead user 1's record list.
        rec.addProperty("create_time", System.currentTimeMillis() / 1000);
        JsonArray pts = new JsonArray();
        for (int i = 0; i < 4; i++) {
            JsonObject p = new JsonObject();
            // Latitude climbs 0.0002° (about 22 m) per point while longitude alternates, giving a
            // short zigzag.
            p.addProperty("lat", 39.9 + i * 0.0002);
            p.addProperty("lng", 116.4 + (i % 2) * 0.0002);
            p.addProperty("type", 0);
            pts.add(p);
        }
        rec.add("record", pts);
        st.table("records").add(rec);
    }

    private void openFirstRecord() {
        app.tap("tab_layout5");
        app.tap("self_my_recorder");
        ListView list = app.view("swipe_target");
        // The test expects the newest record at list child 1 and opens it by clicking that row's
        // root view.
        list.getChildAt(1).findViewById(R.id.item_root).performClick();
        app.settle();
        assertEquals(SportRecordDetailActivity.class, app.top().getClass());
    }

    @Test
    public void myRecordsShowTheTotalsAndPagesAndAnEmptyPrompt() {
        Store st = AppDriver.server().store();
        // Ten copies of record 2 with ids 100 to 109, all owned by user 1.
        for (int i = 0; i < 10; i++) {
            JsonObject copy = st.find("records", "id", "2").deepCopy();
            copy.addProperty("id", String.valueOf(100 + i));
            st.table("records").add(copy);
        }
        app.loginAs("13800000001", "123456");
        app.tap("tab_layout5");
        app.tap("self_my_recorder");
        // 3 own records + 10 copies of the 1800 s / 8.5 km / 528.4 kcal one
        assertEquals("07:10:00", text("time_value"));
        assertEquals("118.8km", text("distance_value"));
        assertEquals("7385.0大卡", text("calorie_value"));
        ListView list = app.view("swipe_target");
        // The adapter holds one item besides the record rows, so the first page shows 10 of the 13
        // records and loading more adds the other 3.
        assertEquals(10, list.getAdapter().getCount() - 1);
        app.<com.aspsine.swipetoloadlayout.SwipeToLoadLayout>view("swipeToLoadLayout").setLoadingMore(true);
        app.settle();
        assertEquals(13, list.getAdapter().getCount() - 1);

        app.back();
        // Removing every record of user 1 must bring up the empty prompt in place of the list.
        st.table("records").removeIf(r -> r.get("uid").getAsInt() == 1);
        app.tap("self_my_recorder");
        assertEquals(View.VISIBLE, app.view("prompt_empty_layout").getVisibility());
        assertEquals(View.GONE, app.view("swipe_target").getVisibility());
    }

    @Test
    public void recordDetailShowsStatsAndDrawsTheTrackWithMarkers() {
        addShortRecord();
        app.loginAs("13800000001", "123456");
        openFirstRecord();
        assertEquals("刷街", text("sport_params_type_name"));
        // The copied record 3 lasts 2400 s.
        assertEquals("00:40:00", text("sport_params_total_time_value"));
        assertEquals("10.10", text("sport_params_value4"));
        assertEquals("627.80", text("sport_params_value5"));
        assertEquals("15.10", text("sport_params_value1"));
        // create_time holds whole seconds, so the current time is truncated the same way before
        // being formatted for comparison.
        assertEquals(com.mitalia.commonutils.utils.DateHelper.formatDate(new java.util.Date(
                System.currentTimeMillis() / 1000 * 1000)), text("toolbar_title"));

        View map = app.view("map");
        // The map is drawn into an offscreen bitmap; native graphics mode makes the drawing
        // produce real pixels.
        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(shot));
        int red = 0;
        for (int x = 0; x < shot.getWidth(); x++)
            for (int y = 0; y < shot.getHeight(); y++) if (shot.getPixel(x, y) == Color.RED) red++;
        // Counts pure red pixels; more than 500 means the track line was drawn.
        assertTrue("track drawn: " + red, red > 500);
    }

    @Test
    public void shareAWorkoutToAPlatformOrAsAPost() {
        addShortRecord();
        app.loginAs("13800000001", "123456");
        openFirstRecord();
        app.tap("toolbar_share");
        ShadowDialog.getLatestDialog().findViewById(R.id.pw_share_wechat).performClick();
        app.settle();
        // The share to the first platform is expected to report success in a toast.
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());

        app.tap("toolbar_share");
        ShadowDialog.getLatestDialog().findViewById(R.id.pw_share_liuliu).performClick();
        app.settle();
        Dialog box = ShadowDialog.getLatestDialog();
        // The post dialog's summary includes the record's 10.10 km.
        assertTrue(((TextView) box.findViewById(R.id.text)).getText().toString().contains("路程10.10km"));
        ((EditText) box.findViewById(R.id.edittext)).setText("今天滑得不错");
        press(str(R.string.send));
        assertEquals(str(R.string.share_custom_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> posts = AppDriver.server().store().table("dynamics");
        JsonObject post = posts.get(posts.size() - 1);
        assertEquals(1, post.get("uid").getAsInt());
        assertEquals("person", post.get("type").getAsString());
        // The post content is the typed text, a newline, then the generated workout summary.
        assertTrue(post.get("content").getAsString().startsWith("今天滑得不错\n我刚完成了一次运动：时长00:40:00"));
        // One picture is attached to the post.
        assertEquals(1, post.getAsJsonArray("pictures").size());
    }

    /** The rows (names) and my rank of the ranking page on screen, once its delayed load is done. */
    private List<String> shownRanking(StringBuilder myRank) {
        // The rankings load after a delay, so the looper is advanced one second before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.settle();
        ViewPager pager = app.view("viewpager");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager keeps neighbouring pages as children too; only the page lying at
            // currentItem × width is the one on screen.
            if (page.getLeft() != pager.getCurrentItem() * pager.getWidth()) continue;
            ListView list = page.findViewById(R.id.swipe_target);
            // A hidden list adds no names.
            for (int j = 0; list.getVisibility() == View.VISIBLE && j < list.getChildCount(); j++) {
                TextView name = list.getChildAt(j).findViewById(R.id.sport_rank_item_name);
                if (name != null) names.add(name.getText().toString());
            }
            // Empty text here means the user has no rank on that page.
            myRank.append(((TextView) page.findViewById(R.id.sport_rank_header_rank)).getText());
        }
        return names;
    }

    private void showTab(int index) {
        // The indicator's first child holds one view per tab, in tab order.
        ViewGroup tabs = (ViewGroup) app.<ViewGroup>view("indicator").getChildAt(0);
        tabs.getChildAt(index).performClick();
        app.settle();
    }

    private void openMonthRanking() {
        app.loginAs("13800000001", "123456");
        app.tap("tab_layout5");
        app.tap("self_my_rank");
        StringBuilder rank = new StringBuilder();
        assertEquals(List.of("张教练"), shownRanking(rank)); // 自由式, week
        // User 1 has no rank in the 自由式 week list.
        assertEquals("", rank.toString());
        showTab(2);
        rank.setLength(0);
        assertEquals(List.of("溜溜达人", "李教练", "风一样的少年"), shownRanking(rank)); // 刷街, week
        assertEquals("1", rank.toString());

        app.tap("text_sport_rank_type");
        ListView types = (ListView) shadowOf(ctx).getLatestPopupWindow().getContentView();
        // Item 1 of the popup list switches to the month view; tab 2 is then selected again.
        types.performItemClick(types.getChildAt(1), 1, 1);
        app.settle();
        showTab(2);
    }

    @Test
    public void rankingsByWeekOrMonthPerSportWithMyRank() {
        openMonthRanking();
        ViewGroup tabs = (ViewGroup) app.<ViewGroup>view("indicator").getChildAt(0);
        // Five sport tabs, with 马拉松 as the fourth.
        assertEquals(5, tabs.getChildCount());
        assertEquals("马拉松", ((TextView) tabs.getChildAt(3)).getText().toString());
        StringBuilder rank = new StringBuilder();
        assertEquals(List.of("溜溜达人", "李教练", "风一样的少年", "轮滑小萌"), shownRanking(rank));
        assertEquals("1", rank.toString());
        app.tap("text_sport_rank_type");
        ListView types = (ListView) shadowOf(ctx).getLatestPopupWindow().getContentView();
        // Item 0 returns to the week view.
        types.performItemClick(types.getChildAt(0), 0, 0);
        app.settle();
        showTab(2);
        rank.setLength(0);
        assertEquals(List.of("溜溜达人", "李教练", "风一样的少年"), shownRanking(rank)); // back to the week: 刷街
    }

    @Test
    public void hiddenRankFilterByNearbyOrArea() {
        openMonthRanking();
        // Sent before the filter opens, so the nearby filter sees this position.
        fix(39.915, 116.404, 10, 0); // the device is in Beijing
        app.tap("toolbar_search");
        assertEquals(SportRankFilterActivity.class, app.top().getClass());
        // The friend filter is hidden on this screen.
        assertEquals(View.GONE, app.view("sport_rank_filter_friend").getVisibility());
        app.tap("sport_rank_filter_nearby");
        StringBuilder rank = new StringBuilder();
        assertEquals(List.of("溜溜达人", "李教练", "风一样的少年"), shownRanking(rank));

        fix(31.2304, 121.4737, 10, 0); // now in Shanghai
        app.tap("toolbar_search");
        app.tap("sport_rank_filter_site");
        app.tap("area_picker_use_current_location_layout");
        // The area picker fills in from the latest fix, now in Shanghai.
        assertEquals("上海市 上海市", text("area_picker_location_value"));
        app.tap("toolbar_confirm");
        rank.setLength(0);
        assertEquals(List.of("轮滑小萌"), shownRanking(rank));
        // User 1 has no rank in the Shanghai list.
        assertEquals("", rank.toString());
    }
}
