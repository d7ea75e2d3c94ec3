/*
 * Converts dp to pixels through DensityUtils.dp2px, with the same rounding.
 */
package com.evtanix.cardservice.utils;

import android.content.Context;

public class ConvertUtils {
    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
