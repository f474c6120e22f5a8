/*
 * Drives the account screens end to end under Robolectric. Each test gets a fresh AppDriver and
 * resets the one backend replacement of the JVM, types and taps views by resource id, and then
 * checks the screen on top, toasts, dialog texts, saved preferences and the users stored by the
 * backend. Helpers read dialog text, search view trees, tap dialog buttons and deliver an incoming
 * SMS as a raw PDU broadcast. Third-party logins are steered through umeng.standin.* system
 * properties, which tearDown clears after each test.
 */
package com.dm.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.module.main.activity.IntroductoryActivity;
import com.dm.liuliu.module.main.activity.LoginActivity;
import com.dm.liuliu.module.main.activity.MainFragmentActivity;
import com.dm.liuliu.module.main.activity.RegisterActivity;
import com.dm.liuliu.module.person.activity.BindAccountActivity;
import com.dm.liuliu.module.person.activity.BindMobileActivity;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.CommonAppUtils;
import com.mitalia.commonutils.utils.MD5;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: start, introduction, logins, registering, password reset, binding, switching account and SMS codes, through the real screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Replaced before every test, so its activity stack never carries screens over from an earlier
     * test.
     */
    private AppDriver app;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        app = new AppDriver();
        // The server is a static singleton shared by every AppDriver in the JVM, so its state
        // would otherwise leak between tests, including into the second driver some tests create.
        AppDriver.server().reset();
    }

    @After
    public void tearDown() {
        // These are system properties, so they outlive the test. Clearing them keeps an openid,
        // name or cancel answer set in one test from steering another test's third-party login.
        for (String k : new String[]{"openid", "name", "icon", "auth"}) {
            System.clearProperty("umeng.standin." + k);
        }
    }

    /** The login screen, introduction already seen. */
    private Activity openLogin() {
        // With the introduction marked seen and the stored version equal to the current one, the
        // launcher goes to login. Setting the version lower, as
        // afterAnUpgradeTheIntroductionLogsInSilently does with 1, brings the introduction back.
        PreferenceUtils.setPrefBoolean(ctx, "isFirstEnter", false);
        PreferenceUtils.setPrefInt(ctx, "lastVersonCode", CommonAppUtils.getVersionCode(ctx));
        return app.launch();
    }

    /** All texts of the dialog shown last. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog was shown or the last one is dismissed, so a
        // contains check fails instead of throwing.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        // Walks depth-first and joins every TextView's text with a trailing bar, for example
        // "提示|绑定成功|确定|". Views that are not text views add only their children's texts.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The first view of the tree that passes. */
    static View find(View v, Predicate<View> p) {
        // Pre-order search: a node is tested before its children, and the loop stops at the first
        // match. Returns null when nothing in the tree passes.
        View found = p.test(v) ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), p);
        }
        return found;
    }

    /** Taps the button with that text in the dialog shown last. */
    static void tapDialog(AppDriver app, String text) {
        // contentEquals compares against the view's CharSequence, so styled text still matches. If
        // no view has the text, find returns null and the click throws.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).performClick();
        app.settle();
    }

    private String text(String id) {
        // Reads from the screen on top through AppDriver.view, which throws an AssertionError when
        // the id is missing there.
        return app.<TextView>view(id).getText().toString();
    }

    /**
     * Runs the main looper while the app's requests are out, as a device's idle main thread
     * delivers a worker's answer at once, before the driver destroys a screen that finished itself.
     */
    /** An SMS_RECEIVED broadcast of one GSM deliver PDU (from 10690001, UCS-2 text), as the radio sends it. */
    private void receiveSms(String body) {
        // 1 (kept leading byte), no SMSC, SMS-DELIVER, sender, PID 0, DCS UCS-2, time stamp; then UDL and text
        byte[] head = new BigInteger("1" + "00" + "04" + "0881" + "01960010" + "00" + "08" + "52101021436500", 16).toByteArray();
        // UCS-2 text is two bytes per character, big-endian, which is what UTF_16BE produces for
        // these characters.
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        // The leading 1 makes toByteArray keep the zero bytes after it and adds one first byte.
        // Copying from index 1 drops that byte, and the range end sizes the result as the header
        // bytes plus one length byte plus the text, with the tail zero-filled.
        byte[] pdu = Arrays.copyOfRange(head, 1, head.length + 1 + ud.length);
        // The user data length for UCS-2 counts bytes, so a 4-character body gives 8. Bodies over
        // 127 characters do not fit in this byte.
        pdu[head.length - 1] = (byte) ud.length;
        System.arraycopy(ud, 0, pdu, head.length, ud.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The SMS_RECEIVED intent carries its PDUs as an Object array under "pdus" and their
        // encoding under "format".
        sms.putExtra("pdus", new Object[]{pdu});
        sms.putExtra("format", "3gpp");
        ctx.sendBroadcast(sms);
        app.settle();
    }

    @Test
    public void deniedPermissionsCloseTheAppAndARejectedSavedLoginShowsLogin() {
        // Every permission request is answered as denied, and the app is expected to show its deny
        // toast and finish. The empty stack is checked next.
        app.grantPermissions = false;
        app.launch();
        assertEquals(ctx.getString(R.string.core_permission_deny_prompt), ShadowToast.getTextOfLatestToast());
        assertNull(app.top());

        app.grantPermissions = true;
        app.loginAs("13800000002", "123456");
        // Changing the stored password hash, uppercased MD5 as the app sends it, makes the saved
        // login fail when the app starts again.
        AppDriver.server().store().user(2).addProperty("password", MD5.stringToMD5("changed").toUpperCase());
        // A second driver starts with an empty stack but the same server and preferences, as if
        // the app were restarted on the same device.
        AppDriver again = new AppDriver();
        assertEquals(LoginActivity.class, again.launch().getClass());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void introductionShowsFourPagesAndEnterRegistersThenLogsIn() {
        app.launch();
        ViewPager pager = app.view("pager");
        assertEquals(4, pager.getAdapter().getCount());
        app.tap("btn_skip");
        // Skip jumps to the last of the four pages, index 3.
        assertEquals(3, pager.getCurrentItem());
        // Pages can share the btn_enter id, so the match also requires the visible one.
        // performClick does not settle, so the next line runs the looper.
        find(pager, v -> v.getId() == R.id.btn_enter && v.getVisibility() == View.VISIBLE).performClick();
        app.settle();
        assertEquals(RegisterActivity.class, app.top().getClass());
        assertFalse(PreferenceUtils.getPrefBoolean(ctx, "isFirstEnter", true));
        assertEquals(CommonAppUtils.getVersionCode(ctx), PreferenceUtils.getPrefInt(ctx, "lastVersonCode", 0));

        app.type("register_nickname_edit", "新溜友");
        app.type("register_username_edit", "13900000009");
        app.type("register_password_edit", "abc123");
        app.tap("register_btn_send_verlidation");
        // The code is read from the backend's record of sent SMS codes, which needs the send
        // button tapped first.
        app.type("register_verification_edit", AppDriver.server().lastSmsCode("13900000009"));
        app.tap("register_btn_register");
        assertEquals(MainFragmentActivity.class, app.top().getClass()); // registered, then logged in
        assertEquals("新溜友", MyApp.getInstance().getUser_2().getNickname());
    }

    @Test
    public void afterAnUpgradeTheIntroductionLogsInSilently() throws Exception {
        // Logging in first leaves a saved login in preferences. Setting lastVersonCode to 1, below
        // the current version, then makes the next launch count as an upgrade.
        app.loginAs("13800000001", "123456");
        PreferenceUtils.setPrefInt(ctx, "lastVersonCode", 1);
        AppDriver again = new AppDriver();
        assertEquals(IntroductoryActivity.class, again.launch().getClass());
        again.tap("btn_skip");
        ViewPager pager = again.view("pager");
        find(pager, v -> v.getId() == R.id.btn_enter && v.getVisibility() == View.VISIBLE).performClick();
        again.settle();
        assertEquals(MainFragmentActivity.class, again.top().getClass());
    }

    @Test
    public void loginPromptsForEmptyFieldsAndBadMobileAndBackCloses() {
        openLogin();
        // An empty username brings up the empty-fields prompt. The next input has ten digits, one
        // short of a mobile number, so it brings up the mismatch prompt instead.
        app.type("login_username_edit", "");
        app.tap("login_btn_login");
        assertTrue(dialogText().contains(ctx.getString(R.string.login_no_null)));
        app.type("login_username_edit", "1380000000");
        app.type("login_password_edit", "123456");
        app.tap("login_btn_login");
        assertTrue(dialogText().contains(ctx.getString(R.string.phone_no_match)));
        assertEquals(LoginActivity.class, app.top().getClass());
        // A back key-down is dispatched directly, and settle then drops the finishing login
        // screen. The null top shows the app closed.
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
        assertNull(app.top());
    }

    @Test
    public void qqLoginWithoutMobileBindsOneThenOpensMain() {
        System.setProperty("umeng.standin.openid", "qq-open-1");
        System.setProperty("umeng.standin.name", "QQ溜友");
        openLogin();
        app.tap("login_btn_qq");
        assertEquals(BindMobileActivity.class, app.top().getClass());
        JsonObject u = AppDriver.server().store().find("users", "nickname", "QQ溜友");
        // Binds are keyed by the platform codes of AuthBean.openType: "1" QQ, "2" WeChat, "3"
        // Weibo.
        assertEquals("qq-open-1", u.getAsJsonObject("binds").get("1").getAsString());

        app.type("edittext_mobile", "13900000009");
        app.tap("btn_verlidation_code");
        String code = AppDriver.server().lastSmsCode("13900000009");
        app.type("edittext_password", "abc123");
        // Changes only the first digit to one the server did not send: (d + 1) mod 10. For
        // example, "4821" becomes "5821" and "9035" becomes "0035".
        app.type("edittext_verlidation_code", (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        app.tap("sumbit");
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        app.type("edittext_verlidation_code", code);
        app.tap("sumbit");
        assertTrue(dialogText().contains("绑定成功"));
        tapDialog(app, "确定");
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        assertEquals("13900000009", u.get("mobile").getAsString());
        assertEquals(MD5.stringToMD5("abc123").toUpperCase(), u.get("password").getAsString());
    }

    @Test
    public void registerPromptsCountdownAndSignUpWithTheSentCode() {
        openLogin();
        app.tap("login_btn_register");
        // Each row holds the mobile, the password and the expected message id. The id is turned
        // into a String to fit the array and parsed back with Integer.parseInt below. The rows go
        // from empty mobile, to short mobile, to empty password, to short password, to missing
        // code.
        String[][] prompts = {{"", "", R.string.phone_no_null + ""}, {"1380000", "", R.string.phone_no_match + ""},
                {"13900000008", "", R.string.pwd_require + ""}, {"13900000008", "abc", R.string.pwd_match_error + ""},
                {"13900000008", "abc123", R.string.verification_code_no_null + ""}};
        for (String[] p : prompts) {
            app.type("register_username_edit", p[0]);
            app.type("register_password_edit", p[1]);
            app.tap("register_btn_register");
            assertTrue(dialogText().contains(ctx.getString(Integer.parseInt(p[2]))));
        }
        app.tap("register_btn_send_verlidation");
        assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
        assertTrue(text("register_btn_send_verlidation").matches("\\d+s"));
        // A second press while the countdown runs must keep showing seconds instead of starting a
        // new send.
        app.view("register_btn_send_verlidation").performClick();
        assertTrue(text("register_btn_send_verlidation").matches("\\d+s"));

        app.type("register_nickname_edit", "新溜友");
        app.type("register_verification_edit", AppDriver.server().lastSmsCode("13900000008"));
        app.tap("register_btn_register");
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        assertEquals("新溜友", AppDriver.server().store().userByMobile("13900000008").get("nickname").getAsString());
    }

    @Test
    public void smsCatcherTakesTheCodeOnlyFromAnSmsNamingTheApp() {
        openLogin();
        app.tap("login_btn_register");
        app.type("register_username_edit", "13900000008");
        app.tap("register_btn_send_verlidation");
        // The first SMS lacks the 【溜溜】 mark and must leave the field empty. The second has it and
        // must fill in 5678.
        receiveSms("您的验证码是1234");
        assertEquals("", text("register_verification_edit"));
        receiveSms("【溜溜】您的验证码是5678，5分钟内有效，请勿泄露。");
        assertEquals("5678", text("register_verification_edit"));
    }

    @Test
    public void resetPasswordWithTheTextedCodeThenLogInWithTheNewOne() {
        openLogin();
        app.tap("login_btn_forget");
        app.type("reset_pwd_username_edit", "13800000002");
        app.type("reset_pwd_password_edit", "newpass1");
        app.type("reset_pwd_password_confirm_edit", "newpass2");
        app.tap("reset_pwd_btn_reset_pwd");
        // The two new passwords differ, newpass1 and newpass2, so the mismatch prompt shows. Once
        // the confirmation matches, the code is sent and typed in by the SMS catcher.
        assertTrue(dialogText().contains(ctx.getString(R.string.rpwd_no_match)));
        app.type("reset_pwd_password_confirm_edit", "newpass1");
        app.tap("reset_pwd_btn_send_verlidation");
        String code = AppDriver.server().lastSmsCode("13800000002");
        receiveSms("【溜溜】您的验证码是" + code + "，5分钟内有效，请勿泄露。");
        assertEquals(code, text("reset_pwd_verification_edit"));
        app.tap("reset_pwd_btn_reset_pwd");
        assertTrue(dialogText().contains("密码重置成功，请使用新密码登录"));
        tapDialog(app, "确定");
        assertEquals(LoginActivity.class, app.top().getClass());
        app.type("login_username_edit", "13800000002");
        app.type("login_password_edit", "newpass1");
        app.tap("login_btn_login");
        assertEquals(MainFragmentActivity.class, app.top().getClass());
    }

    @Test
    public void switchAccountClearsTheSavedLoginAndShowsLoginForAnotherUser() {
        Activity main = app.loginAs("13800000001", "123456");
        app.tap("tab_layout5");
        app.tap("self_my_setting");
        app.tap("self_setting_switch");
        tapDialog(app, "确定");
        assertEquals(LoginActivity.class, app.top().getClass());
        // AppDriver.push handles FLAG_ACTIVITY_CLEAR_TASK by finishing and destroying every screen
        // below the new one.
        assertTrue(main.isDestroyed()); // the cleared task took the old main screen with it
        assertEquals("13800000001", text("login_username_edit"));
        // The default "x" tells the cases apart: an empty string means the key was written as
        // empty, while a removed key would return "x".
        assertEquals("", PreferenceUtils.getPrefString(ctx, "password", "x"));
        assertEquals("", PreferenceUtils.getPrefString(ctx, "accessToken", "x"));
        assertNull(PreferenceUtils.getCurrentUser(ctx));

        app.type("login_username_edit", "13800000002");
        app.type("login_password_edit", "123456");
        app.tap("login_btn_login");
        app.tap("tab_layout5");
        // The profile tab must show the second account's nickname, not the first's.
        assertEquals("风一样的少年", text("self_name"));
    }

    @Test
    public void bindAndUnbindQqFromSettings() {
        JsonObject other = AppDriver.server().store().user(2);
        // Gives user 2 a Weibo bind of wb-2, so binding that same Weibo account to user 1 later
        // must be refused.
        other.add("binds", new JsonObject());
        other.getAsJsonObject("binds").addProperty("3", "wb-2");
        app.loginAs("13800000001", "123456");
        app.tap("tab_layout5");
        app.tap("self_my_setting");
        app.tap("self_setting_bind");
        assertEquals(BindAccountActivity.class, app.top().getClass());
        assertEquals("未绑定", text("bind_account_qq_state"));

        System.setProperty("umeng.standin.openid", "qq-u1");
        app.tap("bind_account_qq");
        assertEquals("已绑定", text("bind_account_qq_state"));
        JsonObject me = AppDriver.server().store().user(1);
        assertEquals("qq-u1", me.getAsJsonObject("binds").get("1").getAsString());

        System.setProperty("umeng.standin.openid", "wb-2");
        app.tap("bind_account_weibo");
        assertEquals("该账号已绑定其他用户", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", text("bind_account_weibo_state"));

        app.tap("bind_account_qq");
        // Tapping an already bound platform asks for confirmation to unbind. Confirming removes
        // key "1" from the stored binds.
        assertTrue(dialogText().contains("确定解除与QQ的绑定吗？"));
        tapDialog(app, "确定");
        assertEquals("未绑定", text("bind_account_qq_state"));
        assertFalse(me.getAsJsonObject("binds").has("1"));
    }

    @Test
    public void thirdPartyCancelOneFlowAtATimeAndBoundAccountGoesToMain() {
        int users = AppDriver.server().store().table("users").size();
        openLogin();
        // A cancelled third-party authorisation must leave the login screen in place, with no
        // progress dialog showing and no new user stored.
        System.setProperty("umeng.standin.auth", "cancel");
        app.tap("login_btn_qq");
        assertEquals(LoginActivity.class, app.top().getClass());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(users, AppDriver.server().store().table("users").size());

        System.clearProperty("umeng.standin.auth");
        System.setProperty("umeng.standin.openid", "wb-9");
        // Two clicks without settling in between: only the first flow, Weibo, may run. The user
        // count goes up by exactly one, and its binds hold only key 3.
        app.view("login_btn_weibo").performClick();
        app.view("login_btn_qq").performClick();
        app.settle();
        assertEquals(BindMobileActivity.class, app.top().getClass());
        assertEquals(users + 1, AppDriver.server().store().table("users").size());
        // The new user is appended, so it sits at the index equal to the count taken before.
        JsonObject u = AppDriver.server().store().table("users").get(users);
        assertEquals("[3]", u.getAsJsonObject("binds").keySet().toString());

        app.tap("toolbar_back");
        JsonObject me = AppDriver.server().store().user(1);
        me.add("binds", new JsonObject());
        // User 1 gets a WeChat bind of wx-1 directly in the store, so a WeChat login with that
        // openid finds an existing account and goes straight to main as uid 1.
        me.getAsJsonObject("binds").addProperty("2", "wx-1");
        System.setProperty("umeng.standin.openid", "wx-1");
        app.tap("login_btn_weixin");
        assertEquals(MainFragmentActivity.class, app.top().getClass());
        assertEquals(1, PreferenceUtils.getCurrentUser(ctx).getUid());
    }
}
