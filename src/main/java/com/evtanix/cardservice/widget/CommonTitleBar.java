/*
 * Title bar that inflates common_title_bar into itself, with a back icon, a centred title and
 * clickable right text. Every constructor runs initView, so the child fields are always set. The
 * back icon finishes the hosting Activity, and the right text passes taps to a listener given
 * through setRightTextOnClickListener.
 */
package com.evtanix.cardservice.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.cardservice.R;

public class CommonTitleBar extends RelativeLayout {
    private TextView title;
    private ImageView back;
    private TextView rightText;
    Context mContext;
    RightTextOnClickListener mRightTextOnClickListener;

    public CommonTitleBar(Context context) {
        super(context);
        initView(context);
        this.mContext = context;
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        this.mContext = context;
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        this.mContext = context;
    }

    private void initView(final Context context) {
        View view = View.inflate(context, R.layout.common_title_bar, this);
        back = view.findViewById(R.id.title_back);
        title = view.findViewById(R.id.tv_title_center);
        rightText = view.findViewById(R.id.title_right_text);

        // Tints the back icon with the black colour resource, whatever colours the drawable has.
        back.setColorFilter(getResources().getColor(R.color.black));
        // The context is cast to Activity on click, so the bar must be inflated with an Activity
        // context, or a tap throws ClassCastException.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        // The listener is called without a null check, so setRightTextOnClickListener must be
        // called before the right text can be tapped.
        rightText.setOnClickListener(v->{
            mRightTextOnClickListener.rightTextOnClick();
        });
    }

    public void setTitle(String titleStr) {
        title.setText(titleStr);
    }

    /**
     * Returns the inflated right TextView itself, so callers can change its text, style or
     * visibility directly.
     */
    public TextView getRightText() {
        return rightText;
    }

    public interface RightTextOnClickListener {
        void rightTextOnClick();
    }
    
    //设置右侧文字点击事件
    public void setRightTextOnClickListener(RightTextOnClickListener rightTextOnClickListener) {
        this.mRightTextOnClickListener = rightTextOnClickListener;
    }
}
