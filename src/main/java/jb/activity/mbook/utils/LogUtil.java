package jb.activity.mbook.utils;

import android.util.Log;

import com.norrobex.util.DebugLog;

/**
 * 应用日志，经由 DebugLog 输出（同一个调试开关）
 */
public class LogUtil {
    private static final String TAG = "NorroBex";

    public static void log(Object msg) {
        DebugLog.print(TAG, msg);
    }

    public static void error(Object msg) {
        if (msg instanceof Throwable) {
            DebugLog.logError(TAG, Log.getStackTraceString((Throwable) msg));
        } else {
            DebugLog.logError(TAG, String.valueOf(msg));
        }
    }
}
