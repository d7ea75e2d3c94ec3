/*
 * Sends broadcasts to MyReceiver through LocalBroadcastManager and checks what it hands to its
 * delivery listener. A bank-card broadcast carries a photo path. A QR-coded card photo yields card
 * text followed by an upload URL on the test server. An empty path or a blank image yields null
 * and no upload request. A merchant-opened broadcast delivers the merchant number unchanged.
 */
package com.evtanix.cardservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 12 and 13: MyReceiver's bank-card recognition and merchant-opened delivery. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest extends AppTestCase {
    /**
     * Holds every delivered value in arrival order, nulls included, and each send in a test
     * appends to the same list.
     */
    private final List<String> delivered = new ArrayList<>();

    /**
     * Registers a fresh receiver for just this action and idles before unregistering, so the
     * broadcast is handled while the receiver is still listening and later sends reach only their
     * own receiver.
     */
    private void send(Intent intent, String action) {
        MyReceiver receiver = new MyReceiver();
        receiver.deliverDataListen(delivered::add);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(main);
        manager.registerReceiver(receiver, new IntentFilter(action));
        manager.sendBroadcast(intent.setAction(action));
        idle();
        manager.unregisterReceiver(receiver);
    }

    @Test
    public void bankCardIsRecognizedAndUploaded() throws Exception {
        File card = qrPhoto(new File(main.getFilesDir(), "card.png"),
                "{\"number\":\"6222 0212 3456 7890\",\"type\":\"借记卡\",\"bank\":\"工商银行\"}");
        send(new Intent().putExtra("filePath", card.getPath()), "RECOGNIZE_BANK_CARD");
        // Recognition and upload finish after send returns, so the test polls until the first
        // delivery arrives.
        waitFor(() -> !delivered.isEmpty());
        String text = delivered.get(0);
        // Only the prefix is fixed; the part after /files/ is not checked.
        assertTrue(text, text.startsWith("卡号：6222 0212 3456 7890\n类型：借记卡\n发卡行：工商银行\n图片地址：" + server.url() + "/files/"));
    }

    @Test
    public void bankCardWithoutPathOrCodeDeliversNull() throws Exception {
        send(new Intent().putExtra("filePath", ""), "RECOGNIZE_BANK_CARD");
        File blank = new File(main.getFilesDir(), "blank.png");
        android.graphics.Bitmap.createBitmap(50, 50, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(blank));
        send(new Intent().putExtra("filePath", blank.getPath()), "RECOGNIZE_BANK_CARD");
        // Both nulls already arrived inside the two sends, one for the empty path and one for the
        // image with no code.
        assertEquals(2, delivered.size());
        assertNull(delivered.get(0));
        assertNull(delivered.get(1));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void merchantOpenedDeliversItsNumber() {
        send(new Intent().putExtra("MchtNo", "M44030001"), "ACTION_OPEN_MERCHANT_SUCCESS");
        assertEquals(java.util.Collections.singletonList("M44030001"), delivered);
    }
}
