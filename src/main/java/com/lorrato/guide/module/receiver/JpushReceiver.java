/*
 * Handles JPush broadcasts. For a received notification it plays an alert sound and refreshes the
 * notification count. For an opened notification it reads type, id and bizfrom from the push's
 * nested ext JSON, opens the screen chosen by type, and then asks the server to clear that
 * notification. bizfrom decides which counter in LorratoApplication.notificationCount is lowered
 * once the server call succeeds. Every successful clear ends with an ACTION_NOTIFICATION_COUNT
 * broadcast so other parts of the app can pick up the counts.
 */
package com.lorrato.guide.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.util.Log;

import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Activities;
import com.lorrato.guide.model.News;
import com.lorrato.guide.module.activity.ActivityItemActivies;
import com.lorrato.guide.module.activity.ActivityItemNews;
import com.lorrato.guide.module.activity.ActivityMyComplaintList;
import com.lorrato.guide.module.activity.ActivityMyLevel;
import com.lorrato.guide.module.activity.ActivityPercentageList;
import com.lorrato.guide.module.activity.ActivitySettlement;
import com.lorrato.guide.module.activity.ActivityWelcome;
import com.lorrato.guide.module.activity.ActivityYellowCardList;
import com.lorrato.guide.module.activity.CashActivity;
import com.lorrato.guide.module.activity.orderdetail.ActivityCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityPickUpOrder;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequestsNet;
import com.lorrato.guide.net.HttpRequestsNet.DonetRequestCallBack;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JpushReceiver";
	private SharedPreferences mSharedPreferences;
	/**
	 * Action of the broadcast sent after each successful clear, whether or not a counter changed.
	 */
	public static final String ACTION_NOTIFICATION_COUNT = "action_notificaition_count";
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getExtras();
		// On registration, only the "userinfo" preferences handle is obtained; nothing is read or
		// written.
		if("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())){
			mSharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		}else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			// Stays empty if the extra is not valid JSON or has no "sound" key, and an empty value
			// selects the default sound below.
			String sound="";
			try {
				JSONObject Jobj=new JSONObject(intent.getExtras()
						.getString("cn.jpush.android.EXTRA", ""));
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + Jobj.toString());
				if (Jobj.equals("")) {
				}else {
					sound=Jobj.getString("sound");
					// sound is already assigned when ext is parsed, so a missing or malformed ext
					// leaves it unchanged.
					new JSONObject(Jobj.getString("ext"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (sound==null||sound.length()==0) {
				// SoundPool.load is asynchronous, so playback waits for the load-complete
				// callback; calling play right after load could find the sample not ready.
				final SoundPool soundPool = new SoundPool(10,AudioManager.STREAM_SYSTEM,5);
				final int sourceid = soundPool.load(context, R.raw.defaul,0);
				soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
					
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId,
							int status) {
						soundPool.play(sourceid, 1, 1, 0, 0, 1);	
					}
				});
			}else {
				// Any non-empty sound value selects the engine sample, played with volume
				// arguments of 2 instead of 1.
				final SoundPool soundPool = new SoundPool(10,AudioManager.STREAM_SYSTEM,5);
				final int sourceid = soundPool.load(context, R.raw.engine,0);
				soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
					
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId,
							int status) {
						soundPool.play(sourceid, 2, 2, 0, 0, 1);	
					}
				});				
			}

			//只要收到推送,更新角标
			Utils.getNotificationCount(context);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			// All three stay empty if parsing fails. Keys are read in the order type, id, bizfrom,
			// so a missing key also leaves the later values empty.
			String type="";
			String id="";
			String bizfrom="";
			try {
				JSONObject Jobj = new JSONObject(intent.getExtras().getString("cn.jpush.android.EXTRA", ""));
				if (Jobj.equals("")) {
				} else {
					String extStr =Jobj.getString("ext");
					//{"id":"修复测试推送","type":"2","bizfrom":"订单顺延截单"}
					//这里先拿出  type  和  id的值
					JSONObject Jobj1=new JSONObject(extStr);
					type=Jobj1.getString("type");
					id=Jobj1.getString("id");
					bizfrom=Jobj1.getString("bizfrom");
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int iType=0;
			// An empty or non-numeric type becomes 99, which matches no case, so the default
			// branch opens the welcome screen.
			try {
				iType=Integer.parseInt(type);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				iType=99;
			}
			// Only the order-detail cases attach this bundle; for example, type "2" opens the
			// pick-up order screen with id, push "true" and itype "2".
			Bundle mBundle=new Bundle();
			Intent i;
			mBundle.putString("id", id);
			mBundle.putString("push","true");
			mBundle.putString("itype", iType+"");
			switch (iType) {
			case 1:
			case 100:
			case 2300:
				i=new Intent(context, ActivityMyCharteredOrder.class);
				i.putExtras(mBundle);
				// NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP
				// with SINGLE_TOP reuses an existing instance of the screen rather than stacking
				// another.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 2:
			case 200:
				i=new Intent(context, ActivityMyPickUpOrder.class);
				i.putExtras(mBundle);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
			    break;
			case 3:
				//拼车单
			case 300:
				//拼车单
				i=new Intent(context, ActivityMyCarPoolOrder.class);
				i.putExtras(mBundle);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
			    break;
			case 4:
				//组合车
				//组合车单
			case 400:
				//组合车
				//组合车单
				i=new Intent(context, ActivityMyMixOrder.class);
				i.putExtras(mBundle);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
			    break;
			case 5:
				//取消包车单
			case 500:
				//取消包车单
				i=new Intent(context, ActivityCharteredOrder.class);
				i.putExtras(mBundle);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 6:
			case 600:
				i=new Intent(context, ActivityPickUpOrder.class);
				i.putExtras(mBundle);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 7:
				//取消拼车单
			case 700:
				//取消拼车单
				i=new Intent(context, ActivityCarPoolOrder.class);
				i.putExtras(mBundle);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 8:
				//取消组合车
			case 800:
				//取消组合车
				i=new Intent(context, ActivityMixOrder.class);
				i.putExtras(mBundle);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 9:
			case 900:
				// Welcome opens without extras here.
				i=new Intent(context, ActivityWelcome.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);				
				break;
			case 10:
				//新活动
			case 1020:
				//新活动
				Bundle mBundle3=new Bundle();
				Activities itemActivies=new Activities();
				itemActivies.id=id;
				mBundle3.putSerializable("activies", itemActivies);
				i=new Intent(context, ActivityItemActivies.class);
				i.putExtras(mBundle3);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 11:
				//新闻
			case 1010:
				//新闻
				Bundle mBundle4 = new Bundle();
				// As with activities, only the id is filled in on the serialized news object.
				News itemNews = new News();
				itemNews.id = id;
				mBundle4.putSerializable("news", itemNews);
				i = new Intent(context, ActivityItemNews.class);
				i.putExtras(mBundle4);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 1100:
				//账号被注销
				Bundle mBundle5=new Bundle();
				i=new Intent(context, ActivityWelcome.class);
				mBundle5.putString("itype", "1100");
				i.putExtras(mBundle5);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 1130:
				//奖励即将到期
				Bundle mBundlex=new Bundle();
				i=new Intent(context, MainActivity.class);
				mBundlex.putInt("num", 1130);
				i.putExtras(mBundlex);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				// After the main screen is opened, an ordered broadcast with action com.jiangli is
				// sent with no receiver permission.
				Intent intentB = new Intent();
		        intentB.setAction("com.jiangli");
		        context.sendOrderedBroadcast(intentB,null);
				break;
			case 1140:
			case 1150:
				// Both 1140 and 1150 pass num 1140, so the main screen gets the same value for
				// either code.
				Bundle mBundle1140=new Bundle();
				i=new Intent(context, MainActivity.class);
				mBundle1140.putInt("num", 1140);
				i.putExtras(mBundle1140);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				Intent intent1140 = new Intent();
		        intent1140.setAction("com.jiangli");
		        context.sendOrderedBroadcast(intent1140,null);
				break;
			case 1200:
				//拼车结算
				i=new Intent(context, ActivitySettlement.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 1210:
				//新提成单
				i=new Intent(context, ActivityPercentageList.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bun=new Bundle();
				// Only the commission list receives an extra here, index 3.
				bun.putInt("index", 3);
				i.putExtras(bun);
				context.startActivity(i);
				break;
			case 1300:
				//新投诉
				i=new Intent(context, ActivityMyComplaintList.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 1400:
				//新黄牌单
				i=new Intent(context, ActivityYellowCardList.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 1500:
				//升级
				i=new Intent(context, ActivityMyLevel.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 1800://帐号绑定微信
				// Codes 1800 through 2200 all open the cash screen with no extras.
				i=new Intent(context, CashActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 1900://工资提现失败
				i=new Intent(context, CashActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 2000://工资提现打款成功
				i=new Intent(context, CashActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 2100://司导经纪人已同意提现
				i=new Intent(context, CashActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case 2200://经纪人待审核提现申请
				i=new Intent(context, CashActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			default:
				i=new Intent(context, ActivityWelcome.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
			    break;
			}
			// Runs after every opened notification, including the default branch, and bizfrom may
			// be empty.
			reduceNoticeOnce(context,bizfrom);
	    }


	}
    /**
     * Posts a JSON body asking the server to clear notifications of one bizFrom category, and on
     * success lowers the matching local counter.
     */
    private void reduceNoticeOnce(final Context context,final String type) {
        String timeNow=DataUtil.getTimeNowForParams();
        JSONObject jobject=new JSONObject();
        try {
			jobject.put("version","0.0.1");
			// account must be set and uid must be numeric; a NumberFormatException from parseInt
			// is not caught by the JSONException handler and leaves this method.
			jobject.put("UserId", Integer.parseInt(LorratoApplication.account.uid));
			jobject.put("bizFrom", type);
			jobject.put("flashAll", true);
			jobject.put("appKey", "YOUR_APP_KEY");
			jobject.put("timeStamp", timeNow);
			jobject.put("executorID", Integer.parseInt(LorratoApplication.account.uid));
			try {
			// Only the timestamp is signed; if signing throws, the body is sent without a Sign
			// key.
			jobject.put("Sign", MD5.getSignature(timeNow,"YOUR_SIGN_KEY"));
			} catch (IOException e) {
			e.printStackTrace();
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // The request is sent even if building the body stopped partway, carrying whatever keys
        // were added.
        HttpRequestsNet.getInstance().clearNotification(context, jobject.toString(),new DonetRequestCallBack() {

			@Override
			public void onSuccess(Object json) {
				// A counter is lowered by one only if it is nonzero, so one at zero stays there.
				// For example, bizfrom "拼车通知" with carpooling at 3 leaves 2. An unknown or empty
				// bizfrom changes nothing.
				if (type.equals("中标")) {
					if (LorratoApplication.notificationCount.zhong!=0) {
						LorratoApplication.notificationCount.zhong = LorratoApplication.notificationCount.zhong - 1;
					}
				}else if (type.equals("中标订单取消")) {
					if (LorratoApplication.notificationCount.zhongCancel!=0) {
						LorratoApplication.notificationCount.zhongCancel = LorratoApplication.notificationCount.zhongCancel - 1;
					}
				}else if (type.equals("新闻/活动推送")) {
					if (LorratoApplication.notificationCount.news!=0) {
						LorratoApplication.notificationCount.news=LorratoApplication.notificationCount.news-1;
					}
				}else if (type.equals("订单结算通知")) {
					if (LorratoApplication.notificationCount.settlement!=0) {
						LorratoApplication.notificationCount.settlement = LorratoApplication.notificationCount.settlement - 1;
					}
				}else if (type.equals("拼车通知")) {
					if (LorratoApplication.notificationCount.carpooling!=0) {
						LorratoApplication.notificationCount.carpooling = LorratoApplication.notificationCount.carpooling - 1;
					}
				}else if (type.equals("司导账户通知")) {
					if (LorratoApplication.notificationCount.zhanghu!=0) {
						LorratoApplication.notificationCount.zhanghu = LorratoApplication.notificationCount.zhanghu - 1;
					}
				}
				// Sent on every success, even when no counter matched.
				Intent intent=new Intent(ACTION_NOTIFICATION_COUNT);
				context.sendBroadcast(intent);
			}
			// Failure and completion do nothing, so the local counts stay as they were.
			@Override
			public void onFailure(String msg) {

			}

			@Override
			public void onComplete() {

			}

		});
	}

}
