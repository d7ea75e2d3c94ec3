/*
 * Binds a merchant to an NFC payment label and activates it. A tag held to the phone arrives
 * through foreground dispatch, and its id becomes the hex tagUuid. The server returns the content
 * to write; the content is written, read back, checked, and the tag locked, and a second request
 * then marks the label active. With no "label" extra, the merchant fields come from intent extras
 * and the bind request supplies qrCode and nfcTagUuid; with a "label" extra, those come from the
 * parsed LabelInfo and the bind request is skipped. The activate button gates each attempt, and
 * activeState ends it, either closing the screen on success or locking the button until a tag is
 * presented again.
 */
package com.evtanix.cardservice.ui.label;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcBarcode;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evtanix.cardservice.BaseActivity;
import com.evtanix.cardservice.Constants;
import com.evtanix.cardservice.R;
import com.evtanix.cardservice.model.label.ActiveLabelModel;
import com.evtanix.cardservice.model.label.BindLabelModel;
import com.evtanix.cardservice.mvp.httpUtils.HttpUtil;
import com.evtanix.cardservice.mvp.httpUtils.MyStringCallBack;
import com.evtanix.cardservice.ui.ToastUtil;
import com.evtanix.cardservice.utils.AppUtils;
import com.evtanix.cardservice.utils.GsonUtil;
import com.evtanix.cardservice.utils.LabelActiveTimeUtil;
import com.evtanix.cardservice.widget.CommonTitleBar;
import com.evtanix.cardservice.widget.HttpLoading;
import com.evtanix.cardservice.widget.MessageDialog;
import com.google.gson.JsonParseException;
import com.taobao.accs.utl.ALog;
import com.unionpay.tag.tagpay.Constant;
import com.unionpay.tag.tagpay.ITagpayCallback;
import com.unionpay.tag.tagpay.TagUtils;
import com.unionpay.tag.tagpay.TagpayImpl;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launched with either the four MECHANT_* extras or a "label" extra holding LabelInfo JSON; the
 * SINGLE_TOP pending intent built in onResume delivers later tags to onNewIntent on this same
 * instance.
 */
public class BindLabelActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; a missing extra becomes an empty string, and a "label"
     * extra replaces all four values.
     */
    public static String MECHANT_CODE = "MECHANT_CODE";

    public static String MECHANT_MCC = "MECHANT_MCC";

    public static String MECHANT_AREA_CODE = "MECHANT_AREA_CODE";

    public static String MECHANT_AREA_ADDRESS = "MECHANT_AREA_ADDRESS";


    CommonTitleBar commonTitleBar;
    Button mBtnActiveLabel;
    MessageDialog messageDialog;
    protected NfcAdapter mNfcAdapter;
    HttpUtil httpUtil;
    /**
     * Uppercase hex of the scanned tag id, set on each button press and sent as tagUuid in both
     * the bind and the activate request.
     */
    private volatile String tagUuid = "";
    /**
     * Last tag delivered by onNewIntent; it stays set after a failed attempt, so a later press
     * reuses it unless a new tag arrives.
     */
    private volatile Tag mTag;
    HttpLoading httpLoading;
    /**
     * qrCode and nfcTagUuid come from the label extra or from the bind reply and are sent in the
     * activate request; nfcTagUuid is also the text written to the tag.
     */
    private String qrCode = "";
    private String nfcTagUuid = "";
    private String merCode = "";
    String merMcc = "";
    String merAreaCode = "";
    String merAreaAddress = "";
    LabelActiveTimeUtil mLabelActiveTimeUtil;
    private PendingIntent mNfcPendingIntent;

    /**
     * Non-null only on the activate-only path; its tagUuid must equal the scanned id before
     * anything is written.
     */
    LabelInfo labelInfo;

    TextView mTvTimer;

    /**
     * Each inner array holds a single technology, so foreground dispatch accepts a tag that
     * supports any one of them.
     */
    public static String[][] TECHLISTS;

    public static IntentFilter[] FILTERS;

    static {
        // The IntentFilter constructor that takes a MIME type declares MalformedMimeTypeException,
        // which is why both arrays are built inside a try block.
        try {
            TECHLISTS = new String[][]{{
                    NfcA.class.getName(),
            }, {
                    NfcB.class.getName(),
            }, {
                    IsoDep.class.getName(),
            }, {
                    NfcF.class.getName(),
            }, {
                    NfcV.class.getName(),
            }, {
                    Ndef.class.getName(),
            }, {
                    NdefFormatable.class.getName(),
            }, {
                    MifareClassic.class.getName(),
            }, {
                    MifareUltralight.class.getName(),
            }, {
                    NfcBarcode.class.getName(),
            }
            };
            FILTERS = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED, "*/*"),
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")};
        } catch (Exception e1) {
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_label);

        commonTitleBar = findViewById(R.id.bind_label_title);
        mTvTimer = findViewById(R.id.tv_timer);
        mBtnActiveLabel = findViewById(R.id.btn_activeLabel);
        httpUtil = new HttpUtil();
        httpLoading = new HttpLoading(mActivity);
        commonTitleBar.setTitle("激活标签");
        initEvent();
        // Extras are read first; if a "label" extra is present, its fields replace all four
        // values, and a null field there becomes an empty string even when the matching MECHANT_*
        // extra was given.
        merCode = getIntent().getStringExtra(MECHANT_CODE) != null ? getIntent().getStringExtra(MECHANT_CODE) : "";
        merMcc = getIntent().getStringExtra(MECHANT_MCC) != null ? getIntent().getStringExtra(MECHANT_MCC) : "";
        merAreaCode = getIntent().getStringExtra(MECHANT_AREA_CODE) != null ? getIntent().getStringExtra(MECHANT_AREA_CODE) : "";
        merAreaAddress = getIntent().getStringExtra(MECHANT_AREA_ADDRESS) != null ? getIntent().getStringExtra(MECHANT_AREA_ADDRESS) : "";
        if (getIntent().getStringExtra("label") != null) {
            labelInfo = GsonUtil.parseJsonWithGson(getIntent().getStringExtra("label"), LabelInfo.class);
            merCode = labelInfo.getTagMerchantCode() != null ? labelInfo.getTagMerchantCode() : "";
            qrCode = labelInfo.getQrCodeRrl() != null ? labelInfo.getQrCodeRrl() : "";
            nfcTagUuid = labelInfo.getNfcTag() != null ? labelInfo.getNfcTag() : "";
            merMcc = labelInfo.getUnionPayMcc() != null ? labelInfo.getUnionPayMcc() : "";
            merAreaCode = labelInfo.getUnionPayRegionCode() != null ? labelInfo.getUnionPayRegionCode() : "";
            merAreaAddress = labelInfo.getDeliveryAddress() != null ? labelInfo.getDeliveryAddress() : "";
        }
        // The button starts disabled; onNewIntent enables it once a tag is seen.
        mBtnActiveLabel.setPressed(false);
        mBtnActiveLabel.setEnabled(false);
        mBtnActiveLabel.setClickable(false);
        // When the countdown ends without a result, the button is only made clickable again, not
        // enabled or pressed.
        mLabelActiveTimeUtil = new LabelActiveTimeUtil(mTvTimer, 20, new LabelActiveTimeUtil.CountdownCallback() {
            @Override
            public void finish() {
                mBtnActiveLabel.setClickable(true);
            }
        });
    }

    /**
     * The click handler requires an enabled adapter, then starts the countdown and locks the
     * button before choosing a path, so the button stays locked while an attempt is in progress.
     */
    private void initEvent() {
        mBtnActiveLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkNfc()) {
                    return;
                }
                // Cleared so that a press without a tag does not carry over the previous id.
                tagUuid = "";
                startTimer();
                mBtnActiveLabel.setClickable(false);
                mBtnActiveLabel.setEnabled(false);
                mBtnActiveLabel.setPressed(false);
                // With no label extra the full bind-then-activate flow runs; with one, the scanned
                // id must equal the label's tagUuid and only the write and activate steps run.
                // Example: a label tagUuid of "04A1B2" matches id bytes 04 A1 B2, and any other id
                // shows the mismatch toast.
                if (mTag != null) {
                    tagUuid = byte2hex(mTag.getId());
                    ALog.i("NFC", "tagUuid:" + tagUuid);
                    if (labelInfo == null) {
                        ALog.i("NFC", "正常绑定激活流程");
                        // byte2hex returns an empty string for an empty id; then nothing is sent,
                        // and the countdown's end makes the button clickable again.
                        if (!TextUtils.isEmpty(tagUuid)) {
                            activeClick();
                        }
                    } else {
                        if (labelInfo.getTagUuid() != null
                                && labelInfo.getTagUuid().equals(tagUuid)) {
                            ALog.i("NFC", "只走激活流程");
                            onlyActice();
                        } else {
                            activeState(1, "标签信息不一致,请更换正确的卡片激活");
                        }
                    }
                } else {
                    activeState(1, "请贴近标签");
                }

            }
        });
    }

    /**
     * Restarts the countdown; while it runs, onNewIntent does not re-enable the button.
     */
    public void startTimer() {
        mLabelActiveTimeUtil.runTimer(20);
    }


    /**
     * State 0 means success; any other value means failure, with msg shown. The button is
     * re-enabled and the countdown cancelled in both cases, then disabled again on failure, so it
     * comes back through onNewIntent when a tag is presented. On success, foreground dispatch is
     * turned off before finish, and the broadcast action tells a label-only activation apart from
     * a full bind.
     */
    public void activeState(int state, String msg) {
        mBtnActiveLabel.setClickable(true);
        mBtnActiveLabel.setPressed(true);
        mBtnActiveLabel.setEnabled(true);
        mLabelActiveTimeUtil.cancel();
        if (state == 0) {
            if (mNfcAdapter != null) {
                mNfcAdapter.disableForegroundDispatch(this);
            }
            ToastUtil.showToast(mActivity,
                    ActiveState.SUCCESS, Toast.LENGTH_SHORT);
            finish();
            if (getIntent().getStringExtra("label") != null) {
                sendLocalBroadcast("LABEL_ONLY_ACTIVE_SUCCESS");
            } else {
                sendLocalBroadcast("LABEL_ACTIVE_SUCCESS");
            }
        } else {
            ToastUtil.showToast(mActivity,
                    msg, Toast.LENGTH_SHORT);
            mBtnActiveLabel.setClickable(false);
            mBtnActiveLabel.setEnabled(false);
            mBtnActiveLabel.setPressed(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is fetched on every resume, and dispatch is enabled only when NFC is on; the
        // pending intent reopens this activity as SINGLE_TOP, so tags arrive in onNewIntent.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (checkNfc()) {
            mNfcPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, FILTERS,
                    TECHLISTS);
        }

        // The hardware check runs after dispatch setup and returns before the settings dialog, so
        // a device without NFC sees only the toast.
        if (!checkHasNfc()) {
            /* 没有Nfc功能显示提示 */
            ToastUtil.showToast(mActivity,
                    "该手机没有NFC功能，不支持开通碰一碰业务", Toast.LENGTH_SHORT);
            return;
        }
        // checkNfcOpen asks NfcManager for a fresh adapter instead of using mNfcAdapter; the
        // dialog's confirm button opens the system NFC settings, and coming back runs onResume
        // again, which can then enable dispatch.
        if (!checkNfcOpen()) {
            /* 未开启提示去选择 */
            messageDialog = new MessageDialog(mActivity,
                    "您的NFC功能未开启，请立即前往", true, "暂不", "前往", new MessageDialog.DialogOnClickListener() {
                @Override
                public void onSure() {
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    mActivity.startActivity(intent);
                }
            });
            messageDialog.show();
        }
    }

    /**
     * 检测本机是否安装NFC功能
     *
     * @return
     */
    private boolean checkHasNfc() {
        if (mActivity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_NFC)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测NFC功能是否开启
     *
     * @return
     */
    private boolean checkNfcOpen() {
        NfcManager manager = (NfcManager) mActivity
                .getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();

        if (adapter != null && adapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the adapter cached in onResume, so it reports false before the first resume or on a
     * device without NFC.
     */
    public boolean checkNfc() {
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }




    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ALog.i("NFC", "onNewIntent: " + intent.toString());
        // If the intent carries no tag, mTag becomes null and the next press shows the prompt to
        // hold the label close; while the countdown runs, the tag is replaced but the button stays
        // locked.
        mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (!mLabelActiveTimeUtil.isStart()) {
            mBtnActiveLabel.setClickable(true);
            mBtnActiveLabel.setPressed(true);
            mBtnActiveLabel.setEnabled(true);
        }
    }

    /**
     * The back press is not blocked: the screen closes and, if the countdown is running, the toast
     * is shown as it goes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mLabelActiveTimeUtil.isStart()) {
            ToastUtil.showToast(mActivity,
                    "激活中，请耐心等待", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Android requires foreground dispatch to be turned off before the activity leaves the
     * foreground; onResume turns it back on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and closes the settings dialog so neither outlives the activity.
        if (mLabelActiveTimeUtil != null) {
            mLabelActiveTimeUtil.cancel();
        }
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    /**
     * Turns each byte into two hex digits, and "& 0xFF" keeps negative bytes from sign-extending.
     * Example: {0x04, (byte) 0xA1} gives "04" then "a1", and the result is "04A1". Null or empty
     * input gives an empty string.
     */
    public static String byte2hex(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String tmp;
        for (int n = 0; bytes != null && n < bytes.length; n++) {
            tmp = Integer.toHexString(bytes[n] & 0XFF);
            if (tmp.length() == 1) {
                sb.append('0');
            }
            sb.append(tmp);
        }
        return sb.toString().toUpperCase();

    }

    /**
     * When AppUtils reports no local IP address, the attempt fails before any request is sent.
     */
    private void activeClick() {
        if (TextUtils.isEmpty(AppUtils.getLocalIpAddress(getApplicationContext()))) {
            activeState(1, "无法获取到该手机网络信息");
            return;
        }
        bindLabel();
    }

    /**
     * Posts the merchant fields and the scanned tagUuid; a reply with code 0 and a non-empty
     * nfcTag supplies the qrCode and content to write, and writeTagData continues the chain. A
     * JSONException while building the body is only logged, so the request still goes out with the
     * fields added so far.
     */
    private void bindLabel() {
        if (TextUtils.isEmpty(merCode)) {
            activeState(1, "未获取到商户号");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merCode", merCode);
            jsonObject.put("mccCode", merMcc);
            jsonObject.put("cityCode", merAreaCode);
            jsonObject.put("deliveryAddress", merAreaAddress);
            jsonObject.put("tagUuid", tagUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://server.example/mspigx" + Constants.MERCHANT_BIND_LABEL_URL;
        httpLoading.show();
        httpUtil.postHttpRequest(url, jsonObject.toString(), new MyStringCallBack() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.e("成功返回数据", response);
                httpLoading.dismiss();
                BindLabelModel mModel;
                try {
                    mModel = GsonUtil.parseJsonWithGson(response, BindLabelModel.class);
                } catch (JsonParseException e) {
                    // A body that is not the reply's JSON, such as an error page, fails the step.
                    activeState(1, ActiveState.FAIL);
                    return;
                }
                // Code 0 with null data returns without calling activeState, so the button stays
                // locked until the countdown ends.
                if (mModel.getCode() == 0) {
                    if (mModel.getData() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(mModel.data.getNfcTag())) {
                        qrCode = mModel.data.getQrCode();
                        nfcTagUuid = mModel.data.getNfcTag();
                        ALog.d("NFC", "APP后台返回nfcTag");
                        if (!TextUtils.isEmpty(nfcTagUuid)) {
                            int uuidLengh = nfcTagUuid.length();
                            ALog.d("NFC", "TagUuid 长度：" + uuidLengh);
                            // Content of 23 characters or fewer is not written. The id is read
                            // again from mTag, so the write goes ahead only while mTag is still
                            // the tag that was bound; otherwise the flow stops without a toast.
                            if (uuidLengh > 23) {
                                String uuid = byte2hex(mTag.getId());
                                if (!TextUtils.isEmpty(uuid)) {
                                    if (uuid.equals(tagUuid)) {
                                        writeTagData(mTag, nfcTagUuid);
                                    }
                                }
                            }
                        }

                    } else {
                        activeState(1, "激活失败，请按照要求重新操作激活 ");
                    }
                } else {
                    activeState(1, mModel.getMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                httpLoading.dismiss();
                Log.e("失败返回数据", String.valueOf(e.getMessage()));
                activeState(1, ActiveState.FAIL);
            }
        });
    }

    /**
     * Writes tagData through TagpayImpl and, in its callback, decides whether to lock the tag and
     * call activeLabel. The read-back and the lock use the mTag field, and both callers pass mTag
     * as tag.
     */
    private synchronized void writeTagData(Tag tag, String tagData) {
        ALog.i("NFC", "content length:" + tagData.length());
        TagpayImpl tagpayImpl = new TagpayImpl();
        tagpayImpl.writeNfcData(tag, tagData, new ITagpayCallback() {
            @Override
            public void onResult(Bundle bundle) {
                try {
                    String str = bundle.getString(Constant.TAGPAY_CODE);// 返回码
                    String res = bundle.getString(Constant.TAGPAY_MSG);
                    ALog.i("NFC", "writeNfcData()-->code" + str + "msg:" + res);
                    // Only SUCCESS goes through read-back verification before locking;
                    // TAG_WRITE_DATA_ERROR goes straight to locking. Any other code, a failed check
                    // or a failed lock falls through to the failure state below.
                    if (str.equals(Constant.SUCCESS)) {
                        ALog.i("NFC", "写入成功");
                        // If readTag returns null, data.length() throws and the catch below
                        // reports failure.
                        String data = TagUtils.readTag(mTag);
                        ALog.i("NFC", "再读取下写入的内容");
                        int length = data.length();
                        if (!TextUtils.isEmpty(data) && length > 23) {
                            // Both strings hold more than 23 characters here (the written one was
                            // checked before the write), so this compares the last 23 characters of
                            // what was written with the last 23 read back. For a 24-character
                            // value, that is characters 1 to 23.
                            String uuid = tagData.substring(tagData.length() - 23, tagData.length());
                            ALog.i("NFC", "写入之前的key");
                            String uuid2 = data.substring(length - 23, length);
                            ALog.i("NFC", "写入成功后读出来的key");
                            if (uuid.equals(uuid2)) {
                                // 如果验证一致后直接锁定标签
                                String lockResult = TagUtils.lockTag(mTag);
                                ALog.i("BuildConfig.DEBUG", "false");
                                ALog.i("NFC", "lockResult:" + lockResult);
                                // lockTag reports its result as text, and only an exact match of
                                // the success message counts; any other text falls through to the
                                // failure state.
                                if ("锁定标签成功".equals(lockResult)) {
                                    activeLabel();
                                    return;
                                }
                            }
                        }
                    } else if (str.equals(Constant.TAG_WRITE_DATA_ERROR)) {
                        String lockResult = TagUtils.lockTag(mTag);
                        ALog.i("BuildConfig.DEBUG", "false");
                        ALog.i("NFC", "lockResult:" + lockResult);
                        if ("锁定标签成功".equals(lockResult)) {
                            activeLabel();
                            return;
                        }
                    }
                    activeState(1, ActiveState.FAIL);

                } catch(Exception e) {
                    activeState(1, ActiveState.FAIL);
                    ALog.d("NFC", "写入标签异常");
                }

            }
        },null);

    }

    /**
     * Skips the bind request and writes the nfcTag from the label extra, under the same length and
     * id checks as bindLabel's reply. If nfcTagUuid is empty or 23 characters or shorter, nothing
     * is written and the countdown's end frees the button.
     */
    private void onlyActice() {
        ALog.d("NFC", "APP后台返回nfcTag");
        if (!TextUtils.isEmpty(nfcTagUuid)) {
            int uuidLengh = nfcTagUuid.length();
            ALog.d("NFC", "TagUuid 长度：" + uuidLengh);
            if (uuidLengh > 23) {
                String uuid = byte2hex(mTag.getId());
                if (!TextUtils.isEmpty(uuid)) {
                    if (uuid.equals(tagUuid)) {
                        writeTagData(mTag, nfcTagUuid);
                    }
                }
            }
        }

    }

    /**
     * Final step after a verified write and lock: posts merCode, tagUuid, qrCode and nfcTag. Only
     * code 0 in the reply reaches activeState(0), which closes the screen.
     */
    private void activeLabel() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merCode", merCode);
            jsonObject.put("tagUuid", tagUuid);
            jsonObject.put("qrCode", qrCode);
            jsonObject.put("nfcTag", nfcTagUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://server.example/mspigx" + Constants.MERCHANT_ACTIVE_LABEL_URL;
        httpLoading.show();
        httpUtil.postHttpRequest(url, jsonObject.toString(), new MyStringCallBack() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.e("成功返回数据", response);
                httpLoading.dismiss();
                ActiveLabelModel mModel;
                try {
                    mModel = GsonUtil.parseJsonWithGson(response, ActiveLabelModel.class);
                } catch (JsonParseException e) {
                    // A body that is not the reply's JSON, such as an error page, fails the step.
                    activeState(1, ActiveState.FAIL);
                    return;
                }
                if (mModel.getCode() == 0) {
                    activeState(0, ActiveState.SUCCESS);
                } else {
                    activeState(1, mModel.getMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                httpLoading.dismiss();
                Log.e("失败返回数据", String.valueOf(e.getMessage()));
                activeState(1, ActiveState.FAIL);
            }
        });
    }

    /**
     * Toast texts shared by activeState's callers; on state 0, activeState shows SUCCESS whatever
     * msg is passed.
     */
    public final static class ActiveState {
        /**
         * The same text is shown by bindLabel when the server returns no nfcTag.
         */
        public final static String FAIL = "激活失败，请按照要求重新操作激活 ";
        public final static String SUCCESS = "激活成功";
    }

    /**
     * Filled by GsonUtil from the "label" extra. onCreate copies tagMerchantCode, unionPayMcc,
     * unionPayRegionCode, deliveryAddress, nfcTag and qrCodeRrl into the activity's fields, and
     * the click handler compares tagUuid with the scanned id.
     */
    public class LabelInfo {

        public String getDeliveryAddress() {
            return deliveryAddress;
        }

        public void setDeliveryAddress(String deliveryAddress) {
            this.deliveryAddress = deliveryAddress;
        }

        public String getUnionPayMcc() {
            return unionPayMcc;
        }

        public void setUnionPayMcc(String unionPayMcc) {
            this.unionPayMcc = unionPayMcc;
        }

        public String getUnionPayRegionCode() {
            return unionPayRegionCode;
        }

        public void setUnionPayRegionCode(String unionPayRegionCode) {
            this.unionPayRegionCode = unionPayRegionCode;
        }

        private String deliveryAddress;
        private String unionPayMcc;
        private String unionPayRegionCode;
        private String tagMerchantCode;
        private String tagCode;
        /**
         * Must be in the same uppercase hex form that byte2hex produces, since the comparison with
         * the scanned id is an exact equals.
         */
        private String tagUuid;
        /**
         * The content written to the tag on the activate-only path; it must be longer than 23
         * characters to be written.
         */
        private String nfcTag;
        private String mccName;
        private String qrCodeRrl;

        public String getTagMerchantCode() {
            return tagMerchantCode;
        }

        public void setTagMerchantCode(String tagMerchantCode) {
            this.tagMerchantCode = tagMerchantCode;
        }

        public String getTagCode() {
            return tagCode;
        }

        public void setTagCode(String tagCode) {
            this.tagCode = tagCode;
        }

        public String getTagUuid() {
            return tagUuid;
        }

        public void setTagUuid(String tagUuid) {
            this.tagUuid = tagUuid;
        }

        public String getNfcTag() {
            return nfcTag;
        }

        public void setNfcTag(String nfcTag) {
            this.nfcTag = nfcTag;
        }

        public String getMccName() {
            return mccName;
        }

        public void setMccName(String mccName) {
            this.mccName = mccName;
        }

        public String getQrCodeRrl() {
            return qrCodeRrl;
        }

        public void setQrCodeRrl(String qrCodeRrl) {
            this.qrCodeRrl = qrCodeRrl;
        }
    }
}
