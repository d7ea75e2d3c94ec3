package com.evtanix.cardservice.mvp.httpUtils;

import android.util.Log;

import okhttp3.Call;

/**
 * Answer of one HttpUtil request, delivered on the main thread; override what you need.
 */
public class MyStringCallBack {
    public void onError(Call call, Exception e, int id) {
        Log.e("MyStringCallBack", "request failed: " + e);
    }

    public void onResponse(String response, int id) {
    }
}
