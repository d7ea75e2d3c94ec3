/*
 * Gives Flutter the push device token that the application holds. register attaches a handler to
 * one channel. When Flutter calls loadUmengRegisterPlugin, the handler reads mDeviceToken from the
 * activity's application and returns it as the call's result. This works only if the app's
 * Application class is MyApplication.
 */
package com.evtanix.cardservice.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evtanix.cardservice.MyApplication;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class UmengRegisterPlugin implements MethodChannel.MethodCallHandler {

    private static final String TAG = UmengRegisterPlugin.class.getName();
    public static final String UMENGREGISTER_CHANNEL = "UmengRegisterPlugin";

    private static Context mContext = null;
    private Activity activity;
    private MethodChannel.Result result;

    private UmengRegisterPlugin(Activity activity) {
        this.activity = activity;
    }
    /**
     * The channel is not stored; calls reach the handler through the messenger it was registered
     * on.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), UMENGREGISTER_CHANNEL);
        channel.setMethodCallHandler(new UmengRegisterPlugin(registrar.activity()));
        mContext = registrar.context();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Calls with other method names are ignored, but the log line below still runs for every
        // call.
        if (call.method.equals("loadUmengRegisterPlugin")) {
            loadRegisterPlugin(call,result);
        }
        Log.e("调用plugin成功", "-----------");
    }
    /**
     * Returns the push device token to Flutter.
     */
    public void loadRegisterPlugin(MethodCall call,MethodChannel.Result result){
        Log.e("加载Android页面成功", "-----------");
        this.result = result;
        // This cast fails unless the manifest's Application class is MyApplication.
        MyApplication application = (MyApplication)this.activity.getApplication();
        result.success(application.mDeviceToken);
    }
}
