/*
 * Wraps android.util.Log so each debug, warning or error line is prefixed with the calling
 * thread's name and the file, line and method of the first stack frame whose class is not on an
 * ignore list. Every overload funnels into a three-argument form that swaps a null tag for the
 * default and drops output when show is false. The ignore list is shared static state, seeded
 * lazily with the VM, Thread and logger classes on the first formatted message and extendable by
 * callers.
 */
package com.mitalia.commonutils.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志辅助类,通过增加IgnoreClass的方式，取得当前的类和方法.
 */
public class Log {
    public static final String TAG = "nvk";
    /**
     * Private and never reassigned in this class, so every message passes this check.
     */
    private static boolean show = true;
    /**
     * Set by setDefalutIgnoreClass; buildMessage checks it so the default entries are added on the
     * first formatted message only.
     */
    public static boolean initedDefalut = false;
    /**
     * Copy-on-write, so isFilterString can iterate while other threads add entries; duplicate
     * entries are allowed and do not change matching.
     */
    public static final List<String> ignoreClassList = new CopyOnWriteArrayList<String>();

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String TAG, String msg) {
        d(TAG, msg, null);
    }

    public static void d(String msg, Throwable e) {
        d(null, msg, e);
    }

    /**
     * The tag falls back to TAG when null, and the message is formatted only when show is true, so
     * disabled logging skips the stack walk.
     */
    public static void d(String TAG, String msg, Throwable e) {
        if (TAG == null) {
            TAG = Log.TAG;
        }
        if (show) {
            if (e == null) {
                android.util.Log.d(TAG, buildMessage(msg));
            } else {
                android.util.Log.d(TAG, buildMessage(msg), e);
            }
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String TAG, String msg) {
        w(TAG, msg, null);
    }

    public static void w(String msg, Throwable e) {
        w(null, msg, e);
    }

    public static void w(String TAG, String msg, Throwable e) {
        if (TAG == null) {
            TAG = Log.TAG;
        }
        if (show) {
            if (e == null) {
                android.util.Log.w(TAG, buildMessage(msg));
            } else {
                android.util.Log.w(TAG, buildMessage(msg), e);
            }
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String TAG, String msg) {
        e(TAG, msg, null);
    }

    public static void e(String msg, Throwable e) {
        e(null, msg, e);
    }

    public static void e(String TAG, String msg, Throwable e) {
        if (TAG == null) {
            TAG = Log.TAG;
        }
        if (show) {
            if (e == null) {
                android.util.Log.e(TAG, buildMessage(msg));
            } else {
                android.util.Log.e(TAG, buildMessage(msg), e);
            }
        }
    }

    public static String buildMessage(String msg) {
        if (!initedDefalut) {
            setDefalutIgnoreClass();
        }
        StringBuffer strb = new StringBuffer();
        strb.append(Thread.currentThread().getName());
        strb.append(" -> ");
        // The top frames are the VM or Thread stack call and then this class's own methods, which
        // is why those class names seed the ignore list.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            String classesName = stackTraceElement.getClassName();
            boolean isFilter = isFilterString(classesName);
            if (isFilter) continue;

            strb.append(stackTraceElement.getFileName());
            strb.append(" at line :");
            strb.append(stackTraceElement.getLineNumber());
            strb.append(" -> ");
            strb.append(stackTraceElement.getMethodName());
            strb.append("()");
            strb.append(" :").append(msg);
            break;
        }
        msg = strb.toString();
        return msg;
    }

    /**
     * Entries are exact class names, so nested classes of the listed classes are not skipped.
     */
    private static void setDefalutIgnoreClass() {
        addIgnoreClassByName(StackTraceElement.class.getName());
        addIgnoreClassByName("dalvik.system.VMStack");
        addIgnoreClassByName(Thread.class.getName());
        addIgnoreClassByName(Log.class.getName());
        addIgnoreClassByName(android.util.Log.class.getName());
        initedDefalut = true;
    }

    public static void addIgnoreClass(Class cls) {
        ignoreClassList.add(cls.getName());
    }

    public static void addIgnoreClassByName(String cls) {
        ignoreClassList.add(cls);
    }

    /**
     * Exact, case-sensitive match of the full class name, done as a linear scan for each stack
     * frame.
     */
    public static boolean isFilterString(String str) {
        for (String classpath : ignoreClassList) {
            if (str.equals(classpath)) {
                return true;
            }
        }
        return false;
    }
}
