/*
 * Binds ActivityPayPerson's six view fields by id in the constructor and clears them in unbind.
 * Each lookup goes through findRequiredViewAsType, which fails if the id is missing or the view
 * has another type, and names the field in its message.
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

public class ActivityPayPerson_ViewBinding<T extends ActivityPayPerson> implements Unbinder {
  protected T target;

  @UiThread
  public ActivityPayPerson_ViewBinding(T target, View source) {
    this.target = target;

    target.abBack = Utils.findRequiredViewAsType(source, R.id.ab_back, "field 'abBack'", ImageView.class);
    target.abTitle = Utils.findRequiredViewAsType(source, R.id.ab_title, "field 'abTitle'", TextView.class);
    target.tvRules = Utils.findRequiredViewAsType(source, R.id.ab_customer, "field 'tvRules'", TextView.class);
    target.imgRight = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'imgRight'", ImageView.class);
    target.selfLayout = Utils.findRequiredViewAsType(source, R.id.self_layout, "field 'selfLayout'", LinearLayout.class);
    target.systemLayout = Utils.findRequiredViewAsType(source, R.id.system_layout, "field 'systemLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.abBack = null;
    target.abTitle = null;
    target.tvRules = null;
    target.imgRight = null;
    target.selfLayout = null;
    target.systemLayout = null;

    // Dropping the reference lets the activity be collected and marks the binding as cleared.
    this.target = null;
  }
}
