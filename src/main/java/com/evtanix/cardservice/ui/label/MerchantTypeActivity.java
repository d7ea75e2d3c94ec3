/*
 * Shows a two-column picker of merchant categories fetched from the server and returns the chosen
 * top-level and second-level categories to the caller. getMerchantTypeData requests the top level
 * with parent code 0, selects the first entry and loads that entry's children at once through
 * getIndustyData. Tapping a left item reloads the right column for that item's code. Tapping a
 * right item returns both selections and finishes. Both requests share the httpLoading indicator,
 * which getMerchantTypeData creates, so it must run before any getIndustyData call.
 */
package com.evtanix.cardservice.ui.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.cardservice.BaseActivity;
import com.evtanix.cardservice.Constants;
import com.evtanix.cardservice.R;
import com.evtanix.cardservice.adapter.MerchantContentAdapter;
import com.evtanix.cardservice.adapter.MerchantTypeAdapter;
import com.evtanix.cardservice.model.label.MerchantTypeModel;
import com.evtanix.cardservice.mvp.httpUtils.HttpUtil;
import com.evtanix.cardservice.mvp.httpUtils.MyStringCallBack;
import com.evtanix.cardservice.ui.ToastUtil;
import com.evtanix.cardservice.utils.GsonUtil;
import com.evtanix.cardservice.widget.CommonTitleBar;
import com.evtanix.cardservice.widget.HttpLoading;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantTypeActivity extends BaseActivity {

    CommonTitleBar commonTitleBar;
    MerchantTypeAdapter adapter1;
    MerchantContentAdapter adapter2;
    RecyclerView recycler1, recycler2;

    /**
     * Left column holds the top-level categories and the right column the children of the selected
     * one. Server responses replace these lists outright and pass them to the adapters through
     * changeData, because the adapters were built over the initial empty lists.
     */
    List<MerchantTypeModel.Data> list1 = new ArrayList<>();
    List<MerchantTypeModel.Data> list2 = new ArrayList<>();

    HttpUtil httpUtil;
    HttpLoading httpLoading;

    /**
     * Request code the caller uses to recognise this picker's result.
     */
    public static int INTENT_FROM_CATEGORY = 1002;

    /**
     * Current selection in each column. Every tap writes it, and so does the automatic first-entry
     * selection after each load.
     */
    public MerchantTypeModel.Data mSelectIndustry1, mSelectIndustry2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchat_type);
        initView();
        httpUtil = new HttpUtil();
        getMerchantTypeData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        commonTitleBar = findViewById(R.id.merchant_type_title);
        recycler1 = findViewById(R.id.type);
        recycler2 = findViewById(R.id.content);

        commonTitleBar.setTitle("商户类别");

        recycler1.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter1 = new MerchantTypeAdapter(mActivity, list1);
        recycler1.setAdapter(adapter1);
        // Marks only the tapped row and redraws the left column. It then empties the child list
        // and fetches the children for the tapped category's mccCode.
        adapter1.setOnItemClickListener((position, data) -> {
            for (int i = 0; i < list1.size(); i++) {
                list1.get(i).setSelect(false);
            }
            list1.get(position).setSelect(true);
            mSelectIndustry1 = list1.get(position);
            adapter1.changeData(list1);

            list2.clear();
            getIndustyData(data.getMccCode());
        });

        recycler2.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter2 = new MerchantContentAdapter(mActivity, list2);
        recycler2.setAdapter(adapter2);
        // Picking a child ends the screen.
        adapter2.setOnItemClickListener((position, data) -> {
            for (int i = 0; i < list2.size(); i++) {
                list2.get(i).setSelect(false);
            }
            list2.get(position).setSelect(true);
            mSelectIndustry2 = list2.get(position);
            adapter2.changeData(list2);

            Intent intent = new Intent();
            // Extras are added only when both levels are set; otherwise RESULT_OK still returns
            // with an intent that carries none. The codes are sent as strings by concatenating
            // with an empty string.
            if (mSelectIndustry1 != null && mSelectIndustry2 != null) {
                intent.putExtra("industryCode1", mSelectIndustry1.getMccCode()+"");
                intent.putExtra("industryName1", mSelectIndustry1.getMccName());
                intent.putExtra("industryCode2", mSelectIndustry2.getMccCode()+"");
                intent.putExtra("industryName2", mSelectIndustry2.getMccName());
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    /**
     * Posts an empty JSON body to the merchant-type endpoint with parent code 0 to get the
     * top-level categories. The loading indicator is created lazily here and reused by
     * getIndustyData.
     */
    private void getMerchantTypeData() {
        if (httpLoading == null) {
            httpLoading = new HttpLoading(mActivity, true, true);
        }
        httpLoading.show();
        JSONObject jsonObject = new JSONObject();
        final String url = "https://agent.cardservice.example/mspigx" + Constants.MERCHANT_TYPE_URL + "/0";
        httpUtil.postHttpRequest(url, jsonObject.toString(), new MyStringCallBack() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.e("成功返回数据", response);
                // Dismissed before any parsing so the spinner closes on business errors too.
                // getIndustyData below shows it again, unless the user has left this screen.
                httpLoading.dismiss();
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(response);
                    // A non-zero code shows the server's msg and stops, as does a body that is not
                    // JSON or has no code.
                    if (object.getInt("code") != 0) {
                        ToastUtil.showToast(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // A null data field keeps the current list1.
                MerchantTypeModel model = GsonUtil.parseJsonWithGson(response, MerchantTypeModel.class);
                if (model.getData() != null) {
                    list1 = model.getData();
                }
                for (int i = 0; i < list1.size(); i++) {
                    list1.get(i).setSelect(false);
                }
                // With at least one category, the first one is selected and its children are
                // requested at once, so the right column fills without a tap. An empty result
                // requests nothing.
                if (list1.size() > 0) {
                    list1.get(0).setSelect(true);
                    mSelectIndustry1 = list1.get(0);
                    adapter1.changeData(list1);

                    getIndustyData(model.getData().get(0).getMccCode());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                httpLoading.dismiss();
                // String.valueOf turns a null exception message into the text "null" for the log
                // call.
                Log.e("失败返回数据", String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Fetches the children of the given category code the same way, then refreshes the right
     * column after every successful response, selecting the first child as the default. If the
     * data field is null, it redraws the current list2.
     */
    private void getIndustyData(int code) {
        JSONObject jsonObject = new JSONObject();
        final String url = "https://agent.cardservice.example/mspigx" + Constants.MERCHANT_TYPE_URL + "/" + code;
        httpLoading.show();
        httpUtil.postHttpRequest(url, jsonObject.toString(), new MyStringCallBack() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                Log.e("成功返回数据", response);
                httpLoading.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") != 0) {
                        ToastUtil.showToast(mActivity, object.getString("msg"), Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                MerchantTypeModel model = GsonUtil.parseJsonWithGson(response, MerchantTypeModel.class);
                if (model.getData() != null) {
                    list2 = model.getData();
                }
                for (int i = 0; i < list2.size(); i++) {
                    list2.get(i).setSelect(false);
                }

                if (list2.size() > 0) {
                    list2.get(0).setSelect(true);
                    mSelectIndustry2 = list2.get(0);
                }
                adapter2.changeData(list2);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                httpLoading.dismiss();
                Log.e("失败返回数据", String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Closes the loading indicator if one was ever created, since it belongs to this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (httpLoading != null) {
            httpLoading.dismiss();
        }
    }
}
