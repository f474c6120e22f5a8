/*
 * Pins down the helpers with concrete inputs and exact expected outputs, so a change in any format
 * or rule shows up as a failure. It runs under Robolectric because the preference test needs the
 * real application object.
 */
package com.mitalia.commonutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.entity.User;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the helper classes hold for the jobs that rest on them. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void emojiSurvivesTheServersEncodingAndBackslashesStay() {
        // The text mixes CJK, an emoji made of a surrogate pair, and a literal backslash-u
        // sequence. decode must leave that sequence as it is and not turn it into "A".
        String text = "跑完10公里😀\\u0041 end";
        String encoded = EmojiUtils.encode(text);
        // The encoded form must hold no surrogate halves, meaning no character outside the Basic
        // Multilingual Plane is left in it.
        for (char c : encoded.toCharArray()) {
            assertFalse(Character.isSurrogate(c));
        }
        assertEquals(text, EmojiUtils.decode(encoded));
    }

    @Test
    public void mobileAndPasswordRulesAndSmsCode() {
        // A number starting "12" and a number of ten digits both fail, while eleven digits
        // starting "138" pass.
        assertTrue(MatchUtils.isMobileNO("13800000001"));
        assertFalse(MatchUtils.isMobileNO("12800000001"));
        assertFalse(MatchUtils.isMobileNO("1380000000"));
        // Six characters pass but five do not, and an inner space makes the password fail.
        assertTrue(MatchUtils.isMyBusinessPwd("abc123"));
        assertFalse(MatchUtils.isMyBusinessPwd("abc12"));
        assertFalse(MatchUtils.isMyBusinessPwd("abc 123"));
        // The code is the first run of exactly the given length; on the next line a three-digit
        // run gives null rather than a partial code.
        assertEquals("4821", MatchUtils.getFirstNumbers("【溜溜】您的验证码是4821，5分钟内有效", 4));
        assertNull(MatchUtils.getFirstNumbers("验证码123，请勿泄露", 4));
        // The value runs up to the next '&' and keeps its slashes.
        assertEquals("api/message/detail",
                MatchUtils.getUrlParamValue("http://h/?r=api/default/page&routeUrl=api/message/detail&id=3", "routeUrl"));
    }

    @Test
    public void currentUserIsSavedAndCleared() {
        // The cast fails if the test application is not MyApp.
        MyApp context = (MyApp) RuntimeEnvironment.getApplication();
        User user = new User();
        user.setNickname("溜溜达人");
        // The emoji checks that a stored user keeps characters outside the Basic Multilingual
        // Plane.
        user.setSignature("签名😀");
        PreferenceUtils.setCurrentUser(context, user);
        User restored = PreferenceUtils.getCurrentUser(context);
        assertEquals("溜溜达人", restored.getNickname());
        assertEquals("签名😀", restored.getSignature());
        PreferenceUtils.clearUser(context);
        // After clearing, the result is null, not an empty User.
        assertNull(PreferenceUtils.getCurrentUser(context));
    }

    @Test
    public void dateFormats() throws Exception {
        // parse accepts single-digit month and day, and formatDate pads both back to two digits.
        assertEquals("1990-05-03", DateHelper.formatDate(DateHelper.parse("1990-5-3")));
        // 3665000 ms is 3665 s, which is 1 h, 1 min and 5 s, giving "01:01:05".
        assertEquals("01:01:05", DateHelper.getTimeString(3665000L));
        assertEquals("刚刚", DateHelper.getTimeFormatText(System.currentTimeMillis() - 5000));
        // Three minutes and one second ago gives "3分钟前", so the minutes are rounded down.
        assertEquals("3分钟前", DateHelper.getTimeFormatText(System.currentTimeMillis() - 3 * 60000 - 1000));
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -20);
        birth.add(Calendar.DAY_OF_MONTH, 1);
        // A birthday that comes one day after today's date, twenty years back, is not yet reached
        // this year, so the age is 19. Only whole years count.
        assertEquals(19, DateHelper.getAgeByBirthday(DateHelper.formatDate(birth.getTime())));
        // The MD5 of "123456" is 32 lowercase hex characters.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.stringToMD5("123456"));
        // This only checks that the two dates are joined by "~", not the format of each side.
        assertTrue(DateHelper.formatDateSegment(new Date(0), new Date(86400000L * 3)).contains("~"));
    }
}
