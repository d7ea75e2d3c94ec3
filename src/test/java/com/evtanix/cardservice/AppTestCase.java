/*
 * Base for Robolectric tests that run the real app against a local CardServer. startApp passes the
 * server's address to HttpUtil through a system property, makes AsyncTask work run inline, resets
 * the click debounce and builds MainActivity up to resume. The helpers drive the paused main
 * looper, the Flutter messenger, activity hand-offs and views, and make QR codes as image files or
 * camera frames.
 */
package com.evtanix.cardservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.cardservice.host.CardServer;
import com.evtanix.cardservice.mvp.httpUtils.HttpUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.common.util.concurrent.MoreExecutors;

/**
 * Starts the server stand-in and the app's MainActivity, and plays the Dart side and the user.
 */
public abstract class AppTestCase {
    protected CardServer server;
    protected MainActivity main;
    protected BinaryMessenger messenger;

    @Before
    public void startApp() throws Exception {
        server = new CardServer();
        System.setProperty(HttpUtil.SERVER_PROPERTY, server.start());
        // Each AsyncTask's background work now runs directly on the calling thread, so only the
        // posted onPostExecute is left for idle to run.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        // The debounce flag is static and a click clears it until the main looper runs the post
        // that sets it again; setting it true keeps a click left over from an earlier test from
        // swallowing the first click here.
        java.lang.reflect.Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = main.getBinaryMessenger();
    }

    /** Each test has its own application: drop the singletons that hold the last one. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty(HttpUtil.SERVER_PROPERTY);
        // Only fields whose type is the class itself, the singleton instances, are set to null;
        // other static fields are left alone.
        for (Class<?> type : new Class<?>[]{LocalBroadcastManager.class, SPUtils.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (a server reply arrives), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 10 s limit is real wall time, while idleFor advances the looper's simulated clock by
        // 10 ms each round; the sleep gives the server's own threads real time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected BinaryMessenger.Reply call(String channel, String method, Map<String, Object> args) {
        BinaryMessenger.Reply reply = messenger.call(channel, method, args);
        // Runs whatever the method call posted to the main looper before the reply is handed back.
        idle();
        return reply;
    }

    /** Builds the activity that `from` started last, through its whole start. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // claimed only once; a missing intent or another class fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup runs create, start, post-create and resume, and makes the activity visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the result of the activity `from` started last back to it. */
    protected static void result(Activity from, Activity started) {
        // The started activity's intent, result code and result data reach from's onActivityResult
        // under the request code it was started with.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    /**
     * Searches depth-first, parent before children in child order, and returns the first TextView
     * (buttons included) whose whole text equals the given text, or null.
     */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks row `position` of a RecyclerView after laying it out. */
    protected static void clickRow(RecyclerView list, int position) {
        // A RecyclerView has no view holders until it is measured and laid out, so without this
        // step the lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static BitMatrix qr(String text, int side) throws Exception {
        // The UTF-8 hint lets texts outside ISO-8859-1, such as Chinese, be encoded.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
    }

    /** A photo holding a QR code of the text, as the OCR stand-in reads it. */
    protected static File qrPhoto(File file, String text) throws Exception {
        BitMatrix matrix = qr(text, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Each matrix cell becomes one pixel, black when set and white otherwise; PNG is
                // lossless, so the quality value has no effect.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** An NV21 camera frame holding a QR code of the text. */
    protected static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix matrix = qr(text, Math.min(width, height));
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane, so
        // 640 by 480 needs 307200 + 153600 = 460800 bytes; filling with 128 leaves the chroma
        // neutral.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The code is a square of side min(width, height) in the top-left corner; dark
                // cells get luma 16, while light cells and the rest of the frame get 235.
                boolean dark = x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y);
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }
}
