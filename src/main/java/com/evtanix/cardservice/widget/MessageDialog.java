/*
 * Shows a fixed-width message dialog with a message, a confirm button and an optional cancel
 * button. The constructors only store the text, the button labels and the listener. onCreate
 * builds the window and wires the buttons from those values, so they must be set before the first
 * show. The confirm button closes the dialog and then calls onSure. The cancel button and the back
 * key close it without any callback. The last two constructors set no message, labels or listener,
 * so that dialog shows empty text with the cancel button hidden.
 */
package com.evtanix.cardservice.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtanix.cardservice.R;

public class MessageDialog extends AlertDialog {
    Context mContext;
    String content;
    boolean mHasCancel;
    String mTvCancel;
    String mTvSure;
    DialogOnClickListener mDialogOnClickListener;

    TextView dialogContent;
    TextView tvCancel;
    TextView tvSure;

    public MessageDialog(Context context, String content, boolean hasCancel, DialogOnClickListener onClickListener) {
        super(context);
        this.mContext = context;
        this.mDialogOnClickListener = onClickListener;
        this.content = content;
        this.mHasCancel = hasCancel;
    }

    public MessageDialog(Context context, String content, boolean hasCancel, String cancelMsg, String sureMsg, DialogOnClickListener onClickListener) {
        super(context);
        this.mContext = context;
        this.mTvCancel = cancelMsg;
        this.mTvSure = sureMsg;
        this.mDialogOnClickListener = onClickListener;
        this.content = content;
        this.mHasCancel = hasCancel;
    }

    public MessageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        super(context, cancelable, onCancelListener);
        this.mContext = context;
    }

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set by every constructor, so the background drawable can always be resolved
        // here.
        getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_message_dialog));
        setContentView(R.layout.dialog_message);
        // 获得window窗口的属性
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 设置窗口宽度为屏幕宽度80%
        lp.width = (int) (display.getWidth() * 0.8);
        getWindow().setAttributes(lp);
        // 设置点击外围不消失
        this.setCancelable(false);

        dialogContent = findViewById(R.id.dialog_content);
        tvCancel = findViewById(R.id.exit_cancel);
        tvSure = findViewById(R.id.exit_sure);

        // When content is null, as with the two-argument constructors, the text view stays empty.
        dialogContent.setText(content);

        // GONE rather than INVISIBLE lets the confirm button take the freed space.
        if (mHasCancel)
            tvCancel.setVisibility(View.VISIBLE);
        else
            tvCancel.setVisibility(View.GONE);

        // Both custom labels are needed to override the layout's texts; if either is null or
        // empty, for example a cancel label of "" with a sure label of "OK", both buttons keep
        // their defaults.
        if (!TextUtils.isEmpty(mTvCancel) && !TextUtils.isEmpty(mTvSure)) {
            tvCancel.setText(mTvCancel);
            tvSure.setText(mTvSure);
        }

        // 取消按钮
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 确定按钮
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onSure runs, so the callback always sees it
                // closed; a null listener just closes the dialog.
                dismiss();
                if (mDialogOnClickListener != null)
                    mDialogOnClickListener.onSure();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // setCancelable(false) in onCreate makes the default back handling do nothing, so the
        // explicit dismiss is what closes the dialog, and onSure is not called.
        super.onBackPressed();
        dismiss();
    }

    public interface DialogOnClickListener {
        void onSure();

    }
}
