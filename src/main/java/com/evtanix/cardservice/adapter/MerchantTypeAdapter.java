/*
 * Rows of first-level category names, drawn blue when select is set. A tap reports the position
 * and the item to the listener. MerchantContentAdapter reuses this class unchanged for the second
 * level.
 */
package com.evtanix.cardservice.adapter;

import android.content.Context;
import android.view.View;

import com.evtanix.cardservice.model.label.MerchantTypeModel;

import java.util.List;

/**
 * First-level merchant categories.
 */
public class MerchantTypeAdapter extends TextItemAdapter<MerchantTypeModel.Data> {
    private OnItemClickListener listener;

    public MerchantTypeAdapter(Context context, List<MerchantTypeModel.Data> list) {
        super(context, list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    String text(MerchantTypeModel.Data item) {
        return item.getMccName();
    }

    @Override
    boolean selected(MerchantTypeModel.Data item) {
        return item.isSelect();
    }

    @Override
    void click(int position, View view) {
        if (listener != null) {
            listener.onItemClick(position, mList.get(position));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MerchantTypeModel.Data data);
    }
}
