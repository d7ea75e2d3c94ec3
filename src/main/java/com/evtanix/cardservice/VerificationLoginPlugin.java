/*
 * Shows a Tencent captcha dialog when Flutter asks for one and returns the outcome later.
 * loadVeriView keeps the pending Result in a field, dismisses any earlier dialog and shows a new
 * one. The SDK's verify callback reaches handleCallback through captchaVerifyListener, which
 * answers that Result. A successful check returns a map with "ticket" and "randstr"; a failed
 * check returns error code "false".
 */
package com.evtanix.cardservice;

import android.app.Activity;
import android.content.DialogInterface;

import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 腾讯验证码登录
 */
public class VerificationLoginPlugin implements MethodChannel.MethodCallHandler {

    private static final String TAG = VerificationLoginPlugin.class.getName();
    /**
     * Must match the channel name used on the Dart side.
     */
    public static final String VERI_CHANNEL = "VerificationLoginPlugin";


    /**
     * 当前上下文
     */
    private Activity activity;

    /**
     * Only the latest dialog is kept, so that it can be dismissed before the next one is shown.
     */
    private TCaptchaDialog mDialog;
    /**
     * Overwritten by each loadVeriView call and answered from handleCallback or from the catch
     * block.
     */
    private MethodChannel.Result result;

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
        }
    };


    /**
     * Every dialog shares this listener, and it forwards the SDK's JSON unchanged.
     */
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            handleCallback(jsonObject);
        }
    };

    private VerificationLoginPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void register(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(),VERI_CHANNEL);
        channel.setMethodCallHandler(new VerificationLoginPlugin(registrar.activity()));
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only "loadVeriView" is handled.
        if (call.method.equals("loadVeriView")){
            loadVeriView(call,result);
        }
    }


    /**
     * 弹出验证码
     */
    public void loadVeriView(MethodCall call, MethodChannel.Result result){
        this.result = result;

        // A failure while building or showing the dialog is answered with the same error as a
        // failed verification.
        try {
            // 为避免同时展示多个验证码，先关闭上一个验证码再弹出
            if (null != mDialog)
                mDialog.dismiss();
            mDialog = new TCaptchaDialog(
                    activity,
                    true,
                    cancelListener ,
                    "YOUR_CAPTCHA_APP_ID",
                    captchaVerifyListener,
                    null);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            result.error("false","","");
        }

    }


    /**
     * 处理验证码结果
     */
    private void handleCallback(JSONObject json){
        try{
            // A "ret" of 0 means the check passed; if "ret", "ticket" or "randstr" is missing,
            // getInt or getString throws, the catch only prints the trace, and no reply is sent.
            int ret = json.getInt("ret");
            if (ret == 0){
                // The standard codec delivers this HashMap to Dart as a Map with the keys "ticket"
                // and "randstr".
                Map<String,Object> verResult = new HashMap<>();
                verResult.put("ticket",json.getString("ticket"));
                verResult.put("randstr",json.getString("randstr"));
                System.out.println(verResult);
                result.success(verResult);
            }else {
                // Any nonzero "ret" gets error code "false" with empty message and details, just
                // as when the dialog fails to build.
                result.error("false","","");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
