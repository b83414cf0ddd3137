/*
 * Binds the fourteen view fields of ActivitySingleCar by id and clears them again. The constructor
 * looks up each field with findRequiredViewAsType, which fails with the quoted field name if the
 * id is absent from source or the view is not of the expected class. unbind nulls the same fields
 * in the same order and then the target.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrato.guide.R;

public class ActivitySingleCar_ViewBinding<T extends ActivitySingleCar> implements Unbinder {
  protected T target;

  @UiThread
  public ActivitySingleCar_ViewBinding(T target, View source) {
    this.target = target;

    target.abBack = Utils.findRequiredViewAsType(source, R.id.ab_back, "field 'abBack'", ImageView.class);
    target.abTitle = Utils.findRequiredViewAsType(source, R.id.ab_title, "field 'abTitle'", TextView.class);
    target.abCustomer = Utils.findRequiredViewAsType(source, R.id.ab_customer, "field 'abCustomer'", TextView.class);
    target.imgRight = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'imgRight'", ImageView.class);
    target.getOnAddress = Utils.findRequiredViewAsType(source, R.id.get_on_address, "field 'getOnAddress'", TextView.class);
    target.mainArrowPick = Utils.findRequiredViewAsType(source, R.id.main_arrow_pick, "field 'mainArrowPick'", ImageView.class);
    target.layoutGetOn = Utils.findRequiredViewAsType(source, R.id.layout_get_on, "field 'layoutGetOn'", LinearLayout.class);
    target.getOffAddress = Utils.findRequiredViewAsType(source, R.id.get_off_address, "field 'getOffAddress'", TextView.class);
    target.layoutGetOff = Utils.findRequiredViewAsType(source, R.id.layout_get_off, "field 'layoutGetOff'", LinearLayout.class);
    target.singleDate = Utils.findRequiredViewAsType(source, R.id.single_date, "field 'singleDate'", TextView.class);
    target.layoutDate = Utils.findRequiredViewAsType(source, R.id.layout_date, "field 'layoutDate'", LinearLayout.class);
    target.leftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'leftLayout'", LinearLayout.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", TextView.class);
    target.typeContent = Utils.findRequiredViewAsType(source, R.id.type_content, "field 'typeContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the first one already released the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.abBack = null;
    target.abTitle = null;
    target.abCustomer = null;
    target.imgRight = null;
    target.getOnAddress = null;
    target.mainArrowPick = null;
    target.layoutGetOn = null;
    target.getOffAddress = null;
    target.layoutGetOff = null;
    target.singleDate = null;
    target.layoutDate = null;
    target.leftLayout = null;
    target.action = null;
    target.typeContent = null;

    // After this, any further unbind call throws IllegalStateException.
    this.target = null;
  }
}
