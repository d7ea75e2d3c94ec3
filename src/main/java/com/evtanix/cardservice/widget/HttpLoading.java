/*
 * Shows a borderless, centered loading dialog whose only visible motion is an image spinning
 * forever. The constructors only store the cancel flags, and onCreate applies them, inflates the
 * layout and builds the rotation animator. The animator exists only after onCreate, which the
 * dialog runs during its first show(), so show() must call super.show() before starting it.
 * dismiss() stops the endless loop before the dialog closes.
 */
package com.evtanix.cardservice.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.evtanix.cardservice.R;
import com.evtanix.cardservice.utils.FrameFloatEvaluator;

public class HttpLoading extends AlertDialog {

    /**
     * By default the back key can cancel the dialog but touching outside it cannot.
     */
    private boolean mCanCancelable = true;
    private boolean mCanCancleTouchOutside = false;
    ImageView imgLoading;
    ObjectAnimator rotation;

    public HttpLoading(Context context, int theme) {
        super(context, theme);
    }

    public HttpLoading(Context context) {
        super(context, R.style.http_loading_style);
    }

    public HttpLoading(Context context, boolean mCanCancelable) {
        super(context, R.style.http_loading_style);
        this.mCanCancelable = mCanCancelable;
    }

    public HttpLoading(Context context, boolean mCanCancelable, boolean mCanCancleTouchOutside) {
        super(context, R.style.http_loading_style);
        this.mCanCancelable = mCanCancelable;
        this.mCanCancleTouchOutside = mCanCancleTouchOutside;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A transparent window background removes the default dialog frame, so only the layout's
        // own content is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_http_loading);

        // 获取Dialog的window对象，居中显示
        WindowManager.LayoutParams p = getWindow().getAttributes();

        // The attributes are written back unchanged; centering comes from the gravity call that
        // follows.
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);
        // The flags are applied here rather than in the constructors, which only record them.
        setCanceledOnTouchOutside(mCanCancleTouchOutside);
        setCancelable(mCanCancelable);
        imgLoading = findViewById(R.id.img_loading);
        // Each cycle turns the image one full turn, from 0 to 360 degrees.
        rotation = ObjectAnimator.ofFloat(imgLoading, "Rotation", 0f, 360f);
        // With RESTART the value jumps from 360 back to 0, which is the same orientation, and the
        // linear interpolator keeps the speed even, so the spin never visibly stops.
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setRepeatMode(ValueAnimator.RESTART);
        rotation.setDuration(1000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setEvaluator(new FrameFloatEvaluator());
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs first because it triggers onCreate on the first show, which is what
        // creates rotation.
        if(rotation!=null) {

            rotation.start();
        }
    }

    @Override
    public void dismiss() {
        // If the dialog was never shown, rotation is still null and only the dialog itself is
        // dismissed.
        if(rotation!=null) {
            // Cancelling is needed because the infinite animator would otherwise keep running
            // after the dialog is gone.
            rotation.cancel();
            imgLoading.clearAnimation();
        }
        super.dismiss();
    }
}
