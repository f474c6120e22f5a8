/*
 * Converts between Date values and "yyyy-MM-dd" text, and builds display strings on top of that: a
 * date range, a full-year age from a birthday text, a relative "time ago" label and an HH:mm:ss
 * duration. formatDate and parse are the building blocks that the other methods call. Each call
 * creates its own SimpleDateFormat, so calls share no formatter state.
 */
package com.mitalia.commonutils.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化: 日期为 "yyyy-MM-dd", 时长为 "HH:mm:ss".
 */
public class DateHelper {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String formatDate(Date date) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // cannot be shared between threads.
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(date);
    }

    /**
     * "yyyy-MM-dd" text to a Date; "1990-5-3" is accepted too.
     */
    public static Date parse(String strDate) throws ParseException {
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(strDate);
    }

    /**
     * "2016-08-06 ~ 2016-08-10"; within one day "2016-08-06 09:00~18:00".
     */
    public static String formatDateSegment(Date begin, Date end) {
        String beginDay = formatDate(begin);
        String endDay = formatDate(end);
        // The days are compared as formatted text in the default time zone. Two instants on the
        // same calendar day therefore take the time-of-day branch, even when they are hours apart.
        if (beginDay.equals(endDay)) {
            SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.CHINA);
            return beginDay + " " + time.format(begin) + "~" + time.format(end);
        }
        return beginDay + " ~ " + endDay;
    }

    /**
     * Full years from a "yyyy-MM-dd" birthday to today; 0 when it can't be read.
     */
    public static int getAgeByBirthday(String birthday) {
        // Null, empty or blank text gives 0, the same result as unparseable text.
        if (birthday == null || birthday.trim().length() == 0) {
            return 0;
        }
        Date date;
        try {
            date = parse(birthday.trim());
        } catch (ParseException e) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // The year difference is reduced by one until the birthday has come this year. For
        // example, with a birth month of 5 and day 3, a current month of 5 and day 2 takes one
        // year off.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * 刚刚 / N分钟前 / N小时前, older than a day the date "yyyy-MM-dd".
     */
    public static String getTimeFormatText(long time) {
        // A time in the future gives a negative diff, which is below MINUTE, so it shows "刚刚".
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division truncates, so a diff of 150000 ms shows "2分钟前".
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        return formatDate(new Date(time));
    }

    /**
     * A duration in milliseconds as "HH:mm:ss" (hours may pass 24).
     */
    public static String getTimeString(long millis) {
        long seconds = millis / 1000;
        // For example, 3725000 ms is 3725 s, which gives "01:02:05".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
