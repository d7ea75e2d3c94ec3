// Stand-in for Tencent's captcha SDK: the verification's answer, {ret, ticket, randstr}.
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject jsonObject);
}
