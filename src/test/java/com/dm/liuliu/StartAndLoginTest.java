package com.dm.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.module.main.activity.IntroductoryActivity;
import com.dm.liuliu.module.main.activity.LoginActivity;
import com.dm.liuliu.module.main.activity.MainFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** M1 start and M3 login, through the real screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        AppDriver.server().reset();
    }

    /** What a start after the introduction finds: not the first start, same version. */
    static void introductionSeen() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.setPrefBoolean(context, "isFirstEnter", false);
        PreferenceUtils.setPrefInt(context, "lastVersonCode", 125);
    }

    static void login(AppDriver app, String mobile, String password) {
        app.type("login_username_edit", mobile);
        app.type("login_password_edit", password);
        app.tap("login_btn_login");
    }

    @Test
    public void firstStartShowsTheIntroduction() {
        app.launch();
        assertEquals(IntroductoryActivity.class, app.top().getClass());
    }

    @Test
    public void savedLoginGoesStraightToTheMainTabs() {
        introductionSeen();
        app.launch();
        assertEquals(LoginActivity.class, app.top().getClass());
        login(app, "13800000001", "123456");
        assertEquals(MainFragmentActivity.class, app.top().getClass());

        AppDriver again = new AppDriver();
        again.launch();
        assertEquals(MainFragmentActivity.class, again.top().getClass());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndRightOneOpensFiveTabs() {
        introductionSeen();
        app.launch();
        login(app, "13800000001", "654321");
        assertEquals(LoginActivity.class, app.top().getClass());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        login(app, "13800000001", "123456");
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        for (int i = 1; i <= 5; i++) {
            app.view("tab_layout" + i);
        }
    }
}
