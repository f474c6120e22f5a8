/*
 * Defines the string and int codes shared across the app, grouped by topic into static nested
 * classes, plus one lookup method. Most values are short digit strings such as "0" and "1", so
 * they are matched by string equality, not as numbers. LoginType.getLoginTypeName is the only
 * member with logic: it maps a login code to a lowercase name. Several groups reuse the same value
 * for different meanings, so a value alone does not identify its constant. Every field is a
 * compile-time constant, so javac copies its value into the classes that use it, and changing a
 * value means recompiling those classes.
 */
package com.dm.liuliu.constant;

public class GlobalConstants {

    /**
     * DEFAULT_AVATAR_ID, COLLECT_CATALOG_TAG and FEMALE all hold "0", so a bare "0" cannot be
     * traced back to one of them.
     */
    public static final String DEFAULT_AVATAR_ID = "0";
    public static final String COLLECT_CATALOG_TAG = "0";
    /**
     * These two hold Chinese words rather than digit codes, and a String.equals check against them
     * matches only the exact same characters.
     */
    public static final String IS_FREE = "免费";
    public static final String IS_FREE_NOT = "收费";
    public static final String MALE = "1";
    public static final String FEMALE = "0";

    /**
     * The following and follower flags share the same "1"/"0" values, so each flag must be checked
     * against its own pair of constants.
     */
    public static final String IS_FOLLOWING = "1";
    public static final String IS_FOLLOWER = "1";
    public static final String IS_FOLLOWING_NOT = "0";
    public static final String IS_FOLLOWER_NOT = "0";

    public static final String IS_TODAY_SIGN = "1";
    public static final String IS_TODAY_SIGN_NOT = "0";

    public static final String SPORT_RANK_FILTER_FRIEND = "1";

    /**
     * These flags are ints, unlike the string flags above, so a "1" read as text must go through
     * Integer.parseInt before it is compared with them.
     */
    public static final int IS_MAIN_AVATAR = 1;
    public static final int IS_MAIN_AVATAR_NOT = 0;

    public static final int IS_COLLECTED = 1;
    public static final int IS_COLLECTED_NOT = 0;

    public static final int IS_BREAK_POINT = 1;
    public static final int IS_BREAK_POINT_NOT = 0;

    /**
     * Lowercase word codes; a check with equals is case-sensitive, so "Login" would match none of
     * them.
     */
    public static class VerificationCodeType {
        public static final String REGISTER = "register";
        public static final String BIND = "bind";
        public static final String LOGIN = "login";
        public static final String MODIFY = "modify";
    }

    /**
     * Codes "1" to "5" are strings, so the int 5 would not equal REPLY_COMMENT without a
     * conversion.
     */
    public static class NotificationType {
        public static final String COMMENT = "1";
        public static final String PRAISE = "2";
        public static final String FOLLOW = "3";
        public static final String NOTICE = "4";
        public static final String REPLY_COMMENT = "5"; // 回复评论
    }

    public static class SportType {
        public static final String ZI_YOU_SHI = "1";
        public static final String SU_HUA = "2";
        public static final String SHUA_JIE = "3";
        public static final String MA_LA_SONG = "4";
        public static final String LUN_HUA_QIU = "5";
    }

    /**
     * The codes are not contiguous, and as strings "10".compareTo("9") is negative, so sorting by
     * the string puts REFEREE before NORMAL; compare with equals, or parse to int first.
     */
    public static class RoleType {
        public static final String MENBER = "1";
        public static final String COACH = "2";
        public static final String REFEREE = "10";
        public static final String NORMAL = "9";

        public static class RoleTypeString {
            public static final String COACH_STRING = "coach";
            public static final String REFEREE_STRING = "referee";
        }
    }

    public static class SportRankType {
        /**
         * Stored as strings; Integer.parseInt turns them into 30 and 7.
         */
        public static final String MONTH_TYPE = "30";
        public static final String WEEK_TYPE = "7";

        public static class SearchType {
            public static final String ALL = "0"; // 全站
            public static final String SITE = "1"; // 本站
            public static final String NEARBY = "2"; // 附近
        }
    }

    public static class DynamicPublishType {
        public static final String PERSONAL_TYPE = "person";
        public static final String CLUB_TYPE = "club";
    }

    /**
     * These values equal DynamicPublishType's "club" and "person", so the two groups cannot be
     * told apart by value.
     */
    public static class CancelFollowType {
        public static final String CLUB = "club";
        public static final String PERSON = "person";
    }

    /**
     * Four distinct ints, so a switch can branch on each one, with negative values kept apart from
     * SUCCESS and ERROR.
     */
    public static class Params {
        public static final int SUCCESS = 1;
        public static final int ERROR = 0;
        public static final int ACCESS_TOKEN_OVERDUE = -1;
        public static final int OTHER_DEVICE = -2;
    }

    /**
     * Key strings are case-sensitive: "Lable" and "Satisfaction" start with capitals, and a
     * lowercase spelling would be a different key.
     */
    public static class ParamsKey {
        public static final String APP = "app";
        public static final String VERSION = "v";
        public static final String ACCESS_TOKEN = "accessToken";
        public static final String TYPE = "type";
        public static final String MOBILENO = "mobileno";
        public static final String ID = "id";
        public static final String PRAISES = "praises";
        public static final String COMMENTS = "comments";
        public static final String STATUS = "status";
        public static final String CREATE_TIME = "create_time";
        public static final String RECORD = "record";
        public static final String DATA = "data";
        public static final String PARAMS = "params";
        public static final String MSG = "msg";
        public static final String URL = "url";
        public static final String PICS = "pics";
        public static final String LABLE = "Lable";
        public static final String DEPTID = "deptid";
        public static final String DISCOVER = "discover";
        public static final String ACTIVITY = "activity";
        public static final String INFORMATION = "information";
        public static final String DYNAMIC = "dynamic";
        public static final String NOTIFICATION_COUNT = "notificationCount";
        public static final String NOTIFICATION_TYPE = "notificationType";
        public static final String ROUTE_URL = "routeUrl";
        public static final String MY_RANK = "myrank";
        public static final String SATISFACTION = "Satisfaction";
        public static final String TYPELIST = "typelist";
        public static final String COUNT = "count";
        public static final String CREATECLUBID = "createClubId";
        public static final String NOT_READ_TOTAL = "notreadtotal";
        public static final String PIC_URL = "picUrl";
        public static final String DISCOVERTYPE = "discovertype";
        public static final String INFORMATION_ID = "informationId";
    }

    public static class LoginType {
        public static final String LOCAL = "0";
        public static final String QQ = "1";
        public static final String WEIXIN = "2";
        public static final String SINA_WEIBO = "3";

        /**
         * A String switch compares by hashCode and equals, so a null loginType throws
         * NullPointerException. LOCAL ("0") and any unlisted code fall to default and return
         * "other". For example, "2" matches WEIXIN, while "7" returns "other".
         */
        public static String getLoginTypeName(String loginType) {
            String loginTypeName;

            switch (loginType) {
                case QQ:
                    loginTypeName = "qq";
                    break;

                case WEIXIN:
                    loginTypeName = "weixin";
                    break;

                case SINA_WEIBO:
                    loginTypeName = "sina";
                    break;

                default:
                    loginTypeName = "other";
                    break;
            }

            return loginTypeName;
        }
    }

    /**
     * AppCode reuses "1" and "2", which are also codes in several other groups.
     */
    public static class AppCode {
        public static final String ANDROID = "1";
        public static final String IOS = "2";
    }

    /**
     * All three not-flags are 0 and all three set flags are 1, so each field pair must be read on
     * its own.
     */
    public static class DiscoveryStatus {
        public static final int IS_SIGN_NOT = 0;
        public static final int IS_SIGN = 1;
        public static final int IS_ENROLLED_NOT = 0;
        public static final int IS_ENROLLED = 1;
        public static final int IS_COMMENT_NOT = 0;
        public static final int IS_COMMENT = 1;
    }

    public static class ClubRecentPublishType {
        public static final String ACTIVITY = "1";
        public static final String COURSE = "2";
    }

    /**
     * Int pair 0/1, compared directly with ==.
     */
    public static class InformationTag {
        public static final int IS_TOP_NOT = 0;
        public static final int IS_TOP = 1;
    }

    /**
     * Four distinct ints, 1 to 4, so a switch can branch on each type.
     */
    public static class DiscoveryType {
        public static final int CAMPAIGN_TYPE = 1;
        public static final int COURSE_TYPE = 2;
        public static final int SPACE_TYPE = 3;
        public static final int CLUB_TYPE = 4;
    }

}
