/*
 * Holds banner items for BannerViewPager, padding more than one item into a wrap-around array so
 * the pager can scroll endlessly; subclasses render the entries of mBannerData.
 */
package com.lorrato.guide.widget;

import android.content.Context;

import java.lang.reflect.Array;

public abstract class BannerViewPagerAdapter<T> extends BaseViewPagerAdapter {
    protected T[] mBannerData;

    protected Context mCtx;

    private int mRealCount;

    public BannerViewPagerAdapter(Context ctx, T[] ads, Class<T> clazz) {
        if(ads.length == 1) {
            mBannerData = ads;
        } else {
            // Pad with the last item at the front and the first item at the end for endless scrolling
            T[] copyAds = (T[])Array.newInstance(clazz, ads.length + 2);
            // Example: [A,B,C] becomes [C,A,B,C,A], so getCount is 5 and getRealCount is 3.
            System.arraycopy(ads, 0, copyAds, 1, ads.length);
            copyAds[0] = ads[ads.length - 1];
            copyAds[copyAds.length - 1] = ads[0];
            mBannerData = copyAds;
        }
        mCtx = ctx;
        mRealCount = ads.length;
    }

    @Override
    public int getCount() {
        return mBannerData.length;
    }

    public int getRealCount() {
        return mRealCount;
    }
}
