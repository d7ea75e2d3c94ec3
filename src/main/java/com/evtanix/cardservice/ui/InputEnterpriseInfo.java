/*
 * Drives a real-name verification screen. It pre-fills name, ID number and validity from ID-card
 * scan JSON passed in the launching Intent, then gathers a hand-held ID photo, a business-licence
 * photo on the corporation page, a face liveness check and a province/city/district address.
 * Photos come from the OCR SDK camera, are compressed in place and uploaded; the references the
 * server returns land in _photo3 and _photo4, and the face photo is posted for certification,
 * which sets activeIsSuccess. Regions come from a bundled JSON asset and are picked top-down
 * through three popup lists, and each higher choice clears the lower ones. setFocusable() combines
 * this shared state to enable the next button and is re-run after every change; on the personal
 * page that button broadcasts the collected data through LocalBroadcastManager and closes the
 * screen.
 */
package com.evtanix.cardservice.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanix.cardservice.R;
import com.evtanix.cardservice.SPUtils;
import com.evtanix.cardservice.model.Province;
import com.evtanix.cardservice.motion.CheckUserModel;
import com.evtanix.cardservice.mvp.httpUtils.HttpUtil;
import com.evtanix.cardservice.mvp.httpUtils.MyStringCallBack;
import com.evtanix.cardservice.permission.OnActivityResultListener;
import com.evtanix.cardservice.permission.PermissionProxyActivity;
import com.evtanix.cardservice.widget.CustomPopWindow;
import com.evtanix.cardservice.widget.MessageDialog;

import io.flutter.app.FlutterActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.bean.BaseModel;
import library.cdpdata.com.cdplibrary.call.CallBackListener;
import library.cdpdata.com.cdplibrary.util.GsonUtils;
import library.cdpdata.com.cdplibrary.util.IntentUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class InputEnterpriseInfo extends FlutterActivity {

    /**
     * The next button is switched on and off through focusable, clickable and a gray or normal
     * background rather than setEnabled, so any new state change that should affect it must repeat
     * that three-call block after calling setFocusable().
     */
    @BindView(R.id.m_txt_nextPage)
    TextView mNextPage;
    @BindView(R.id.id_txt_webTitle)
    TextView mTitle;
    @BindView(R.id.m_img_FontImage)
    ImageView fontImage;
    @BindView(R.id.m_img_backImage)
    ImageView backImage;

    /**
     * Edits re-run setFocusable(). Its trimmed text, not the scanned name, is what the face check
     * and the next-button broadcast send.
     */
    @BindView(R.id.m_layout_name)
    EditText mName;

    /**
     * Display only: every value sent onward for the ID number is re-read from the front-scan JSON,
     * never from this view.
     */
    @BindView(R.id.m_layout_cerNo)
    TextView mCerNo;

    /**
     * Filled in initViews with signDate and expiryDate from the back scan, joined by a hyphen.
     */
    @BindView(R.id.expiration_date)
    TextView expiryDate;
    /**
     * Placeholder labels over the two photo slots; each is hidden once its photo is decoded and
     * shown.
     */
    @BindView(R.id.m_txtAddFont)
    TextView fontText;
    @BindView(R.id.m_txtAddBack)
    TextView backText;

    @BindView(R.id.m_img_addFont)
    ImageView addFontImageV;

    @BindView(R.id.m_img_addBack)
    ImageView addBackImageV;

    /**
     * Set to the verified text and grayed out when the certification response has code 0.
     */
    @BindView(R.id.tv_active_state)
    TextView tvActiveState;
    /**
     * Disabled after a successful certification, so the face check cannot be started again.
     */
    @BindView(R.id.face_auth)
    RelativeLayout faceAuth;
    @BindView(R.id.tv_select_area)
    TextView tvSelectArea;
    @BindView(R.id.tv_select_city)
    TextView tvSelectCity;
    @BindView(R.id.tv_select_province)
    TextView tvSelectPro;
    /**
     * Its watcher re-evaluates the next button, and its trimmed text must be non-empty for
     * setFocusable() to pass.
     */
    @BindView(R.id.tv_true_address)
    TextView etTrueAddress;
    @BindView(R.id.iv_edit)
    ImageView ivEdit;
    /**
     * All three region popups drop down under this view.
     */
    @BindView(R.id.ll_layout_select_area)
    LinearLayout layoutSelectArea;

    /**
     * Selected province, city and district codes, each paired with its display name. They start
     * null and are reset to empty strings when a higher level changes; setFocusable() treats both
     * as unselected. Codes drive the list lookups, and the names are what get broadcast.
     */
    private String mProvince;
    private String mProvinceName;
    private String mCity;
    private String mCityName;
    private String mArea;
    private String mAreaName;


    @BindView(R.id.m_layout_mention)
    LinearLayout mLayoutMention;
    /**
     * Hidden and given new layout params in initViews unless the page is the corporation page.
     */
    @BindView(R.id.m_layout_addBack)
    LinearLayout mLayoutAddBack;

    private AlertDialog.Builder alertDialog;
    /**
     * Created in onCreate after initViews, so initViews must not use it.
     */
    private HttpUtil httpUtil;
    /**
     * words_result object from the last licence OCR; each key maps to an object holding a words
     * string. It is replaced on every parsed scan, including one refused by the all-none check.
     */
    JSONObject _scanEnterpriseObject;
    /**
     * The value "InputCorporationInfo" selects the legal-person mode with the licence section; any
     * other value is handled as the personal page.
     */
    private String _pageName = "";
    /**
     * Photo references received from the caller; they are forwarded unchanged in the broadcast and
     * in the server payloads.
     */
    private String _photo1;
    private String _photo2;
    /**
     * Filled from the upload response's data field when its code is 0; while it stays null
     * setFocusable() returns false.
     */
    private String _photo3;    // 手持身份证照片
    /**
     * Filled by an upload of type "2"; only postEnterpriseInfoToService requires it.
     */
    private String _photo4;    // 营业执照照片

    /**
     * Raw JSON text of the front scan (the keys read are name, idNo, birthday, gender, ethnic and
     * address) and of the back scan (signDate and expiryDate); each is null when its extra is
     * absent.
     */
    private String _scanCerFrontInfo;
    private String _scanCerBackInfo;

    /**
     * Guards the enterprise success branch so that a repeated success callback cannot broadcast or
     * finish twice.
     */
    private boolean _isSuccess = false;
    /**
     * The submit methods return early while this is true. The server submits clear it in both
     * network callbacks and on payload JSON errors.
     */
    boolean _isLoading = false;
    /**
     * Request codes: 106 returns the hand-held photo, 123 the licence photo, and 201 and 202
     * gallery picks for card-side OCR. The face check's result is matched on request code 0 in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_GENERAL_BASIC = 106;
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT = 201;
    private static final int REQUEST_CODE_PICK_IMAGE_BACK = 202;
    private static final int REQUEST_CODE_BUSINESS_LICENSE = 123;

    /**
     * Used both as the permission-proxy request code in startActive and as a camera-result branch
     * in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 102;
    /**
     * One loading dialog shared by all requests; the first callback that closes it hides it even
     * if another request is still running.
     */
    private Dialog mDialog;
    protected Context mContext;
    /**
     * Set true 2000 ms after a successful photo upload (see uploadImageToService). Every submit
     * method returns silently while it is false, so a tap right after an upload does nothing.
     */
    boolean _isCanNext = false;
    MessageDialog messageDialog;
    /**
     * True once the face photo was certified with code 0; required by setFocusable() and by the
     * next-button submit.
     */
    private boolean activeIsSuccess = false;
    private String activePhoto;
    String expiryStartDate = "";
    String expiryEndDate = "";

    /**
     * Popups are rebuilt each time they are shown; these fields keep the latest one so that an
     * item click can dismiss it.
     */
    CustomPopWindow areaPopWindow;
    CustomPopWindow cityPopWindow;
    CustomPopWindow provincePopWindow;
    /**
     * One item per province from the asset, loaded once, with item 0 starting highlighted. Each
     * model needs setSelect before display because getView unboxes the Boolean.
     */
    List<ProvinceLvItemModel> provinceLvList = new ArrayList<ProvinceLvItemModel>();
    ProvinceLvAdapter provinceLvAdapter;
    ListView provinceLv;
    View provinceView;
    /**
     * City items for the chosen province. They are built lazily on the first opening of the city
     * popup and cleared when the province changes.
     */
    List<CityLvItemModel> cityLvList = new ArrayList<CityLvItemModel>();
    CityLvAdapter cityLvAdapter;
    ListView cityLv;
    View cityView;
    /**
     * District items for the chosen city. They are built lazily on the first opening and cleared
     * when the province or the city changes.
     */
    List<AreaLvItemModel> areaLvList = new ArrayList<AreaLvItemModel>();
    AreaLvAdapter areaLvAdapter;
    ListView areaLv;
    View areaView;
    /**
     * Parsed region tree that both lazy list builders walk; it stays null if the asset failed to
     * load.
     */
    Province province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, and binding must come before
        // initViews, which writes to the bound views.
        setContentView(R.layout.input_enterprise_info);
        ButterKnife.bind(this);
        initViews();
        httpUtil = new HttpUtil();

        // mContext is assigned only here, after initViews. initViews uses resources but not
        // mContext, while the dialog below and the toasts in the click handlers need it.
        mContext = this;

        // The loading dialog is built with mContext, so this must stay after the assignment above.
        if (mDialog == null) {
            onCreateLoadingDialog();
        }
        // Initialises the face-check library with the application context. The callback only logs:
        // success is logged when the returned CheckUserModel lists at least one
        // interfaceProductOne entry, and nothing here makes the face check depend on that result.
        CDPDataApi
                .getInstance()
                .init(getApplicationContext(), "YOUR_CDP_APP_KEY", new CallBackListener() {
                    @Override
                    public void onSuccess(String json) {
                        BaseModel baseModel = GsonUtils.getInstance().fromJson(json, CheckUserModel.class);
                        // Each link of the chain is null-checked before the cast data is read, so
                        // a partial or unparsable response just skips the log.
                        if (baseModel != null && baseModel.data != null && ((CheckUserModel) baseModel.data).interfaceProductOne != null && ((CheckUserModel) baseModel.data).interfaceProductOne.size() > 0) {
                            Log.d("ocr", "OCR业务已激活");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.d("ocr", msg);
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads the provinces once; later resumes, such as after a photo or the face check, keep
        // the list and its selection.
        if (provinceLvList.isEmpty()) {
            getJsonData();
        }
    }


    /**
     * Reads the bundled mspChinaArea.json asset into the province tree and adds one unselected
     * item per province to provinceLvList, then highlights the first. It runs on the main thread
     * from onResume. An IOException or JSONException is printed and leaves the list empty, so the
     * province tap shows the loading toast and the next onResume tries again.
     */
    private void getJsonData() {

        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = getApplicationContext().getAssets();
            //通过管理器打开文件并读取
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("mspChinaArea.json")));
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined without separators, which is harmless for JSON because line
                // breaks are only whitespace between tokens.
                stringBuilder.append(line);
            }
            bf.close();

            Log.e("mspChinaArea.json", stringBuilder.toString());
            // Parsing with JSONObject first makes malformed text fail with a JSONException, caught
            // below, before Gson sees it; the object is then written back to text for Gson.
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());

            Type type = new TypeToken<Province>() {
            }.getType();
            // Gson maps the text onto the Province model through the TypeToken type, giving the
            // data list of provinces, each with its city and area lists.
            province =
                    new Gson().fromJson(jsonObject.toString(), type);


            //遍历所有省
            for (int i = 0; i < province.getData().size(); i++) {
                ProvinceLvItemModel provinceLvItemModel = new ProvinceLvItemModel();
                provinceLvItemModel.setCode(province.getData().get(i).getCode());
                provinceLvItemModel.setName(province.getData().get(i).getName());
                provinceLvItemModel.setSelect(false);
                provinceLvList.add(provinceLvItemModel);
            }
            // Only highlights the first province in the popup; mProvince stays unset until a tap,
            // so setFocusable() still returns false.
            provinceLvList.get(0).setSelect(true);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * loading dialog
     */
    public void onCreateLoadingDialog() {
        mDialog = new LoadingDialog(mContext);
    }

    /**
     * Shows the dialog only when it is not already visible, so overlapping requests share one
     * dialog instead of stacking.
     */
    public void showLoadingDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Dismisses whatever is showing; callers invoke it from both success and error callbacks,
     * sometimes twice for one request.
     */
    public void closeLoadingDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Reads the caller's extras, picks the page mode, pre-fills the scanned fields and wires the
     * text watchers. It runs before httpUtil and mContext are assigned.
     */
    private void initViews() {
        Intent intent = getIntent();
        _pageName = intent.getStringExtra("pageName");
        _photo1 = intent.getStringExtra("photo1");
        _photo2 = intent.getStringExtra("photo2");
        _scanCerFrontInfo = intent.getStringExtra("frontCerInfo");
        _scanCerBackInfo = intent.getStringExtra("backCerInfo");
        // The corporation page keeps the licence block; every other page name hides it.
        if (_pageName.equals("InputCorporationInfo")) {
            mTitle.setText("法人身份认证");
        } else {
            mTitle.setText("实名认证");
            mLayoutAddBack.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = 10;
            mLayoutAddBack.setLayoutParams(params);
        }

        // Name, ID number and validity come from the card scans passed in. Bad or missing JSON
        // leaves the fields as they are (a missing extra makes JSONObject throw
        // NullPointerException).
        try {
            // Front and back are parsed in order, so if the back text fails, the name and ID
            // number are already filled and only the validity is left blank.
            JSONObject jsonObject = new JSONObject(_scanCerFrontInfo);
            mName.setText(jsonObject.getString("name"));
            mCerNo.setText(jsonObject.getString("idNo"));
            JSONObject backObj = new JSONObject(_scanCerBackInfo);
            expiryStartDate = backObj.getString("signDate");
            expiryEndDate = backObj.getString("expiryDate");
            expiryDate.setText(backObj.getString("signDate") + "-" + backObj.getString("expiryDate"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        // The button starts disabled; only setFocusable() returning true turns it back on.
        mNextPage.setFocusable(false);
        mNextPage.setClickable(false);
        mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10_gray));
        // Re-evaluates the button on every keystroke; by the time onTextChanged runs the new text
        // is already in the field.
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (setFocusable()) {
                    mNextPage.setFocusable(true);
                    mNextPage.setClickable(true);
                    mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10));
                } else {
                    mNextPage.setFocusable(false);
                    mNextPage.setClickable(false);
                    mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same re-evaluation for the address text.
        etTrueAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (setFocusable()) {
                    mNextPage.setFocusable(true);
                    mNextPage.setClickable(true);
                    mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10));
                } else {
                    mNextPage.setFocusable(false);
                    mNextPage.setClickable(false);
                    mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @OnClick({R.id.id_layout_back, R.id.m_img_addFont, R.id.m_img_addBack, R.id.m_txt_nextPage,
            R.id.face_auth, R.id.tv_select_area, R.id.tv_select_city, R.id.tv_select_province, R.id.iv_edit
    })
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaving this way finishes without any broadcast, so the caller receives no result
            // data.
            case R.id.id_layout_back:
                finish();
                break;

            case R.id.m_img_addFont:
                addFontImage();
                break;

            case R.id.m_img_addBack:
                addBackImage();
                break;

            case R.id.m_txt_nextPage:
                goNextPage();
                break;
            case R.id.face_auth:
                // The face check sends this name with the photo, so an empty trimmed name blocks
                // starting it.
                if (TextUtils.isEmpty(mName.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, "姓名不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                startActive();
                break;
            case R.id.tv_select_area:
                // A district list needs both a province code and a city code. On the first open
                // after a city choice it finds the province by code, then the city by code, copies
                // that city's districts and highlights the first; later opens reuse the list, so
                // the highlighted choice survives.
                if (mProvince != null && mProvince != "" && !mProvince.equals("") && mCity != null && mCity != "" && !mCity.equals("")) {
                    if (areaLvList != null && areaLvList.size() == 0) {
                        //遍历所有省
                        for (int i = 0; i < province.getData().size(); i++) {
                            if (mProvince.equals(province.getData().get(i).getCode())) {
                                List<Province.Data.CityList> cityLists = province.getData().get(i).getCityList();
//                                遍历该省下的所有市
                                for (int j = 0; j < cityLists.size(); j++) {
                                    if (mCity.equals(cityLists.get(j).getCode())) {
                                        List<Province.Data.CityList.AreaList> areaLists = cityLists.get(j).getAreaList();
                                        for (int k = 0; k < areaLists.size(); k++) {
                                            AreaLvItemModel areaLvItemModel = new AreaLvItemModel();
                                            areaLvItemModel.setCode(areaLists.get(k).getCode());
                                            areaLvItemModel.setName(areaLists.get(k).getName());
                                            areaLvItemModel.setSelect(false);
                                            areaLvList.add(areaLvItemModel);
                                        }
                                        areaLvList.get(0).setSelect(true);
                                    }
                                }
                            }
                        }
                    }
                    // The popup opens even when no code matched, in which case its list is empty.
                    showAreaWindow();
                } else {
                    ToastUtil.showToast(mContext, "请先选择省和市", Toast.LENGTH_SHORT);
                    return;
                }
                break;
            case R.id.tv_select_city:
                if (mProvince != null && mProvince != "" && !mProvince.equals("")) {
                    // Built once per province: the province adapter clears cityLvList when a new
                    // province is picked, so the next open rebuilds it for the new code.
                    if (cityLvList != null && cityLvList.size() == 0) {
                        //遍历所有省
                        for (int i = 0; i < province.getData().size(); i++) {
                            if (mProvince.equals(province.getData().get(i).getCode())) {
                                List<Province.Data.CityList> cityLists = province.getData().get(i).getCityList();
//                                遍历该省下的所有市
                                for (int j = 0; j < cityLists.size(); j++) {
                                    CityLvItemModel cityLvItemModel = new CityLvItemModel();
                                    cityLvItemModel.setCode(cityLists.get(j).getCode());
                                    cityLvItemModel.setName(cityLists.get(j).getName());
                                    cityLvItemModel.setSelect(false);
                                    cityLvList.add(cityLvItemModel);
                                    // Runs on every pass but only ever marks item 0; items
                                    // appended afterwards keep false.
                                    cityLvList.get(0).setSelect(true);


                                }
                            }
                        }
                    }
                    showCityWindow();
                } else {
                    ToastUtil.showToast(mContext, "请先选择省", Toast.LENGTH_SHORT);
                    return;
                }
                break;
            case R.id.tv_select_province:
                // An empty list means the asset has not loaded; onResume retries the load as long
                // as it stays empty.
                if (provinceLvList == null || provinceLvList.size() == 0) {
                    Toast.makeText(mContext, "正在加载省市区信息...", Toast.LENGTH_SHORT).show();
                } else {
                    showProvinceWindow();
                }

                break;
            case R.id.iv_edit:
                // Makes the name editable on demand, focuses it and opens the keyboard on it.
                mName.setFocusable(true);
                mName.setFocusableInTouchMode(true);
                mName.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mName, 0);
                // The cursor goes to the trimmed length, so with the text "abc " (length 4,
                // trimmed 3) it lands at index 3, before the trailing space.
                mName.setSelection(mName.getText().toString().trim().length());
                break;
            default:
                break;
        }

    }

    /**
     * Asks for camera and storage permission through the proxy activity, then starts the library's
     * interactive face check with this activity as the caller; onActivityResult handles its result
     * in the request-code-0 branch. The retry dialogs in uploadActivePhoto and showErrorMessage
     * call this method again.
     */
    private void startActive() {
        PermissionProxyActivity.requestPermission(this, "需要开打相机权限和存储权限", REQUEST_CODE_CAMERA, new OnActivityResultListener.PermissionProxy() {
            @Override
            public String[] initPermissions() {
                return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }

            @Override
            public void onPermissionGranted(int requestCode) {
                // Only REQUEST_CODE_CAMERA starts the face check.
                if (requestCode == REQUEST_CODE_CAMERA) {
                    CDPDataApi
                            .getInstance()
                            .startInteractiveActivity(InputEnterpriseInfo.this, getApplicationContext());
                }
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
                // Passes the denied list to the proxy's never-ask-again check with the settings
                // and cancel labels; the dialog action supplied here is empty.
                PermissionProxyActivity.checkDeniedPermissionsNeverAskAgain(InputEnterpriseInfo.this,
                        "没有权限", R.string.app_setting, R.string.app_cancel,
                        (dialog, which) -> {
                        }, deniedPermissions);
            }
        });
    }

    /**
     * Opens the OCR SDK camera in general mode and has it write to FileUtil.getSaveFile. The
     * REQUEST_CODE_GENERAL_BASIC branch of onActivityResult reads that same path back, so the two
     * must name the same file.
     */
    public void addFontImage() {
        Intent intent = new Intent(InputEnterpriseInfo.this, CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
        startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC);
    }


    public void addBackImage() {
        // The licence has its own file, so it never overwrites a hand-held photo still uploading.
        Intent intent = new Intent(InputEnterpriseInfo.this, CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getBackSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
        // The licence branch of onActivityResult reads getBackSaveFile, matching the output path
        // given above.
        startActivityForResult(intent, REQUEST_CODE_BUSINESS_LICENSE);
    }

    /**
     * Only non-corporation pages submit; on the corporation page this method does nothing.
     */
    public void goNextPage() {
        if (!_pageName.equals("InputCorporationInfo")) {
            postPersonInfoToServiceTest();
        }
    }

    /**
     * The checks run in this order: hand-held photo, licence photo, upload settle window,
     * in-flight flag; only then is _isLoading set. The payload pairs each field stored under
     * "enterpriseInfo" in SPUtils (name, creditNo, address, startDate, operName) with the value
     * read from the licence (the same key with suffix 1), then adds the ID scan fields and all
     * four photo references.
     */
    public void postEnterpriseInfoToService() {

        if (_photo3 == null) {
            ToastUtil.showToast(mContext, "请上传手持身份证照", 1000);
            return;
        }
        if (_photo4 == null) {
            ToastUtil.showToast(mContext, "请上传营业执照照片", 1000);
            return;
        }

        if (!_isCanNext) {
            return;
        }

        if (_isLoading) {
            return;
        }
        _isLoading = true;
        JSONObject jsonObject = new JSONObject();
        try {
            // Repeats the check made right after OCR: a licence whose company name, credit code
            // and legal person are all the literal 无 is refused.
            if (_scanEnterpriseObject.getJSONObject("单位名称").getString("words").equals("无") &&
                    _scanEnterpriseObject.getJSONObject("社会信用代码").getString("words").equals("无") &&
                    _scanEnterpriseObject.getJSONObject("法人").getString("words").equals("无")
            ) {
                // _isLoading is reset before this early return, so a new scan can be submitted.
                ToastUtil.showToast(mContext, "营业执照自动识别信息异常，请重新上传", 1000);
                _isLoading = false;
                return;
            }


            // deptId is read from SPUtils, as in the other submit paths.
            jsonObject.put("deptId", SPUtils.getInstance().getString("deptId"));

            JSONObject jsonObject1 = new JSONObject(SPUtils.getInstance().getString("enterpriseInfo"));
            jsonObject.put("name", jsonObject1.getString("name"));
            // getString on a nested object returns its JSON text, which is parsed again to read
            // words.
            Log.e("---", _scanEnterpriseObject.getString("单位名称"));
            JSONObject wordObj = new JSONObject(_scanEnterpriseObject.getString("单位名称"));
            jsonObject.put("name1", wordObj.getString("words"));
            jsonObject.put("creditNo", jsonObject1.getString("creditNo"));

            JSONObject sociaObj = new JSONObject(_scanEnterpriseObject.getString("社会信用代码"));
            jsonObject.put("creditNo1", sociaObj.getString("words"));
            jsonObject.put("address", jsonObject1.getString("address"));

            JSONObject addressObj = new JSONObject(_scanEnterpriseObject.getString("地址"));
            jsonObject.put("address1", addressObj.getString("words"));
            jsonObject.put("startDate", jsonObject1.getString("startDate"));
            jsonObject.put("operName", jsonObject1.getString("operName"));
            JSONObject operNameObj = new JSONObject(_scanEnterpriseObject.getString("法人"));
            jsonObject.put("operName1", operNameObj.getString("words"));

            // Personal fields come from the front scan, the certificate dates from the back scan.
            JSONObject jsonObject3 = new JSONObject(_scanCerFrontInfo);
            jsonObject.put("birthday", jsonObject3.getString("birthday"));
            jsonObject.put("realName", jsonObject3.getString("name"));
            jsonObject.put("certNo", jsonObject3.getString("idNo"));
            jsonObject.put("gender", jsonObject3.getString("gender"));
            jsonObject.put("nation", jsonObject3.getString("ethnic"));

            JSONObject jsonObject2 = new JSONObject(_scanCerBackInfo);
            jsonObject.put("startCertDate", jsonObject2.getString("signDate"));
            jsonObject.put("endCertDate", jsonObject2.getString("expiryDate"));

            jsonObject.put("photo1", _photo1);
            jsonObject.put("photo2", _photo2);
            jsonObject.put("photo3", _photo3);
            jsonObject.put("photo4", _photo4);

            showLoadingDialog();
            // Both callbacks clear _isLoading and close the dialog before doing anything else, so
            // a failure leaves the screen ready for another try.
            httpUtil.postStrRequest("https://service.example/mspigx/admin/agtReal/updateDetailInfo", jsonObject.toString(), new MyStringCallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    Log.e("失败返回数据", String.valueOf(e.getMessage()));
                    _isLoading = false;
                    closeLoadingDialog();
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    Log.e("成功返回数据", response);
                    _isLoading = false;
                    closeLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if (code.equals("0")) {
                            // Only the first success response broadcasts ACTION_AUTHORISE_SUCCESS
                            // with status 1 and finishes.
                            if (_isSuccess) {
                                return;
                            }
                            _isSuccess = true;
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                            Intent intent = new Intent("ACTION_AUTHORISE_SUCCESS");
                            intent.putExtra("status", "1");
                            localBroadcastManager.sendBroadcast(intent);
                            finish();
                        } else {
                            // Error responses carry data as JSON text with a msg field, which is
                            // shown to the user.
                            JSONObject object = new JSONObject(jsonObject.getString("data"));
                            String msg = object.getString("msg");
                            ToastUtil.showToast(mContext, msg, 1000);
                        }
                    } catch (JSONException e) {
                        closeLoadingDialog();
                        e.printStackTrace();
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            // A payload built from missing keys throws here; the flag is cleared so the user can
            // submit again after rescanning.
            _isLoading = false;
            closeLoadingDialog();
        }

    }

    /**
     * Submit path behind the next button. It repeats setFocusable()'s checks with a toast for each
     * failure, then returns silently within the settle window after an upload or while a submit
     * runs. Instead of calling the server it broadcasts ACTION_AUTHORISE_SUCCESS_PARAMS with
     * region names (not codes), the trimmed address and the scanned ID fields, then finishes;
     * _isLoading is not cleared here.
     */
    public void postPersonInfoToServiceTest() {
        if (TextUtils.isEmpty(mName.getText())) {
            ToastUtil.showToast(mContext, "请先输入姓名", 1000);
            return;
        }
        if (!activeIsSuccess) {
            ToastUtil.showToast(mContext, "请先完成人像认证", 1000);
            return;
        }
        if (mProvince == null || mProvince == "" || mProvince.equals("") || mCity == null || mCity == "" || mCity.equals("")
                || mArea == null || mArea == "" || mArea.equals("") || etTrueAddress.getText().toString().trim() == null ||
                etTrueAddress.getText().toString().trim() == "" || etTrueAddress.getText().toString().trim().equals("")) {
            ToastUtil.showToast(mContext, "请填写位置信息", 1000);
            return;

        }

        if (_photo3 == null) {
            ToastUtil.showToast(mContext, "请上传手持身份证照", 1000);
            return;
        }

        // Example: an upload returning code 0 can turn the button on at once, but _isCanNext
        // becomes true only 2000 ms later, so a tap inside that window is ignored without any
        // message.
        if (!_isCanNext) {
            return;
        }

        if (_isLoading) {
            return;
        }
        _isLoading = true;
        //传数据到原生页面
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // Receivers identify this result by the action string; every value goes in as a String
        // extra.
        Intent intent = new Intent("ACTION_AUTHORISE_SUCCESS_PARAMS");
        try {
            intent.putExtra("deptId", SPUtils.getInstance().getString("deptId"));
            intent.putExtra("mProvinceName", mProvinceName);
            intent.putExtra("mCityName", mCityName);
            intent.putExtra("mAreaName", mAreaName);
            intent.putExtra("etTrueAddress", etTrueAddress.getText().toString().trim());

            // Front fields are added only when the front-scan text exists; realName comes from the
            // edited name field, not from the scan.
            if (_scanCerFrontInfo != null && !"".equals(_scanCerFrontInfo)) {
                JSONObject object = new JSONObject(_scanCerFrontInfo);
                intent.putExtra("birthday", object.getString("birthday"));
                intent.putExtra("realName", mName.getText().toString().trim());
                intent.putExtra("certNo", object.getString("idNo"));
                intent.putExtra("gender", object.getString("gender"));
                intent.putExtra("nation", object.getString("ethnic"));
                intent.putExtra("address", object.getString("address"));
            }

            // The photo references are added only inside the back-scan block, so without back-scan
            // text no photos are sent.
            if (_scanCerBackInfo != null && !"".equals(_scanCerBackInfo)) {
                JSONObject object = new JSONObject(_scanCerBackInfo);
                intent.putExtra("startCertDate", object.getString("signDate"));
                intent.putExtra("endCertDate", object.getString("expiryDate"));

                intent.putExtra("photo1", _photo1);
                intent.putExtra("photo2", _photo2);
                intent.putExtra("photo3", _photo3);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The broadcast goes out even after a JSONException above, so a scan missing one key
        // yields an intent filled only up to that key; the screen then finishes.
        localBroadcastManager.sendBroadcast(intent);
        finish();
    }


    /**
     * Posts the personal record straight to the server: the front-scan fields, only the expiry
     * date from the back scan, and photos 1 to 3. The guards are the same as in the enterprise
     * submit minus the licence photo. Success broadcasts ACTION_AUTHORISE_SUCCESS with status 1
     * and finishes; any other code reads data as a nested object and shows its msg.
     */
    public void postPersonInfoToService() {
        if (_photo3 == null) {
            ToastUtil.showToast(mContext, "请上传手持身份证照", 1000);
            return;
        }

        if (!_isCanNext) {
            return;
        }

        if (_isLoading) {
            return;
        }
        _isLoading = true;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deptId", SPUtils.getInstance().getString("deptId"));

            JSONObject jsonObject1 = new JSONObject(_scanCerFrontInfo);
            jsonObject.put("birthday", jsonObject1.getString("birthday"));
            jsonObject.put("realName", jsonObject1.getString("name"));
            jsonObject.put("certNo", jsonObject1.getString("idNo"));
            jsonObject.put("gender", jsonObject1.getString("gender"));
            jsonObject.put("nation", jsonObject1.getString("ethnic"));
            jsonObject.put("address", jsonObject1.getString("address"));

            JSONObject jsonObject2 = new JSONObject(_scanCerBackInfo);
            jsonObject.put("certDate", jsonObject2.getString("expiryDate"));

            jsonObject.put("photo1", _photo1);
            jsonObject.put("photo2", _photo2);
            jsonObject.put("photo3", _photo3);

            showLoadingDialog();
            httpUtil.postStrRequest("https://service.example/mspigx/admin/agtReal/uploadPersonalMsg", jsonObject.toString(), new MyStringCallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    Log.e("失败返回数据", String.valueOf(e.getMessage()));
                    // Network errors show a toast and clear the flag, so the user can tap again.
                    ToastUtil.showToast(mContext, "网络异常", 1000);
                    _isLoading = false;
                    closeLoadingDialog();
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    Log.e("成功返回数据", response);
                    _isLoading = false;
                    closeLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if (code.equals("0")) {
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                            Intent intent = new Intent("ACTION_AUTHORISE_SUCCESS");
                            intent.putExtra("status", "1");
                            localBroadcastManager.sendBroadcast(intent);
                            finish();

                        } else {
                            JSONObject object = jsonObject.getJSONObject("data");
                            String msg = object.getString("msg");
                            ToastUtil.showToast(mContext, msg, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            _isLoading = false;
            closeLoadingDialog();
        }

    }


    /**
     * Runs ID-card OCR on one side of a local image file at JPEG quality 20 with direction
     * detection. The result is only logged and errors are ignored, so no screen state changes.
     */
    private void recIDCard(String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像参数压缩质量0-100, 越大图像质量越好但是请求时间越长。
        param.setImageQuality(20);


        // The OCR singleton is obtained with this activity as context; the listener receives the
        // parsed card result or an OCRError.
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                Log.e("readback", "读取信息");
                Log.e("result", result.toString());
            }

            @Override
            public void onError(OCRError error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result type below is matched by its own if block on the request code; most also
        // require RESULT_OK, and the camera branches need non-null data.
        super.onActivityResult(requestCode, resultCode, data);


//身份证正面
        if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT && resultCode == Activity.RESULT_OK) {
            // Gallery picks return a content URI, which getRealPathFromURI turns into a file path
            // for the OCR request.
            Uri uri = data.getData();

            recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, getRealPathFromURI(uri));
        }
        //身份证反面
        if (requestCode == REQUEST_CODE_PICK_IMAGE_BACK && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            recIDCard(IDCardParams.ID_CARD_SIDE_BACK, getRealPathFromURI(uri));
        }
//人像认证
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                String path = IntentUtils.RESULT_PATH + "0.jpg";
                Map<String, String> params = new HashMap();
                // The scan extras are read again from the launching intent before the form fields
                // are built.
                _scanCerFrontInfo = getIntent().getStringExtra("frontCerInfo");
                _scanCerBackInfo = getIntent().getStringExtra("backCerInfo");
                // Example: if the front extra is missing, the JSONObject constructor throws before
                // any put, so params stays empty; if only idNo is missing, name is already in. The
                // upload goes ahead in both cases.
                try {
                    JSONObject jsonObject = new JSONObject(_scanCerFrontInfo);
                    params.put("name", mName.getText().toString().trim());
                    params.put("idcard", jsonObject.getString("idNo"));
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                uploadActivePhoto(params, path);
            } else {

                showErrorMessage(resultCode);
            }
        }

//        营业执照
        if (requestCode == REQUEST_CODE_BUSINESS_LICENSE && resultCode == Activity.RESULT_OK && data != null) {
            final String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);

            // The path comes from FileUtil, not from the result intent; it is the file handed to
            // the camera in addBackImage.
            final String filePath = FileUtil.getBackSaveFile(getApplicationContext()).getAbsolutePath();
            Log.e("path-----", filePath);
            // Only the general content type is handled; any other type leaves the screen
            // unchanged.
            if (!TextUtils.isEmpty(contentType) && CameraActivity.CONTENT_TYPE_GENERAL.equals(contentType)) {
                backText.setVisibility(View.INVISIBLE);
                // The preview is decoded before compression; a second decode feeds
                // compressBmpToFile, which overwrites the same file that OCR and the upload then
                // read.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                addBackImageV.setImageBitmap(bitmap);
                Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
                compressBmpToFile(mBitmap, filePath);

                OcrRequestParams param = new OcrRequestParams();
                param.setImageFile(new File(filePath));


                // OCR runs on the compressed file, and its words_result replaces
                // _scanEnterpriseObject before any check.
                OCR.getInstance(this).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
                    @Override
                    public void onResult(OcrResponseResult result) {
                        Log.e("result", result.getJsonRes());
                        try {
                            JSONObject jsonObject = new JSONObject(result.getJsonRes());
                            JSONObject wordObj = new JSONObject(jsonObject.getString("words_result"));
                            _scanEnterpriseObject = wordObj;
                            // If company name, credit code and legal person all read as the
                            // literal 无, the licence is refused and not uploaded; any other
                            // combination is uploaded as type "2".
                            if (_scanEnterpriseObject.getJSONObject("单位名称").getString("words").equals("无") &&
                                    _scanEnterpriseObject.getJSONObject("社会信用代码").getString("words").equals("无") &&
                                    _scanEnterpriseObject.getJSONObject("法人").getString("words").equals("无")
                            ) {
                                ToastUtil.showToast(mContext, "营业执照自动识别信息异常，请重新上传", 1000);
                                return;
                            }
                            uploadImageToService(filePath, "2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(OCRError error) {
                        // A failed recognition is only logged; _photo4 stays as it was.
                        Log.e("result", error.getMessage());
                    }
                });

            }
        }

        // 手持身份证照
        if (requestCode == REQUEST_CODE_GENERAL_BASIC && resultCode == Activity.RESULT_OK && data != null) {
            String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
            final String filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
            Log.e("path", filePath);
            if (!TextUtils.isEmpty(contentType) && CameraActivity.CONTENT_TYPE_GENERAL.equals(contentType)) {
                fontText.setVisibility(View.INVISIBLE);
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                addFontImageV.setImageBitmap(bitmap);
                Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
                compressBmpToFile(mBitmap, filePath);
                // _photo3 is set only in the upload's response callback, so unless that has
                // already run, the re-check below still sees the old value; the callback
                // re-evaluates the button itself.
                uploadImageToService(filePath, "1");
                if (setFocusable()) {
                    mNextPage.setFocusable(true);
                    mNextPage.setClickable(true);
                    mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10));
                } else {
                    mNextPage.setFocusable(false);
                    mNextPage.setClickable(false);
                    mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10_gray));
                }
                // Returning here ends result handling and skips the camera branch below.
                return;
            }
        }

        // Shows a preview from the save file without compressing or uploading it.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && data != null) {
            String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
            final String filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
            if (!TextUtils.isEmpty(contentType)) {
                if (CameraActivity.CONTENT_TYPE_GENERAL.equals(contentType)) {
                    fontText.setVisibility(View.INVISIBLE);
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    addFontImageV.setImageBitmap(bitmap);
                } else if (CameraActivity.CONTENT_TYPE_GENERAL.equals(contentType)) {
                    backText.setVisibility(View.INVISIBLE);
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    addBackImageV.setImageBitmap(bitmap);
                }
            }
        }

    }


    /**
     * Posts the face photo at path together with the name and idcard form fields. Code 0 marks the
     * check as passed, locks the face tile and re-evaluates the button. Otherwise a data value of
     * 10000 or 10012 to 10015 opens a dialog whose confirm restarts startActive, and any other
     * value shows msg in a dialog with no action.
     */
    private void uploadActivePhoto(Map<String, String> param, String path) {
        showLoadingDialog();
        String url = "https://service.example/mspigx/admin/agtReal/personalCertification";
        httpUtil.postActiveAuth(url, param, path, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.e("失败返回数据", String.valueOf(e.getMessage()));
                ToastUtil.showToast(mContext, "网络异常", 1000);
                _isLoading = false;
                closeLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.e("成功返回数据", response);
                _isLoading = false;
                closeLoadingDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    if (code.equals("0")) {
                        // setFocusable() reads this flag, so it must be set before the re-check
                        // below.
                        activeIsSuccess = true;
                        Toast.makeText(InputEnterpriseInfo.this, "人像认证成功", Toast.LENGTH_LONG).show();
                        tvActiveState.setText("已认证");
                        tvActiveState.setTextColor(Color.GRAY);
                        faceAuth.setEnabled(false);
                        if (setFocusable()) {
                            mNextPage.setFocusable(true);
                            mNextPage.setClickable(true);
                            mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10));
                        } else {
                            mNextPage.setFocusable(false);
                            mNextPage.setClickable(false);
                            mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10_gray));
                        }
                    } else {
                        String msg = "";
                        // Example: data "10013" shows the retry dialog; data "10001" falls through
                        // to the plain dialog below.
                        if (object.getString("data") != null && (object.getString("data").equals("10000") ||
                                object.getString("data").equals("10012") || object.getString("data").equals("10013")
                                || object.getString("data").equals("10014") || object.getString("data").equals("10015")
                        )) {
                            msg = object.getString("msg") != null ? object.getString("msg") : msg;
                            messageDialog = new MessageDialog(InputEnterpriseInfo.this, msg, true, new MessageDialog.DialogOnClickListener() {
                                @Override
                                public void onSure() {
                                    startActive();
                                }
                            });

                            messageDialog.show();
                            return;
                        }

                        msg = object.getString("msg") != null ? object.getString("msg") : msg;
                        // The confirm action of this dialog is empty, so the user must tap the
                        // face tile to try again.
                        messageDialog = new MessageDialog(InputEnterpriseInfo.this, msg, false, new MessageDialog.DialogOnClickListener() {
                            @Override
                            public void onSure() {

                            }
                        });

                        messageDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Maps a face-check result code to a message resource, but the dialog always shows the same
     * fixed text; the resource id only decides whether a dialog appears. Example: code 0 maps to
     * the canceled resource and shows the retry dialog, while code 13 or 21 matches no case,
     * leaves -1 and shows nothing.
     */
    private void showErrorMessage(int resultCode) {
        int msgResourceId = -1;
        switch (resultCode) {
            case 0:
                msgResourceId = R.string.txt_error_canceled;
                break;
            case 2:
                // no_permission
                msgResourceId = R.string.txt_error_permission;
                break;
            case 3:
                // can't open camera
                msgResourceId = R.string.txt_error_camera;
                break;
            case 4:
                // Licence file not exist
                msgResourceId = R.string.txt_error_license_not_found;
                break;
            case 5:
                msgResourceId = R.string.txt_error_state;
                break;
            case 6:
                // Exceed Expire
                msgResourceId = R.string.txt_error_license_expire;
                break;
            case 7:
                // Can not find a valid Licence, possibly cause by wrong package name
                msgResourceId = R.string.txt_error_license_package_name;
                break;
            case 8:
            case 17:
            case 18:
                // Get authentication fail, may be Licence is not valid, or Licence file corrupted.
                msgResourceId = R.string.txt_error_license;
                break;
            case 9:
                // out_of_time
                msgResourceId = R.string.txt_error_timeout;
                break;
            case 10:
                // modelfile broken
                msgResourceId = R.string.txt_error_model;
                break;
            case 11:
                msgResourceId = R.string.txt_error_model_not_found;
                break;
            case 12:
                msgResourceId = R.string.error_api_key_secret;
                break;
            case 14:
                msgResourceId = R.string.error_server;
                break;
            case 16:
                msgResourceId = R.string.txt_error_action_over;
                break;
            case 19:
                // cover face
                msgResourceId = R.string.txt_error_face_cover_detecting;
                break;
            case 20:
                // server timeout
                msgResourceId = R.string.txt_error_server_timeout;
                break;
            case 22:
                msgResourceId = R.string.invalid_arguments;
                break;
            case 23:
                //  action error
                msgResourceId = R.string.txt_error_action_fail;
                break;
            default:
                break;
        }

        // -1 is the no-match value, since generated resource ids are positive.
        if (msgResourceId > -1) {
            messageDialog = new MessageDialog(InputEnterpriseInfo.this, "认证失败，请按规范操作", true, new MessageDialog.DialogOnClickListener() {
                @Override
                public void onSure() {
                    startActive();
                }
            });

            messageDialog.show();

        }

    }

    //把bitmap转为文件并且对其进行压缩
    public static void compressBmpToFile(Bitmap bmp, String filePath) {
        int options = 80;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > 500) {
            // reset empties the buffer so each pass measures only the new encoding.
            baos.reset();
            options -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        try {
            // Opening the stream truncates the file, and the compressed bytes replace the camera's
            // original at the same path.
            FileOutputStream fos = new FileOutputStream(filePath);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so it can be called from background callbacks; it reuses the
     * alertDialog builder, which must be assigned before the call.
     */
    private void alertText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }


    /**
     * 根据系统图库图片的Uri获取实际路径
     *
     * @param uri
     * @return 系统图库图片真实路径
     */
    private String getRealPathFromURI(Uri uri) {
        String result = null;
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            result = uri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(index);
            cursor.close();
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        // Releases the OCR camera's native helper before the activity is torn down.
        CameraNativeHelper.release();
        super.onDestroy();
    }

    /**
     * Uploads one file and, on code 0, stores the returned data as a photo reference: type "1"
     * fills _photo3 and type "2" fills _photo4. _isCanNext becomes true 2000 ms later through a
     * Handler, except for type "1" on the corporation page, where only the licence upload sets it.
     * The button is re-evaluated after every parsed response.
     */
    private void uploadImageToService(final String path, final String type) {
        showLoadingDialog();
        String url = "https://service.example/mspigx/admin/file/upload";
        httpUtil.postSingleFile(url, path, new MyStringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.e("失败返回数据", String.valueOf(e.getMessage()));
                // A network failure leaves the photo references unchanged, so an earlier
                // successful upload still counts.
                closeLoadingDialog();
                ToastUtil.showToast(mContext, "上传图片失败", 1000);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.e("成功返回数据", response);
                closeLoadingDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without data throws here, before the toast or any field update.
                    Log.e("成功返回数据", jsonObject.getString("data"));
                    // getInt also accepts a numeric string such as "0".
                    int code = jsonObject.getInt("code");
                    // Success is shown only for code 0; any other code is a failed upload.
                    ToastUtil.showToast(mContext, code == 0 ? "图片上传成功" : "上传图片失败", 1000);

                    if (code == 0) {
                        if (type.equals("1")) {

                            _photo3 = jsonObject.getString("data");
                            if (!_pageName.equals("InputCorporationInfo")) {
                                // Example: the upload responds at time T; the button can turn on
                                // at T, yet the submit ignores taps until T plus 2000 ms.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        _isCanNext = true;
                                    }
                                }, 2000);
                            }
                        } else if (type.equals("2")) {
                            _photo4 = jsonObject.getString("data");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    _isCanNext = true;
                                }
                            }, 2000);
                        }
                    }
                    //判断按钮是否可用
                    if (setFocusable()) {
                        mNextPage.setFocusable(true);
                        mNextPage.setClickable(true);
                        mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10));
                    } else {
                        mNextPage.setFocusable(false);
                        mNextPage.setClickable(false);
                        mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10_gray));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns true only when the name is non-empty, the face check passed, the province, city and
     * district codes and the trimmed address are all non-empty, and the hand-held photo reference
     * exists. _isCanNext and _photo4 are not part of it, so the button can be active while a
     * submit still returns early. Example: after a new province is chosen, mCity is "" and this
     * returns false.
     */
    private Boolean setFocusable() {
        if (TextUtils.isEmpty(mName.getText())) {
            return false;
        }
        if (!activeIsSuccess) {
            return false;
        }
        if (mProvince == null || mProvince == "" || mProvince.equals("") || mCity == null || mCity == "" || mCity.equals("")
                || mArea == null || mArea == "" || mArea.equals("") || etTrueAddress.getText().toString().trim() == null ||
                etTrueAddress.getText().toString().trim() == "" || etTrueAddress.getText().toString().trim().equals("")) {
            return false;

        }

        if (_photo3 == null) {
            return false;
        }
        return true;
    }


    /**
     * 显示省 pop
     */
    private void showProvinceWindow() {
        //加载布局
        provinceView = LayoutInflater.from(mContext).inflate(R.layout.pop_view_province, null);
        //处理item点击事件
        provinceHandleLogic(provinceView);
        //创建并显示popWindow
        provincePopWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                .setView(provinceView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
                .showAsDropDown(layoutSelectArea);

    }


    /**
     * Row model for the province popup. isSelect is a boxed Boolean that getView unboxes, so every
     * item needs setSelect before display, as each builder does.
     */
    public class ProvinceLvItemModel {
        private String code;
        private String name;
        private Boolean isSelect;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Boolean getSelect() {
            return isSelect;
        }

        public void setSelect(Boolean select) {
            isSelect = select;
        }
    }

    /**
     * 处理省 lv 数据和点击事件逻辑
     *
     * @param contentView
     */
    private void provinceHandleLogic(View contentView) {

        // A new adapter is created for each popup; it reads provinceLvList directly, so list
        // changes show on the next getView.
        provinceLv = contentView.findViewById(R.id.lv_province);
        //设置item的值
        provinceLvAdapter = new ProvinceLvAdapter();
        provinceLv.setAdapter(provinceLvAdapter);


    }

    /**
     * Adapter over the live provinceLvList; getItem and getItemId return null and 0, and rows are
     * read straight from the list in getView.
     */
    public class ProvinceLvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return provinceLvList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Context.getColor(int) needs API 23, hence the lint suppression. convertView is reused,
         * so the click listener is replaced on each bind to capture the current position.
         */
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop_list_view, null, false);
            }
            TextView tvItem = convertView.findViewById(R.id.tv_item);
            tvItem.setText(provinceLvList.get(position).getName());
            // The highlighted row is the one whose isSelect is true: item 0 after loading, the
            // tapped one afterwards.
            if (provinceLvList.get(position).getSelect()) {
                tvItem.setTextColor(getColor(R.color.bgBlue));
            } else {
                tvItem.setTextColor(getColor(R.color.black));
            }
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then records code and name, moves the highlight and clears
                    // the city and district state, since those belong to the old province.
                    provincePopWindow.dissmiss();
                    tvSelectPro.setText(provinceLvList.get(position).getName());
                    mProvince = provinceLvList.get(position).getCode();
                    mProvinceName = provinceLvList.get(position).getName();
                    //设置点击项修改选中状态
                    for (int i = 0; i < provinceLvList.size(); i++) {
                        provinceLvList.get(i).setSelect(false);
                    }
                    provinceLvList.get(position).setSelect(true);

                    //清空已选中的市区数据
                    cityLvList.clear();
                    mCity = "";
                    mCityName = "";
                    tvSelectCity.setText("请选择市");
                    //清空已选中的市区数据
                    areaLvList.clear();
                    mArea = "";
                    mAreaName = "";
                    tvSelectArea.setText("请选择区");

                    //判断按钮是否可用
                    if (setFocusable()) {
                        mNextPage.setFocusable(true);
                        mNextPage.setClickable(true);
                        mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10));
                    } else {
                        mNextPage.setFocusable(false);
                        mNextPage.setClickable(false);
                        mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10_gray));
                    }


                }
            });
            return convertView;
        }
    }

    /**
     * 显示city pop
     */
    private void showCityWindow() {
        //加载布局
        cityView = LayoutInflater.from(mContext).inflate(R.layout.pop_view_city, null);
        //处理item点击事件
        cityHandleLogic(cityView);
        //创建并显示popWindow
        cityPopWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                .setView(cityView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
                .showAsDropDown(layoutSelectArea);
    }


    /**
     * Row model for the city popup, with the same Boolean rule as the province model.
     */
    public class CityLvItemModel {
        private String code;
        private String name;
        private Boolean isSelect;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Boolean getSelect() {
            return isSelect;
        }

        public void setSelect(Boolean select) {
            isSelect = select;
        }
    }


    /**
     * Adapter over cityLvList; a city tap keeps the province and clears only the district level.
     */
    public class CityLvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cityLvList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop_list_view, null, false);
            }
            TextView tvItem = convertView.findViewById(R.id.tv_item);
            tvItem.setText(cityLvList.get(position).getName());
            // Highlight follows isSelect: item 0 on a freshly built list, the tapped city
            // afterwards.
            if (cityLvList.get(position).getSelect()) {
                tvItem.setTextColor(getColor(R.color.bgBlue));
            } else {
                tvItem.setTextColor(getColor(R.color.black));
            }
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cityPopWindow.dissmiss();
                    tvSelectCity.setText(cityLvList.get(position).getName());
                    // The city code is what the district builder matches against the province's
                    // city list.
                    mCity = cityLvList.get(position).getCode();
                    mCityName = cityLvList.get(position).getName();
                    //设置点击项修改选中状态
                    for (int i = 0; i < cityLvList.size(); i++) {
                        cityLvList.get(i).setSelect(false);
                    }
                    cityLvList.get(position).setSelect(true);

                    //清空已选中的区数据
                    areaLvList.clear();
                    mArea = "";
                    mAreaName = "";
                    tvSelectArea.setText("请选择区");

                    //判断按钮是否可用
                    if (setFocusable()) {
                        mNextPage.setFocusable(true);
                        mNextPage.setClickable(true);
                        mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10));
                    } else {
                        mNextPage.setFocusable(false);
                        mNextPage.setClickable(false);
                        mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10_gray));
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * 处理市 lv 数据和点击事件逻辑
     *
     * @param contentView
     */
    private void cityHandleLogic(View contentView) {

        // A new adapter per popup, bound to the shared cityLvList.
        cityLv = contentView.findViewById(R.id.lv_city);
        //设置item的值
        cityLvAdapter = new CityLvAdapter();
        cityLv.setAdapter(cityLvAdapter);


    }


    /**
     * 显示区 pop
     */
    private void showAreaWindow() {
        //加载布局
        areaView = LayoutInflater.from(mContext).inflate(R.layout.pop_view_area, null);
        //处理item点击事件
        areaHandleLogic(areaView);
        //创建并显示popWindow
        areaPopWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                .setView(areaView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
                .showAsDropDown(layoutSelectArea);
    }

    /**
     * Row model for the district popup, with the same Boolean rule as the province model.
     */
    public class AreaLvItemModel {
        private String code;
        private String name;
        private Boolean isSelect;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Boolean getSelect() {
            return isSelect;
        }

        public void setSelect(Boolean select) {
            isSelect = select;
        }
    }


    /**
     * District is the last level, so a tap only records it and re-evaluates the button; there is
     * nothing below it to clear.
     */
    public class AreaLvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return areaLvList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop_list_view, null, false);
            }
            TextView tvItem = convertView.findViewById(R.id.tv_item);
            tvItem.setText(areaLvList.get(position).getName());
            if (areaLvList.get(position).getSelect()) {
                tvItem.setTextColor(getColor(R.color.bgBlue));
            } else {
                tvItem.setTextColor(getColor(R.color.black));
            }
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    areaPopWindow.dissmiss();
                    tvSelectArea.setText(areaLvList.get(position).getName());
                    // The district code is the last region value setFocusable() needs; when the
                    // other conditions are already met, the button turns on here.
                    mArea = areaLvList.get(position).getCode();
                    mAreaName = areaLvList.get(position).getName();
                    //设置点击项修改选中状态
                    for (int i = 0; i < areaLvList.size(); i++) {
                        areaLvList.get(i).setSelect(false);
                    }
                    // Moving the highlight keeps the choice visible when the reused list is opened
                    // again.
                    areaLvList.get(position).setSelect(true);
                    //判断按钮是否可用
                    if (setFocusable()) {
                        mNextPage.setFocusable(true);
                        mNextPage.setClickable(true);
                        mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10));
                    } else {
                        mNextPage.setFocusable(false);
                        mNextPage.setClickable(false);
                        mNextPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10_gray));
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * 处理区 lv 数据和点击事件逻辑
     *
     * @param contentView
     */
    private void areaHandleLogic(View contentView) {

        // A new adapter per popup, bound to the shared areaLvList.
        areaLv = contentView.findViewById(R.id.lv_area);
        //设置item的值
        areaLvAdapter = new AreaLvAdapter();
        areaLv.setAdapter(areaLvAdapter);

    }


}
