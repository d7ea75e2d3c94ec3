/*
 * Sets up push registration when the process starts, and keeps the application context for static
 * callers.
 */
package com.evtanix.cardservice;

import android.app.Application;
import android.content.Context;

import com.evtanix.cardservice.push.UmengCallBackNotificationPlugin;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Registers for push: keeps the device token for UmengRegisterPlugin and hands the data of a
 * clicked notification to Dart through UmengCallBackNotificationPlugin.
 */
public class MyApplication extends Application {
    private static Context context;
    public String mDeviceToken;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since SPUtils.getInstance and other static callers read it through
        // getContext.
        context = getApplicationContext();
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Only the custom field of the clicked message is passed on to Dart.
                UmengCallBackNotificationPlugin.loadFlutterMethod(msg.custom);
            }
        });
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Arrives asynchronously, so mDeviceToken stays null until registration succeeds,
                // and remains null if it fails.
                mDeviceToken = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }
}
