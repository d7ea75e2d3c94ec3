package com.evtanix.cardservice.adapter;

import android.content.Context;

import com.evtanix.cardservice.model.label.MerchantTypeModel;

import java.util.List;

/**
 * Second-level merchant categories of the selected first level; rows as in MerchantTypeAdapter.
 */
public class MerchantContentAdapter extends MerchantTypeAdapter {
    public MerchantContentAdapter(Context context, List<MerchantTypeModel.Data> list) {
        super(context, list);
    }
}
