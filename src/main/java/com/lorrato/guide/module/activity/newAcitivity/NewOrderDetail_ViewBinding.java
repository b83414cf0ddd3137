/*
 * Binds and releases NewOrderDetail's 20 annotated view fields. The constructor looks up each id
 * in source and stores the typed view on target. unbind sets the same fields to null and drops
 * target. unbind works once per instance; a second call finds target null and throws
 * IllegalStateException.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrato.guide.R;

public class NewOrderDetail_ViewBinding<T extends NewOrderDetail> implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared.
   */
  protected T target;

  /**
   * Touches views, so it must run on the main thread.
   */
  @UiThread
  public NewOrderDetail_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes the field's description so a missing or wrongly typed view can be
    // reported by field name; ids and types here must match the @BindView fields in
    // NewOrderDetail.
    target.abBack = Utils.findRequiredViewAsType(source, R.id.ab_back, "field 'abBack'", ImageView.class);
    target.abTitle = Utils.findRequiredViewAsType(source, R.id.ab_title, "field 'abTitle'", TextView.class);
    target.abCustomer = Utils.findRequiredViewAsType(source, R.id.ab_customer, "field 'abCustomer'", TextView.class);
    target.imgRight = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'imgRight'", ImageView.class);
    target.tvTripTitle = Utils.findRequiredViewAsType(source, R.id.tv_trip_title, "field 'tvTripTitle'", TextView.class);
    target.tvCarType = Utils.findRequiredViewAsType(source, R.id.tv_car_type, "field 'tvCarType'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.tvServiceType = Utils.findRequiredViewAsType(source, R.id.tv_service_type, "field 'tvServiceType'", TextView.class);
    target.tvPersonNum = Utils.findRequiredViewAsType(source, R.id.tv_person_num, "field 'tvPersonNum'", TextView.class);
    target.lookDetail = Utils.findRequiredViewAsType(source, R.id.look_detail, "field 'lookDetail'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.weixin = Utils.findRequiredViewAsType(source, R.id.weixin, "field 'weixin'", TextView.class);
    target.orderNo = Utils.findRequiredViewAsType(source, R.id.order_no, "field 'orderNo'", TextView.class);
    target.orderTime = Utils.findRequiredViewAsType(source, R.id.order_time, "field 'orderTime'", TextView.class);
    target.orderNum = Utils.findRequiredViewAsType(source, R.id.order_num, "field 'orderNum'", TextView.class);
    target.orderPrice = Utils.findRequiredViewAsType(source, R.id.order_price, "field 'orderPrice'", TextView.class);
    target.erWeiMa = Utils.findRequiredViewAsType(source, R.id.er_wei_ma, "field 'erWeiMa'", ImageView.class);
    target.shareLayout = Utils.findRequiredViewAsType(source, R.id.share_layout, "field 'shareLayout'", RelativeLayout.class);
  }

  /**
   * A subclass overriding unbind must call this one so these fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing each field stops the activity from holding on to its views after unbind.
    target.abBack = null;
    target.abTitle = null;
    target.abCustomer = null;
    target.imgRight = null;
    target.tvTripTitle = null;
    target.tvCarType = null;
    target.price = null;
    target.tvServiceType = null;
    target.tvPersonNum = null;
    target.lookDetail = null;
    target.name = null;
    target.phone = null;
    target.email = null;
    target.weixin = null;
    target.orderNo = null;
    target.orderTime = null;
    target.orderNum = null;
    target.orderPrice = null;
    target.erWeiMa = null;
    target.shareLayout = null;

    // Clearing target arms the guard at the top, so a repeated unbind fails loudly instead of
    // running twice.
    this.target = null;
  }
}
