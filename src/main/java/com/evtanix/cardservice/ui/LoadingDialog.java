package com.evtanix.cardservice.ui;

import android.app.Dialog;
import android.content.Context;

import com.evtanix.cardservice.R;

/**
 * The loading spinner shown while a photo or the authentication is sent.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.http_loading_style);
        setContentView(R.layout.dialog_http_loading);
        setCanceledOnTouchOutside(false);
    }
}
