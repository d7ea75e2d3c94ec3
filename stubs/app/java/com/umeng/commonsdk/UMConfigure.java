// Stand-in for Umeng's analytics configuration, a service: it keeps what it is given in calls.
package com.umeng.commonsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final List<String> calls = new ArrayList<>();

    public static void setLogEnabled(boolean enabled) {
        calls.add("setLogEnabled " + enabled);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        calls.add("init " + appKey + " " + channel + " " + deviceType + " " + pushSecret);
    }

    public static void setEncryptEnabled(boolean enabled) {
        calls.add("setEncryptEnabled " + enabled);
    }
}
