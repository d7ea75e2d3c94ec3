/*
 * Builds the application and MainActivity under Robolectric and checks that each listed Flutter
 * channel is registered on the activity's messenger. It then calls the register method on one
 * channel with no arguments and expects a 44-character string back.
 */
package com.evtanix.cardservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evtanix.cardservice.push.UmengCallBackNotificationPlugin;
import com.evtanix.cardservice.push.UmengRegisterPlugin;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startRegistersEveryChannel() {
        // The application class must already be in use before the activity is built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = main.getBinaryMessenger();
        for (String channel : new String[]{NfcDataPickerPlugin.NFCDATA_CHANNEL, ScanCodePlugin.SCANCODE_CHANNEL,
                TouchPayPlugin.TOUCHPAY_CHANNEL, UmengUtils.UMENG_CHANNEL, VerificationLoginPlugin.VERI_CHANNEL,
                UmengRegisterPlugin.UMENGREGISTER_CHANNEL, UmengCallBackNotificationPlugin.UMENGCALLBACK_CHANNEL,
                BaiduSdkPlugin.BAIDUSDK_CHANNEL}) {
            assertTrue(channel, messenger.hasChannel(channel));
        }
        // The value is read without waiting, so the reply must be set by the time call returns.
        BinaryMessenger.Reply token = messenger.call(UmengRegisterPlugin.UMENGREGISTER_CHANNEL, "loadUmengRegisterPlugin", null);
        assertNotNull(token.value);
        assertEquals(44, ((String) token.value).length());
    }
}
