/*
 * Binds the InputEnterpriseInfo screen's views to its fields, routes their clicks to its onClick,
 * and undoes both in unbind. The constructor looks up each view by id in the source view, checks
 * its type and stores it in the activity's field. Clickable views are also kept here so unbind can
 * detach their listeners. The binding must be created after the layout is set, and unbound only
 * once, because a second unbind throws.
 */
package com.evtanix.cardservice.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtanix.cardservice.R;

/**
 * Holds the activity and each view it attached a listener to; unbind nulls them all.
 */
public class InputEnterpriseInfo_ViewBinding implements Unbinder {
  private InputEnterpriseInfo target;

  /**
   * Each of these fields holds one clickable view and is used only to clear that view's listener
   * in unbind.
   */
  private View view7f0800c2;

  private View view7f0800bc;

  private View view7f0800bf;

  private View view7f0800c7;

  private View view7f0800cc;

  private View view7f0800cb;

  private View view7f0800ca;

  private View view7f0800c4;

  private View view7f0800ba;

  /**
   * Uses the activity's window decor view as the source, so the content view must already be set.
   */
  @UiThread
  public InputEnterpriseInfo_ViewBinding(InputEnterpriseInfo target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputEnterpriseInfo_ViewBinding(final InputEnterpriseInfo target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming the field and method when the id is
    // absent, so a layout without this view fails at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.m_txt_nextPage, "field 'mNextPage' and method 'onClick'");
    // castView checks the view's type and fails, naming the field, if it is not a TextView.
    target.mNextPage = Utils.castView(view, R.id.m_txt_nextPage, "field 'mNextPage'", TextView.class);
    view7f0800c2 = view;
    // The debouncing listener drops taps that arrive before the main thread re-enables clicks, so
    // a double tap calls onClick once. Every listener here calls the same onClick, which must tell
    // the views apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without click listeners are found and cast in a single step.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.id_txt_webTitle, "field 'mTitle'", TextView.class);
    target.fontImage = Utils.findRequiredViewAsType(source, R.id.m_img_FontImage, "field 'fontImage'", ImageView.class);
    target.backImage = Utils.findRequiredViewAsType(source, R.id.m_img_backImage, "field 'backImage'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.m_layout_name, "field 'mName'", EditText.class);
    target.mCerNo = Utils.findRequiredViewAsType(source, R.id.m_layout_cerNo, "field 'mCerNo'", TextView.class);
    target.expiryDate = Utils.findRequiredViewAsType(source, R.id.expiration_date, "field 'expiryDate'", TextView.class);
    target.fontText = Utils.findRequiredViewAsType(source, R.id.m_txtAddFont, "field 'fontText'", TextView.class);
    target.backText = Utils.findRequiredViewAsType(source, R.id.m_txtAddBack, "field 'backText'", TextView.class);
    // Tapping either photo slot also goes to onClick, just like the next-page button.
    view = Utils.findRequiredView(source, R.id.m_img_addFont, "field 'addFontImageV' and method 'onClick'");
    target.addFontImageV = Utils.castView(view, R.id.m_img_addFont, "field 'addFontImageV'", ImageView.class);
    view7f0800bc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_img_addBack, "field 'addBackImageV' and method 'onClick'");
    target.addBackImageV = Utils.castView(view, R.id.m_img_addBack, "field 'addBackImageV'", ImageView.class);
    view7f0800bf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvActiveState = Utils.findRequiredViewAsType(source, R.id.tv_active_state, "field 'tvActiveState'", TextView.class);
    // The face row is bound as a RelativeLayout; a different view type at this id fails the cast.
    view = Utils.findRequiredView(source, R.id.face_auth, "field 'faceAuth' and method 'onClick'");
    target.faceAuth = Utils.castView(view, R.id.face_auth, "field 'faceAuth'", RelativeLayout.class);
    view7f0800c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The area, city and province pickers each get a field and a click listener.
    view = Utils.findRequiredView(source, R.id.tv_select_area, "field 'tvSelectArea' and method 'onClick'");
    target.tvSelectArea = Utils.castView(view, R.id.tv_select_area, "field 'tvSelectArea'", TextView.class);
    view7f0800cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_city, "field 'tvSelectCity' and method 'onClick'");
    target.tvSelectCity = Utils.castView(view, R.id.tv_select_city, "field 'tvSelectCity'", TextView.class);
    view7f0800cb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_province, "field 'tvSelectPro' and method 'onClick'");
    target.tvSelectPro = Utils.castView(view, R.id.tv_select_province, "field 'tvSelectPro'", TextView.class);
    view7f0800ca = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etTrueAddress = Utils.findRequiredViewAsType(source, R.id.tv_true_address, "field 'etTrueAddress'", TextView.class);
    // The edit icon is clickable as well, with its own field.
    view = Utils.findRequiredView(source, R.id.iv_edit, "field 'ivEdit' and method 'onClick'");
    target.ivEdit = Utils.castView(view, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    view7f0800c4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layoutSelectArea = Utils.findRequiredViewAsType(source, R.id.ll_layout_select_area, "field 'layoutSelectArea'", LinearLayout.class);
    target.mLayoutMention = Utils.findRequiredViewAsType(source, R.id.m_layout_mention, "field 'mLayoutMention'", LinearLayout.class);
    target.mLayoutAddBack = Utils.findRequiredViewAsType(source, R.id.m_layout_addBack, "field 'mLayoutAddBack'", LinearLayout.class);
    // The back button has no field, only a click listener, so its view is kept solely for unbind.
    view = Utils.findRequiredView(source, R.id.id_layout_back, "method 'onClick'");
    view7f0800ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the activity's fields and detaches every listener, so neither side keeps the other
   * alive after the screen is gone.
   */
  @Override
  @CallSuper
  public void unbind() {
    InputEnterpriseInfo target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so code that runs later must not touch them.
    target.mNextPage = null;
    target.mTitle = null;
    target.fontImage = null;
    target.backImage = null;
    target.mName = null;
    target.mCerNo = null;
    target.expiryDate = null;
    target.fontText = null;
    target.backText = null;
    target.addFontImageV = null;
    target.addBackImageV = null;
    target.tvActiveState = null;
    target.faceAuth = null;
    target.tvSelectArea = null;
    target.tvSelectCity = null;
    target.tvSelectPro = null;
    target.etTrueAddress = null;
    target.ivEdit = null;
    target.layoutSelectArea = null;
    target.mLayoutMention = null;
    target.mLayoutAddBack = null;

    // Listeners are removed from the held views, not from the fields just cleared, which is why
    // those views are kept separately.
    view7f0800c2.setOnClickListener(null);
    view7f0800c2 = null;
    view7f0800bc.setOnClickListener(null);
    view7f0800bc = null;
    view7f0800bf.setOnClickListener(null);
    view7f0800bf = null;
    view7f0800c7.setOnClickListener(null);
    view7f0800c7 = null;
    view7f0800cc.setOnClickListener(null);
    view7f0800cc = null;
    view7f0800cb.setOnClickListener(null);
    view7f0800cb = null;
    view7f0800ca.setOnClickListener(null);
    view7f0800ca = null;
    view7f0800c4.setOnClickListener(null);
    view7f0800c4 = null;
    view7f0800ba.setOnClickListener(null);
    view7f0800ba = null;
  }
}
