/*
 * Each call only writes to the local log and ignores the API key, whereas the Flurry SDK sends its
 * data to Flurry.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent, which is not served by any registry in the form the
 * app calls. It sends nothing anywhere: each call is only written to the log.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end: " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "event: " + eventId);
    }

    public static void onPageView() {
        Log.d(TAG, "page view");
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.d(TAG, "error " + errorId + " (" + errorClass + "): " + message);
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user: " + userId);
    }
}
