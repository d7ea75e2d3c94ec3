/*
 * Checks four Flutter channel plugins through the app's messenger. Analytics calls must reach the
 * analytics classes' call logs in order, and the captcha dialog must answer a ticket on pass and
 * an error on close. The push plugin must return the registered device token, and a notification
 * click must be forwarded to Dart.
 */
package com.evtanix.cardservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.evtanix.cardservice.push.UmengCallBackNotificationPlugin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 to 9: analytics, captcha, push token and push notification. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest extends AppTestCase {
    /**
     * Reads the arguments as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void analyticsCallsReachTheAgent() {
        // The call logs are static lists, so they are emptied first to hold only this test's
        // calls.
        UMConfigure.calls.clear();
        MobclickAgent.calls.clear();
        String channel = UmengUtils.UMENG_CHANNEL;
        // init answers true; the expected log below shows appKey and pushKey passed to init,
        // encrypt to setEncryptEnabled and reportCrash to setCatchUncaughtExceptions.
        assertEquals(true, call(channel, "init", args("appKey", "k1", "pushKey", "p1", "encrypt", true, "reportCrash", false, "mode", 0)).value);
        call(channel, "startPage", args("name", "home"));
        call(channel, "endPage", args("name", "home"));
        assertTrue(call(channel, "loginPageView", args("id", "u7", "interval", 30000)).answered);
        call(channel, "addEvents", args("name", "pay", "label", args("amount", "5")));
        assertEquals(Arrays.asList("setLogEnabled false", "init k1 Umeng 1 p1", "setEncryptEnabled true"), UMConfigure.calls);
        // startPage and endPage each log two agent calls: the page name, then onResume or onPause
        // for MainActivity.
        assertEquals(Arrays.asList("setCatchUncaughtExceptions false", "openActivityDurationTrack false",
                "onPageStart home", "onResume MainActivity", "onPageEnd home", "onPause MainActivity",
                "onProfileSignIn u7", "setSessionContinueMillis 30000", "onEvent pay {amount=5}"), MobclickAgent.calls);
        // A method the plugin does not handle is answered as not implemented.
        assertTrue(call(channel, "share", null).notImplemented);
    }

    private Dialog captcha(BinaryMessenger.Reply[] reply) {
        // The one-slot array lets this helper return the dialog while still handing back the
        // reply, which gets its value only once a dialog button is clicked.
        reply[0] = call(VerificationLoginPlugin.VERI_CHANNEL, "loadVeriView", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void captchaPassAnswersTicketAndFailAnswersError() {
        BinaryMessenger.Reply[] passed = new BinaryMessenger.Reply[1];
        withText(captcha(passed).getWindow().getDecorView(), "验证通过").performClick();
        Map<?, ?> answer = (Map<?, ?>) passed[0].value;
        assertTrue(((String) answer.get("ticket")).length() > 10);
        assertTrue(((String) answer.get("randstr")).length() > 4);

        BinaryMessenger.Reply[] again = new BinaryMessenger.Reply[1];
        withText(captcha(again).getWindow().getDecorView(), "验证通过").performClick();
        // Each pass must give a fresh ticket, not a repeated one.
        assertNotEquals(answer.get("ticket"), ((Map<?, ?>) again[0].value).get("ticket"));

        BinaryMessenger.Reply[] closed = new BinaryMessenger.Reply[1];
        Dialog dialog = captcha(closed);
        withText(dialog.getWindow().getDecorView(), "关闭").performClick();
        // Closing answers an error with code "false" and dismisses the dialog.
        assertEquals("false", closed[0].errorCode);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void pushTokenIsTheRegisteredOne() {
        String[] registered = new String[1];
        // Whatever token the register callback reports must be exactly what the plugin returns.
        PushAgent.getInstance(main).register(new com.umeng.message.IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                registered[0] = deviceToken;
            }

            @Override
            public void onFailure(String code, String desc) {
            }
        });
        assertEquals(registered[0], call("UmengRegisterPlugin", "loadUmengRegisterPlugin", null).value);
    }

    @Test
    public void notificationClickReachesDart() {
        // The plugin is loaded first so that a click has a handler to forward it to Dart.
        call(UmengCallBackNotificationPlugin.UMENGCALLBACK_CHANNEL, "loadUmengCallBackPlugin", null);
        UMessage message = new UMessage();
        message.custom = "{\"orderNo\":\"A1\"}";
        PushAgent.getInstance(main).clickNotification(message);
        // The first call the messenger recorded toward Dart must be callNotificationBackData on
        // the plugin's channel, carrying the custom JSON string unchanged.
        Map.Entry<String, io.flutter.plugin.common.MethodCall> sent = messenger.dartCalls.get(0);
        assertEquals(UmengCallBackNotificationPlugin.UMENGCALLBACK_CHANNEL, sent.getKey());
        assertEquals("callNotificationBackData", sent.getValue().method);
        assertEquals(message.custom, sent.getValue().arguments);
    }
}
