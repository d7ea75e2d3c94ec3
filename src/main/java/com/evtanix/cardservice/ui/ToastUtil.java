/*
 * Shows a toast with the given text and duration straight away.
 */
package com.evtanix.cardservice.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
