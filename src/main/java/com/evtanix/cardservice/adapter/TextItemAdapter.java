/*
 * Shared RecyclerView adapter for the picker lists. Each row inflates item_pop_list_view, shows
 * text(item), and is drawn blue when selected(item) is true and black otherwise. Taps are sent to
 * click. Subclasses supply those three methods and hold their own listener.
 */
package com.evtanix.cardservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.cardservice.R;

import java.util.List;

/**
 * A list of one-line rows, the selected row in blue; the picker adapters say what each row shows.
 */
abstract class TextItemAdapter<T> extends RecyclerView.Adapter<TextItemAdapter.Holder> {
    protected final Context mContext;
    protected List<T> mList;

    TextItemAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Replaces the list reference and redraws every row. The list is not copied, so later changes
     * to it also appear after a redraw.
     */
    public void changeData(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    abstract String text(T item);

    abstract boolean selected(T item);

    abstract void click(int position, View view);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_pop_list_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = mList.get(position);
        holder.tvItem.setText(text(item));
        holder.tvItem.setTextColor(mContext.getResources().getColor(selected(item) ? R.color.bgBlue : R.color.black));
        // The position is read at tap time rather than bind time, so a row moved since binding
        // reports where it is now.
        holder.itemView.setOnClickListener(v -> click(holder.getAdapterPosition(), v));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvItem;

        Holder(View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.tv_item);
        }
    }
}
