/*
 * Sends push-notification callback data from Android to Flutter over one method channel. register
 * creates the channel, keeps it in a static field and attaches a handler. loadFlutterMethod then
 * sends data through that field, so register must run before it. The one Flutter call it handles,
 * loadUmengCallBackPlugin, is answered at once with null.
 */
package com.evtanix.cardservice.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class UmengCallBackNotificationPlugin implements MethodChannel.MethodCallHandler {

    private static final String TAG = UmengCallBackNotificationPlugin.class.getName();
    public static final String UMENGCALLBACK_CHANNEL = "UmengCallBackNotificationPlugin";

    /**
     * Static so that loadFlutterMethod can reach it without an instance; each call to register
     * replaces it.
     */
    public static MethodChannel _channel;
    private static Context mContext = null;
    private Activity activity;
    private MethodChannel.Result result;

    private UmengCallBackNotificationPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void register(PluginRegistry.Registrar registrar) {
        _channel = new MethodChannel(registrar.messenger(), UMENGCALLBACK_CHANNEL);
        _channel.setMethodCallHandler(new UmengCallBackNotificationPlugin(registrar.activity()));
        mContext = registrar.context();
    }

    public static void loadFlutterMethod(String data) {
        Log.e("开始调用flutter方法", "-----------");
        //调用flutter方法展示数据
        _channel.invokeMethod("callNotificationBackData",data);
    }
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Calls with any other method name are ignored.
        if (call.method.equals("loadUmengCallBackPlugin")) {
            loadCallBackPlugin(call,result);
        }
    }
    /**
     * Keeps the result of the Flutter call and answers it.
     */
    public void loadCallBackPlugin(MethodCall call,MethodChannel.Result result){
        this.result = result;
        result.success(null);
    }

}
