/*
 * Opens a camera scanning screen when Flutter asks for one, and returns the scanned text later
 * through a local broadcast instead of a direct return value. onMethodCall registers a fresh
 * MyReceiver for the action "ACTION_SCAN_CODE_SUCCESS" and passes this object as its DeliverData
 * callback. loadScanCode then keeps the pending Result in a field and starts CaptureActivity.
 * deliverData is the callback: it answers that saved Result with the text and unregisters the
 * receiver.
 */
package com.evtanix.cardservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtanix.cardservice.zxing.activity.CaptureActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * 唤醒手机扫一扫调取二维码，并将扫码结果返回给flutter
 */
public class ScanCodePlugin implements MethodChannel.MethodCallHandler,MyReceiver.DeliverData {
    /**
     * Must match the channel name the Dart side opens, or calls never reach this handler.
     */
    public static final String SCANCODE_CHANNEL = "ScanCodePlugin";

    private MyReceiver mMyReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Overwritten by each loadScanCode call and answered once in deliverData.
     */
    private MethodChannel.Result result;

    /**
     * 当前上下文
     */
    private Activity activity;
    /**
     * Static, and filled in by register only after the handler instance has been built.
     */
    private static Context mContext;

    /**
     * Request code passed to startActivityForResult when the capture screen is opened.
     */
    private int REQUEST_CODE = 1;
    private int RESULT_OK = 161;

    private static final String TAG = BaiduSdkPlugin.class.getName();


    private ScanCodePlugin(Activity activity) {
        this.activity = activity;
    }

    public static void register(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), SCANCODE_CHANNEL);
        // The handler is bound to the registrar's activity, which is used both to start the
        // scanner and to get the broadcast manager.
        channel.setMethodCallHandler(new ScanCodePlugin(registrar.activity()));
        mContext = registrar.context();
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each call drops the receiver of the call before and registers a new one, so one scan
        // result is delivered once.
        if (mMyReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mMyReceiver);
        }
        mMyReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("ACTION_SCAN_CODE_SUCCESS");
        // LocalBroadcastManager delivers only within this app's process, so only this app's own
        // screens can report a scan.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        mLocalBroadcastManager.registerReceiver(mMyReceiver, intentFilter);

        // The callback is attached before the scanner starts, so a result broadcast cannot arrive
        // with no one to hand it to.
        mMyReceiver.deliverDataListen(this);

        // A receiver is set up for any method name, but only "loadScanCode" opens the scanner.
        if (call.method.equals("loadScanCode")){
            loadScanCode(call,result);
        }
    }


    /**
     *打开扫一扫
     */
    public void loadScanCode(MethodCall call, MethodChannel.Result result){
        this.result = result;

        Log.e("加载Android页面成功", "-----------");
        Intent intent = new Intent(activity, CaptureActivity.class);
        // The scan text comes back through the broadcast receiver, not through an activity-result
        // listener in this class.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     *扫码成功后在返回到flutter这一层
     */
    @Override
    public void deliverData(String data) {
        Log.e("二维码扫码成功", data);
        result.success(data);
        // Unregistering after the reply stops a later broadcast from answering the same Result
        // again.
        mLocalBroadcastManager.unregisterReceiver(mMyReceiver);
    }
}
