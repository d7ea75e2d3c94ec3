/*
 * Answers the "loadBaiduSdkPlugin" channel call by opening InputCorporationInfo and replying later
 * with the map that screen broadcasts. loadBaiduSdk stores deptId in SPUtils and keeps the call's
 * result. It then registers a fresh MyReceiver for the local action
 * "ACTION_AUTHORISE_SUCCESS_PARAMS" and asks it to deliver to this plugin. deliverMapData later
 * unregisters the receiver and sends the data as the reply. The receiver and result are shared
 * between these two steps, so a load must come before any delivery.
 */
package com.evtanix.cardservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtanix.cardservice.ui.InputCorporationInfo;

import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * 打开实名认证页面（百度OCR识别身份证），并将认证结果返回给flutter
 */
public class BaiduSdkPlugin implements MethodChannel.MethodCallHandler, MyReceiver.DeliverMapData {
    public static final String BAIDUSDK_CHANNEL = "BaiduSdkPlugin";
    private static final String TAG = BaiduSdkPlugin.class.getName();

    private MyReceiver mMyReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private MethodChannel.Result result;
    private Activity activity;
    private static Context mContext;

    private BaiduSdkPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void register(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), BAIDUSDK_CHANNEL);
        channel.setMethodCallHandler(new BaiduSdkPlugin(registrar.activity()));
        // Static, so the context from the most recent registration is the one kept.
        mContext = registrar.context();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("loadBaiduSdkPlugin")) {
            loadBaiduSdk(call, result);
        }
    }

    /**
     * 打开身份证识别页面，pageName为"InputCorporationInfo"时为法人身份认证
     */
    public void loadBaiduSdk(MethodCall call, MethodChannel.Result result) {
        // Kept for deliverMapData. A second load before any answer replaces it, and only the
        // newest call is answered.
        this.result = result;
        if (call.argument("deptId") != null) {
            SPUtils.getInstance().put("deptId", call.argument("deptId").toString());
        }
        // Removes the receiver of an earlier unanswered load, so repeated loads never leave two
        // receivers that would both answer.
        if (mMyReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mMyReceiver);
        }
        mMyReceiver = new MyReceiver();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        mLocalBroadcastManager.registerReceiver(mMyReceiver, new IntentFilter("ACTION_AUTHORISE_SUCCESS_PARAMS"));
        mMyReceiver.deliverMapDataListen(this);

        Log.e("加载Android页面成功", "-----------");
        Intent intent = new Intent(activity, InputCorporationInfo.class);
        intent.putExtra("pageName", (String) call.argument("pageName"));
        activity.startActivity(intent);
    }

    /**
     * 认证信息填写完成后返回到flutter这一层
     */
    @Override
    public void deliverMapData(Map<String, String> data) {
        // Unregistering and clearing the field after the first delivery limits the reply to one,
        // and lets the next load skip its own unregister.
        mLocalBroadcastManager.unregisterReceiver(mMyReceiver);
        mMyReceiver = null;
        result.success(data);
    }
}
