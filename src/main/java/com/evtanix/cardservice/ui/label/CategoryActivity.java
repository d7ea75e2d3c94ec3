/*
 * Lets the user pick an industry and an area, loads matching merchants from the server, lets them
 * select one, and opens BindLabelActivity with the selection. On start it fetches merchant info to
 * prefill the city code and address. The industry row opens MerchantTypeActivity for a result, and
 * the area row opens MerchanAreaActivity; onActivityResult fills mCityCode, mAddress and mMcc and
 * then calls getMerchantNameList. Every list request clears the selected merchant. setBtnEnable
 * enables Next only when all three query fields and a selected merchant code are non-empty.
 * Leaving with the back arrow or the system back sends a cancel local broadcast, and a
 * LABEL_ACTIVE_SUCCESS broadcast closes the screen.
 */
package com.evtanix.cardservice.ui.label;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.cardservice.BaseActivity;
import com.evtanix.cardservice.Constants;
import com.evtanix.cardservice.R;
import com.evtanix.cardservice.adapter.MerchantNameAdapter;
import com.evtanix.cardservice.model.label.MerchantInfo;
import com.evtanix.cardservice.model.label.MerchantNameModel;
import com.evtanix.cardservice.mvp.httpUtils.HttpUtil;
import com.evtanix.cardservice.mvp.httpUtils.MyStringCallBack;
import com.evtanix.cardservice.ui.ToastUtil;
import com.evtanix.cardservice.utils.FrameFloatEvaluator;
import com.evtanix.cardservice.utils.GsonUtil;
import com.evtanix.cardservice.widget.CommonLinearLayoutView;
import com.evtanix.cardservice.widget.HttpLoading;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity {
    /**
     * Action name sent as a local broadcast when the user leaves through the title back arrow or
     * the system back key.
     */
    public static String INTENT_FILTER_ACTION_LABEL_CANCEL = "INTENT_FILTER_ACTION_LABEL_CANCEL";
    ImageView back;
    TextView mTitle;
    /**
     * Region code used in the merchant query. It comes from the merchant info response or the area
     * picker result, and stays empty until one of them supplies it.
     */
    private String mCityCode = "";
    /**
     * Address text used in the query and shown in the area row. It is either the server's delivery
     * address or the picker's names joined as "province,city".
     */
    private String mAddress = "";
    /**
     * Second-level industry code from MerchantTypeActivity. Until it is set, no merchant list
     * request is sent.
     */
    private String mMcc = "";

    CommonLinearLayoutView merchantCommonLayout;
    CommonLinearLayoutView areaCommonLayout;
    RelativeLayout rlChangeName;
    ImageView ivChangeName;
    TextView tvChangeName;
    Button btnNext;

    HttpUtil httpUtil;
    HttpLoading httpLoading;

    /**
     * Spins the refresh icon while a change request runs. It is cancelled in every response and
     * error path and in onDestroy.
     */
    ObjectAnimator rotation;

    //活动商户数据
    MerchantNameModel.Data data = new MerchantNameModel.Data();
    /**
     * Backing list for the adapter. A successful response reassigns this field to the server's
     * list, so adapter.changeData must be called each time to pass the new reference on.
     */
    List<MerchantNameModel.Data.MerList> list = new ArrayList<>();
    RecyclerView recyclerView;
    MerchantNameAdapter adapter;

    //字段
    //用户选中的商户名称
    String mSelectMerchantName = "";
    //用户选中的商户编码
    String mSelectMerchantCode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        httpUtil = new HttpUtil();

        mTitle = findViewById(R.id.tv_title_center);
        back = findViewById(R.id.title_back);
        btnNext = findViewById(R.id.btn_next);
        merchantCommonLayout = findViewById(R.id.merchant_commonLayout);
        areaCommonLayout = findViewById(R.id.area_commonLayout);
        rlChangeName = findViewById(R.id.rl_change_name);
        ivChangeName = findViewById(R.id.iv_change_name);
        tvChangeName = findViewById(R.id.tv_change_name);
        recyclerView = findViewById(R.id.merchant_name_recycler);
        // Must run after the findViewById calls: initRecycler uses recyclerView and initRotation
        // uses ivChangeName.
        initRecycler();
        initRotation();
        mTitle.setText("添加标签");
        back.setColorFilter(getResources().getColor(R.color.black));
        back.setOnClickListener(view -> {
            sendLocalBroadcast(INTENT_FILTER_ACTION_LABEL_CANCEL);
            finish();
        });
        // Next starts disabled and grey until setBtnEnable finds all four required fields filled.
        btnNext.setFocusable(false);
        btnNext.setEnabled(false);
        btnNext.setClickable(false);
        btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10_gray));
        // INVISIBLE keeps the row's space in the layout. It becomes visible only after a
        // successful list load with a non-empty address and mcc.
        rlChangeName.setVisibility(View.INVISIBLE);
        // Prefills city code and address from the server. No mcc is known yet, so no merchant list
        // is requested here.
        getMerchantInfo();
        merchantCommonLayout.setOnClickListener(view -> {
            Intent intent = new Intent(this, MerchantTypeActivity.class);
            // The chosen industry comes back through the MerchantTypeActivity.INTENT_FROM_CATEGORY
            // branch of onActivityResult.
            startActivityForResult(intent, MerchantTypeActivity.INTENT_FROM_CATEGORY);
        });
        areaCommonLayout.setOnClickListener(view -> {
            MerchanAreaActivity.navigate(mActivity, MerchanAreaActivity.AREA_TYPE_PROVINCE);
        });

        rlChangeName.setOnClickListener(view -> {
            // The change button does nothing until all three query fields are set, which matches
            // the early-return check in getMerchantNameList.
            if (!TextUtils.isEmpty(mCityCode) && !TextUtils.isEmpty(mAddress) && !TextUtils.isEmpty(mMcc)) {
                //防止快速点击
                if(checkIsFast()){
                    return;
                }
                //刷新旋转图标
                startRotation();
                // The spinning started above is stopped by closeRotation in the request's
                // callbacks.
                getMerchantNameList(mCityCode, mAddress, mMcc);
            }
        });
        btnNext.setOnClickListener(view -> {
            // Passes the selected merchant code with the same mcc, city code and address that
            // produced the list.
            Intent intent = new Intent(this, BindLabelActivity.class);
            intent.putExtra(BindLabelActivity.MECHANT_CODE, mSelectMerchantCode);
            intent.putExtra(BindLabelActivity.MECHANT_MCC, mMcc);
            intent.putExtra(BindLabelActivity.MECHANT_AREA_CODE, mCityCode);
            intent.putExtra(BindLabelActivity.MECHANT_AREA_ADDRESS, mAddress);
            startActivity(intent);
        });

    }

    /**
     * Builds the animator once. startRotation and closeRotation only start and cancel this same
     * instance.
     */
    private void initRotation() {
        //构建对象
        rotation = ObjectAnimator.ofFloat(ivChangeName, "Rotation", 0f, 360f);
        //设置动画重复次数
        //如果不设置，默认只能运行一次；这里使用-1表示无限重复
        rotation.setRepeatCount(-1);
        //如果不设置，默认为ObjectAnimator.RESTART表示重新开始
        rotation.setRepeatMode(ObjectAnimator.RESTART);
        //可以设置旋转一次的时间，这里使用1000毫秒
        rotation.setDuration(1000);
        // 使用线性插值器,否在在旋转的速度为变速
        rotation.setInterpolator(new LinearInterpolator());
        //自定义一个FloatEvaluator
        rotation.setEvaluator(new FrameFloatEvaluator());

    }

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the list reference at creation. Later reassignments of list reach
        // it only through changeData.
        adapter = new MerchantNameAdapter(mActivity, list);
        recyclerView.setAdapter(adapter);
        // Keeps a single selection: all flags are cleared, then the tapped one is set. For
        // example, tapping item 2 after item 0 unmarks 0 and marks 2.
        adapter.setOnItemClickListener((selectPos, view) -> {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setAttention(false);
            }
            list.get(selectPos).setAttention(true);
            adapter.changeData(list);
            //获取用户选择的字段
            mSelectMerchantName = list.get(selectPos).getMerName();
            // Concatenating with "" turns the merchant code into the String that checkBtnEnable
            // and the Next intent use.
            mSelectMerchantCode = list.get(selectPos).getMerCode() + "";
            // A merchant is now selected, so Next turns on if city code, address and mcc are also
            // set.
            setBtnEnable();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored and leave all fields unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == MerchanAreaActivity.INTENT_FROM_CATEGORY) {
                // Both names are required. Province P and city C are shown and stored as "P,C",
                // and the city code comes from its own extra.
                if (data.getStringExtra("mSelectProvinceName") != null && data.getStringExtra("mSelectCityName") != null) {
                    areaCommonLayout.setTvRight(data.getStringExtra("mSelectProvinceName") + "," + data.getStringExtra("mSelectCityName"));
                    mCityCode = data.getStringExtra("mSelectCityCode");
                    mAddress = data.getStringExtra("mSelectProvinceName") + "," + data.getStringExtra("mSelectCityName");
                    // Sends a request only if an industry was already chosen, since
                    // getMerchantNameList returns on any empty argument.
                    getMerchantNameList(mCityCode, mAddress, mMcc);
                }
                // Runs even when the extras were missing, so the button reflects the current
                // fields.
                setBtnEnable();
            } else if (requestCode == MerchantTypeActivity.INTENT_FROM_CATEGORY) {
                // All four extras are required. The row shows "name1、name2", but only the
                // second-level code becomes mMcc.
                if (data.getStringExtra("industryCode1") != null && data.getStringExtra("industryName1") != null
                        && data.getStringExtra("industryCode2") != null && data.getStringExtra("industryName2") != null) {
                    merchantCommonLayout.setTvRight(data.getStringExtra("industryName1") + "、" + data.getStringExtra("industryName2"));
                    mMcc = data.getStringExtra("industryCode2");
                    getMerchantNameList(mCityCode, mAddress, mMcc);
                }
                setBtnEnable();
            }
        }
    }

    /**
     * Posts an empty JSON body. On success it takes the region code and delivery address from the
     * response and shows the address in the area row.
     */
    private void getMerchantInfo() {
        if (httpLoading == null) {
            httpLoading = new HttpLoading(mActivity, true, true);
        }
        httpLoading.show();
        JSONObject jsonObject = new JSONObject();

        String mUrl = "https://agent.example/mspigx" + Constants.MERCHANT_INFO_URL;
        httpUtil.postHttpRequest(mUrl, jsonObject.toString(), new MyStringCallBack() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.e("成功返回数据", response);
                httpLoading.dismiss();
                try {
                    JSONObject jsonRet = new JSONObject(response);
                    // A non-zero code shows the server message and stops, as does a body that is not
                    // valid JSON.
                    if (jsonRet.getInt("code") != 0) {
                        ToastUtil.showToast(mActivity, jsonRet.getString("msg"), Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                MerchantInfo merchantInfo = GsonUtil.parseJsonWithGson(response, MerchantInfo.class);
                // With no data in the response, the city code and address keep their previous
                // values.
                if (merchantInfo.getData() != null) {
                    mCityCode = merchantInfo.getData().getUnionPayRegionCode();
                    mAddress = merchantInfo.getData().getDeliveryAddress();
                    areaCommonLayout.setTvRight(mAddress);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // On failure only the loader is dismissed, so the fields and the area row stay as
                // they were.
                httpLoading.dismiss();
                Log.e("失败返回数据", String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Posts an empty body to the list endpoint and clears the selection. Unlike
     * getMerchantNameList it never calls setBtnEnable, so Next keeps whatever state it had before
     * the call.
     */
    public void getMerchantNameListNoUpdate() {
        if (httpLoading == null) {
            httpLoading = new HttpLoading(mActivity, true, true);
        }
        httpLoading.show();
        mSelectMerchantName = "";
        mSelectMerchantCode = "";
        JSONObject jsonObject = new JSONObject();

        String mUrl = "https://agent.example/mspigx" + Constants.MERCHANT_NAME_LIST_URL;
        httpUtil.postHttpRequest(mUrl, jsonObject.toString(), new MyStringCallBack() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.e("成功返回数据", response);
                httpLoading.dismiss();
                closeRotation();
                // Resets the change row to enabled and orange before reading the code. Below, it
                // may be greyed out again if the server forbids changing.
                rlChangeName.setEnabled(true);
                rlChangeName.setFocusable(true);
                rlChangeName.setClickable(true);
                ivChangeName.setImageResource(R.mipmap.tianjiabiaoqian_huanyihuan);
                tvChangeName.setTextColor(getResources().getColor(R.color.textOrange));
                try {
                    JSONObject jsonRet = new JSONObject(response);
                    if (jsonRet.getInt("code") != 0) {
                        // A non-zero code empties the displayed list and shows the server message.
                        list.clear();
                        adapter.changeData(list);
                        ToastUtil.showToast(mActivity, jsonRet.getString("msg"), Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                MerchantNameModel model = GsonUtil.parseJsonWithGson(response, MerchantNameModel.class);
                //修改数据，加载adapter
                if (model.getData() != null) {
                    if (model.getData().getMerList() != null) {
                        // If merList is null, the previous list stays in place, but its selection
                        // flags are still reset.
                        list = model.getData().getMerList();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setAttention(false);
                    }
                    adapter.changeData(list);
                    // Stored so checkChangeEnable can read canChange later.
                    data = model.getData();
                    if (!TextUtils.isEmpty(mAddress) && !TextUtils.isEmpty(mMcc)) {
                        rlChangeName.setVisibility(View.VISIBLE);
                    }
                    // When canChange is false the row is disabled with the grey icon and text.
                    // Otherwise it keeps the enabled orange look.
                    if (!model.getData().isCanChange()) {
                        rlChangeName.setEnabled(false);
                        rlChangeName.setFocusable(false);
                        rlChangeName.setClickable(false);
                        ivChangeName.setImageResource(R.mipmap.huanyihuan_huise);
                        tvChangeName.setTextColor(getResources().getColor(R.color.textGray));
                    } else {
                        rlChangeName.setEnabled(true);
                        rlChangeName.setFocusable(true);
                        rlChangeName.setClickable(true);
                        ivChangeName.setImageResource(R.mipmap.tianjiabiaoqian_huanyihuan);
                        tvChangeName.setTextColor(getResources().getColor(R.color.textOrange));
                    }
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                httpLoading.dismiss();
                closeRotation();
                Log.e("失败返回数据", String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * 选择完商圈和归属type后，获取活动商户名字数据
     */
    public void getMerchantNameList(String cityCode, String address, String mcc) {
        // Any empty argument returns before the loader shows or the selection is cleared. The body
        // is built from the fields, not from these arguments, so the arguments only gate the call.
        if (TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(address) || TextUtils.isEmpty(mcc)) {
            return;
        }
        if (httpLoading == null) {
            httpLoading = new HttpLoading(mActivity, true, true);
        }
        httpLoading.show();
        // Clearing the selection here means Next turns grey once setBtnEnable runs in the
        // callback, because the old merchant may not appear in the new list.
        mSelectMerchantName = "";
        mSelectMerchantCode = "";
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cityCode", mCityCode);
            jsonObject.put("deliveryAddress", mAddress);
            jsonObject.put("mcc", mMcc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String mUrl = "https://agent.example/mspigx" + Constants.MERCHANT_NAME_URL;
        httpUtil.postHttpRequest(mUrl, jsonObject.toString(), new MyStringCallBack() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.e("成功返回数据", response);
                httpLoading.dismiss();
                closeRotation();
                // Re-enables the change row that startRotation's caller was waiting on. canChange
                // below may disable it again.
                rlChangeName.setEnabled(true);
                rlChangeName.setFocusable(true);
                rlChangeName.setClickable(true);
                ivChangeName.setImageResource(R.mipmap.tianjiabiaoqian_huanyihuan);
                tvChangeName.setTextColor(getResources().getColor(R.color.textOrange));
                try {
                    JSONObject jsonRet = new JSONObject(response);
                    if (jsonRet.getInt("code") != 0) {
                        list.clear();
                        adapter.changeData(list);
                        ToastUtil.showToast(mActivity, jsonRet.getString("msg"), Toast.LENGTH_SHORT);
                        // The selection was cleared when the request started, so Next turns grey.
                        setBtnEnable();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON also refreshes Next, which is now off because
                    // the selection was cleared.
                    setBtnEnable();
                    return;
                }
                MerchantNameModel model = GsonUtil.parseJsonWithGson(response, MerchantNameModel.class);
                //修改数据，加载adapter
                if (model.getData() != null) {
                    if (model.getData().getMerList() != null) {
                        list = model.getData().getMerList();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setAttention(false);
                    }
                    adapter.changeData(list);
                    data = model.getData();
                    if (!TextUtils.isEmpty(mAddress) && !TextUtils.isEmpty(mMcc)) {
                        rlChangeName.setVisibility(View.VISIBLE);
                    }
                    if (!model.getData().isCanChange()) {
                        rlChangeName.setEnabled(false);
                        rlChangeName.setFocusable(false);
                        rlChangeName.setClickable(false);
                        ivChangeName.setImageResource(R.mipmap.huanyihuan_huise);
                        tvChangeName.setTextColor(getResources().getColor(R.color.textGray));
                    } else {
                        rlChangeName.setEnabled(true);
                        rlChangeName.setFocusable(true);
                        rlChangeName.setClickable(true);
                        ivChangeName.setImageResource(R.mipmap.tianjiabiaoqian_huanyihuan);
                        tvChangeName.setTextColor(getResources().getColor(R.color.textOrange));
                    }
                }
                // After a successful load no merchant is selected, so Next stays disabled until
                // the user taps an item.
                setBtnEnable();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                httpLoading.dismiss();
                closeRotation();
                //请求失败，清空数据
                list.clear();
                adapter.changeData(list);
                setBtnEnable();
                Log.e("失败返回数据", String.valueOf(e.getMessage()));
            }
        });

    }

    /**
     * Focusable, clickable, enabled and the background are switched together, so the look always
     * matches whether Next responds.
     */
    public void setBtnEnable() {
        if (checkBtnEnable()) {
            btnNext.setFocusable(true);
            btnNext.setClickable(true);
            btnNext.setEnabled(true);
            btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10));
        } else {
            btnNext.setFocusable(false);
            btnNext.setClickable(false);
            btnNext.setEnabled(false);
            btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_round_10_gray));
        }
    }

    public boolean checkBtnEnable() {
        // All four must be non-empty. A fresh list load clears mSelectMerchantCode, so this is
        // false until an item is tapped.
        return (!TextUtils.isEmpty(mCityCode) && !TextUtils.isEmpty(mAddress) && !TextUtils.isEmpty(mMcc) && !TextUtils.isEmpty(mSelectMerchantCode));
    }

    @Override
    public String[] broadcastFilter() {
        // Returns the one action name that onLocalReceive checks for.
        return new String[]{"LABEL_ACTIVE_SUCCESS"};
    }

    @Override
    public void onLocalReceive(Context context, Intent intent) {
        super.onLocalReceive(context, intent);
        // Binding succeeded further along the flow, so this screen closes without sending the
        // cancel broadcast.
        if ("LABEL_ACTIVE_SUCCESS".equals(intent.getAction())) {
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sends the same cancel broadcast as the title back arrow does.
        sendLocalBroadcast(INTENT_FILTER_ACTION_LABEL_CANCEL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animator repeats without end, so it is cancelled here along with the loader dialog.
        closeRotation();
        if (httpLoading != null)
            httpLoading.dismiss();
    }

    public void startRotation() {
        if (rotation != null) {
            // Restarts the same animator from 0 degrees on every call.
            rotation.start();
        }
    }

    public void closeRotation() {
        if (rotation != null) {
            rotation.cancel();
        }
    }

    /**
     * Always makes the row visible, then enables it or greys it out according to
     * checkChangeEnable.
     */
    public void setChangeEnable() {
        rlChangeName.setVisibility(View.VISIBLE);
        if (!checkChangeEnable()) {
            rlChangeName.setEnabled(false);
            rlChangeName.setFocusable(false);
            rlChangeName.setClickable(false);
            ivChangeName.setImageResource(R.mipmap.huanyihuan_huise);
            tvChangeName.setTextColor(getResources().getColor(R.color.textGray));
        } else {
            rlChangeName.setEnabled(true);
            rlChangeName.setFocusable(true);
            rlChangeName.setClickable(true);
            ivChangeName.setImageResource(R.mipmap.tianjiabiaoqian_huanyihuan);
            tvChangeName.setTextColor(getResources().getColor(R.color.textOrange));
        }
    }

    public boolean checkChangeEnable() {
        // data is the Data from the last successful list response, or the empty instance created
        // with the field if none has arrived yet.
        return (!TextUtils.isEmpty(mCityCode) && !TextUtils.isEmpty(mAddress) && !TextUtils.isEmpty(mMcc) && data.isCanChange());
    }
}
