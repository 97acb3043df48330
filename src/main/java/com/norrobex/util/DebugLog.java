/*
 * Sends error-level log lines through android.util.Log, but only while debugEnabled is true.
 */
package com.norrobex.util;

import android.util.Log;

public class DebugLog
{
    private static boolean debugEnabled = false;

    public static int logError(String tag, String log)
    {
        // Returns the value from Log.e when enabled, and 0 when disabled.
        if (debugEnabled)
            return Log.e(tag, log);
        else
            return 0;
    }


    public static synchronized void print(String tag, Object obj)
    {
        String s = String.valueOf(obj);
        logError(tag, s);
    }

}
