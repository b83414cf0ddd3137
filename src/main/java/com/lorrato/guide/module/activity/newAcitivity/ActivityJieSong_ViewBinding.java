/*
 * Binds each annotated view field of an ActivityJieSong to its view in the given root by resource
 * id, and sets them all back to null on unbind. findRequiredViewAsType looks up the id and casts
 * the view to the named class. The string argument names the field in the error ButterKnife
 * reports when a view is missing or has the wrong type. unbind works only once, because it
 * finishes by clearing target.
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

public class ActivityJieSong_ViewBinding<T extends ActivityJieSong> implements Unbinder {
  /**
   * The activity whose fields are bound. It becomes null after unbind, which is how a repeated
   * unbind is detected.
   */
  protected T target;

  @UiThread
  public ActivityJieSong_ViewBinding(T target, View source) {
    this.target = target;

    target.songjiBg = Utils.findRequiredViewAsType(source, R.id.songji_bg, "field 'songjiBg'", ImageView.class);
    target.backLayout = Utils.findRequiredViewAsType(source, R.id.back_layout, "field 'backLayout'", ImageView.class);
    target.tabLeftIcon = Utils.findRequiredViewAsType(source, R.id.tab_left_icon, "field 'tabLeftIcon'", ImageView.class);
    target.tvTabLeft = Utils.findRequiredViewAsType(source, R.id.tv_tab_left, "field 'tvTabLeft'", TextView.class);
    target.layoutTabLeft = Utils.findRequiredViewAsType(source, R.id.layout_tab_left, "field 'layoutTabLeft'", LinearLayout.class);
    target.tabRightIcon = Utils.findRequiredViewAsType(source, R.id.tab_right_icon, "field 'tabRightIcon'", ImageView.class);
    target.tvTabRight = Utils.findRequiredViewAsType(source, R.id.tv_tab_right, "field 'tvTabRight'", TextView.class);
    target.layoutTabRight = Utils.findRequiredViewAsType(source, R.id.layout_tab_right, "field 'layoutTabRight'", LinearLayout.class);
    target.edAirplaneNo = Utils.findRequiredViewAsType(source, R.id.ed_airplane_no, "field 'edAirplaneNo'", TextView.class);
    target.mainArrowPick = Utils.findRequiredViewAsType(source, R.id.main_arrow_pick, "field 'mainArrowPick'", ImageView.class);
    target.endAddress = Utils.findRequiredViewAsType(source, R.id.end_address, "field 'endAddress'", TextView.class);
    target.leftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'leftLayout'", LinearLayout.class);
    target.edAirplaneName = Utils.findRequiredViewAsType(source, R.id.ed_airplane_name, "field 'edAirplaneName'", TextView.class);
    target.startAddress = Utils.findRequiredViewAsType(source, R.id.start_address, "field 'startAddress'", TextView.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", TextView.class);
    target.rightLayout = Utils.findRequiredViewAsType(source, R.id.right_layout, "field 'rightLayout'", LinearLayout.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", TextView.class);
    target.typeContent = Utils.findRequiredViewAsType(source, R.id.type_content, "field 'typeContent'", LinearLayout.class);
    // The two tab lines are declared as plain View, so they use findRequiredView with no cast.
    target.leftTabLine = Utils.findRequiredView(source, R.id.left_tab_line, "field 'leftTabLine'");
    target.layoutAirplaneNo = Utils.findRequiredViewAsType(source, R.id.layout_airplane_no, "field 'layoutAirplaneNo'", LinearLayout.class);
    target.layoutEndAddress = Utils.findRequiredViewAsType(source, R.id.layout_end_address, "field 'layoutEndAddress'", LinearLayout.class);
    target.rightTabLine = Utils.findRequiredView(source, R.id.right_tab_line, "field 'rightTabLine'");
    target.songjiLayout = Utils.findRequiredViewAsType(source, R.id.songji_layout, "field 'songjiLayout'", LinearLayout.class);
    target.startAddressLayout = Utils.findRequiredViewAsType(source, R.id.start_address_layout, "field 'startAddressLayout'", LinearLayout.class);
    target.useCarTimeLayout = Utils.findRequiredViewAsType(source, R.id.use_car_time_layout, "field 'useCarTimeLayout'", LinearLayout.class);
    target.useTime = Utils.findRequiredViewAsType(source, R.id.use_time, "field 'useTime'", TextView.class);
    target.useTimeLayout = Utils.findRequiredViewAsType(source, R.id.use_time_layout, "field 'useTimeLayout'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.songjiBg = null;
    target.backLayout = null;
    target.tabLeftIcon = null;
    target.tvTabLeft = null;
    target.layoutTabLeft = null;
    target.tabRightIcon = null;
    target.tvTabRight = null;
    target.layoutTabRight = null;
    target.edAirplaneNo = null;
    target.mainArrowPick = null;
    target.endAddress = null;
    target.leftLayout = null;
    target.edAirplaneName = null;
    target.startAddress = null;
    target.startTime = null;
    target.rightLayout = null;
    target.action = null;
    target.typeContent = null;
    target.leftTabLine = null;
    target.layoutAirplaneNo = null;
    target.layoutEndAddress = null;
    target.rightTabLine = null;
    target.songjiLayout = null;
    target.startAddressLayout = null;
    target.useCarTimeLayout = null;
    target.useTime = null;
    target.useTimeLayout = null;

    // target is cleared last, so a second call throws IllegalStateException instead of quietly
    // running again.
    this.target = null;
  }
}
