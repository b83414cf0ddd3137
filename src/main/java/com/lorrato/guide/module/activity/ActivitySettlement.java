/*
 * Shows the settlement list as two FragmentSettlementMoney pages in a ViewPager, kept in step with
 * a RadioGroup. Checking a button moves the pager, and selecting a page checks the button at the
 * same index. On creation it also posts a JSON request to HttpRequestsNet.clearNotification. On
 * success it sets the app-wide settlement notification count to zero.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.fragment.FragmentSettlementMoney;
import com.lorrato.guide.module.frame.BaseFragmentActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequestsNet;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySettlement extends BaseFragmentActivity
{

	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private List<Fragment> mFragmentList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settlement);
		
		initView();
		clearCount();
	}

	private void initView()
	{
		initActionBar();
		initViewGroup();
		// The pager must exist before the first button is checked just below, because the
		// checked-change listener calls mViewPager.setCurrentItem.
		initViewPager();
		((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
	}

	private void initViewGroup()
	{
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_settlement_rg);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// settlement_money selects page 0 and settlement_activity page 1; any other id
				// falls back to page 0.
				switch (checkedId)
				{
				case R.id.settlement_money:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.settlement_activity:
					mViewPager.setCurrentItem(1);
					break;
				default:
					mViewPager.setCurrentItem(0);
					break;
				}
			}
		});
	}
	
	private void clearCount()
	{
		String timeNow = DataUtil.getTimeNowForParams();
		JSONObject jobject = new JSONObject();
		try
		{
			jobject.put("version", "0.0.1");
			// account.uid must hold a decimal integer, because Integer.parseInt throws
			// NumberFormatException otherwise; the same value is sent as "executorID".
			jobject.put("UserId", Integer.parseInt(LorratoApplication.account.uid));
			jobject.put("bizFrom", "订单结算通知");
			jobject.put("flashAll", true);
			jobject.put("appKey", "YOUR_APP_KEY");
			jobject.put("timeStamp", timeNow);
			jobject.put("executorID", Integer.parseInt(LorratoApplication.account.uid));
			try
			{
				// The signature covers only the timestamp, the same timeNow value that is sent as
				// "timeStamp".
				jobject.put("Sign", MD5.getSignature(timeNow, "YOUR_SIGN_SECRET"));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		String encodeString = "";
		try
		{
			// The text goes through bytes: getBytes() uses the default charset, which is UTF-8 on
			// Android, so decoding as UTF-8 gives the same text back.
			encodeString = new String(jobject.toString().getBytes(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		HttpRequestsNet.getInstance().clearNotification(this, encodeString, new HttpRequestsNet.DonetRequestCallBack()
		{
			@Override
			public void onSuccess(Object json)
			{
				// The shared unread counter is reset only after the server confirms the request.
				LorratoApplication.notificationCount.settlement = 0;
			}

			@Override
			public void onFailure(String msg)
			{
				Utils.showToast(ActivitySettlement.this, msg);
			}

			@Override
			public void onComplete()
			{
			}
		});
	}

	private void initActionBar()
	{
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivitySettlement.this.finish();
			}
		});
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.ab_title)).setText("结算列表");
	}
	
	private void initViewPager()
	{
		mViewPager = (ViewPager) findViewById(R.id.fragment_tab_message_vp);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// The page index is used as the child index in the RadioGroup, so its first two
			// children must be the buttons in page order.
			@Override
			public void onPageSelected(int position) 
			{
				((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{}
		});
		
		// Both pages are FragmentSettlementMoney instances; getItem tells them apart through the
		// "type" argument.
		mFragmentList = new ArrayList<Fragment>(2);
		mFragmentList.add(new FragmentSettlementMoney());
		mFragmentList.add(new FragmentSettlementMoney());
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
	}
	
	class MyAdapter extends FragmentPagerAdapter
	{
		public MyAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Bundle bundle = new Bundle();
			// The page position becomes the "type" argument, so page 0 gets 0 and page 1 gets 1.
			bundle.putInt("type", position);
			Fragment fragment = mFragmentList.get(position);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount()
		{
			return mFragmentList.size();
		}
	}
}
