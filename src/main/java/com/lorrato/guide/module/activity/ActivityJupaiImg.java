/*
 * Shows a pickup location's text and a vertical list of its photos, taken from the launching
 * intent. Its extras are filled under the keys "location" and "img" by ActivityMyPickUpOrder's
 * image click handler. Each photo URL gets its own inflated ImageView.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;

import cn.com.crazydemon.imageloader.ImageLoader;

/**
 * 接机地点: 地点说明("location")和地点照片("img").
 */
public class ActivityJupaiImg extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jupai_img);
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.ab_title)).setText("接机地点");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing "location" extra gives null here and leaves the text view empty.
        String location = getIntent().getStringExtra("location");
        String[] imgs = getIntent().getStringArrayExtra("img");
        ((TextView) findViewById(R.id.jupai_img_location)).setText(location);
        LinearLayout layoutImg = (LinearLayout) findViewById(R.id.jupai_img_list);
        // With no "img" array, only the location text is shown.
        if (imgs != null) {
            for (String url : imgs) {
                // The item is inflated against the list so it gets that parent's layout params.
                // attachToRoot is false because addView below does the single attach.
                ImageView img = (ImageView) mLayoutInflater.inflate(R.layout.item_jupai_img, layoutImg, false);
                ImageLoader.loadImage(this, url, img);
                layoutImg.addView(img);
            }
        }
    }
}
