// Stand-in for Tencent's captcha dialog, a sign-in service: no puzzle, two buttons. "验证通过"
// answers ret 0 with a fresh ticket and randstr; "关闭" answers ret -1001 and closes.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class TCaptchaDialog extends Dialog {
    private final String appId;
    private final TCaptchaVerifyListener listener;

    public TCaptchaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                          String appId, TCaptchaVerifyListener listener, String param) {
        super(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.appId = appId;
        // param is dropped and no puzzle is loaded, whereas Tencent's dialog uses it to set up its
        // web captcha.
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(button("验证通过", 0));
        layout.addView(button("关闭", -1001));
        setContentView(layout);
    }

    private Button button(String text, int ret) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            dismiss();
            JSONObject answer = new JSONObject();
            try {
                answer.put("ret", ret).put("appid", appId);
                if (ret == 0) {
                    answer.put("ticket", "t" + UUID.randomUUID()).put("randstr", "@" + UUID.randomUUID().toString().substring(0, 8));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onVerifyCallback(answer);
        });
        return button;
    }
}
