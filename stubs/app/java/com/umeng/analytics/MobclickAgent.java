// Stand-in for Umeng's analytics agent, a service: it keeps what it is given in calls.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /**
     * Unlike Umeng's agent, which reports to its service, this stub only appends each call to this
     * shared list.
     */
    public static final List<String> calls = new ArrayList<>();

    public static void setCatchUncaughtExceptions(boolean enabled) {
        calls.add("setCatchUncaughtExceptions " + enabled);
    }

    public static void openActivityDurationTrack(boolean enabled) {
        calls.add("openActivityDurationTrack " + enabled);
    }

    public static void onPageStart(String page) {
        calls.add("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        calls.add("onPageEnd " + page);
    }

    public static void onResume(Context context) {
        calls.add("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        calls.add("onPause " + context.getClass().getSimpleName());
    }

    public static void onProfileSignIn(String userId) {
        calls.add("onProfileSignIn " + userId);
    }

    public static void setSessionContinueMillis(long millis) {
        calls.add("setSessionContinueMillis " + millis);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        calls.add("onEvent " + eventId + " " + attributes);
    }
}
