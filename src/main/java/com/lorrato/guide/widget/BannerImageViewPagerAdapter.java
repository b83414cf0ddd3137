/*
 * Banner adapter for the order-taking page: each position shows one ad image loaded from the
 * AdResult at that index.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorrato.guide.model.AdResult;

import cn.com.crazydemon.imageloader.ImageLoader;

/**
 * 接单页的广告轮播: 每页一张广告图片.
 */
public class BannerImageViewPagerAdapter extends BannerViewPagerAdapter<AdResult> {

    public BannerImageViewPagerAdapter(Context ctx, AdResult[] ads, Class<AdResult> clazz) {
        super(ctx, ads, clazz);
    }

    @Override
    public View getView(View convertView, int position) {
        // A recycled view is reused only if it is an ImageView; otherwise a new one is made.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mCtx);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.loadImage(mCtx, mBannerData[position].image, imageView);
        return imageView;
    }
}
