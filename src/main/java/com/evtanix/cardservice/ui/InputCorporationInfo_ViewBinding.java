/*
 * Connects InputCorporationInfo's annotated fields to views found by id under a source view, by
 * default the activity's decor view. Clicks on the four clickable views go through
 * DebouncingOnClickListener to target.onClick. Those views are kept so unbind can detach their
 * listeners and clear the target's view fields; calling unbind a second time throws
 * IllegalStateException.
 */
package com.evtanix.cardservice.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtanix.cardservice.R;

public class InputCorporationInfo_ViewBinding implements Unbinder {
  private InputCorporationInfo target;

  /**
   * This field and the next three keep the clickable views only so unbind can remove their
   * listeners.
   */
  private View view7f090125;

  private View view7f090124;

  private View view7f0900f3;

  private View view7f090133;

  @UiThread
  public InputCorporationInfo_ViewBinding(InputCorporationInfo target) {
    // The decor view is the lookup root here, so the activity's setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputCorporationInfo_ViewBinding(final InputCorporationInfo target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.id_txt_webTitle, "field 'mTitle'", TextView.class);
    // findRequiredView throws if the id is missing; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.m_img_addFont, "field 'addFontImageV' and method 'onClick'");
    target.addFontImageV = Utils.castView(view, R.id.m_img_addFont, "field 'addFontImageV'", ImageView.class);
    view7f090125 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.fontText = Utils.findRequiredViewAsType(source, R.id.m_txtAddFont, "field 'fontText'", TextView.class);
    target.fontImage = Utils.findRequiredViewAsType(source, R.id.m_img_FontImage, "field 'fontImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.m_img_addBack, "field 'addBackImageV' and method 'onClick'");
    target.addBackImageV = Utils.castView(view, R.id.m_img_addBack, "field 'addBackImageV'", ImageView.class);
    view7f090124 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.backText = Utils.findRequiredViewAsType(source, R.id.m_txtAddBack, "field 'backText'", TextView.class);
    target.backImage = Utils.findRequiredViewAsType(source, R.id.m_img_backImage, "field 'backImage'", ImageView.class);
    // The back and next-page views are bound only for clicks and are not stored in any target
    // field.
    view = Utils.findRequiredView(source, R.id.id_layout_back, "method 'onClick'");
    view7f0900f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_txt_nextPage, "method 'onClick'");
    view7f090133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InputCorporationInfo target = this.target;
    // target serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.addFontImageV = null;
    target.fontText = null;
    target.fontImage = null;
    target.addBackImageV = null;
    target.backText = null;
    target.backImage = null;

    view7f090125.setOnClickListener(null);
    view7f090125 = null;
    view7f090124.setOnClickListener(null);
    view7f090124 = null;
    view7f0900f3.setOnClickListener(null);
    view7f0900f3 = null;
    view7f090133.setOnClickListener(null);
    view7f090133 = null;
  }
}
