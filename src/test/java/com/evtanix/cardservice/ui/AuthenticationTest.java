/*
 * Drives the identity-check flow from a Flutter channel call to its reply. The call opens the
 * ID-card page. Each photo tap opens the camera activity; the test writes a QR-coded photo holding
 * the recognition fields at the camera's output path and returns the camera result to the page,
 * which then checks the fields and uploads to the test server. The real-name test continues to the
 * second page: face capture, region lists and a hand-held photo, then the reply map is checked.
 * Other tests cover the legal-person page, rejected cards, two uploads in flight at once, a failed
 * face check and page recreation.
 */
package com.evtanix.cardservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.evtanix.cardservice.AppTestCase;
import com.evtanix.cardservice.BaiduSdkPlugin;
import com.evtanix.cardservice.R;
import com.evtanix.cardservice.mvp.httpUtils.HttpUtil;
import com.evtanix.cardservice.mvp.httpUtils.MyStringCallBack;
import com.evtanix.cardservice.permission.PermissionProxyActivity;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import library.cdpdata.com.cdplibrary.CaptureFaceActivity;
import library.cdpdata.com.cdplibrary.util.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: real-name and legal-person authentication. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest extends AppTestCase {
    /**
     * Front-side recognition fields; tests derive bad cards from it with replace, such as emptying
     * the name or changing the ID number's last characters.
     */
    static final String FRONT = "{\"name\":\"张三\",\"gender\":\"男\",\"ethnic\":\"汉\",\"birthday\":\"19491231\","
            + "\"address\":\"北京市东城区景山前街4号\",\"idNumber\":\"11010519491231002X\"}";
    /**
     * Back-side fields; the second page shows the validity as signDate-expiryDate, here
     * 20180101-20380101.
     */
    static final String BACK = "{\"expiryDate\":\"20380101\",\"signDate\":\"20180101\",\"issueAuthority\":\"北京市公安局东城分局\"}";
    /**
     * Reply of the latest channel call made by open; the real-name test reads its value as the
     * result map at the end.
     */
    private BinaryMessenger.Reply reply;

    /**
     * Calls the channel with a page name and a fixed department id, then takes the ID-card page
     * started from the main activity; the department id comes back in the final reply.
     */
    private InputCorporationInfo open(String pageName) {
        Map<String, Object> args = new HashMap<>();
        args.put("pageName", pageName);
        args.put("deptId", "D01");
        reply = call(BaiduSdkPlugin.BAIDUSDK_CHANNEL, "loadBaiduSdkPlugin", args);
        return next(main, InputCorporationInfo.class);
    }

    /** The user taps a photo view; the tester's photo stands where the camera writes it. */
    private void photograph(Activity page, int viewId, String fields) throws Exception {
        page.findViewById(viewId).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The photo must exist at the camera intent's output path before the camera activity is
        // built and its result returned to the page.
        qrPhoto(new File(intent.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH)), fields);
        result(page, Robolectric.buildActivity(CameraActivity.class, intent).setup().get());
    }

    private void waitForToast(String text) {
        // Toasts follow asynchronous uploads, so the latest toast is polled rather than read once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Completes the first page: the front and back are photographed and each upload is awaited by
     * its toast, then the next-page button opens the second page.
     */
    private InputEnterpriseInfo idCardPages(String pageName) throws Exception {
        InputCorporationInfo corp = open(pageName);
        photograph(corp, R.id.m_img_addFont, FRONT);
        waitForToast("身份证正面上传成功");
        photograph(corp, R.id.m_img_addBack, BACK);
        waitForToast("身份证反面上传成功");
        corp.findViewById(R.id.m_txt_nextPage).performClick();
        return next(corp, InputEnterpriseInfo.class);
    }

    private void faceCheck(InputEnterpriseInfo page, boolean captured) throws Exception {
        page.findViewById(R.id.face_auth).performClick();
        // The face button goes through the permission proxy. Permissions are granted only if the
        // proxy actually asked, because grants persist and a second face check in the same test
        // finds them already held.
        PermissionProxyActivity proxy = next(page, PermissionProxyActivity.class);
        if (shadowOf(proxy).getLastRequestedPermission() != null) {
            String[] asked = shadowOf(proxy).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // 0 is PERMISSION_GRANTED, one entry for each requested permission under request code
            // 102.
            proxy.onRequestPermissionsResult(102, asked, new int[]{0, 0});
        }
        // The capture result is read from 0.jpg under IntentUtils.RESULT_PATH; deleting it leaves
        // the capture with no image.
        File capture = new File(IntentUtils.RESULT_PATH + "0.jpg");
        if (captured) {
            qrPhoto(capture, "face");
        } else {
            capture.delete();
        }
        result(page, next(page, CaptureFaceActivity.class));
    }

    /**
     * Clicks the row view the adapter builds for that position, then idles so the choice takes
     * effect.
     */
    private static void pick(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
        idle();
    }

    @Test
    public void realNameAuthenticationAnswersFlutter() throws Exception {
        InputEnterpriseInfo page = idCardPages("RealName");
        assertEquals("实名认证", page.mTitle.getText().toString());
        assertEquals("张三", page.mName.getText().toString());
        assertEquals("11010519491231002X", page.mCerNo.getText().toString());
        assertEquals("20180101-20380101", page.expiryDate.getText().toString());
        // After the edit button the name field is changed, and the reply later carries the changed
        // name, not the scanned one.
        page.findViewById(R.id.iv_edit).performClick();
        idle();
        page.mName.setText("张三丰");

        faceCheck(page, true);
        // The state label changes only after asynchronous work, so it is polled.
        waitFor(() -> "已认证".equals(page.tvActiveState.getText().toString()));

        page.findViewById(R.id.tv_select_province).performClick();
        // Three provinces are listed; province 2, city 1 and area 1 lead to the area asserted
        // below.
        assertEquals(3, page.provinceLv.getAdapter().getCount());
        pick(page.provinceLv, 2);
        page.findViewById(R.id.tv_select_city).performClick();
        pick(page.cityLv, 1);
        page.findViewById(R.id.tv_select_area).performClick();
        pick(page.areaLv, 1);
        assertEquals("南山区", page.tvSelectArea.getText().toString());
        page.etTrueAddress.setText("科技园南区1号");
        // An address alone is not enough; the next button stays unclickable until the hand-held
        // photo uploads.
        assertFalse(page.mNextPage.isClickable());

        photograph(page, R.id.m_img_addFont, "hand-held");
        waitFor(() -> page.mNextPage.isClickable());
        // Main-looper time moves on two seconds so tasks posted with a delay up to then run before
        // the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.findViewById(R.id.m_txt_nextPage).performClick();
        idle();

        Map<?, ?> values = (Map<?, ?>) reply.value;
        assertEquals("张三丰", values.get("realName"));
        assertEquals("11010519491231002X", values.get("certNo"));
        assertEquals("D01", values.get("deptId"));
        // The four address parts are joined only so that one assert compares them all.
        assertEquals("广东省/深圳市/南山区/科技园南区1号", values.get("mProvinceName") + "/" + values.get("mCityName")
                + "/" + values.get("mAreaName") + "/" + values.get("etTrueAddress"));
        // Only the back scan's expiry date is sent as the end date.
        assertEquals("20380101", values.get("endCertDate"));
        // Each of the three photo entries must be a URL on the test server.
        for (String photo : new String[]{"photo1", "photo2", "photo3"}) {
            assertTrue(photo, ((String) values.get(photo)).startsWith(server.url() + "/files/"));
        }
        assertTrue(page.isFinishing());
    }

    @Test
    public void legalPersonPagesReadTheLicence() throws Exception {
        // This first page only checks the legal-person title and prompt; it is finished before the
        // full flow opens a new one.
        InputCorporationInfo corp = open("InputCorporationInfo");
        assertEquals("法人身份认证", corp.mTitle.getText().toString());
        assertEquals("拍摄法人身份证头像面", corp.fontText.getText().toString());
        corp.finish();
        InputEnterpriseInfo page = idCardPages("InputCorporationInfo");
        assertEquals("法人身份认证", page.mTitle.getText().toString());

        // A licence whose four fields all hold the same placeholder value is rejected at once with
        // a toast, with no wait.
        photograph(page, R.id.m_img_addBack, "{\"单位名称\":{\"words\":\"无\"},\"社会信用代码\":{\"words\":\"无\"},\"法人\":{\"words\":\"无\"},\"地址\":{\"words\":\"无\"}}");
        assertEquals("营业执照自动识别信息异常，请重新上传", ShadowToast.getTextOfLatestToast());
        // Upload count before the valid licence; exactly one more request must follow.
        int uploads = server.requests.size();
        photograph(page, R.id.m_img_addBack, "{\"单位名称\":{\"words\":\"深圳某某科技有限公司\"},\"社会信用代码\":{\"words\":\"91440300MA5XXXXX0A\"},"
                + "\"法人\":{\"words\":\"张三\"},\"地址\":{\"words\":\"深圳市南山区\"}}");
        waitFor(() -> server.requests.size() == uploads + 1);
        waitForToast("图片上传成功");
    }

    @Test
    public void nextPageRefusesMissingUnreadAndExpiredCards() throws Exception {
        InputCorporationInfo corp = open("RealName");
        // With no front photo, next page is refused with a toast.
        corp.findViewById(R.id.m_txt_nextPage).performClick();
        idle();
        assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());

        // An empty name fails recognition, and nothing is uploaded.
        photograph(corp, R.id.m_img_addFont, FRONT.replace("张三", ""));
        assertEquals("身份证正面自动识别信息异常，请重新上传", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());

        photograph(corp, R.id.m_img_addFont, FRONT);
        waitForToast("身份证正面上传成功");
        // An expiry date in the past still uploads, but next page is refused and no activity
        // starts.
        photograph(corp, R.id.m_img_addBack, BACK.replace("20380101", "20200101"));
        waitForToast("身份证反面上传成功");
        corp.findViewById(R.id.m_txt_nextPage).performClick();
        idle();
        assertEquals("身份证有效期有误,请重新提交", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(corp).getNextStartedActivity());

        // A back scan without signDate still uploads, yet next page is refused with the
        // recognition error.
        photograph(corp, R.id.m_img_addBack, BACK.replace("\"signDate\":\"20180101\",", ""));
        waitForToast("身份证反面上传成功");
        corp.findViewById(R.id.m_txt_nextPage).performClick();
        idle();
        assertEquals("身份证自动识别信息异常，请重新上传", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(corp).getNextStartedActivity());
    }

    /**
     * Reads the whole body at a URL so the stored contents of two uploads can be compared.
     */
    private byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void backPhotoLeavesAFrontStillUploading() throws Exception {
        InputCorporationInfo corp = open("RealName");
        synchronized (server) {
            // Five requests held by the server keep OkHttp's per-host limit full, so the front
            // upload waits in its queue while the back is photographed.
            for (int i = 0; i < 5; i++) {
                new HttpUtil().postStrRequest(server.url() + "/held", "{}",
                        new MyStringCallBack());
            }
            photograph(corp, R.id.m_img_addFont, FRONT);
            photograph(corp, R.id.m_img_addBack, BACK);
        }
        // showedToast checks every toast shown, not only the latest, since the two success toasts
        // may come in either order.
        waitFor(() -> ShadowToast.showedToast("身份证正面上传成功") && ShadowToast.showedToast("身份证反面上传成功"));
        corp.findViewById(R.id.m_txt_nextPage).performClick();
        Intent next = shadowOf(corp).getNextStartedActivity();
        // photo1 and photo2 must download different bytes, so the front upload that waited in the
        // queue still keeps its own image.
        assertFalse(Arrays.equals(download(next.getStringExtra("photo1")), download(next.getStringExtra("photo2"))));
    }

    @Test
    public void failedFaceCheckOffersRetry() throws Exception {
        InputCorporationInfo corp = open("RealName");
        // Changing the last ID characters still passes recognition but leads to the name and
        // number mismatch dialog below.
        photograph(corp, R.id.m_img_addFont, FRONT.replace("002X", "0021"));
        waitForToast("身份证正面上传成功");
        photograph(corp, R.id.m_img_addBack, BACK);
        waitForToast("身份证反面上传成功");
        corp.findViewById(R.id.m_txt_nextPage).performClick();
        InputEnterpriseInfo page = next(corp, InputEnterpriseInfo.class);

        // Without a capture file, the failure dialog appears at once.
        faceCheck(page, false);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        assertEquals("认证失败，请按规范操作", message.getText().toString());

        // With a capture, the check finishes asynchronously, so the test polls for the message
        // dialog with the mismatch text.
        faceCheck(page, true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.evtanix.cardservice.widget.MessageDialog
                && "身份证号码与姓名不一致".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString()));
        assertEquals("去认证", page.tvActiveState.getText().toString());
        // Confirming the dialog starts the permission proxy again, beginning a new face check.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
        assertEquals(PermissionProxyActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void provincesAreListedOnceAfterResumes() {
        // The second page is built straight from extras, with idNumber renamed to idNo in the
        // front JSON.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputEnterpriseInfo.class)
                .putExtra("pageName", "RealName").putExtra("frontCerInfo", FRONT.replace("idNumber", "idNo")).putExtra("backCerInfo", BACK);
        org.robolectric.android.controller.ActivityController<InputEnterpriseInfo> controller =
                Robolectric.buildActivity(InputEnterpriseInfo.class, intent).setup();
        // A pause and resume must not add the provinces again; the list still holds three.
        controller.pause().resume();
        InputEnterpriseInfo page = controller.get();
        page.findViewById(R.id.tv_select_province).performClick();
        assertEquals(3, page.provinceLv.getAdapter().getCount());

        // Without the front scan extra, the page still builds and the name is empty.
        intent.removeExtra("frontCerInfo");
        InputEnterpriseInfo withoutScans = Robolectric.buildActivity(InputEnterpriseInfo.class, intent).setup().get();
        assertEquals("", withoutScans.mName.getText().toString());
    }
}
