/*
 * Pager adapter that reuses page views: destroyed pages go into a recycle list, and
 * instantiateItem offers the first one to the subclass's getView as convertView, then attaches the
 * result at full size.
 */
package com.lorrato.guide.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> mRecycleView = new ArrayList<View>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = null;
        if(mRecycleView.size() > 0) {
            convertView = mRecycleView.get(0);
        }
        View view = getView(convertView, position);
        // Removing whatever getView returned takes a reused view out of the pool; a freshly
        // created view is not in it, so nothing changes.
        mRecycleView.remove(view);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        container.removeView(view);
        if(mRecycleView.indexOf(view) == -1) {
            mRecycleView.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public abstract View getView(View convertView, int position);
}
