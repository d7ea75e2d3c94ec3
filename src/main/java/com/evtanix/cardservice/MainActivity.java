/*
 * Registers each native plugin's handler through the activity's registrar when the activity is
 * created, which is what lets the Dart side's channel calls reach Java.
 */
package com.evtanix.cardservice;

import android.os.Bundle;

import com.evtanix.cardservice.push.UmengCallBackNotificationPlugin;
import com.evtanix.cardservice.push.UmengRegisterPlugin;

import io.flutter.app.FlutterActivity;

/**
 * The launcher: registers every plugin's channel with the Flutter side.
 */
public class MainActivity extends FlutterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each plugin gets its own registrar, keyed by class name; this runs after super.onCreate
        // so the Flutter messenger already exists.
        NfcDataPickerPlugin.register(registrarFor(NfcDataPickerPlugin.class.getName()));
        ScanCodePlugin.register(registrarFor(ScanCodePlugin.class.getName()));
        TouchPayPlugin.register(registrarFor(TouchPayPlugin.class.getName()));
        UmengUtils.registerWith(registrarFor(UmengUtils.class.getName()));
        VerificationLoginPlugin.register(registrarFor(VerificationLoginPlugin.class.getName()));
        UmengRegisterPlugin.register(registrarFor(UmengRegisterPlugin.class.getName()));
        UmengCallBackNotificationPlugin.register(registrarFor(UmengCallBackNotificationPlugin.class.getName()));
        BaiduSdkPlugin.register(registrarFor(BaiduSdkPlugin.class.getName()));
    }
}
