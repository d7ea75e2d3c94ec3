/*
 * Connects a Flutter method channel to a native screen. register creates the channel named
 * NFCDATA_CHANNEL, binds a handler to the registrar's activity and stores the registrar context
 * statically. When Flutter calls loadNfcDataPickerPlugin, the handler starts ReadTextActivity and
 * answers the call with null right away. Calls with any other method name get no answer.
 */
package com.evtanix.cardservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtanix.cardservice.ui.ReadTextActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class NfcDataPickerPlugin implements MethodChannel.MethodCallHandler {

    /**
     * 主要的crossing桥梁
     */
    public static final String NFCDATA_CHANNEL = "NfcDataPickerPlugin";
    private static final String TAG = NfcDataPickerPlugin.class.getName();
    /**
     * Static, so it is shared by all instances and overwritten by each register call.
     */
    private static Context mContext;
    /**
     * 用于启动本地页面
     */
    private Activity activity;

    /**
     * The latest call's Result is kept here; it is answered once ReadTextActivity is started.
     */
    private MethodChannel.Result result;

    /**
     * 注意：构造函数设置为私有的，也就是说我不应该在其他地方new出来对象
     */
    private NfcDataPickerPlugin(Activity mActivity) {
        activity = mActivity;
    }

    /**
     * 这个函数是静态的注册方法，也就是registrar
     *
     * @param registrar 注册器
     */
    public static void register(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), NFCDATA_CHANNEL);
        // Each register call builds a new handler, and register is the only place in this class
        // that creates one.
        channel.setMethodCallHandler(new NfcDataPickerPlugin(registrar.activity()));
        mContext = registrar.context();
    }

    /**
     * 这个就是flutter调用native的入口方法了
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // Other method names are left unanswered, while the log below runs for every call.
        if (call.method.equals("loadNfcDataPickerPlugin")) {
            loadNfcDataPickerPlugin(call, result);
        }
        Log.e("调用plugin成功", "-----------");
    }

    public void loadNfcDataPickerPlugin(MethodCall call, MethodChannel.Result result) {
        Log.e("加载Android页面成功", "-----------");
        //保存result
        this.result = result;
        //如果启动的是Activity，通过new Intent跳转
        Intent intent = new Intent(activity, ReadTextActivity.class);
        activity.startActivity(intent);
        // Flutter receives null as soon as the activity starts, not when it finishes, so nothing
        // from the screen comes back through this call.
        result.success(null);
    }

}
