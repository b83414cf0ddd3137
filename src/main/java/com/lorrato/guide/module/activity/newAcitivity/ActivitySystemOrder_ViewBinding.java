/*
 * Butter Knife view binding for the system order screen: it looks up eight views by id in the
 * source view and stores them on the target's fields. unbind sets those fields back to null and
 * can run only once, since a second call finds the target already cleared and throws.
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

public class ActivitySystemOrder_ViewBinding<T extends ActivitySystemOrder> implements Unbinder {
  protected T target;

  @UiThread
  public ActivitySystemOrder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view is not of the given class,
    // and the quoted field name is used in that error message.
    target.abBack = Utils.findRequiredViewAsType(source, R.id.ab_back, "field 'abBack'", ImageView.class);
    target.abTitle = Utils.findRequiredViewAsType(source, R.id.ab_title, "field 'abTitle'", TextView.class);
    // tvRules is filled from the ab_customer id, not from an id named after the field.
    target.tvRules = Utils.findRequiredViewAsType(source, R.id.ab_customer, "field 'tvRules'", TextView.class);
    target.imgRight = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'imgRight'", ImageView.class);
    target.jiesongLayout = Utils.findRequiredViewAsType(source, R.id.jiesong_layout, "field 'jiesongLayout'", LinearLayout.class);
    target.baocheLayout = Utils.findRequiredViewAsType(source, R.id.baoche_layout, "field 'baocheLayout'", LinearLayout.class);
    target.menpiaoLayout = Utils.findRequiredViewAsType(source, R.id.menpiao_layout, "field 'menpiaoLayout'", LinearLayout.class);
    target.singleCarLayout = Utils.findRequiredViewAsType(source, R.id.single_car_layout, "field 'singleCarLayout'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // The reference is copied to a local so that the null check and the clearing below act on the
    // same object.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.abBack = null;
    target.abTitle = null;
    target.tvRules = null;
    target.imgRight = null;
    target.jiesongLayout = null;
    target.baocheLayout = null;
    target.menpiaoLayout = null;
    target.singleCarLayout = null;

    // Clearing target last makes any later unbind throw IllegalStateException instead of touching
    // the activity again.
    this.target = null;
  }
}
