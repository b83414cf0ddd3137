/*
 * Binds the country list and the letter index view to ChooseCountryActivity's fields, and clears
 * them again on unbind. Each lookup fails with an exception naming the field if its view id is
 * missing from source.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrato.guide.R;
import com.lorrato.guide.widget.MyLetterListView;

public class ChooseCountryActivity_ViewBinding<T extends ChooseCountryActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChooseCountryActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", ExpandableListView.class);
    target.countryLetterListView = Utils.findRequiredViewAsType(source, R.id.countryLetterListView, "field 'countryLetterListView'", MyLetterListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mList = null;
    target.countryLetterListView = null;

    this.target = null;
  }
}
