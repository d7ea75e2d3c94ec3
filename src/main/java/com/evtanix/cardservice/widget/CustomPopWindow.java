/*
 * Wraps a PopupWindow that can only be made through PopupWindowBuilder. The builder collects a
 * content view and a size, and create passes them to a private constructor. That constructor makes
 * the window focusable, gives it a transparent background and lets outside touches through, so
 * touching outside closes it.
 */
package com.evtanix.cardservice.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow built with PopupWindowBuilder; touching outside closes it.
 */
public class CustomPopWindow {
    private final PopupWindow mPopupWindow;

    private CustomPopWindow(Context context, View view, int width, int height) {
        mPopupWindow = new PopupWindow(view, width, height, true);
        // A background drawable is what lets the PopupWindow react to outside touches and the back
        // key; being transparent, it keeps the view's own look.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    public CustomPopWindow showAsDropDown(View anchor) {
        mPopupWindow.showAsDropDown(anchor);
        return this;
    }

    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private final Context mContext;
        private View mView;
        private int mWidth;
        private int mHeight;

        public PopupWindowBuilder(Context context) {
            mContext = context;
        }

        public PopupWindowBuilder setView(View view) {
            mView = view;
            return this;
        }

        /**
         * Without this call both sizes stay 0.
         */
        public PopupWindowBuilder size(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(mContext, mView, mWidth, mHeight);
        }
    }
}
