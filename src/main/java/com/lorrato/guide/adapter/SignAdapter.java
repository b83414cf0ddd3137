/*
 * Renders one button per sign-in node of an order and performs the sign-in for the tapped node.
 * The custom node opens ActivityUsualNode for a result. Other nodes sign in with the fix last
 * given to setLocationInfo when its error code is 0. Otherwise a dialog offers three choices:
 * re-locating through the host, signing in without a position after a second confirmation, or
 * opening the system location settings. signIn builds a signed parameter map and forwards start,
 * success, failure and completion to the SignResultCallback. isCommonSign switches both the row
 * styling and the ifsync flag sent with the request.
 */
package com.lorrato.guide.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.lorrato.guide.R;
import com.lorrato.guide.model.SignNode;
import com.lorrato.guide.module.activity.ActivityUsualNode;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class SignAdapter extends BaseAdapter {

	Context context;
	List<SignNode> signNodeList;
	/**
	 * True selects the "common" selectors and sends ifsync=1; false uses the default selectors and
	 * ifsync=0.
	 */
	boolean isCommonSign;
	String orderId;
	/**
	 * Null until setLocationInfo is called; a click signs in with a position only when this is set
	 * and reports error code 0.
	 */
	AMapLocation locationInfo;
	SignResultCallback callback;

	public interface SignResultCallback{
		/**
		 * Empty default, so implementers override only the start hooks they need.
		 */
		default void onStart() {
		}

		/** NodeAdapter's form: isPhoto tells the host that a photo sign-in follows. */
		default void onStart(boolean isPhoto) {
			// The boolean form falls back to the no-argument form, so a host that overrides only
			// onStart() still hears about both kinds of start; signIn here calls onStart().
			onStart();
		}
		void onSuccess(String result);
		void onFailure(String error);
		void onComplete();

		/**
		 * Called from the "re-locate" choice with a continuation the host runs once it has a new
		 * fix.
		 */
		void onLocationError(LocationListener1 locationListener);
	}

	/**
	 * One-step continuation; the instance built in getView signs in with the current locationInfo
	 * when doit runs.
	 */
	public interface LocationListener1{
		void doit();
	}

	public void setLocationInfo(AMapLocation locationInfo){
		this.locationInfo=locationInfo;
	}
	public SignAdapter(Context context, List<SignNode> signNodeList, String orderid, SignResultCallback callback){
		// Defaults to the non-common styling and ifsync=0.
		this(context, signNodeList, orderid, false, callback);
	}

	public SignAdapter(Context context, List<SignNode> signNodeList, String orderid, boolean isCommonSign, SignResultCallback callback){
		this.signNodeList=signNodeList;
		this.context = context;
		this.isCommonSign=isCommonSign;
		this.orderId=orderid;
		this.callback=callback;
	}

	@Override
	public int getCount() {
		// The node list must not be null.
		return signNodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sign, null);
			holder.textSignNodeName = (TextView) convertView.findViewById(R.id.tv_sign_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		if (isCommonSign) {
			holder.textSignNodeName.setBackgroundResource(R.drawable.selector_sign_item_common);
			holder.textSignNodeName.setTextColor(context.getResources().getColorStateList(R.color.selector_sign_item_textcolor_common));
		}else{
			holder.textSignNodeName.setBackgroundResource(R.drawable.selector_sign_item);
			holder.textSignNodeName.setTextColor(context.getResources().getColorStateList(R.color.selector_sign_item_textcolor));
		}

		final String nameNode=signNodeList.get(position).nodeName;
		holder.textSignNodeName.setText(nameNode);
		holder.textSignNodeName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The custom node is recognised only by an exact match on its display text; 232 is
				// the request code the host sees in onActivityResult.
				if (nameNode.equals("自定义签到")) {
					Bundle bundle = new Bundle();
					bundle.putString("orderid", orderId);
					Intent intent = new Intent(context, ActivityUsualNode.class);
					intent.putExtras(bundle);
					((Activity) context).startActivityForResult(intent, 232);
				}else if(locationInfo!=null&&locationInfo.getErrorCode()==0){
					signIn(nameNode, false);
				}else{
					// The three listeners that follow are passed in the same order as the three
					// button labels: re-locate, continue, settings.
					Utils.showDialog(context, "提高蜜柚接单定位的精准度", "蜜柚接单不能确定您的位置，您可以通过一下操作提高微信的定位精准度\n在位置设置中打开GPS和无线网络在网络信号好的环境尝试使用", "重新定位", "继续签到", "设置"
							, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Re-locating is left to the host. It hands the new fix to this
									// adapter before the listener signs in with it.
									callback.onLocationError(new LocationListener1() {
										@Override
										public void doit() {
											signIn(nameNode, false);
										}
									});
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Second confirmation before signing in without a position,
									// since the record will then carry no location.
									Utils.showDialog(context, "提示", "未能获得您的地理位置,如果产生纠纷,将无法提供证据,是否继续签到", "确定", "取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// noPlace true sends zeros instead of reading
											// locationInfo, which may be null on this path.
											signIn(nameNode, true);
										}
									}, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only opens the settings screen with request code 0; this
									// adapter does not re-read the location when the user returns.
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									((Activity) context).startActivityForResult(intent, 0);
								}
							});

				}
			}
		});
		return convertView;
	}
	class ViewHolder {
		TextView textSignNodeName;
	}

	/**
	 * Callbacks go out in order: onStart first, then onSuccess or onFailure, then onComplete, as
	 * the request client reports them.
	 */
	private void signIn(final String nodeName,boolean noPlace){
		callback.onStart();
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("username", LorratoApplication.account.username);
		param.put("token", LorratoApplication.account.token);
		param.put("ordid", orderId);
		param.put("name", nodeName);
		// When noPlace is false, locationInfo must be non-null; the re-locate path relies on the
		// host calling setLocationInfo before doit.
		if (noPlace) {
			param.put("longitude", "0");
			param.put("latitude", "0");
			param.put("address", "0");
			param.put("precision", "0");
		}else{
			// String concatenation turns the numbers into text; a null address becomes the text
			// "null".
			param.put("longitude", locationInfo.getLongitude()+"");
			param.put("latitude", locationInfo.getLatitude()+"");
			param.put("address", locationInfo.getAddress()+"");
			param.put("precision", locationInfo.getAccuracy()+"");
		}

		if (isCommonSign) {
			param.put("ifsync", "1");
		}else{
			param.put("ifsync", "0");
		}
		// Added only so it is part of the signed values, then removed before the request is sent.
		param.put("nonce", LorratoApplication.account.nonce);
		try {
			param.put("signature", MD5.getSignatureByValue(param, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		param.remove("nonce");
		HttpRequests.getInstance().signInApi(context, param, new HttpRequests.RequestCallBack() {

			@Override
			public void onSuccess(String json) {
				callback.onSuccess(json);
			}
			@Override
			public void onFailure(String msg) {
				callback.onFailure(msg);
			}
			@Override
			public void onComplete() {
				callback.onComplete();
			}
		});
	}
}
