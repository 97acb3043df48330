package com.b.a.a;

import android.content.Context;

/**
 * Stand-in for the outside APK channel reader (shrunk name com.b.a.a.g), which no package
 * registry serves. It reads no channel mark from the installed package and always answers
 * null, so callers fall back to their default channel.
 */
public final class g {

    private g() {
    }

    public static String a(Context context) {
        return null;
    }
}
