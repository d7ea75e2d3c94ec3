/*
 * Receives broadcasts from the app's own screens and passes their results to whichever listeners
 * were registered through deliverDataListen and deliverMapDataListen. Most actions send one
 * string. The parameter action sends a map instead. For bank-card recognition, the path runs from
 * the image file through RecognizeService and then through an upload. Only after that does a
 * combined string reach the listener. Every failure along the way is reported as a null delivery.
 * Both listeners are read when a broadcast arrives, and only the final else branch checks that a
 * listener is set.
 */
package com.evtanix.cardservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtanix.cardservice.mvp.httpUtils.HttpUtil;
import com.evtanix.cardservice.mvp.httpUtils.MyStringCallBack;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    /**
     * Receives the single-string result of every action except ACTION_AUTHORISE_SUCCESS_PARAMS,
     * including the asynchronous recognition and upload results.
     */
    private DeliverData deliverData;
    /**
     * Used only by the ACTION_AUTHORISE_SUCCESS_PARAMS branch.
     */
    private DeliverMapData deliverMapData;
    /**
     * A new instance is made for each bank-card broadcast and kept so the later upload can use it.
     */
    private HttpUtil httpUtil;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Each branch compares the action as an exact, case-sensitive string.
        if (intent.getAction().equals("ACTION_OPEN_MERCHANT_SUCCESS")) {
            String mchtNo = intent.getStringExtra("MchtNo");
            // Only the merchant number reaches the listener; a missing extra is passed on as null.
            deliverData.deliverData(mchtNo);
        } else if (intent.getAction().equals("ACTION_AUTHORISE_SUCCESS")) {
            // This action carries no extras, so the fixed string "1" alone signals success.
            deliverData.deliverData("1");
        } else if (intent.getAction().equals("ACTION_AUTHORISE_SUCCESS_PARAMS")) {
            // Each of the sixteen extras is copied under the same key, and an absent extra becomes
            // a null value in the map.
            Map<String, String> map = new HashMap<>();
            map.put("deptId", intent.getStringExtra("deptId"));
            map.put("mProvinceName", intent.getStringExtra("mProvinceName"));
            map.put("mCityName", intent.getStringExtra("mCityName"));
            map.put("mAreaName", intent.getStringExtra("mAreaName"));
            map.put("etTrueAddress", intent.getStringExtra("etTrueAddress"));
            map.put("birthday", intent.getStringExtra("birthday"));
            map.put("realName", intent.getStringExtra("realName"));
            map.put("certNo", intent.getStringExtra("certNo"));
            map.put("gender", intent.getStringExtra("gender"));
            map.put("nation", intent.getStringExtra("nation"));
            map.put("address", intent.getStringExtra("address"));
            map.put("startCertDate", intent.getStringExtra("startCertDate"));
            map.put("endCertDate", intent.getStringExtra("endCertDate"));
            map.put("photo1", intent.getStringExtra("photo1"));
            map.put("photo2", intent.getStringExtra("photo2"));
            map.put("photo3", intent.getStringExtra("photo3"));
            deliverMapData.deliverMapData(map);
        }

        // One chain with the one above, so each action is delivered once; only an unknown action
        // reaches the final else.
        else if (intent.getAction().equals("ACTION_SCAN_CODE_SUCCESS")) {
            String code = intent.getStringExtra("code");
            deliverData.deliverData(code);
        } else if (intent.getAction().equals("RECOGNIZE_BANK_CARD")) {
            httpUtil = new HttpUtil();
            final String path = intent.getStringExtra("filePath");

            // A missing or empty path ends with a null delivery, and no recognition is started.
            if (path == null || path.equals("")) {
                deliverData.deliverData(null);
                return;
            }

            // The result arrives later through the listener, so the upload can only start from
            // inside onResult.
            RecognizeService.recBankCard(MyApplication.getContext(), path,
                new RecognizeService.ServiceListener() {
                    @Override
                    public void onResult(String result) {
                        // Text containing the error marker counts as a failed recognition. Any
                        // other text is kept as scanResult for the upload.
                        if (result.contains("recognize bank card error")) {
                            deliverData.deliverData(null);
                        } else {
                            uploadImageToService(path, result);
                        }
                    }
                });
        } else {
            // An unknown action delivers null, but only when a listener has been set.
            if (deliverData != null) {
                deliverData.deliverData(null);
            }
        }
    }

    /**
     * 相当于EventBus框架的使用，只是用接口自己实现了
     *
     * @param deliverData 通过接口回调的方式来传递数据
     */
    public void deliverDataListen(DeliverData deliverData) {
        this.deliverData = deliverData;
    }

    /**
     * Replaces any earlier map listener, so only one is held at a time.
     */
    public void deliverMapDataListen(DeliverMapData listen) {
        this.deliverMapData = listen;
    }

    /**
     * 定义接口：数据传递者，将从里面收到的数据传递出去
     */
    public interface DeliverData {
        void deliverData(String data);
    }

    public interface DeliverMapData {
        void deliverMapData(Map<String, String> data);
    }

    /**
     * 上传图片到服务器
     *
     * @param scanResult 扫描银行卡的结果
     */
    private void uploadImageToService(final String path, final String scanResult) {
        // Uploads the same image file that recognition read, and the server's reply decides what
        // is delivered.
        httpUtil.postSingleFile("https://agent.cardservice.example/mspigx/admin/file/upload", path,
            new MyStringCallBack() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    super.onError(call, e, i);
                    // String.valueOf lets a null exception message be logged as "null".
                    Log.e("失败返回数据", String.valueOf(e.getMessage()));
                    deliverData.deliverData(null);
                }

                @Override
                public void onResponse(String response, int i) {
                    super.onResponse(response, i);
                    Log.e("成功返回数据", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when "data" is missing, so such a reply
                        // reaches the catch and yields null before code is even read.
                        Log.e("成功返回数据", jsonObject.getString("data"));
                        int code = jsonObject.getInt("code");
                        // Only code 0 counts as success, and any other code delivers null.
                        if (code == 0) {
                            String data = jsonObject.getString("data");
                            // With code 0 and data "x", the listener gets the recognition text, a
                            // newline, the image-address label and "x".
                            deliverData.deliverData(scanResult + "\n图片地址：" + data);
                        } else {
                            deliverData.deliverData(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        deliverData.deliverData(null);
                    }

                }
            });
    }
}
