/*
 * Shows a swipeable gallery of the image URLs passed in the "url" extra, starting at the
 * "position" extra, with a row of dot indicators underneath. One ImageView and one dot are created
 * per URL up front. The pager adapter attaches and detaches those same views and loads images
 * through ImageLoader as pages are instantiated, while the page listener keeps the dots and the
 * shared postion field in step. When "showdel" is true a delete action appears. For id "-1" it
 * only returns the current index; otherwise it first asks the server to delete the picture, and
 * either way the caller gets RESULT_OK with "position".
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowPicActivity extends BaseActivity {

    /**
     * Required: onCreate reads urls.length, so a missing "url" extra throws.
     */
    String[] urls;
    boolean show;
    /**
     * Server id of the picture; "-1" means delete without a network call. It is dereferenced on
     * delete, so it must be set whenever showdel is true.
     */
    String id;
    int postion = 0;
    String title;

    ViewPager mViewPager;
    List<ImageView> imageViews;
    LinearLayout mDots;
    List<ImageView> dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        urls = getIntent().getStringArrayExtra("url");
        show = getIntent().getBooleanExtra("showdel", false);
        // This is the starting page and also the index put in the delete result. It is updated
        // whenever a page is selected.
        postion = getIntent().getIntExtra("position", 0);
        initActionbar();
        mDots = (LinearLayout) findViewById(R.id.help_bg_img);
        dots = new ArrayList<>();
        imageViews = new ArrayList<>();
        // Views are built for every URL in advance so instantiateItem and destroyItem can look
        // them up by index instead of creating new ones.
        for (int i = 0; i < urls.length; i++) {
            ImageView imageView = new ImageView(this);
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            lp.width = ViewPager.LayoutParams.MATCH_PARENT;
            lp.height = ViewPager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            imageView.setLayoutParams(lp);
            imageViews.add(imageView);

            ImageView imageView1 = new ImageView(this);
            // Dots are 20 by 20 pixels with 30 px margins on the left and right.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(20, 20);
            lp1.setMargins(30, 0, 30, 0);
            imageView1.setLayoutParams(lp1);
            dots.add(imageView1);
            // Every dot gets the same drawable here: dot_3 when the start page is 0 and dot_4
            // otherwise. onPageScrolled then highlights only the current one.
            if (postion == 0) {
                imageView1.setImageResource(R.drawable.circle_guide_dot_3);
            } else {
                imageView1.setImageResource(R.drawable.circle_guide_dot_4);
            }
            mDots.addView(imageView1);
        }
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = imageViews.get(position);
                // Loads on every instantiation, so a page that was destroyed and comes back is
                // loaded again into its kept ImageView.
                ImageLoader.loadImage(ShowPicActivity.this, urls[position], imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ImageView imageView = imageViews.get(position);
                container.removeView(imageView);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the index of the first page currently shown, so while swiping
                // forward the highlighted dot stays on the old page until the new one fully
                // arrives.
                for (int i = 0; i < dots.size(); i++) {
                    dots.get(i).setImageResource(R.drawable.circle_guide_dot_4);
                }
                dots.get(position).setImageResource(R.drawable.circle_guide_dot_3);
            }

            @Override
            public void onPageSelected(int position) {
                // Kept so the delete action reports the page on screen rather than the starting
                // one.
                postion = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps to the requested start page once the adapter is set; ViewPager clamps an index
        // outside 0..count-1.
        mViewPager.setCurrentItem(postion);
    }

    private void initActionbar() {
        TextView del = (TextView) findViewById(R.id.ab_customer);
        TextView tvTitle = (TextView) findViewById(R.id.ab_title);
        // showdel true titles the screen as a life album and enables delete; otherwise the delete
        // label is hidden.
        if (show) {
            tvTitle.setText("生活相册");
            del.setText("删除");
            del.setVisibility(View.VISIBLE);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "-1" id skips the server, and only the current index is sent back.
                    if (id.equals("-1")) {
                        Intent data = new Intent();
                        data.putExtra("position", postion);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        Map<String, String> params = new HashMap<String, String>();
                        Account account = LorratoApplication.account;
                        params.put("username", account.username);
                        params.put("token", account.token);
                        params.put("nonce", account.nonce);
                        params.put("id", id);
                        try {
                            // The signature covers username, token, nonce and id with an empty
                            // key; if it throws, the request is still sent without "signature".
                            params.put("signature", MD5.getSignatureByValue(params, ""));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // nonce takes part in the signature but is removed from the parameters
                        // actually posted.
                        params.remove("nonce");
                        HttpRequests.getInstance().delPic(ShowPicActivity.this, params, new HttpRequests.RequestCallBack() {
                            @Override
                            public void onSuccess(String json) {
                                // The result and finish happen only on success; onFailure leaves
                                // the screen open with nothing shown.
                                Intent data = new Intent();
                                data.putExtra("position", postion);
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }

                            @Override
                            public void onFailure(String msg) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                }
            });
        } else {
            tvTitle.setText("图片展示");
            del.setVisibility(View.GONE);
        }
        // A non-empty "title" extra overrides either default heading.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
