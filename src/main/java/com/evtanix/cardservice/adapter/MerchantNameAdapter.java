/*
 * Rows of merchant names, drawn blue when the item's attention flag is set. A tap reports the
 * position and the tapped view, and the listener looks up the item itself.
 */
package com.evtanix.cardservice.adapter;

import android.content.Context;
import android.view.View;

import com.evtanix.cardservice.model.label.MerchantNameModel;

import java.util.List;

/**
 * Merchant names to pick from; the picked one is marked by its attention flag.
 */
public class MerchantNameAdapter extends TextItemAdapter<MerchantNameModel.Data.MerList> {
    private OnItemClickListener listener;

    public MerchantNameAdapter(Context context, List<MerchantNameModel.Data.MerList> list) {
        super(context, list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    String text(MerchantNameModel.Data.MerList item) {
        return item.getMerName();
    }

    @Override
    boolean selected(MerchantNameModel.Data.MerList item) {
        return item.isAttention();
    }

    @Override
    void click(int position, View view) {
        if (listener != null) {
            // Only the position and view are passed, unlike the other pickers, so the listener
            // must index into its own reference to the list.
            listener.onItemClick(position, view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
