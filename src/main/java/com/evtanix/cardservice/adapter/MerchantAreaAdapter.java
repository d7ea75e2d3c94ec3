/*
 * Shows area choices as TextItemAdapter rows, each with its AreaModel name and drawn blue when its
 * select flag is set. A tapped row's model and position go to the listener, if one is set.
 */
package com.evtanix.cardservice.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Provinces, cities or areas to pick from.
 */
public class MerchantAreaAdapter extends TextItemAdapter<MerchantAreaAdapter.AreaModel> {
    private OnItemClickListener listener;

    public MerchantAreaAdapter(Context context, List<AreaModel> list) {
        super(context, list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    String text(AreaModel item) {
        return item.getName();
    }

    @Override
    boolean selected(AreaModel item) {
        return item.isSelect();
    }

    @Override
    void click(int position, View view) {
        // With no listener set, taps are ignored.
        if (listener != null) {
            listener.onItemClick(mList.get(position), position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(AreaModel data, int position);
    }

    /**
     * A code and a name, plus the select flag the caller sets to mark the chosen row. The adapter
     * only reads the flag, so the caller must clear the old choice and have the list redrawn.
     */
    public static class AreaModel {
        private String code;
        private String name;
        private boolean select;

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

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
