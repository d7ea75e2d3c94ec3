/*
 * Runs the app in a plain JVM test under Robolectric and drives its Flutter channels from a script
 * of calls. main runs the nested App test through JUnitCore. App starts a CardServer and points
 * HttpUtil at it through the server property. It then creates MainActivity so every plugin
 * registers its channel. For each line that calls() yields, it builds the arguments with toMap,
 * sends the call, and prints the reply, the screens opened and any calls made back into Dart. The
 * process exit status tells whether the run passed.
 */
package com.evtanix.cardservice.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.evtanix.cardservice.MainActivity;
import com.evtanix.cardservice.host.CardServer;
import com.evtanix.cardservice.mvp.httpUtils.HttpUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric with the server stand-in, then plays the Dart side: each line
 * "channel method {json arguments}" of -Dexample.calls (a file, or lines joined by ';') is sent
 * through the app's channels, and each reply, opened screen and call into Dart is printed.
 */
public class Example {
    /**
     * Used when example.calls is not given; it is split on ';' like a given list, which yields
     * nine calls.
     */
    private static final String DEFAULT_CALLS = String.join(";",
            "umeng_utils_plugin init {\"appKey\":\"demo\",\"pushKey\":\"push\",\"encrypt\":true,\"reportCrash\":false,\"mode\":0}",
            "UmengRegisterPlugin loadUmengRegisterPlugin {}",
            "UmengCallBackNotificationPlugin loadUmengCallBackPlugin {}",
            "VerificationLoginPlugin loadVeriView {}",
            "NfcDataPickerPlugin loadNfcDataPickerPlugin {}",
            "ScanCodePlugin loadScanCode {}",
            "TouchPayPlugin loadTouchPay {\"accessToken\":\"token-sz\"}",
            "BaiduSdkPlugin loadBaiduSdkPlugin {\"pageName\":\"RealName\",\"deptId\":\"D01\"}",
            "umeng_utils_plugin share {}");

    public static void main(String[] args) {
        // Each failure's full stack trace is printed, and the exit status is 0 only when the run
        // succeeded, so a calling script can test it.
        Result result = JUnitCore.runClasses(App.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Chooses the script. An empty property, or one still holding an unexpanded "${...}"
     * placeholder, falls back to DEFAULT_CALLS. A path to an existing file gives that file's
     * lines. Any other text is split on ';', so "a b {};c d" gives two calls. A ';' inside JSON
     * arguments would split the call as well, so such arguments belong in a file.
     */
    static List<String> calls() throws Exception {
        String given = System.getProperty("example.calls", "");
        if (given.isEmpty() || given.startsWith("${")) {
            given = DEFAULT_CALLS;
        } else if (new File(given).isFile()) {
            return Files.readAllLines(new File(given).toPath());
        }
        return Arrays.asList(given.split(";"));
    }

    /**
     * Turns a JSON object into a HashMap, recursing into nested objects so the channel receives
     * plain maps. Arrays and other values are put in as org.json returns them, and key order is
     * not kept.
     */
    static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    @RunWith(RobolectricTestRunner.class)
    public static class App {
        @Test
        public void run() throws Exception {
            CardServer server = new CardServer();
            // The property is set before the activity is built, so every request the plugins make
            // is rewritten by HttpUtil.target to reach this server.
            System.setProperty(HttpUtil.SERVER_PROPERTY, server.start());
            System.out.println("server stand-in at " + server.url());
            // setup() takes the activity through create, start and resume, and creation is when
            // MainActivity registers the channels.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // NFC is reported as present and switched on, so plugin code that checks for it goes
            // ahead.
            shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(true);
            BinaryMessenger messenger = main.getBinaryMessenger();
            // Index into messenger.dartCalls that persists across lines, so each call into Dart is
            // printed once, under the line that caused it.
            int dartCalls = 0;
            for (String line : calls()) {
                // Splitting into at most three parts keeps spaces inside the JSON in the
                // arguments; a blank line gives fewer than two parts and is skipped.
                String[] parts = line.trim().split("\\s+", 3);
                if (parts.length < 2) {
                    continue;
                }
                Map<String, Object> arguments = toMap(new JSONObject(parts.length > 2 ? parts[2] : "{}"));
                System.out.println("> " + parts[0] + "." + parts[1] + " " + arguments);
                BinaryMessenger.Reply reply = messenger.call(parts[0], parts[1], arguments);
                // Lets posted main-thread work, such as HttpUtil answers, run for half a second of
                // looper time before the results are printed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // Drains every activity started since the previous line, printing each one's short
                // class name.
                for (Intent opened; (opened = shadowOf(main).getNextStartedActivity()) != null; ) {
                    System.out.println("  opened " + opened.getComponent().getShortClassName());
                }
                System.out.println("  reply: " + reply);
                for (; dartCalls < messenger.dartCalls.size(); dartCalls++) {
                    Map.Entry<String, MethodCall> call = messenger.dartCalls.get(dartCalls);
                    System.out.println("  native called Dart: " + call.getKey() + "." + call.getValue().method
                            + " " + call.getValue().arguments);
                }
            }
            server.stop();
        }
    }
}
