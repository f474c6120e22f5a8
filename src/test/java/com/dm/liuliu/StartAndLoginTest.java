/*
 * Each test gets a new AppDriver and a reset backend replacement, so no login or server state
 * carries over between tests. The saved-login test needs the login to be kept somewhere outside
 * the driver, because it checks the result with a second driver that never logs in.
 */
package com.dm.liuliu;

import static org.junit.Assert.assertEquals;

import com.dm.liuliu.module.main.activity.IntroductoryActivity;
import com.dm.liuliu.module.main.activity.LoginActivity;
import com.dm.liuliu.module.main.activity.MainFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start and the login with phone and password, through the real screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        // server() is static, so all drivers share the backend replacement; resetting it clears
        // whatever an earlier test left there.
        AppDriver.server().reset();
    }

    @Test
    public void firstStartShowsTheIntroduction() {
        app.launch();
        assertEquals(IntroductoryActivity.class, app.top().getClass());
    }

    @Test
    public void savedLoginGoesStraightToTheMainTabs() {
        // loginAs gives back the activity on top after the attempt; for this number the password
        // "123456" is the one that reaches the tabs.
        assertEquals(MainFragmentActivity.class, app.loginAs("13800000001", "123456").getClass());

        // This new driver makes no login call, so it can reach the tabs only if the earlier login
        // was stored.
        AppDriver again = new AppDriver();
        again.launch();
        assertEquals(MainFragmentActivity.class, again.top().getClass());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndRightOneOpensFiveTabs() {
        // A wrong password leaves LoginActivity on top rather than moving on.
        assertEquals(LoginActivity.class, app.loginAs("13800000001", "654321").getClass());
        // The toast must show the server's message exactly as sent, not a local text.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        // Only the password field is retyped; the phone number that loginAs entered is still in
        // place.
        app.type("login_password_edit", "123456");
        app.tap("login_btn_login");
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        // The loop looks up tab_layout1 through tab_layout5 and asserts nothing itself, so any
        // check lies in view().
        for (int i = 1; i <= 5; i++) {
            app.view("tab_layout" + i);
        }
    }
}
