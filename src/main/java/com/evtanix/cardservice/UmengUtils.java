/*
 * Bridges Flutter calls to the Umeng analytics SDK. onMethodCall maps five method names to SDK
 * calls and answers any other name with notImplemented. init replies true, while the page, login
 * and event calls reply null. The activity captured at registration is the context for init, for
 * onResume/onPause and for events.
 */
package com.evtanix.cardservice;

import android.app.Activity;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

/**
 * 友盟SDK
 */
public class UmengUtils implements MethodChannel.MethodCallHandler {

    /**
     * Must match the channel name used on the Dart side.
     */
    public static final String UMENG_CHANNEL = "umeng_utils_plugin";
    private static final String TAG = UmengUtils.class.getName();
    private Activity activity;


    private UmengUtils(Activity activity) {
        this.activity = activity;
    }


    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), UMENG_CHANNEL);
        // The handler keeps the registrar's activity and uses it for every SDK call that needs a
        // context.
        channel.setMethodCallHandler(new UmengUtils(registrar.activity()));
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("init")) {
            init(call, result);
        } else if (call.method.equals("startPage")) {
            beginPageView(call, result);
        } else if (call.method.equals("endPage")) {
            endPageView(call, result);
        } else if (call.method.equals("loginPageView")) {
            loginPageView(call, result);
        } else if (call.method.equals("addEvents")) {
            eventCounts(call, result);
        } else {
            // notImplemented makes the Dart call fail with MissingPluginException.
            result.notImplemented();
        }
    }


    /**
     * 初始化
     */
    public void init(MethodCall call, MethodChannel.Result result) {
        // SDK logging is turned off before init runs.
        UMConfigure.setLogEnabled(false);

        Log.d(TAG, "init: 友盟初始化设置开始");
        String appKey = call.argument("appKey");
        // The distribution channel is fixed here rather than taken from the call.
        String channel = "Umeng";
        int type = UMConfigure.DEVICE_TYPE_PHONE;
        String pushKey = call.argument("pushKey");
        UMConfigure.init(activity, appKey, channel, type, pushKey);
        // "encrypt" and "reportCrash" are unboxed to boolean, so a missing key throws
        // NullPointerException.
        UMConfigure.setEncryptEnabled(call.argument("encrypt"));
        MobclickAgent.setCatchUncaughtExceptions(call.argument("reportCrash"));
        // "mode" is unboxed to int, so it must also be present.
        int modeIndex = call.argument("mode");
        // Automatic per-activity page tracking is turned off, so page views come only from the
        // startPage and endPage calls.
        MobclickAgent.openActivityDurationTrack(false);
        result.success(true);
    }


    /**
     * 进入页面 跳转统计
     */
    public void beginPageView(MethodCall call, MethodChannel.Result result) {
        String viewName = call.argument("name");
        Log.d(TAG, "打开页面: " + viewName);
        MobclickAgent.onPageStart(viewName);
        // Each page start also reports the host activity as resumed, and endPage pairs it with
        // onPause.
        MobclickAgent.onResume(activity);
        result.success(null);
    }

    /**
     * 结束页面 跳转统计
     */
    public void endPageView(MethodCall call, MethodChannel.Result result) {
        String viewName = call.argument("name");
        Log.d(TAG, "离开页面: " + viewName);
        MobclickAgent.onPageEnd(viewName);
        MobclickAgent.onPause(activity);
        result.success(null);
    }


    /**
     * 登录页面的监听 接受用户id
     */
    public void loginPageView(MethodCall call, MethodChannel.Result result) {
        String userid = call.argument("id");

        // Statistics recorded after this call are tied to the given user id.
        MobclickAgent.onProfileSignIn(userid);
        // Dart sends a small "interval" as an Integer and a large one as a Long; either is taken.
        MobclickAgent.setSessionContinueMillis(((Number)call.argument("interval")).longValue());
        result.success(null);
    }


    /**
     * 添加统计事件的功能
     */
    public void eventCounts(MethodCall call, MethodChannel.Result result){
        Map paramsMap = call.argument("label");
        // The map is only logged when present; it is passed to onEvent as is either way, including
        // null.
        if (paramsMap != null) {
            Log.e(TAG, "eventCounts: " + "事件参数传递成功");
        }
        // The "name" argument is used as the event id.
        MobclickAgent.onEvent(activity,(String) call.argument("name"), paramsMap);
        result.success(null);
    }

}
