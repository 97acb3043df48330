package com.analytics.agent;

import android.content.Context;

/**
 * Stand-in for the outside analytics SDK (not served by any package registry).
 * Own code: it records nothing and sends nothing; it only keeps the calls the app makes compiling and harmless.
 */
public class Analytics {

    public static class AnalyticsConfig {
        public AnalyticsConfig(Context context, String appKey, String channel) {
        }
    }

    public static void startWithConfig(AnalyticsConfig config) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
