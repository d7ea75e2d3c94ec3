package com.evtanix.cardservice.ui.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.cardservice.AppTestCase;
import com.evtanix.cardservice.R;
import com.evtanix.cardservice.TouchPayPlugin;
import com.evtanix.cardservice.host.NfcTagDevice;

import io.flutter.plugin.common.BinaryMessenger;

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
    private static final byte[] UID = {0x04, (byte) 0xA1, 0x22, 0x33, 0x44, 0x55, 0x66};
    private static final String UUID_HEX = "04A12233445566";

    private void nfc(boolean has, boolean enabled) {
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, has);
        if (has) {
            shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(enabled);
        }
    }

    private BinaryMessenger.Reply loadTouchPay(String label) {
        Map<String, Object> args = new HashMap<>();
        args.put("accessToken", "token-sz");
        args.put("label", label);
        return call(TouchPayPlugin.TOUCHPAY_CHANNEL, "loadTouchPay", args);
    }

    private ActivityController<BindLabelActivity> bindScreen(Intent intent) {
        ActivityController<BindLabelActivity> controller = Robolectric.buildActivity(BindLabelActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Taps the tag on the bind screen and presses the activate button. */
    private void tapAndActivate(ActivityController<BindLabelActivity> controller, NfcTagDevice device) {
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, device.tag()));
        idle();
        controller.get().findViewById(R.id.btn_activeLabel).performClick();
        idle();
    }

    private CategoryActivity pickCategoryAndArea() {
        CategoryActivity category = next(main, CategoryActivity.class);
        waitFor(() -> "广东省,深圳市".equals(((TextView) category.findViewById(R.id.area_commonLayout).findViewById(R.id.tv_right)).getText().toString()));

        category.findViewById(R.id.merchant_commonLayout).performClick();
        MerchantTypeActivity types = next(category, MerchantTypeActivity.class);
        RecyclerView content = types.findViewById(R.id.content);
        waitFor(() -> content.getAdapter().getItemCount() == 2);
        clickRow(types.findViewById(R.id.type), 1);
        waitFor(() -> types.list2.size() == 2 && types.list2.get(0).getMccCode() == 5812);
        clickRow(content, 0);
        result(category, types);
        assertEquals("餐饮、餐馆", ((TextView) category.findViewById(R.id.merchant_commonLayout).findViewById(R.id.tv_right)).getText().toString());

        category.findViewById(R.id.area_commonLayout).performClick();
        MerchanAreaActivity area = next(category, MerchanAreaActivity.class);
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
        waitFor(() -> names.getAdapter().getItemCount() == 2 && category.findViewById(R.id.rl_change_name).isEnabled());
        Button next = category.findViewById(R.id.btn_next);
        assertFalse(next.isEnabled());
        clickRow(names, 1);
        assertTrue(next.isEnabled());
        next.performClick();

        Intent bindIntent = shadowOf(category).getNextStartedActivity();
        String merCode = bindIntent.getStringExtra(BindLabelActivity.MECHANT_CODE);
        assertTrue(merCode, merCode.startsWith("M440300"));
        assertEquals("440300", bindIntent.getStringExtra(BindLabelActivity.MECHANT_AREA_CODE));
        ActivityController<BindLabelActivity> bind = bindScreen(bindIntent);
        NfcTagDevice device = new NfcTagDevice(UID, NfcTagDevice.NTAG216);
        tapAndActivate(bind, device);
        waitFor(() -> reply.answered);

        assertEquals("bind_active_success", reply.value);
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        JSONObject label = server.labels.get(UUID_HEX);
        assertTrue(label.getBoolean("active"));
        assertEquals(label.getString("nfcTag"), new String(device.ndefRead(1).getRecords()[0].getPayload(), "UTF-8"));
        assertTrue(bind.get().isFinishing());
        assertTrue(category.isFinishing());
        assertEquals("locked", -1, device.ndefWrite(1, device.ndefRead(1)));
    }
}
