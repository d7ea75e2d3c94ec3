/*
 * Drives the touch-pay label flow under Robolectric. A loadTouchPay call on the plugin channel
 * opens the category screen, the merchant type and area pickers pass their choices back to it, and
 * the bind screen reads a simulated NFC tag and activates it against the inherited test server.
 * Helpers set the phone's network and NFC state, start the channel call, open the bind screen and
 * deliver a tag. Each test then checks the channel reply, the latest toast and the server's labels
 * and requests. Other tests cover the area picker, the tag lock and failed or late HTTP answers,
 * some by pointing HttpUtil at a second local server through a system property.
 */
package com.evtanix.cardservice.ui.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.TransceiveResult;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.cardservice.AppTestCase;
import com.evtanix.cardservice.R;
import com.evtanix.cardservice.TouchPayPlugin;
import com.evtanix.cardservice.host.NfcTagDevice;
import com.evtanix.cardservice.mvp.httpUtils.HttpUtil;
import com.sun.net.httpserver.HttpServer;
import com.unionpay.tag.tagpay.TagUtils;

import io.flutter.plugin.common.BinaryMessenger;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: adding and activating touch-pay labels. */
@RunWith(RobolectricTestRunner.class)
public class TouchPayTest extends AppTestCase {
    /**
     * Seven-byte tag UID; UUID_HEX spells the same bytes in upper-case hex and is the key the
     * tests use in server.labels, so the two must change together.
     */
    private static final byte[] UID = {0x04, (byte) 0xA1, 0x22, 0x33, 0x44, 0x55, 0x66};
    private static final String UUID_HEX = "04A12233445566";

    /** The phone: on Wi-Fi (a documentation address, never contacted), with or without NFC. */
    private void nfc(boolean has, boolean enabled) throws Exception {
        // Marks the active network as connected Wi-Fi with a fixed address, so the app sees a
        // network before it makes any request.
        android.net.ConnectivityManager cm = main.getSystemService(android.net.ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("198.51.100.23"));
        shadowOf(main.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(wifi);
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, has);
        // The enabled flag is ignored when has is false, since no adapter state is set then.
        if (has) {
            shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(enabled);
        }
    }

    /**
     * The returned reply is the one the plugin answers later; tests poll its answered flag and
     * read its value. A null label starts a new label, while a JSON string from boundLabel stands
     * for a label already bound.
     */
    private BinaryMessenger.Reply loadTouchPay(String label) {
        Map<String, Object> args = new HashMap<>();
        args.put("accessToken", "token-sz");
        args.put("label", label);
        return call(TouchPayPlugin.TOUCHPAY_CHANNEL, "loadTouchPay", args);
    }

    private ActivityController<BindLabelActivity> bindScreen(Intent intent) {
        // setup runs the activity through create, start and resume, and the idle afterwards lets
        // work started there run before a tag is tapped.
        ActivityController<BindLabelActivity> controller = Robolectric.buildActivity(BindLabelActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Taps the tag on the bind screen and presses the activate button. */
    private void tapAndActivate(ActivityController<BindLabelActivity> controller, NfcTagDevice device) {
        // The tag arrives as a new ACTION_TAG_DISCOVERED intent carrying EXTRA_TAG, the way
        // Android hands a discovered tag to an activity already on screen.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, device.tag()));
        idle();
        controller.get().findViewById(R.id.btn_activeLabel).performClick();
        idle();
    }

    private CategoryActivity pickCategoryAndArea() {
        CategoryActivity category = next(main, CategoryActivity.class);
        // The category screen fills in the area by itself, so the test waits for that before
        // opening any picker.
        waitFor(() -> "广东省,深圳市".equals(((TextView) category.findViewById(R.id.area_commonLayout).findViewById(R.id.tv_right)).getText().toString()));

        category.findViewById(R.id.merchant_commonLayout).performClick();
        MerchantTypeActivity types = next(category, MerchantTypeActivity.class);
        RecyclerView content = types.findViewById(R.id.content);
        waitFor(() -> content.getAdapter().getItemCount() == 2);
        // Type row 1 loads its sub-types; the wait checks that two arrived and that the first has
        // MCC 5812 before row 0 of them is chosen.
        clickRow(types.findViewById(R.id.type), 1);
        waitFor(() -> types.list2.size() == 2 && types.list2.get(0).getMccCode() == 5812);
        clickRow(content, 0);
        result(category, types);
        // The category screen shows the chosen type only after result has passed the picker's
        // answer back, which this assertion checks.
        assertEquals("餐饮、餐馆", ((TextView) category.findViewById(R.id.merchant_commonLayout).findViewById(R.id.tv_right)).getText().toString());

        category.findViewById(R.id.area_commonLayout).performClick();
        MerchanAreaActivity area = next(category, MerchanAreaActivity.class);
        // In the province list, row 2 leads to 广东省's cities, as the prompt check shows, and row 1
        // of those is the city chosen.
        clickRow(area.findViewById(R.id.merchant_area_rv), 2);
        assertEquals("广东省", ((TextView) area.findViewById(R.id.tv_describe)).getText().toString());
        clickRow(area.findViewById(R.id.merchant_area_rv), 1);
        result(category, area);
        return category;
    }

    @Test
    public void addAndActivateLabel() throws Exception {
        nfc(true, true);
        BinaryMessenger.Reply reply = loadTouchPay(null);
        CategoryActivity category = pickCategoryAndArea();
        RecyclerView names = category.findViewById(R.id.merchant_name_recycler);
        // Two name suggestions must load and the refresh control must be enabled; next stays
        // disabled until a name row is picked.
        waitFor(() -> names.getAdapter().getItemCount() == 2 && category.findViewById(R.id.rl_change_name).isEnabled());
        Button next = category.findViewById(R.id.btn_next);
        assertFalse(next.isEnabled());
        clickRow(names, 1);
        assertTrue(next.isEnabled());
        next.performClick();

        Intent bindIntent = shadowOf(category).getNextStartedActivity();
        String merCode = bindIntent.getStringExtra(BindLabelActivity.MECHANT_CODE);
        // The merchant code the category screen hands to the bind screen begins with "M" followed
        // by the area code it sends alongside.
        assertTrue(merCode, merCode.startsWith("M440300"));
        assertEquals("440300", bindIntent.getStringExtra(BindLabelActivity.MECHANT_AREA_CODE));
        ActivityController<BindLabelActivity> bind = bindScreen(bindIntent);
        NfcTagDevice device = new NfcTagDevice(UID, NfcTagDevice.NTAG216);
        tapAndActivate(bind, device);
        // Activation answers the channel asynchronously, so the test waits for the reply before
        // checking the server.
        waitFor(() -> reply.answered);

        assertEquals("bind_active_success", reply.value);
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        JSONObject label = server.labels.get(UUID_HEX);
        assertTrue(label.getBoolean("active"));
        // The tag's first NDEF record must hold exactly the nfcTag text the server stored for this
        // label.
        assertEquals(label.getString("nfcTag"), new String(device.ndefRead(1).getRecords()[0].getPayload(), "UTF-8"));
        assertTrue(bind.get().isFinishing());
        assertTrue(category.isFinishing());
        // After activation a write to the tag returns -1, showing it has been locked.
        assertEquals("locked", -1, device.ndefWrite(1, device.ndefRead(1)));
    }

    /**
     * Stores a label bound to merCode but not yet active, and returns the JSON the plugin receives
     * as label. For "M44030001" nfcTag is "UPTAGM4403000104A12233445566B1".
     */
    private String boundLabel(String merCode) throws Exception {
        JSONObject bound = new JSONObject().put("merCode", merCode).put("qrCode", "https://qr.example/B1")
                .put("nfcTag", "UPTAG" + merCode + UUID_HEX + "B1").put("active", false);
        server.labels.put(UUID_HEX, bound);
        return new JSONObject().put("tagMerchantCode", merCode).put("tagUuid", UUID_HEX)
                .put("nfcTag", bound.get("nfcTag")).put("qrCodeRrl", bound.get("qrCode"))
                .put("unionPayMcc", "5812").put("unionPayRegionCode", "440300").put("deliveryAddress", "广东省,深圳市").toString();
    }

    @Test
    public void activateLabelBoundBefore() throws Exception {
        nfc(true, true);
        BinaryMessenger.Reply reply = loadTouchPay(boundLabel("M44030001"));
        // With a bound label the plugin skips the category screen and starts the bind screen
        // directly.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BindLabelActivity.class.getName(), intent.getComponent().getClassName());
        tapAndActivate(bindScreen(intent), new NfcTagDevice(UID, NfcTagDevice.NTAG216));
        waitFor(() -> reply.answered);
        assertEquals("success", reply.value);
        assertTrue(server.labels.get(UUID_HEX).getBoolean("active"));
        // A label bound before needs only activation, so no request may end in /tag/bind.
        assertFalse(server.requests.toString(), server.requests.stream().anyMatch(path -> path.endsWith("/tag/bind")));
    }

    @Test
    public void anotherTagIsRefusedWithoutRequest() throws Exception {
        nfc(true, true);
        BinaryMessenger.Reply reply = loadTouchPay(boundLabel("M44030001"));
        // Same length as UID but different bytes; the mismatch is caught before any request, so
        // the server sees nothing and the channel stays unanswered.
        byte[] otherUid = {0x04, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06};
        tapAndActivate(bindScreen(shadowOf(main).getNextStartedActivity()), new NfcTagDevice(otherUid, NfcTagDevice.NTAG216));
        assertEquals("标签信息不一致,请更换正确的卡片激活", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
        assertFalse(reply.answered);
    }

    @Test
    public void serverRefusalShowsItsMsg() throws Exception {
        nfc(true, true);
        // The server holds the label under M11010001 while the screen is opened for M44030001, so
        // the server refuses and its msg becomes the toast.
        boundLabel("M11010001");
        Intent intent = new Intent(main, BindLabelActivity.class).putExtra(BindLabelActivity.MECHANT_CODE, "M44030001");
        tapAndActivate(bindScreen(intent), new NfcTagDevice(UID, NfcTagDevice.NTAG216));
        waitFor(() -> server.requests.size() == 1);
        // The toast is posted after the response arrives, so one more idle is needed once the
        // request is counted.
        idle();
        assertEquals("该标签已绑定其他商户", ShadowToast.getTextOfLatestToast());
        assertFalse(server.labels.get(UUID_HEX).getBoolean("active"));
    }

    @Test
    public void failedLockStopsActivation() throws Exception {
        nfc(true, true);
        Intent intent = new Intent(main, BindLabelActivity.class).putExtra(BindLabelActivity.MECHANT_CODE, "M44030001");
        ActivityController<BindLabelActivity> bind = bindScreen(intent);
        // An NTAG213 with the same UID makes activation fail: the FAIL toast shows, the label
        // stays inactive and the bind screen stays open.
        tapAndActivate(bind, new NfcTagDevice(UID, NfcTagDevice.NTAG213));
        waitFor(() -> BindLabelActivity.ActiveState.FAIL.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.labels.get(UUID_HEX).getBoolean("active"));
        assertFalse(bind.get().isFinishing());
    }

    @Test
    public void withoutNfcOnlyToasts() throws Exception {
        nfc(false, false);
        BinaryMessenger.Reply reply = loadTouchPay(null);
        assertEquals("该手机没有NFC功能，不支持开通碰一碰业务", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Without NFC the channel is answered with a cancel at once and no screen is started.
        assertEquals("bind_active_cancel", reply.value);
    }

    @Test
    public void nfcOffOffersSettings() throws Exception {
        nfc(true, false);
        loadTouchPay(null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With NFC off, confirming the dialog opens the system NFC settings.
        dialog.findViewById(R.id.exit_sure).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void backFromCategoryCancels() throws Exception {
        nfc(true, true);
        BinaryMessenger.Reply reply = loadTouchPay(null);
        CategoryActivity category = next(main, CategoryActivity.class);
        category.findViewById(R.id.title_back).performClick();
        idle();
        assertEquals("bind_active_cancel", reply.value);
        assertTrue(category.isFinishing());
    }

    @Test
    public void areaPickerStepsBackALevel() {
        // mAreaType is static, so it is set before the picker is built to make it open at province
        // level. Trace: 3 provinces; row 2 gives 2 cities; the back icon returns to 3 with the
        // province prompt; system back does the same without finishing; row 0 gives 1 city.
        MerchanAreaActivity.mAreaType = MerchanAreaActivity.AREA_TYPE_PROVINCE;
        ActivityController<MerchanAreaActivity> controller = Robolectric.buildActivity(MerchanAreaActivity.class).setup();
        MerchanAreaActivity area = controller.get();
        RecyclerView list = area.findViewById(R.id.merchant_area_rv);
        assertEquals(3, list.getAdapter().getItemCount());
        clickRow(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        area.findViewById(R.id.iv_merchant_area_back).performClick();
        assertEquals("请选择所在省份", ((TextView) area.findViewById(R.id.tv_describe)).getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        clickRow(list, 2);
        area.onBackPressed();
        assertEquals(3, list.getAdapter().getItemCount());
        clickRow(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(area.isFinishing());

        // After recreation the picker starts again at the province list instead of keeping the
        // city level.
        controller.recreate();
        RecyclerView recreated = controller.get().findViewById(R.id.merchant_area_rv);
        assertEquals("请选择所在省份", ((TextView) controller.get().findViewById(R.id.tv_describe)).getText().toString());
        assertEquals(3, recreated.getAdapter().getItemCount());
    }

    @Test
    public void unacknowledgedLockWritesFail() {
        // For each page, the device answers a write to that page (command byte 0xA2, then the page
        // number) with one zero byte instead of the tag's acknowledgement, and lockTag must report
        // failure.
        for (int refusedPage : new int[]{2, 0xE2}) {
            NfcTagDevice device = new NfcTagDevice(UID, NfcTagDevice.NTAG216) {
                @Override
                public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
                    return (data[0] & 0xff) == 0xA2 && (data[1] & 0xff) == refusedPage
                            ? new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[]{0x00})
                            : super.transceive(handle, data, raw);
                }
            };
            assertEquals("锁定标签失败", TagUtils.lockTag(device.tag()));
        }
    }

    /** Points the app at a server that answers every request with this 200 body. */
    private HttpServer answering(String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        // Every later HttpUtil request goes to this server until the property is set again.
        System.setProperty(HttpUtil.SERVER_PROPERTY, "http://127.0.0.1:" + other.getAddress().getPort());
        return other;
    }

    @Test
    public void errorPagesAreRefused() throws Exception {
        nfc(true, true);
        // An HTML error page with status 200 must not be taken as data: the type list stays empty
        // and activation fails.
        HttpServer page = answering("<html>502 Bad Gateway</html>");
        MerchantTypeActivity types = Robolectric.buildActivity(MerchantTypeActivity.class).setup().get();
        waitFor(() -> !types.httpLoading.isShowing());
        assertTrue(types.list1.isEmpty());
        Intent intent = new Intent(main, BindLabelActivity.class).putExtra(BindLabelActivity.MECHANT_CODE, "M44030001");
        tapAndActivate(bindScreen(intent), new NfcTagDevice(UID, NfcTagDevice.NTAG216));
        waitFor(() -> BindLabelActivity.ActiveState.FAIL.equals(ShadowToast.getTextOfLatestToast()));
        page.stop(0);
    }

    @Test
    public void typesArrivingAfterLeavingLoadNoMore() throws Exception {
        // The screen is created and destroyed inside a block synchronized on the server, so an
        // answer that waits on that monitor can only come after the screen is gone.
        synchronized (server) {
            ActivityController<MerchantTypeActivity> types = Robolectric.buildActivity(MerchantTypeActivity.class).setup();
            types.get().finish();
            types.pause().stop().destroy();
        }
        // About half a second of idling gives a late answer time to arrive; exactly one request
        // means it started no further loads.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(1, server.requests.size());
    }

    @Test
    public void failedRefreshTurnsNextGrey() throws Exception {
        nfc(true, true);
        loadTouchPay(null);
        CategoryActivity category = pickCategoryAndArea();
        RecyclerView names = category.findViewById(R.id.merchant_name_recycler);
        View refresh = category.findViewById(R.id.rl_change_name);
        Button next = category.findViewById(R.id.btn_next);
        waitFor(() -> names.getAdapter().getItemCount() == 2 && refresh.isEnabled());
        clickRow(names, 0);
        // The busy answer has code 1, so the refresh fails, its msg becomes the toast, and next
        // turns grey although a name was picked before.
        HttpServer busy = answering("{\"code\":1,\"msg\":\"系统繁忙\"}");
        refresh.performClick();
        waitFor(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(next.isEnabled());

        // The busy server's URL is kept so it can serve later as an address where nothing answers.
        String closed = System.getProperty(HttpUtil.SERVER_PROPERTY);
        busy.stop(0);
        System.setProperty(HttpUtil.SERVER_PROPERTY, server.url());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.performClick();
        waitFor(() -> names.getAdapter().getItemCount() == 2);
        clickRow(names, 0);
        assertTrue(next.isEnabled());
        // With the stopped server the refresh cannot connect, which empties the name list and
        // greys next again.
        System.setProperty(HttpUtil.SERVER_PROPERTY, closed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.performClick();
        waitFor(() -> names.getAdapter().getItemCount() == 0);
        assertFalse(next.isEnabled());
    }
}
