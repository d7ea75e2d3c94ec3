/*
 * Lazily created singleton over one private shared preferences file. It reads
 * MyApplication.getContext, so it must not be used before the application's onCreate has run.
 * getString gives "" for a missing key, and put writes asynchronously through apply.
 */
package com.evtanix.cardservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's shared preferences, such as the "Authorization" token.
 */
public class SPUtils {
    private static SPUtils instance;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences("cardservice", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils(MyApplication.getContext());
        }
        return instance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }
}
