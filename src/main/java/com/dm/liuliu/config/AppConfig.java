package com.dm.liuliu.config;

public class AppConfig {

    /**
     * The trailing "?" means whatever is appended to HOST lands in the query string.
     * A run points it at its server with the system property "liuliu.host".
     */
    public static final String HOST = System.getProperty("liuliu.host", "http://server.example/?");
    public static final boolean SHOWLOG = true;
    public static final boolean SHOW_CONNECT_ERROR_TOAST = true; // 是否显示网络连接异常的toast
    public static final int VERLIDATION_CODE_LENGTH = 4; // 验证码长度
    public static final int OPERATION_DELAY_TIME = 500; // 操作延迟时间

}
