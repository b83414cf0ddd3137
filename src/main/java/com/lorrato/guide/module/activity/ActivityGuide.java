/*
 * Runs the app's first-launch guide for each new app version. onCreate reads the installed version
 * name and compares it with the one stored in the "login_record" preferences. If they differ, it
 * shows four full-screen image pages in a ViewPager and clears the saved username in "userinfo".
 * If they match, it goes straight to ActivityWelcome. The guide is left either by the button on
 * the last page or by repeated swipes there; both paths store the current version. The field mSp
 * is reused for two different preference files, so the file it points at depends on where you are
 * in the flow.
 */
package com.lorrato.guide.module.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动轮播器activity
 */

public class ActivityGuide extends BaseActivity {
    private ViewPager mViewPager;
    /**
     * Its length sets the page count in initData and MyPagerAdapter, and decides which page gets
     * the enter button; dotArray and the loop bound of 4 in onPageSelected must be kept to the
     * same count.
     */
    private final static int[] pics = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
    /**
     * Holds one RelativeLayout per picture, in pics order, and is built once in initData; the
     * adapter adds and removes these same View objects instead of creating new ones.
     */
    private List<View> views;
    private String mVersionName;
    private SharedPreferences mSp;
    /**
     * Counts onPageScrolled callbacks received while on the last page; it is reset to 0 whenever a
     * callback reports any other page.
     */
    private int count = 0; //连续滑动的次数
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);

        // Must run before checkFirstEntry, which compares against mVersionName.
        getVersionName();

        mSp = getSharedPreferences("login_record", Context.MODE_PRIVATE);

        // Example: a stored "1.0" against an installed "1.1" returns true and shows the guide.
        if (checkFirstEntry()) {  //如果是第一次进入当前版本

            // initView has to come first because initData sets the adapter on mViewPager.
            initView();
            initData();
            //清空登录记录
            mSp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSp.edit();
            editor.putString("username","");
            // commit() writes synchronously and returns only once the value is stored.
            editor.commit();
        } else { //不是第一次登录

            // For returning users, finish() keeps the guide out of the back stack.
            goLoading();
            finish();
        }

    }

    /**
     * 获取应用程序版本名
     */
    private void getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mVersionName = packInfo.versionName;
    }

    private void goLoading() {

        Utils.skipActivity(ActivityGuide.this, ActivityWelcome.class);  //启动正常的欢迎界面
    }

    /**
     * 校验是否是第一次登录
     */
    private boolean checkFirstEntry() {
        // The default "first" applies when no version has been stored, so a fresh install returns
        // true unless the version name is literally "first".
        return !mSp.getString("version", "first").equals(mVersionName);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        views = new ArrayList<>();

        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams mParamEnter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParamEnter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mParamEnter.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // A 60dp bottom margin, converted to pixels for the current screen density.
        mParamEnter.setMargins(0, 0, 0, Utils.convertDIP2PX(this, 60));   //设置文字的布局

        for (int i = 0; i < pics.length; i++) {
            RelativeLayout page = new RelativeLayout(this);
            ImageView mainImage = new ImageView(this);

            // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and an inSampleSize of 2
            // halves each dimension. A 1080x1920 image therefore decodes to 540x960, about 1 MB
            // instead of about 8 MB.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            //内存分配的一张图片的大小
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            //动态压缩
            opt.inSampleSize = 2;
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), pics[i], opt);
            mainImage.setLayoutParams(mParams);
            mainImage.setImageBitmap(bmp);

            // FIT_XY stretches the bitmap to fill the page and ignores its aspect ratio.
            mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
            page.addView(mainImage);

            if (i == (pics.length - 1)) { //如果是最后一页，则显示进入按钮

                TextView enterImage = new TextView(this);
                enterImage.setText("加入蜜柚旅行");
                enterImage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                enterImage.setTextColor(ContextCompat.getColor(this, R.color.white));
                enterImage.setPadding(Utils.convertDIP2PX(this, 20), Utils.convertDIP2PX(this, 8), Utils.convertDIP2PX(this, 20), Utils.convertDIP2PX(this, 8));
                enterImage.setLayoutParams(mParamEnter);
                enterImage.setBackgroundResource(R.drawable.bg_guide_enter);
                page.addView(enterImage);
                /**
                 *点击按钮跳转进入主页面
                 */

                enterImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enter();
                    }
                });
            }

            views.add(page);
        }

        // This runs after views is fully built, because instantiateItem reads from views by
        // position.
        mViewPager.setAdapter(new MyPagerAdapter());

        /**
         *改变底部小圆点
         */
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Index i holds the dot for page i.
            int[] dotArray = {R.id.help_dots_0, R.id.help_dots_1, R.id.help_dots_2, R.id.help_dots_3};

            @Override
            public void onPageSelected(int position) {
                // The selected page's dot gets circle_guide_dot_1 and every other dot gets
                // circle_guide_dot_2.
                for (int i = 0; i < 4; i++) {
                    if (position == i) {
                        ((ImageView) findViewById(dotArray[i])).setImageResource(R.drawable.circle_guide_dot_1);
                    } else {
                        ((ImageView) findViewById(dotArray[i])).setImageResource(R.drawable.circle_guide_dot_2);
                    }
                }
            }

            /**
             * 在最后一页继续滑动时计数，达到次数后进入欢迎界面
             */
            @Override
            public void onPageScrolled(int position,float positionOffset, int positionOffsetPixels) {
                if(position==views.size()-1){
                    // With four pages, position 3 and positionOffsetPixels 0 satisfy this check (3
                    // == 4 - 1 - 0); any nonzero pixel offset does not. Three such callbacks in a
                    // row call enter().
                    if(position==views.size()-1-positionOffsetPixels) { //意味着这个时候不再滑动了，用户想结束这个导航页面滑动进入主页面
                        count++;
                        if(count>=3){ //当滑动的次数大于等于3次，就进入
                            count=0;
                            enter();
                        }
                    }
                }else{
                    // A callback from any earlier page clears the count, so all three must arrive
                    // while the last page is showing.
                    count=0;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 初始化控件
     */
    /**
     * Leaves the guide by the enter button or by swiping past the last page.
     */
    private void enter() {
        // Fetched again because mSp points at "userinfo" after onCreate.
        mSp = getSharedPreferences("login_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSp.edit();
        // 存入版本号
        editor.putString("version", mVersionName);
        editor.commit();
        Bundle bundle = new Bundle();
        // Unlike goLoading, this path passes first=1 to ActivityWelcome.
        bundle.putInt("first", 1);
        Utils.skipActivity(ActivityGuide.this, ActivityWelcome.class, bundle);
        finish();
    }

    private void initView() {

        mViewPager = (ViewPager) findViewById(R.id.activity_guide_viewpager);
    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pics.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default PagerAdapter result, POSITION_UNCHANGED, so existing pages are
            // never re-created after notifyDataSetChanged.
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the View itself, so an identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same prebuilt view is added here and removed in destroyItem, so a page can be
            // added again after being scrolled away; all page bitmaps stay in memory while views
            // exists.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }
}
