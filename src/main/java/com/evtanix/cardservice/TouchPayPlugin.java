/*
 * Starts the NFC label flow from Flutter. It stores the caller's access token, checks that the
 * phone has NFC and that NFC is switched on, then opens either a bind page for a given label or a
 * category page. Three local broadcast receivers, registered once in the constructor, turn
 * outcomes from those pages into string replies on the saved Result: "success",
 * "bind_active_success" or "bind_active_cancel". mResult is set only after both NFC checks pass.
 * When a check fails, the call is answered straight away and no page opens.
 */
package com.evtanix.cardservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtanix.cardservice.ui.ToastUtil;
import com.evtanix.cardservice.ui.label.BindLabelActivity;
import com.evtanix.cardservice.ui.label.CategoryActivity;
import com.evtanix.cardservice.widget.MessageDialog;

import io.flutter.Log;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * @instruction 开通碰一碰
 */
public class TouchPayPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Must match the channel name used on the Dart side.
     */
    public static final String TOUCHPAY_CHANNEL = "TouchPayPlugin";
    private static final String TAG = TouchPayPlugin.class.getName();

    private Activity mActivity;
    /**
     * Result of the latest call that opened a label page; all three receivers answer through it.
     */
    private MethodChannel.Result mResult;
    /**
     * Static context set in register; the NFC checks and the no-NFC toast use it.
     */
    private static Context mContext;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Holds the dialog from the latest NFC-off prompt.
     */
    MessageDialog messageDialog;
    private BroadcastReceiver mReceiver2;
    private LocalBroadcastManager mLocalBroadcastManager2;
    private BroadcastReceiver mReceiver3;
    private LocalBroadcastManager mLocalBroadcastManager3;

    /**
     * LocalBroadcastManager.getInstance returns one app-wide instance, so the three manager fields
     * refer to the same object; each receiver listens only for its own action.
     */
    public TouchPayPlugin(Activity activity) {
        this.mActivity = activity;

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("LABEL_ONLY_ACTIVE_SUCCESS")) {
                    // Plain activation of a label is reported to Dart as "success".
                    mResult.success("success");
                }

            }
        };

        mReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("LABEL_ACTIVE_SUCCESS")) {
                    mResult.success("bind_active_success");
                }

            }
        };

        //选择标签激活查询广播
        IntentFilter intentFilter2 = new IntentFilter("LABEL_ACTIVE_SUCCESS");
        mLocalBroadcastManager2 = LocalBroadcastManager.getInstance(mActivity);
        mLocalBroadcastManager2.registerReceiver(mReceiver2, intentFilter2);


        mReceiver3 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(CategoryActivity.INTENT_FILTER_ACTION_LABEL_CANCEL)) {
                    // Leaving the category page without binding is reported as
                    // "bind_active_cancel", the same string used when NFC is missing or off.
                    mResult.success("bind_active_cancel");
                }

            }
        };

        //标签取消广播
        IntentFilter intentFilter3 = new IntentFilter(CategoryActivity.INTENT_FILTER_ACTION_LABEL_CANCEL);
        mLocalBroadcastManager3 = LocalBroadcastManager.getInstance(mActivity);
        mLocalBroadcastManager3.registerReceiver(mReceiver3, intentFilter3);


        //广播监听是否激活成功
        IntentFilter intentFilter1 = new IntentFilter("LABEL_ONLY_ACTIVE_SUCCESS");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter1);

    }

    /**
     * Plugin registration.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        // Registration binds a new handler to the registrar's activity; the constructor's
        // receivers are registered at this point.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), TOUCHPAY_CHANNEL);
        channel.setMethodCallHandler(new TouchPayPlugin(registrar.activity()));
        mContext = registrar.context();
        mContext.getPackageManager();

    }


    /**
     * 方法调用
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only "loadTouchPay" is handled; the token is stored under key "Authorization" before the
        // NFC checks, so it is saved even when the flow ends as cancelled, and a missing
        // "accessToken" makes toString throw NullPointerException.
        if (call.method.equals("loadTouchPay")) {

            //首先存储一个accessToken
            SPUtils.getInstance().put("Authorization",call.argument("accessToken").toString());
            loadTouchPay(call, result);
        }
    }


    /**
     * 加载手机原生页面
     * 判断手机是否支持NFC,并判断是否开启手机的NFC功能
     */
    private void loadTouchPay(MethodCall call, MethodChannel.Result result) {
        // Checks run in order: hardware first, then whether NFC is enabled; only when both pass is
        // a page opened.
        Log.d("加载Android页面成功", "------------");
        // Without NFC no label page opens, so the call is answered as cancelled.
        if (!checkHasNfc()) {
            ToastUtil.showToast(mContext, "该手机没有NFC功能，不支持开通碰一碰业务", Toast.LENGTH_SHORT);
            result.success("bind_active_cancel");
            return;
        }

        // When NFC is off the dialog only opens the system settings; the call is answered as
        // cancelled and the user must call again after enabling NFC.
        if (!checkNfcOpen()) {
            messageDialog = new MessageDialog(mActivity, "您的NFC功能未开启，请立即前往", true,  "暂不", "前往", new MessageDialog.DialogOnClickListener() {
                @Override
                public void onSure() {
                    mActivity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                }
            });
            messageDialog.show();
            result.success("bind_active_cancel");
            return;
        }

        // Earlier returns leave any previous mResult in place, so only calls that open a page
        // replace it.
        mResult = result;


        //是否是激活已经绑定的标签
        if (call.argument("label") != null){
            Intent intent = new Intent(mActivity,BindLabelActivity.class);
            // The label is passed as text under extra "label", whatever its Dart type.
            intent.putExtra("label",call.argument("label").toString());
            mActivity.startActivity(intent);
        }else {
            // With no "label" argument, the user picks a category first.
            mActivity.startActivity(new Intent(mActivity, CategoryActivity.class));
        }

    }


    /**
     * 手机是否内置NFC
     */
    private boolean checkHasNfc() {
        PackageManager pm = mContext.getPackageManager();
        // FEATURE_NFC reports whether the hardware exists; it says nothing about whether NFC is
        // switched on.
        boolean hasNfcFeature = pm.hasSystemFeature(PackageManager.FEATURE_NFC);
        if (hasNfcFeature) {
            return true;
        }
        return false;
    }


    /**
     * 判断手机是否开启了NFC功能
     */
    private boolean checkNfcOpen() {
        NfcManager nfcManager = (NfcManager) mContext.getSystemService(Context.NFC_SERVICE);
        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        // A phone with no default adapter counts as NFC being off.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            return true;
        }
        return false;
    }
}
