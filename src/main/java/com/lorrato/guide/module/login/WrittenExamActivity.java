/*
 * Loads a list of exam questions from the server and shows one QuestionFragment per question in a
 * pager that the user cannot swipe. The Next button moves forward only when the current fragment's
 * selectedAnswer is neither "-1" nor "0". On the final question it posts a reg_step "1" status and
 * opens TestSuccessActivity. The fields mData, fragments and isLast are shared by the load
 * callback, the page listener and the Next handler; the pager shows nothing until the load
 * callback fills both lists and notifies the adapter.
 */
package com.lorrato.guide.module.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Questions;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseFragmentActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.NoScrollHorizontalViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WrittenExamActivity extends BaseFragmentActivity {
  NoScrollHorizontalViewPager mViewPager;
  TextView mNext;
  TextView mSidaoguize;

  QuestionFragmentPagerAdatper mAdapter;

  List<QuestionFragment> fragments;

  List<Questions> mData;
  /**
   * Chooses what Next does: false means advance one page, true means send the status request.
   */
  boolean isLast = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_written_exam);
    mData = new ArrayList<>();
    initData();

    mViewPager = (NoScrollHorizontalViewPager)findViewById(R.id.view_pager);
    mNext = (TextView)findViewById(R.id.next);
    mSidaoguize = (TextView)findViewById(R.id.sidaoguize);

    mAdapter = new QuestionFragmentPagerAdatper(getSupportFragmentManager());
    mViewPager.setAdapter(mAdapter);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        // Position 0 switches to submit mode only when the list loads with one page. isLast is never
        // cleared once set; the page only changes through setCurrentItem in the Next handler.
        if (position != 0 && position == mData.size() - 1) {
          mNext.setText("提交");
          isLast = true;
        }
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });

    mSidaoguize.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 6);
        bundle.putString("name", "司导规则");
        bundle.putString("url", Config.getWEB_BASE_URL() + "standard/grule.html");
        Utils.skipActivity(WrittenExamActivity.this, ActivityWebOthers.class, bundle);
      }
    });
    // The fragments list stays null until the question list has loaded, so taps before then do
    // nothing.
    mNext.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (fragments == null) {
          return;
        }
        // "-1" brings up the choose-an-answer prompt and "0" the wrong-answer prompt; any other
        // value lets the user proceed.
        if (fragments.get(mViewPager.getCurrentItem()).selectedAnswer.equals("-1")) {
          Toast toast = Toast.makeText(WrittenExamActivity.this, "请选择答案", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        } else if (fragments.get(mViewPager.getCurrentItem()).selectedAnswer.equals("0")) {
          Toast toast = Toast.makeText(WrittenExamActivity.this, "答案错误", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        } else {
          if (!isLast) {
            // This is the only way the page changes, and it fires onPageSelected, which may switch
            // the button to submit mode.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
          } else {
            //请求状态
            Map<String, String> params = new HashMap<>();
            Account account = LorratoApplication.account;
            params.put("nonce", account.nonce);
            params.put("reg_step", "1");
            params.put("username", account.username);
            params.put("token", account.token);
            try {
              params.put("signature", MD5.getSignatureByValue(params, ""));
            } catch (IOException e) {
              e.printStackTrace();
            }
            params.remove("nonce");
            HttpRequests.getInstance().saveSidaoStatus(WrittenExamActivity.this, params, new HttpRequests.RequestCallBack() {
              @Override public void onSuccess(String result) {
                // Finishing here means Back from the success screen does not return to the exam.
                Utils.skipActivity(WrittenExamActivity.this, TestSuccessActivity.class);
                finish();
              }

              @Override public void onFailure(String msg) {
                Utils.showToast(WrittenExamActivity.this, msg);
              }

              @Override public void onComplete() {

              }
            });
          }
        }
      }
    });
  }

  /**
   * Signs a map that holds only the nonce, then drops the nonce, so only the signature is sent. On
   * success the JSON array is parsed into Questions, appended to mData, and one fragment is built
   * per entry.
   */
  private void initData() {
    Map<String, String> params = new HashMap<>();
    Account account = LorratoApplication.account;
    params.put("nonce", "NONCE_PLACEHOLDER");
    try {
      params.put("signature", MD5.getSignatureByValue(params, ""));
    } catch (IOException e) {
      e.printStackTrace();
    }
    params.remove("nonce");
    HttpRequests.getInstance().interviewQuestion(this, params, new HttpRequests.RequestCallBack() {
      @Override public void onSuccess(String result) {
        List<Questions> tempres;
        Gson localGson = new Gson();
        tempres = localGson.fromJson(result, new TypeToken<List<Questions>>() {
        }.getType());
        mData.addAll(tempres);
        int index = 0;
        fragments = new ArrayList<>();
        for (Questions q : mData) {
          QuestionFragment fragment = new QuestionFragment();
          Bundle bundle = new Bundle();
          bundle.putSerializable("question", q);
          // With 3 questions, the fragments get index 0, 1 and 2, and each gets "last" = 3.
          bundle.putSerializable("last", mData.size());
          bundle.putSerializable("index", index++);
          fragment.setArguments(bundle);
          fragments.add(fragment);
        }
        mAdapter.notifyDataSetChanged();
        // With one question the pager never selects a later page, so submit mode has to be set
        // here instead.
        if (mData.size() == 1) {
          mNext.setText("提交");
          isLast = true;
        }
      }

      @Override public void onFailure(String msg) {
        Utils.showToast(WrittenExamActivity.this, msg);
      }

      @Override public void onComplete() {
        Utils.dismissProgressDialog(WrittenExamActivity.this);
      }
    });
  }

  /**
   * getCount reads mData and getItem reads fragments. Both are filled in the same success
   * callback, so before the load the count is 0 and getItem is never called while fragments is
   * null.
   */
  class QuestionFragmentPagerAdatper extends FragmentPagerAdapter {
    public QuestionFragmentPagerAdatper(FragmentManager fm) {
      super(fm);
    }

    @Override public Fragment getItem(int i) {
      return fragments.get(i);
    }

    @Override public int getCount() {
      return mData.size();
    }
  }
}
