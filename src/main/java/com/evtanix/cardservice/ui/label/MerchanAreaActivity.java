/*
 * Lets the user pick a province and then a city from a region tree read out of the bundled
 * area.json asset, and returns the picked codes and names to the caller as an activity result.
 * navigate stores the starting level in the static mAreaType and starts this screen for a result.
 * onCreate must load the JSON before building the adapter, because the adapter is created over the
 * province list that getJsonData fills. One adapter serves every level: each click records the
 * selection and then either builds the next level's list or finishes with a result, and setUIData
 * swaps the adapter's data and header to match mAreaType. The title back icon and the system back
 * key both go through backClearData, which steps up one level or closes the screen.
 */
package com.evtanix.cardservice.ui.label;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanix.cardservice.BaseActivity;
import com.evtanix.cardservice.R;
import com.evtanix.cardservice.adapter.MerchantAreaAdapter;
import com.evtanix.cardservice.model.Province;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchanAreaActivity extends BaseActivity {

    ImageView back;
    TextView title, tvDescribe;

    /**
     * The whole parsed region tree, which showCity and showArea search by code; it stays null if
     * the asset cannot be read or parsed.
     */
    Province province;
    /**
     * One display list per level. showCity and showArea append to theirs, so backClearData clears
     * a list when the user leaves its level.
     */
    List<MerchantAreaAdapter.AreaModel> provinceModelList = new ArrayList<>();
    List<MerchantAreaAdapter.AreaModel> cityModelList = new ArrayList<>();
    List<MerchantAreaAdapter.AreaModel> areaModelList = new ArrayList<>();

    /**
     * The rows chosen at each level. The result intent reads their codes and names, so a city pick
     * relies on selectProvince having been set first.
     */
    MerchantAreaAdapter.AreaModel selectProvince;
    MerchantAreaAdapter.AreaModel selectCity;
    MerchantAreaAdapter.AreaModel selectArea;
    RecyclerView recyclerView;
    MerchantAreaAdapter provinceAdapter;

    /**
     * Request code passed to startActivityForResult, which the calling activity compares in
     * onActivityResult to recognise this picker's result.
     */
    public static int INTENT_FROM_CATEGORY = 1001;
    public static final String AREA_TYPE_PROVINCE = "province";
    public static final String AREA_TYPE_CITY = "city";
    public static final String AREA_TYPE_AREA = "area";

    /**
     * Static so navigate can set the level before the instance exists. It is shared by every
     * instance and changes as the user moves between levels.
     */
    public static String mAreaType = "";

    public static void navigate(Activity activity, String area_type) {
        Intent intent = new Intent(activity, MerchanAreaActivity.class);
        // Set before the activity starts because onCreate and the click handler read it. A caller
        // passing AREA_TYPE_PROVINCE gets the full province-then-city flow.
        mAreaType = area_type;
        activity.startActivityForResult(intent, INTENT_FROM_CATEGORY);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_area);
        // A recreated picker has lost its selections, so it starts again from the provinces.
        if (savedInstanceState != null) {
            mAreaType = AREA_TYPE_PROVINCE;
        }
        // Must run first: it fills province and provinceModelList, which initData then hands to
        // the adapter.
        getJsonData();
        initView();
        initData();
    }

    private void initView() {
        back = findViewById(R.id.iv_merchant_area_back);
        title = findViewById(R.id.tv_merchant_area_title);
        tvDescribe = findViewById(R.id.tv_describe);

        recyclerView = findViewById(R.id.merchant_area_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        back.setColorFilter(Color.BLACK);
        back.setOnClickListener(v -> backClearData());
    }

    private void initData() {
        provinceAdapter = new MerchantAreaAdapter(mActivity, provinceModelList);
        recyclerView.setAdapter(provinceAdapter);
        // The adapter reports only a position, so each branch indexes into the list of the level
        // now shown. setUIData and backClearData keep that list in step with mAreaType.
        provinceAdapter.setOnItemClickListener((data, position) -> {
            if (mAreaType.equals(AREA_TYPE_PROVINCE)) {
                // Every flag is cleared before one is set, so a single row per level ends up
                // highlighted.
                for (int i = 0; i < provinceModelList.size(); i++) {
                    provinceModelList.get(i).setSelect(false);
                }
                provinceModelList.get(position).setSelect(true);
                selectProvince = provinceModelList.get(position);

                // showCity switches mAreaType to city, so the setUIData call after the branches
                // shows the cities under the province name.
                showCity();
            } else if (mAreaType.equals(AREA_TYPE_CITY)) {

                for (int i = 0; i < cityModelList.size(); i++) {
                    cityModelList.get(i).setSelect(false);
                }
                cityModelList.get(position).setSelect(true);
                selectCity = cityModelList.get(position);
                // A city pick ends the flow: the intent carries the chosen province and city codes
                // and names back to the caller.
                Intent intent = new Intent();
                intent.putExtra("mSelectProvinceCode", selectProvince.getCode());
                intent.putExtra("mSelectProvinceName", selectProvince.getName());
                intent.putExtra("mSelectCityCode", selectCity.getCode());
                intent.putExtra("mSelectCityName", selectCity.getName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (mAreaType.equals(AREA_TYPE_AREA)) {

                for (int i = 0; i < areaModelList.size(); i++) {
                    areaModelList.get(i).setSelect(false);
                }
                areaModelList.get(position).setSelect(true);
                selectArea = areaModelList.get(position);
                // Carries the same extras as the city result plus the area code and name;
                // selectCity must already be set for this branch.
                Intent intent = new Intent();
                intent.putExtra("mSelectProvinceCode", selectProvince.getCode());
                intent.putExtra("mSelectProvinceName", selectProvince.getName());
                intent.putExtra("mSelectCityCode", selectCity.getCode());
                intent.putExtra("mSelectCityName", selectCity.getName());
                intent.putExtra("mSelectAreaCode", selectArea.getCode());
                intent.putExtra("mSelectAreaName", selectArea.getName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            // Refreshes the header and the list for whatever level mAreaType now names.
            setUIData();
        });

        // With mAreaType at province, this first render shows the province list and the province
        // prompt.
        setUIData();
    }

    /**
     * Finds the selected province by code, then the selected city within it, and appends that
     * city's districts to areaModelList with the first one marked selected. It then moves
     * mAreaType to the area level. For example, province code P with city code C yields the area
     * list of C. If either code is not found, areaModelList stays unchanged but the level still
     * changes.
     */
    private void showArea() {
        for (int i = 0; i < province.getData().size(); i++) {
            if (selectProvince.getCode().equals(province.getData().get(i).getCode())) {
                List<Province.Data.CityList> cityList = province.getData().get(i).getCityList();
                for (int k = 0; k < cityList.size(); k++) {
                    if (selectCity.getCode().equals(cityList.get(k).getCode())) {
                        List<Province.Data.CityList.AreaList> areaList = cityList.get(k).getAreaList();
                        for (int j = 0; j < areaList.size(); j++) {
                            MerchantAreaAdapter.AreaModel areaModel = new MerchantAreaAdapter.AreaModel();
                            areaModel.setCode(areaList.get(j).getCode());
                            areaModel.setName(areaList.get(j).getName());
                            areaModel.setSelect(false);
                            areaModelList.add(areaModel);
                        }
                        areaModelList.get(0).setSelect(true);
                    }
                }
            }
        }
        mAreaType = AREA_TYPE_AREA;
    }

    /**
     * Copies the cities of the province whose code matches selectProvince into cityModelList, then
     * switches mAreaType to city. Each pass of the loop re-flags the first city as selected, which
     * leaves it as the default highlight. With no matching province the list stays as it was.
     */
    private void showCity() {
        for (int i = 0; i < province.getData().size(); i++) {
            if (selectProvince.getCode().equals(province.getData().get(i).getCode())) {
                List<Province.Data.CityList> cityList = province.getData().get(i).getCityList();
                for (int j = 0; j < cityList.size(); j++) {
                    MerchantAreaAdapter.AreaModel areaModel = new MerchantAreaAdapter.AreaModel();
                    areaModel.setCode(cityList.get(j).getCode());
                    areaModel.setName(cityList.get(j).getName());
                    areaModel.setSelect(false);
                    cityModelList.add(areaModel);
                    cityModelList.get(0).setSelect(true);
                }
            }
        }
        mAreaType = AREA_TYPE_CITY;
    }

    /**
     * Reads area.json line by line into one string with the line breaks dropped, checks that it
     * parses as JSON, then maps it with Gson into province. It then builds the top-level display
     * list from each province's code and name.
     */
    private void getJsonData() {
        String jsonData = "";
        BufferedReader br = null;
        StringBuilder nonIndustryQRContext = new StringBuilder();
        try {
            AssetManager assetManager = getApplicationContext().getAssets();
            InputStream is = assetManager.open("area.json");
            br = new BufferedReader(new InputStreamReader(is));
            while ((jsonData = br.readLine()) != null) {
                nonIndustryQRContext.append(jsonData);
            }
            br.close();

            Log.e("area.json", nonIndustryQRContext.toString());

            JSONObject object = new JSONObject(nonIndustryQRContext.toString());
            Type type = new TypeToken<Province>() {
            }.getType();
            // Gson is fed the re-serialized JSONObject. A malformed file fails earlier with
            // JSONException, which leaves province null.
            province = new Gson().fromJson(object.toString(), type);
            for (int i = 0; i < province.getData().size(); i++) {
                MerchantAreaAdapter.AreaModel areaModel = new MerchantAreaAdapter.AreaModel();
                areaModel.setCode(province.getData().get(i).getCode());
                areaModel.setName(province.getData().get(i).getName());
                areaModel.setSelect(false);
                provinceModelList.add(areaModel);
            }
            // The first province starts highlighted as the default.
            provinceModelList.get(0).setSelect(true);
        } catch (IOException e) {
            // Both failures happen before province is assigned, so province stays null and the
            // province list stays empty.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the prompt, or the path chosen so far, in tvDescribe and points the shared adapter at
     * the list for the current level. An unrecognised mAreaType changes nothing.
     */
    public void setUIData() {
        switch (mAreaType) {
            case AREA_TYPE_PROVINCE:
                tvDescribe.setText("请选择所在省份");
                provinceAdapter.changeData(provinceModelList);
                break;
            case AREA_TYPE_CITY:
                tvDescribe.setText(selectProvince.getName());
                provinceAdapter.changeData(cityModelList);
                break;
            case AREA_TYPE_AREA:
                tvDescribe.setText(selectProvince.getName() + "," + selectCity.getName());
                provinceAdapter.changeData(areaModelList);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Below the province level back steps up a level, as the title's back button does.
        if (!AREA_TYPE_CITY.equals(mAreaType) && !AREA_TYPE_AREA.equals(mAreaType)) {
            super.onBackPressed();
        }
        backClearData();
    }

    /**
     * Steps back one level. From province it closes the screen. From city it drops the city list,
     * so that a new province pick does not append to the old cities. From area it drops the
     * districts and shows the city list again.
     */
    public void backClearData() {
        switch (mAreaType) {
            case AREA_TYPE_PROVINCE:
                finish();
                break;
            case AREA_TYPE_CITY:
                cityModelList.clear();
                tvDescribe.setText("请选择所在省份");
                provinceAdapter.changeData(provinceModelList);
                mAreaType = AREA_TYPE_PROVINCE;
                break;
            case AREA_TYPE_AREA:
                areaModelList.clear();
                tvDescribe.setText(selectProvince.getName());
                provinceAdapter.changeData(cityModelList);
                mAreaType = AREA_TYPE_CITY;
                break;
            default:
                break;
        }
    }
}
