/*
 * Base fragment that holds mRoot, the root view subclasses inflate once and reuse, plus a helper
 * forwarding a view and position to a CustomViewPager.
 */
package com.lorrato.guide.module.frame;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lorrato.guide.widget.CustomViewPager;

public  class BaseFragment extends Fragment {

    protected ViewGroup mRoot;

    /**
     * using instead of {@link CustomViewPager#setObjectForPosition(View, int)}
     */
    public void setChildObjectForPosition(View view, int poistion, CustomViewPager mPager) {
        mPager.setObjectForPosition(view, poistion);
    }
}
