/*
 * Collects both sides of an ID card for a verification step. Each side is shot with the OCR camera
 * screen, compressed in place to about 500 KB, read by the OCR SDK, and uploaded only if its key
 * fields came back non-empty; the server's returned id is kept in _photo1 or _photo2. goNextPage
 * needs both ids, checks the stored OCR JSON and the expiry date again, then hands everything to
 * InputEnterpriseInfo. Two local broadcast receivers registered in onCreate close this screen when
 * a later step reports success, and onDestroy unregisters them. The type string "1" means front
 * and "2" means back through recognition and upload.
 */
package com.evtanix.cardservice.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.evtanix.cardservice.MyReceiver;
import com.evtanix.cardservice.R;
import com.evtanix.cardservice.mvp.httpUtils.HttpUtil;
import com.evtanix.cardservice.mvp.httpUtils.MyStringCallBack;
import com.evtanix.cardservice.utils.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both receiver callbacks, so a delivery on either broadcast action ends this screen.
 */
public class InputCorporationInfo extends AppCompatActivity implements MyReceiver.DeliverData, MyReceiver.DeliverMapData {

    protected Context mContext;

    //接收从上一個界面传过来的数据
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * LocalBroadcastManager.getInstance returns one shared manager per process, so this field and
     * mLocalBroadcastManager refer to the same object.
     */
    private LocalBroadcastManager mLocalBroadcastManager2;

    /**
     * mMyReceiver is registered for ACTION_AUTHORISE_SUCCESS with this activity as its deliverData
     * listener; mMyReceiver2 is registered for ACTION_AUTHORISE_SUCCESS_PARAMS with this activity
     * as its deliverMapData listener.
     */
    private MyReceiver mMyReceiver;
    private MyReceiver mMyReceiver2;

    private HttpUtil httpUtil;
    /**
     * Server ids of the uploaded front and back photos, set only from an upload reply whose code
     * is 0; goNextPage reads null as not yet uploaded.
     */
    private String _photo1;
    private String _photo2;

    /**
     * JSON text of the latest OCR result for each side, replaced on every recognition. Front keys
     * are name, gender, ethnic, birthday, address and idNo; back keys are expiryDate, signDate and
     * issueAuthority.
     */
    private String _scanCerFrontInfo;
    private String _scanCerBackInfo;
    /**
     * Read from the launching intent's pageName extra; it picks the screen wording and is passed
     * on to the next screen.
     */
    private String _pageName = "";

    private Dialog mDialog;
    @BindView(R.id.id_txt_webTitle)
    TextView mTitle;

    //身份证正面照 和 身份证反面照
    @BindView(R.id.m_img_addFont) ImageView addFontImageV;
    @BindView(R.id.m_txtAddFont) TextView fontText;
    @BindView(R.id.m_img_FontImage) ImageView fontImage;
    @BindView(R.id.m_img_addBack) ImageView addBackImageV;
    @BindView(R.id.m_txtAddBack) TextView backText;
    @BindView(R.id.m_img_backImage) ImageView backImage;

    /**
     * onActivityResult resolves the URI returned for these two codes to a file path and sends it
     * to recognition with the matching side.
     */
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT = 201;
    private static final int REQUEST_CODE_PICK_IMAGE_BACK = 202;
    /**
     * Both camera launches share this code; the side is told apart by the content-type extra that
     * comes back in the result.
     */
    private static final int REQUEST_CODE_CAMERA = 102;

    private AlertDialog.Builder alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_corporation_info);
        // Binding must come before initViews, which writes into the bound TextViews.
        ButterKnife.bind(this);

        initViews();
        this.httpUtil = new HttpUtil();

        // mContext must be set before onCreateLoadingDialog below, which builds the dialog with
        // it; the toasts also use it.
        this.mContext = this;

        //创建广播
        mMyReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter("ACTION_AUTHORISE_SUCCESS");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mMyReceiver, filter);

        //这是一个回调对象
        mMyReceiver.deliverDataListen(this);



        //创建广播
        mMyReceiver2 = new MyReceiver();
        IntentFilter filter2 = new IntentFilter("ACTION_AUTHORISE_SUCCESS_PARAMS");
        mLocalBroadcastManager2 = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager2.registerReceiver(mMyReceiver2, filter2);
        //这是一个回调对象
        mMyReceiver2.deliverMapDataListen(this);


        // Creating the dialog here gives showLoadingDialog and closeLoadingDialog an object to act
        // on; both skip a null dialog.
        if (mDialog == null) {
            onCreateLoadingDialog();
        }


    }

    public void onCreateLoadingDialog() {
        mDialog = new LoadingDialog(mContext);
    }

    public void showLoadingDialog() {
        // The isShowing check stops a second show while an earlier call still has the dialog up.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void closeLoadingDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    //经由过程接口完成数据的传送
    @Override
    public void deliverData(String data) {
        Log.e("数据传送", "数据传送成功");
        //如果数据传递成功 那么就将当前界面销毁
        this.finish();
    }

    @Override
    public void deliverMapData(Map<String, String> data) {
        // The dialog shown here stays until onDestroy dismisses it as the activity is torn down.
        Log.e("数据传送", "数据传送成功");
        //如果数据传递成功 那么就将当前界面销毁
        showLoadingDialog();
        this.finish();
    }

    private void initViews() {
        // A pageName of "InputCorporationInfo" switches the title and both hints to the
        // legal-representative wording; any other value sets only the real-name title and keeps
        // the layout's hint texts.
        _pageName = getIntent().getStringExtra("pageName");
        if(_pageName.equals("InputCorporationInfo")){
            mTitle.setText("法人身份认证");
            fontText.setText("拍摄法人身份证头像面");
            backText.setText("拍摄法人身份证国徽面");
        }else{
            mTitle.setText("实名认证");
        }
    }

    /**
     * All four ids route here: back closes the screen, the two image views start the camera for
     * their side, and next page runs goNextPage.
     */
    @OnClick({R.id.id_layout_back,R.id.m_img_addFont,R.id.m_img_addBack,R.id.m_txt_nextPage})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_layout_back:
                this.finish();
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
            default:
                break;

        }
    }
    //添加身份证正面照
    public void addFontImage(){
        // Front and back have their own output files, so the back shot never overwrites a front
        // photo that is still being recognized or uploaded.
        Intent intent = new Intent(InputCorporationInfo.this,CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
        // The result is handled in onActivityResult under REQUEST_CODE_CAMERA, where the front
        // branch rebuilds this same getSaveFile path.
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
    //添加身份证反面照
    public void addBackImage(){
        Intent intent = new Intent(InputCorporationInfo.this,CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getBackSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
    //跳转到企业信息页
    public void goNextPage(){
        // The front id is checked first, so with neither side uploaded only the front message
        // appears.
        if(_photo1==null){
            ToastUtil.showToast(mContext,"请上传身份证正面照",1000);
            return;
        }
        if(_photo2==null){
            ToastUtil.showToast(mContext,"请上传身份证反面照",1000);
            return;
        }
        // A JSONException here stops the step with a toast. That happens when a required key is
        // absent, for example if OCR returned null for a field, since JSONObject.put drops a null
        // value.
        try {
            JSONObject frontCerInfo = new JSONObject(_scanCerFrontInfo);
            // Repeats the front check made at recognition and adds signDate on the back, which
            // recognition does not require, so an empty signDate is caught only at this point.
            if(frontCerInfo.getString("name").length()==0
                    ||frontCerInfo.getString("idNo").length()==0||frontCerInfo.getString("birthday").length()==0
                    ||frontCerInfo.getString("gender").length()==0||frontCerInfo.getString("ethnic").length()==0){
                ToastUtil.showToast(mContext,"身份证正面自动识别信息异常，请重新上传",1000);
                return;
            }

            JSONObject backCerInfo = new JSONObject(_scanCerBackInfo);
            if(backCerInfo.getString("expiryDate").length()==0
                    ||backCerInfo.getString("signDate").length()==0){
                ToastUtil.showToast(mContext,"身份证反面自动识别信息异常，请重新上传",1000);
                return;
            }

            String expiryDate = backCerInfo.getString("expiryDate");

            //根据身份证有效期到期时间判断 是否符合写入当前时间
            //长期 true的情况进步入下一步，其余的弹框提示证件失效.
            if(!expiryDate.equals("长期")){
                if(DateUtils.compare(expiryDate)){
                    //不做任何处理
                }else{
                    Toast.makeText(InputCorporationInfo.this, "身份证有效期有误,请重新提交",1000).show();
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext,"身份证自动识别信息异常，请重新上传",1000);
            return;
        }

        // The next screen gets the page name, both OCR JSON strings and both photo ids; the output
        // path and content type extras repeat the values used for the camera launch.
        Intent intent = new Intent(InputCorporationInfo.this,InputEnterpriseInfo.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
        intent.putExtra("pageName",_pageName);
        intent.putExtra("frontCerInfo",_scanCerFrontInfo);
        intent.putExtra("backCerInfo",_scanCerBackInfo);
        intent.putExtra("photo1",_photo1);
        intent.putExtra("photo2",_photo2);
        startActivity(intent);
    }

    /**
     * Sends the file to OCR for the given side. On success it builds and stores that side's JSON,
     * checks the required fields, and only then uploads the same file. A type other than "1" or
     * "2" stores nothing and uploads nothing.
     */
    private void recIDCard(String idCardSide, String filePath,final String type) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像参数压缩质量0-100, 越大图像质量越好但是请求时间越长。
        param.setImageQuality(20);

        OCR.getInstance(InputCorporationInfo.this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                Log.e("readback","读取信息");
                Log.e("result",result.toString());
                if (result != null) {
                    //前端照
                    if(type.equals("1")){
                        try {
                            // The JSON text is stored before the field check, so a failed check
                            // still replaces the earlier result in _scanCerFrontInfo.
                            JSONObject scanFrontCerInfo = new JSONObject();
                            scanFrontCerInfo.put("name",result.getName());
                            scanFrontCerInfo.put("gender",result.getGender());
                            scanFrontCerInfo.put("ethnic",result.getEthnic());

                            scanFrontCerInfo.put("birthday",result.getBirthday());
                            scanFrontCerInfo.put("address",result.getAddress());

                            scanFrontCerInfo.put("idNo",result.getIdNumber());
                            _scanCerFrontInfo = scanFrontCerInfo.toString();

                            // Parsing the stored text back makes a key missing from it raise
                            // JSONException, which the catch below reports with the same message
                            // as an empty field.
                            JSONObject frontCerInfo = new JSONObject(_scanCerFrontInfo);
                            if(frontCerInfo.getString("name").length()==0
                                    ||frontCerInfo.getString("idNo").length()==0||frontCerInfo.getString("birthday").length()==0
                                    ||frontCerInfo.getString("gender").length()==0||frontCerInfo.getString("ethnic").length()==0){
                                ToastUtil.showToast(mContext,"身份证正面自动识别信息异常，请重新上传",1000);
                                return;
                            }

                            // All five checked front fields must be non-empty before upload;
                            // address is stored but not required.
                            uploadImageToService(filePath,type);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(mContext,"身份证正面自动识别信息异常，请重新上传",1000);
                        }
                    }//反面照
                    else if(type.equals("2")){
                        try {
                            JSONObject scanBackCerInfo = new JSONObject();
                            scanBackCerInfo.put("expiryDate",result.getExpiryDate());
                            scanBackCerInfo.put("signDate",result.getSignDate());
                            scanBackCerInfo.put("issueAuthority",result.getIssueAuthority());
                            _scanCerBackInfo = scanBackCerInfo.toString();

                            JSONObject backCerInfo = new JSONObject(_scanCerBackInfo);
                            // Only expiryDate must be present at recognition; signDate is enforced
                            // later in goNextPage.
                            if(backCerInfo.getString("expiryDate").length()==0){
                                ToastUtil.showToast(mContext,"身份证反面自动识别信息异常，请重新上传",1000);
                                return;
                            }

                            uploadImageToService(filePath,type);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(mContext,"身份证反面自动识别信息异常，请重新上传",1000);
                        }
                    }

                }
            }
            @Override
            public void onError(OCRError error) {
                // On an OCR failure no upload happens, and the side's earlier photo id, if any,
                // stays in place.
                ToastUtil.showToast(mContext,"身份证识别失败，请重新上传",1000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT && resultCode == Activity.RESULT_OK) {
            // data.getData() is the picked image's content URI, resolved to a file path before
            // recognition.
            String filePath = getRealPathFromURI(data.getData());
            recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, filePath,"1");
        }

        if (requestCode == REQUEST_CODE_PICK_IMAGE_BACK && resultCode == Activity.RESULT_OK) {
            String filePath = getRealPathFromURI(data.getData());
            recIDCard(IDCardParams.ID_CARD_SIDE_BACK, filePath,"2");
        }

        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
                // The path is rebuilt from FileUtil instead of being read from the returned
                // intent: the back side's file for the back, getSaveFile for the front.
                String filePath = (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(contentType)
                        ? FileUtil.getBackSaveFile(getApplicationContext())
                        : FileUtil.getSaveFile(getApplicationContext())).getAbsolutePath();
                Log.e("path",filePath);
                if (!TextUtils.isEmpty(contentType)) {
                    if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(contentType)) {
                        // The file is decoded, overwritten with the compressed JPEG, then decoded
                        // again, so the preview and the OCR request both use the compressed file.
                        Bitmap bitOld= BitmapFactory.decodeFile(filePath);
                        compressBmpToFile(bitOld,filePath);
                        Bitmap bitNew = BitmapFactory.decodeFile(filePath);
                        fontText.setVisibility(View.INVISIBLE);
                        addFontImageV.setImageBitmap(bitNew);
                        //执行拍摄照 信息识别
                        recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, filePath,"1");

                    } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(contentType)) {
                        Bitmap bitOld= BitmapFactory.decodeFile(filePath);
                        compressBmpToFile(bitOld,filePath);
                        Bitmap bitNew = BitmapFactory.decodeFile(filePath);
                        backText.setVisibility(View.INVISIBLE);
                        addBackImageV.setImageBitmap(bitNew);
                        //执行拍摄照 信息识别
                        recIDCard(IDCardParams.ID_CARD_SIDE_BACK, filePath,"2");

                    }
                }
            }
        }


    }

    /**
     * 将bitmap压缩到500KB以内
     * @param bmp
     * @param file
     */
    public static void compressBmpToFile(Bitmap bmp, String file) {
        // Starts at JPEG quality 80 and lowers it by 10 per pass while the output is over 500 KB.
        // The test uses integer division, so 513,023 bytes (500 after dividing) is accepted and
        // 513,024 bytes starts another pass. Example: 900 KB at 80, then 620 KB at 70, then 480 KB
        // at 60 writes the quality-60 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 80;
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > 500) {
            baos.reset();
            options -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // A write error is only logged, not rethrown, so the caller goes on to decode whatever is
        // in the file.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts to the UI thread, so it can be called from a background callback; the dialog has a
     * single OK button with no click action.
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
     * If the resolver returns no cursor, the URI's own path is used. Otherwise the MediaStore DATA
     * column of the first row is read, and the cursor is closed before returning.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String result;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * The loading dialog covers the POST, and both the error and the response callbacks close it.
     */
    private void uploadImageToService(String fileName,final String type){
        showLoadingDialog();
        String url ="https://files.example/api/admin/file/upload";

        this.httpUtil.postSingleFile(url, fileName, new MyStringCallBack(){
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);

                Log.e("失败返回数据",String.valueOf(e.getMessage()));
                ToastUtil.showToast(mContext,"上传图片失败",1000);
                closeLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.e("成功返回数据",response);
                closeLoadingDialog();
                try {
                    JSONObject req = new JSONObject(response);
                    // Reading "data" before the code check means a reply without that key counts
                    // as a failed upload, even when its code is 0.
                    Log.e("成功返回数据",req.getString("data"));
                    // The photo id is stored, and success shown, only when code is 0.
                    if(req.getInt("code")==0){
                        if(type.equals("1")){
                            _photo1 = req.getString("data");
                            ToastUtil.showToast(mContext,"身份证正面上传成功",1000);
                        }else if(type.equals("2")){
                            _photo2 = req.getString("data");
                            ToastUtil.showToast(mContext,"身份证反面上传成功",1000);
                        }
                    } else {
                        ToastUtil.showToast(mContext,"上传图片失败",1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mContext,"上传图片失败",1000);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering both receivers keeps later broadcasts from reaching a destroyed activity.
        // Dismissing the dialog keeps it from outliving its window.
        CameraNativeHelper.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMyReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMyReceiver2);
        closeLoadingDialog();
    }

}
