/*
 * Wraps a ViewPager in a FrameLayout and auto-advances it one page per interval, looping endlessly
 * over an adapter padded with copy pages. Auto-advance is the mAnimation runnable posted on the
 * pager. When a scroll settles, the page-change listener snaps from a copy page to its real page
 * and reposts the runnable. The touch listener pauses advancing while the user drags. setAdapter
 * must run before startAnimation, because startAnimation reads the adapter's real count.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorrato.guide.R;

public class BannerViewPager extends FrameLayout {
    /**
     * Milliseconds: 5 * 1000 = 5000, a five-second default that the constructor copies into
     * mAnimationInterval.
     */
    private final static int ANIMATION_INTERVAL = 5 * 1000;

    private ViewPager mPager;

    private BannerViewPagerAdapter mPagerAdapter;

    /**
     * True between startAnimation and stopAnimation; gates every repost after a settle or a touch
     * cancel.
     */
    private boolean mAnimationStarted;

    /**
     * Lets only the first MOVE of a gesture clear the pending advance; UP and CANCEL re-arm it.
     */
    private boolean mShouldRemoveAnimation = true;

    private long mAnimationInterval;

    /**
     * One step: smooth-scrolls to the next page; the idle callback then reposts it, forming the
     * loop.
     */
    private Runnable mAnimation = new Runnable() {
        @Override
        public void run() {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
        }
    };

    public BannerViewPager(Context context) {
        super(context);
        mAnimationInterval = ANIMATION_INTERVAL;

        ViewPager pager = new ViewPager(context);
        pager.setId(R.id.view_pager);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPager = pager;
        mPager.addOnPageChangeListener(mChangeListener);
        mPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // UP does not repost; the idle-state callback reposts once the fling settles.
                    case MotionEvent.ACTION_UP:
                        mShouldRemoveAnimation = true;
                        break;
                    // CANCEL restarts a full interval directly when auto-advance is on.
                    case MotionEvent.ACTION_CANCEL:
                        mShouldRemoveAnimation = true;
                        if (mAnimationStarted) {
                            mPager.removeCallbacks(mAnimation);
                            mPager.postDelayed(mAnimation, mAnimationInterval);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mShouldRemoveAnimation) {
                            mPager.removeCallbacks(mAnimation);
                            mShouldRemoveAnimation = false;
                        }
                        break;
                }
                // Returning false leaves the touch to the pager, so swiping still works.
                return false;
            }
        });
    }

    public void setAdapter(BannerViewPagerAdapter adapter) {
        mPager.removeCallbacks(mAnimation);
        mPager.setAdapter(adapter);
        mPagerAdapter = adapter;
        // Index 0 is a copy of the last item, so the pager starts on index 1, the first real page.
        mPager.setCurrentItem(1, false);
    }

    public void startAnimation() {
        // A single banner has no padding and never auto-advances.
        if(mPagerAdapter.getRealCount() > 1) {
            // Clearing first keeps repeated calls from queuing several advances.
            mPager.removeCallbacks(mAnimation);
            mAnimationStarted = true;
            mPager.postDelayed(mAnimation, mAnimationInterval);
        }
    }

    public void stopAnimation() {
        mAnimationStarted = false;
        mPager.removeCallbacks(mAnimation);
    }

    private ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            int count =  mPagerAdapter.getCount();
            // Acts only once scrolling has stopped, and only when there is more than one page.
            if(state != ViewPager.SCROLL_STATE_IDLE || count <= 1) {
                return;
            }
            mPager.removeCallbacks(mAnimation);

            // The first and last pages are copies; jump to the real page without animation
            int position = mPager.getCurrentItem();
            // Example with 3 real items (count 5): position 0 (copy of item 3) jumps to 3, and
            // position 4 (copy of item 1) jumps to 1.
            if (position == 0) {
                mPager.setCurrentItem(count - 2, false);
                if(mAnimationStarted) {
                    mPager.postDelayed(mAnimation, mAnimationInterval);
                }
            } else if (position == count - 1) {
                mPager.setCurrentItem(1, false);
                if(mAnimationStarted) {
                    mPager.postDelayed(mAnimation, mAnimationInterval);
                }
            } else {
                if(mAnimationStarted) {
                    mPager.postDelayed(mAnimation, mAnimationInterval);
                }
            }
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
        }

    };

    public long getAnimationInterval() {
        return mAnimationInterval;
    }

    /**
     * Applies from the next post on; an advance already queued keeps its old delay.
     */
    public void setAnimationInterval(long animationInterval) {
        mAnimationInterval = animationInterval;
    }
}
