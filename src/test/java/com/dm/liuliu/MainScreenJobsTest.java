/*
 * Covers the main screen: switching tabs, the unread badge, the double back press to exit, the
 * update prompt with its network checks and APK download, and the silent renewal of an expired
 * token. Each test builds a fresh driver and resets the server. tearDown puts the token lifetime
 * back to one day and clears the three update system properties, because both are process-wide and
 * would otherwise carry into later tests. Dialog text, view search and dialog taps use the static
 * helpers of AccountJobsTest.
 */
package com.dm.liuliu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dm.liuliu.AccountJobsTest.dialogText;
import static com.dm.liuliu.AccountJobsTest.find;
import static com.dm.liuliu.AccountJobsTest.tapDialog;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.common.view.BadgeView;
import com.dm.liuliu.module.discovery.fragment.DiscoveryRootFragment;
import com.dm.liuliu.module.dynamic.fragment.GroupRootFragment;
import com.dm.liuliu.module.information.fragment.InformationRootFragment;
import com.dm.liuliu.module.main.activity.LoginActivity;
import com.dm.liuliu.module.main.activity.MainFragmentActivity;
import com.dm.liuliu.module.person.fragment.SelfFragment;
import com.dm.liuliu.module.sport.fragment.SportFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, the update and the silent token refresh, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private AppDriver app;
    /**
     * Application context, used for system services, saved preferences and resource strings.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        app = new AppDriver();
        AppDriver.server().reset();
    }

    @After
    public void tearDown() {
        // 24 × 3600 × 1000 ms is one day; this undoes the short lifetimes set by the token test.
        AppDriver.server().setTokenLifetimeMillis(24L * 3600 * 1000);
        for (String k : new String[]{"versionName", "url", "notes"}) {
            System.clearProperty("pgyer.update." + k);
        }
    }

    private Fragment shownFragment() {
        // The fragment currently in the top activity's fragment_container.
        return ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String badge() {
        // The BadgeView beside the fifth tab; a hidden badge gives "", so "" means no count is
        // shown.
        View b = find((View) app.view("tab_layout5").getParent(), v -> v instanceof BadgeView);
        return b.getVisibility() == View.VISIBLE ? ((BadgeView) b).getText().toString() : "";
    }

    private void backKey() {
        // Only the key-down event is sent.
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
    }

    @Test
    public void tabsSwitchBadgeFollowsUnreadAndBackTwiceExits() {
        app.loginAs("13800000001", "123456");
        // Three unread notices at login show as 3.
        assertEquals("3", badge());
        Class<?>[] expected = {GroupRootFragment.class, InformationRootFragment.class, SportFragment.class,
                DiscoveryRootFragment.class, SelfFragment.class};
        for (int i = 1; i <= 5; i++) {
            app.tap("tab_layout" + i);
            assertEquals(expected[i - 1], shownFragment().getClass());
        }
        // a notice read elsewhere: the feed's refresh of the user sends notifyUnread
        AppDriver.server().store().find("notifications", "id", 1).addProperty("read", true);
        // Pulling to refresh on the visible feed refreshes the user, so the badge drops from 3 to
        // 2 once one notice is marked read.
        app.tap("tab_layout1");
        ((SwipeToLoadLayout) find(app.top().getWindow().getDecorView(),
                v -> v instanceof SwipeToLoadLayout && v.isShown())).setRefreshing(true);
        app.settle();
        assertEquals("2", badge());

        // The first back press only shows the press-again toast; the second, right after it,
        // closes the main activity and leaves no top activity.
        backKey();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        backKey();
        assertNull(app.top());
    }

    @Test
    public void updateDialogThenNoNetworkPromptThenMobileConfirmDownloadsTheApk() throws Exception {
        // The download URL is the served seed APK, built by replacing the host's "/?" with the
        // files path.
        String url = AppDriver.server().host().replace("/?", "/files/seed_liuliu-1.0.1.apk");
        System.setProperty("pgyer.update.versionName", "1.0.1");
        System.setProperty("pgyer.update.url", url);
        System.setProperty("pgyer.update.notes", "修复了若干问题");
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, choosing to update shows the no-network toast and starts
        // nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.loginAs("13800000001", "123456");
        assertTrue(dialogText().contains("发现新版本：1.0.1\n修复了若干问题"));
        tapDialog(app, "立即更新");
        assertEquals(ctx.getString(R.string.no_network_prompt), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A mobile connection is now active, and the main screen is started again so the update
        // dialog shows once more.
        app.start(new Intent(ctx, MainFragmentActivity.class));
        tapDialog(app, "立即更新");
        // On mobile data the app asks for confirmation before downloading.
        assertTrue(dialogText().contains(ctx.getString(R.string.mobile_network_prompt)));
        tapDialog(app, "确定");
        // The APK is written to the app's external downloads directory, and its bytes must equal
        // the served file.
        File apk = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "huazhe.apk");
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void expiredTokenIsRenewedSilentlyAndASecondFailureOpensLogin() throws Exception {
        app.loginAs("13800000001", "123456");
        String token = PreferenceUtils.getPrefString(ctx, "accessToken", "");
        // A 1500 ms lifetime followed by a 1600 ms sleep expires the login token, so the next
        // request must renew it.
        AppDriver.server().setTokenLifetimeMillis(1500);
        Thread.sleep(1600);
        app.tap("tab_layout5");
        int fans = AppDriver.server().store().all("follows", f -> f.get("fuid").getAsInt() == 1).size();
        // The profile still shows user 1's fan count from the server, and the saved token has
        // changed, so the renewal happened without the user noticing.
        assertEquals(String.valueOf(fans), app.<TextView>view("self_fans_count").getText().toString());
        assertNotEquals(token, PreferenceUtils.getPrefString(ctx, "accessToken", ""));

        // A 1 ms lifetime means the renewed token expires too, so the check-in fails twice and the
        // login screen opens; the stored signtotal is asserted to be 3.
        AppDriver.server().setTokenLifetimeMillis(1);
        Thread.sleep(5);
        app.tap("self_btn_checkin");
        assertEquals(LoginActivity.class, app.top().getClass());
        assertEquals(3, AppDriver.server().store().user(1).get("signtotal").getAsInt());
    }
}
