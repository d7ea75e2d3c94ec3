/*
 * Drives two Flutter channels end to end. The NFC call starts a read activity, which receives a
 * tag-discovered intent from a simulated NfcTagDevice and shows the tag's text: an empty string
 * for a blank tag, or a fixed message for an unformatted one. The scan call starts the capture
 * activity for result. Once camera permission is granted and the preview surface is reported
 * created, frames are fed to the camera; a frame holding a QR code answers the call with its text
 * and finishes the activity. Further tests check that each scan answers only its own call and that
 * a cancelled scan leaves no receiver.
 */
package com.evtanix.cardservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtanix.cardservice.AppTestCase;
import com.evtanix.cardservice.NfcDataPickerPlugin;
import com.evtanix.cardservice.R;
import com.evtanix.cardservice.ScanCodePlugin;
import com.evtanix.cardservice.host.NfcTagDevice;
import com.evtanix.cardservice.zxing.activity.CaptureActivity;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/** Jobs 2 and 3: reading an NFC tag and scanning a QR code. */
@RunWith(RobolectricTestRunner.class)
public class ReadAndScanTest extends AppTestCase {
    private String readOn(NfcTagDevice device) {
        // The call is answered at once; the tag text is checked on screen, not in the reply.
        assertTrue(call(NfcDataPickerPlugin.NFCDATA_CHANNEL, "loadNfcDataPickerPlugin", null).answered);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ReadTextActivity> read = Robolectric.buildActivity(ReadTextActivity.class, intent).setup();
        // newIntent hands the tag to the running activity, and the view is read right after.
        read.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, device.tag()));
        return ((TextView) read.get().findViewById(R.id.tv_read_text)).getText().toString();
    }

    @Test
    public void tappedTagShowsItsText() {
        NfcTagDevice device = new NfcTagDevice(new byte[]{4, 1, 2, 3, 4, 5, 6}, NfcTagDevice.NTAG216);
        device.ndefWrite(1, new NdefMessage(NdefRecord.createMime("text/plain", "碰一碰 label 42".getBytes())));
        assertEquals("碰一碰 label 42", readOn(device));
    }

    @Test
    public void unreadableTagsShowReadTagsText() {
        assertEquals("", readOn(new NfcTagDevice(new byte[]{4, 1, 2, 3, 4, 5, 6}, NfcTagDevice.NTAG216)));
        NfcTagDevice unformatted = new NfcTagDevice(new byte[]{4, 1, 2, 3, 4, 5, 7}, NfcTagDevice.NTAG216);
        // Marked unformatted, the tag gives the fixed message below instead of an empty string.
        unformatted.formatted = false;
        assertEquals("Tag不存在", readOn(unformatted));
    }

    /**
     * The reply goes out through a one-element array because the method's return value is the
     * controller.
     */
    private ActivityController<CaptureActivity> openScanner(BinaryMessenger.Reply[] reply) {
        reply[0] = call(ScanCodePlugin.SCANCODE_CHANNEL, "loadScanCode", null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Camera permission is granted before the activity is built, so the activity can open the
        // camera.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.get().findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        // Robolectric never creates the surface by itself, so surfaceCreated is called on every
        // registered callback to start the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return capture;
    }

    private static Camera camera(ActivityController<CaptureActivity> capture) throws Exception {
        // The camera lives in the private mCamera field, read by reflection to reach its shadow.
        java.lang.reflect.Field field = CaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(capture.get());
    }

    @Test
    public void previewFrameWithCodeAnswersFlutter() throws Exception {
        BinaryMessenger.Reply[] reply = new BinaryMessenger.Reply[1];
        ActivityController<CaptureActivity> capture = openScanner(reply);
        Camera camera = camera(capture);
        assertTrue(shadowOf(camera).isPreviewing());
        // A zeroed frame of 640*480*3/2 = 460800 bytes, one 4:2:0 frame, holds no code, so the
        // activity stays open.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        idle();
        assertFalse(capture.get().isFinishing());
        // A frame carrying the code answers the pending call with its text and finishes the
        // activity.
        shadowOf(camera).invokePreviewCallback(qrFrame("https://qr.example/pay?id=7", 640, 480));
        idle();
        assertEquals("https://qr.example/pay?id=7", reply[0].value);
        assertTrue(capture.get().isFinishing());
    }

    @Test
    public void secondScanAnswersItsOwnCall() throws Exception {
        BinaryMessenger.Reply[] first = new BinaryMessenger.Reply[1];
        // Two scans in a row: each reply must keep its own code.
        shadowOf(camera(openScanner(first))).invokePreviewCallback(qrFrame("A-1", 640, 480));
        idle();
        BinaryMessenger.Reply[] second = new BinaryMessenger.Reply[1];
        shadowOf(camera(openScanner(second))).invokePreviewCallback(qrFrame("B-2", 640, 480));
        idle();
        assertEquals("A-1", first[0].value);
        assertEquals("B-2", second[0].value);
    }

    @Test
    public void cancelledScanLeavesNoReceiverBehind() throws Exception {
        BinaryMessenger.Reply[] cancelled = new BinaryMessenger.Reply[1];
        // Finishing without a scan must unregister whatever waits for the success broadcast.
        openScanner(cancelled).get().finish();
        BinaryMessenger.Reply[] second = new BinaryMessenger.Reply[1];
        shadowOf(camera(openScanner(second))).invokePreviewCallback(qrFrame("C-3", 640, 480));
        idle();
        assertEquals("C-3", second[0].value);
        // A receiver still registered would answer the finished call again.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("ACTION_SCAN_CODE_SUCCESS").putExtra("code", "D-4"));
        idle();
        // The extra D-4 broadcast must leave the answered value unchanged.
        assertEquals("C-3", second[0].value);
    }
}
