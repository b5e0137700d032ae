/*
 * Static logging helper that sends each message both to the LogWriter queue, as a LogMsg with a
 * level label, and to Android logcat. The shared mLogEnabled flag turns verbose and debug off
 * completely. Info, warn and error are always queued, and the flag only controls their logcat
 * output. The remaining helpers write only to logcat, only when enabled, and read the caller's
 * stack frame for names.
 */
package com.renbenix.Camera360Lib.log;

import android.util.Log;

/**
 * log工具类
 */
public final class GLogger {
    /**
     * The level labels are padded to seven characters, the length of VERBOSE, so queued entries
     * line up.
     */
    public static final String DEBUG = "DEBUG  ";
    public static final String INFO = "INFO   ";
    public static final String WARN = "WARN   ";
    public static final String ERROR = "ERROR  ";
    public static final String VERBOSE = "VERBOSE";
    public static final int LOG_QUEUE_CAPACITY = 300;

    /**
     * Read by every logging method. It starts as true, so output stays on until setEnabled(false)
     * is called.
     */
    private static boolean mLogEnabled = true;

    private GLogger() {
        // no instance creation
    }

    public static void setEnabled(boolean enabled) {
        mLogEnabled = enabled;
    }

    /**
     * 获取当前日志开关状态
     *
     * @return 日志开关状态
     */
    public static boolean getEnabled() {
        return mLogEnabled;
    }

    public static void v(String tag, String message) {
        // When the flag is off, verbose and debug messages are neither queued nor printed.
        if (mLogEnabled) {
            LogWriter.offerLog(new LogMsg(tag, VERBOSE, message));
            Log.v(tag, message);
        }
    }

    public static void v(String tag, Throwable error) {
        if (mLogEnabled) {
            LogWriter.offerLog(new LogMsg(tag, VERBOSE, error));
            Log.v(tag, Log.getStackTraceString(error));
        }
    }

    public static void d(String tag, String message) {
        if (mLogEnabled) {
            LogWriter.offerLog(new LogMsg(tag, DEBUG, message));
            Log.d(tag, message);
        }
    }

    public static void d(String tag, Throwable error) {
        if (mLogEnabled) {
            LogWriter.offerLog(new LogMsg(tag, DEBUG, error));
            Log.d(tag, Log.getStackTraceString(error));
        }
    }

    public static void i(String tag, String message) {
        // The message is queued before the flag check, so info entries are kept even when logging
        // is disabled and only the logcat line is skipped. Warn and error below work the same way.
        LogWriter.offerLog(new LogMsg(tag, INFO, message));
        if (mLogEnabled) {
            Log.i(tag, message);
        }
    }

    public static void i(String tag, Throwable error) {
        LogWriter.offerLog(new LogMsg(tag, INFO, error));
        if (mLogEnabled) {
            Log.i(tag, Log.getStackTraceString(error));
        }
    }

    public static void w(String tag, String message) {
        LogWriter.offerLog(new LogMsg(tag, WARN, message));
        if (mLogEnabled) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, Throwable error) {
        LogWriter.offerLog(new LogMsg(tag, WARN, error));
        if (mLogEnabled) {
            Log.w(tag, Log.getStackTraceString(error));
        }
    }

    public static void e(String tag, String message) {
        LogWriter.offerLog(new LogMsg(tag, ERROR, message));
        if (mLogEnabled) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, Throwable error) {
        LogWriter.offerLog(new LogMsg(tag, ERROR, error));
        if (mLogEnabled) {
            Log.e(tag, Log.getStackTraceString(error));
        }
    }

    /**
     * 打印当前堆栈信息
     *
     * @param tag log标签
     */
    public static void printStackTrace(String tag) {
        if (mLogEnabled) {
            // A new Throwable records the current stack, so the printed trace starts at this
            // method and goes on through its callers.
            Log.v(tag, Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * 打印当前方法名
     */
    public static void logMethodName() {
        if (mLogEnabled) {
            // Index 0 is this method, so index 1 is its caller. The file name and method name are
            // joined with no separator, giving text like MainActivity.javaonCreate.
            StackTraceElement[] stackElements = new Throwable().getStackTrace();
            Log.i("MethodName",
                    stackElements[1].getFileName() + stackElements[1].getMethodName());
        }
    }

    public static void logMethodName(String str) {
        if (mLogEnabled) {
            StackTraceElement[] stackElements = new Throwable().getStackTrace();
            // Same frame lookup as above, with the given text added after a colon.
            Log.i("MethodName", stackElements[1].getFileName() + stackElements[1].getMethodName() + " : " + str);
        }
    }

    /**
     * 打印对象是否释放
     *
     * @param object 对象
     */
    public static void logFinalize(Object object) {
        if (mLogEnabled) {
            // The bracketed text comes from the object's toString.
            Log.i("logFinalize", "Object :[" + object + "] is released.");
        }
    }

    /**
     * 打印这个方法是TODO方法
     */
    public static void logTODO(String tag) {
        if (mLogEnabled) {
            StackTraceElement[] stackElements = new Throwable().getStackTrace();
            // Frame 1 gives the caller. The fully qualified class name is joined directly to the
            // method name, and the line is logged four times.
            String methodName = stackElements[1].getMethodName();
            String className = stackElements[1].getClassName();
            String method = className + methodName;
            Log.i(tag, " This method is TODO !! : " + method);
            Log.i(tag, " This method is TODO !! : " + method);
            Log.i(tag, " This method is TODO !! : " + method);
            Log.i(tag, " This method is TODO !! : " + method);
        }
    }

}
