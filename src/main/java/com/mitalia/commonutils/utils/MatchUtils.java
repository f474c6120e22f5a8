package com.mitalia.commonutils.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 格式校验与文本提取.
 */
public class MatchUtils {

    // 11位大陆手机号: 13x/14x/15x/17x/18x/19x
    private static final Pattern MOBILE = Pattern.compile("^1[345789]\\d{9}$");
    // 密码: 6-16位字母或数字
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isMyBusinessPwd(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }

    /**
     * The first run of exactly length digits in text (e.g. the code in an SMS), or null.
     */
    public static String getFirstNumbers(String text, int length) {
        if (text == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?<!\\d)\\d{" + length + "}(?!\\d)").matcher(text);
        return m.find() ? m.group() : null;
    }

    /**
     * The value of the query parameter name in url, or null when it is absent.
     */
    public static String getUrlParamValue(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        Matcher m = Pattern.compile("[?&]" + Pattern.quote(name) + "=([^&#]*)").matcher(url);
        return m.find() ? m.group(1) : null;
    }
}
