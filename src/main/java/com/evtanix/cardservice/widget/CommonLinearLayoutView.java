/*
 * Custom row view that inflates a layout holding a left label, a right label, a right icon and a
 * bottom divider into itself, then styles them from XML attributes. The constructors that take an
 * AttributeSet call initView, which finds the child views, reads the CommonLinearLayoutView
 * styleable and applies text, colour, sp size, icon size and divider visibility. The public
 * setters change the labels later. They check for null because the one-argument constructor never
 * calls initView, so in that case the child fields stay unset.
 */
package com.evtanix.cardservice.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.evtanix.cardservice.R;
import com.evtanix.cardservice.utils.ConvertUtils;

public class CommonLinearLayoutView extends LinearLayout {
    Context mContext;
    /**
     * Same object as this view, because View.inflate with a non-null root attaches to that root
     * and returns it.
     */
    View rootView;
    TextView tvLeft;
    TextView tvRight;
    ImageView ivRight;
    View bottomLine;

    /**
     * Instances built here get no inflated children, so tvLeft, tvRight, ivRight and bottomLine
     * remain null.
     */
    public CommonLinearLayoutView(Context context) {
        super(context);
        this.mContext = context;
    }

    public CommonLinearLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        this.mContext = context;
    }

    public CommonLinearLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        this.mContext = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CommonLinearLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
        this.mContext = context;
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        rootView = View.inflate(context, R.layout.view_common_linearlayout, this);
        tvLeft = rootView.findViewById(R.id.tv_left);
        tvRight = rootView.findViewById(R.id.tv_right);
        ivRight = rootView.findViewById(R.id.iv_next);
        bottomLine = rootView.findViewById(R.id.bottom_line);
        // Each attribute missing from XML falls back to the default passed to its get call.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonLinearLayoutView);
        //设置左边标题文字
        String left = typedArray.getString(R.styleable.CommonLinearLayoutView_clv_leftText);
        //设置左边标题字体颜色
        int left_text_color = typedArray.getColor(R.styleable.CommonLinearLayoutView_clv_leftColor, Color.parseColor("#4A4A4A"));
        //设置左边标题字体大小
        int left_text_size = typedArray.getInteger(R.styleable.CommonLinearLayoutView_clv_leftSize, 14);
        // Colour and size are applied only when text is also given, so clv_leftColor without
        // clv_leftText leaves the label at its layout defaults.
        if (left != null) {
            tvLeft.setText(left);
            tvLeft.setTextColor(left_text_color);
            // The integer attribute is taken as sp, so clv_leftSize=16 gives 16sp text that
            // follows the user's font scale.
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, left_text_size);
        }

        //设置右边标题文字
        String right = typedArray.getString(R.styleable.CommonLinearLayoutView_clv_rightText);
        //设置右边标题字体颜色
        int right_text_color = typedArray.getColor(R.styleable.CommonLinearLayoutView_clv_rightTextColor, Color.parseColor("#4A4A4A"));
        //设置右边标题字体大小
        int right_text_size = typedArray.getInteger(R.styleable.CommonLinearLayoutView_clv_rightSize, 14);
        // Same rule as the left label: with no clv_rightText, the right colour and size are read
        // but never applied.
        if (right != null) {
            tvRight.setText(right);
            tvRight.setTextColor(right_text_color);
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, right_text_size);
        }
        //设置右侧图标
        int iconResId = typedArray.getResourceId(R.styleable.CommonLinearLayoutView_clv_icon, -1);
        int iconWidth = typedArray.getInteger(R.styleable.CommonLinearLayoutView_clv_iconWidth, 0);
        int iconHeight = typedArray.getInteger(R.styleable.CommonLinearLayoutView_clv_iconHeight, 0);
        // All three values must be set, so an icon with iconWidth=20 but no iconHeight keeps
        // height 0 and the image is hidden.
        if (iconResId > 0 && iconWidth > 0 && iconHeight > 0) {
            ivRight.setVisibility(View.VISIBLE);
            // The cast requires iv_next to sit inside a RelativeLayout in
            // view_common_linearlayout, or it throws ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivRight.getLayoutParams();
            // The width and height attributes are passed through ConvertUtils.dp2px before they go
            // into the layout params.
            params.width = ConvertUtils.dp2px(context, iconWidth);
            params.height = ConvertUtils.dp2px(context, iconHeight);
            ivRight.setLayoutParams(params);
            ivRight.setImageResource(iconResId);
        } else {
            ivRight.setVisibility(View.GONE);
        }
        ///////设置是否展示底部横线
        boolean isShowBottomLine = typedArray.getBoolean(R.styleable.CommonLinearLayoutView_clv_isShowBottomLine, true);
        bottomLine.setVisibility(isShowBottomLine ? VISIBLE : GONE);

        // Returns the array to the system, so nothing may read typedArray after this line.
        typedArray.recycle();
    }

    public void setTvLeft(String tvLeft) {
        if(this.tvLeft != null)
            this.tvLeft.setText(tvLeft);
    }

    public void setTvColorLeft(int color) {
        if(this.tvLeft != null)
            this.tvLeft.setTextColor(color);
    }

    public void setTvRight(String tvRight) {
        if(this.tvRight != null)
            this.tvRight.setText(tvRight);
    }
}
