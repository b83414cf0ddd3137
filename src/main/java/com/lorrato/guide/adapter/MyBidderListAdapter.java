/*
 * Shows the current user's bids (date, price, vehicle) and lets the user delete one. getCount
 * shows or hides the price layout passed in, depending on whether the list is empty. getView binds
 * each Bidder and wires a delete control to a confirmation dialog. deletePrice sends a signed
 * request; on success it removes the matching bid from the shared list, refreshes, and sets a
 * result code on the host. The context passed in must be an Activity because the success path
 * casts it to one.
 */
package com.lorrato.guide.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Bidder;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBidderListAdapter extends BaseAdapter {

	private Context context;
	private List<Bidder> datas;
	private LinearLayout mPricelayout;
	private String canprice;
	private TextView tvMyPrice;
	/**
	 * Result code handed to the host Activity's setResult after a successful delete, so the screen
	 * that started it can tell that a bid was removed.
	 */
	private final static int deletePrice =1226;

	public MyBidderListAdapter(Context context, List<Bidder> datas, LinearLayout pricelayout, String canprice, TextView orderzhongbiao) {
		this.context = context;
		this.datas = datas;
		this.mPricelayout=pricelayout;
		// The value "no" hides the delete control on every row; any other value shows it.
		this.canprice=canprice;
		this.tvMyPrice=orderzhongbiao;
	}

	public void setDatas(List<Bidder> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// Setting visibility here is a side effect of the list asking for its size, so the layout
		// follows emptiness after each refresh, including the one triggered by a delete.
		if (datas==null||datas.size()==0) {
			mPricelayout.setVisibility(View.GONE);
		}else{
			mPricelayout.setVisibility(View.VISIBLE);
		}
		return datas != null ? datas.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_price, null);
			holder = new ViewHolder();
			holder.dateTv = (TextView) convertView.findViewById(R.id.my_order_date);
			holder.priceTv = (TextView) convertView.findViewById(R.id.my_order_price);
			holder.delView = convertView.findViewById(R.id.my_order_del_tag);
			holder.carInfoTv=(TextView) convertView.findViewById(R.id.my_order_car);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled, so the listener below is set again on every bind and captures this
		// row's item and position.
		final Bidder item = datas.get(position);
		if (item != null) {
			if (canprice.equals("no")) {
				holder.delView.setVisibility(View.INVISIBLE);
			}else{
				holder.delView.setVisibility(View.VISIBLE);
			}
			holder.dateTv.setTextColor(context.getResources().getColor(R.color.text_color_black_3e));
			holder.priceTv.setTextColor(context.getResources().getColor(R.color.text_color_black_3e));
			holder.dateTv.setText(item.atime);
			holder.priceTv.setText("出价￥" + item.price);
			holder.carInfoTv.setText("接单车辆:"+item.car_models+"-"+item.car_type+"-"+item.car_seatnum+"座");
			// Captured only for the wording of the confirmation dialog.
			final String price = item.price;
			holder.delView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.showDialog(context, "提示", "确定要删除报价为" + price + "报价吗", "确定", "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The server call uses the bid id; the local row to remove is later
							// found by that id, not by this position.
							deletePrice(item.id, position);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		TextView dateTv;
		TextView priceTv;
		TextView carInfoTv;
		View delView;
	}

	/**
	 * Needs a logged-in account in the application's static field, since its username, token and
	 * nonce are read without checks.
	 */
	private void deletePrice(final String priceId, final int position) {
		Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		params.put("username", account.username);
		params.put("token", account.token);
		params.put("id", priceId);
		params.put("nonce", account.nonce);
		try {
			// The signature is computed while the nonce is still in the map; the nonce is then
			// removed, so it is covered by the signature but not sent.
			String signature = MD5.getSignatureByValue(params, "");
			params.put("signature", signature);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		params.remove("nonce");
		HttpRequests.getInstance().deletePriceApi(context, params, new HttpRequests.RequestCallBack() {

			@Override
			public void onSuccess(String json) {
				// Removes the bid with the deleted id, then refreshes the
				// list.
				for (int i = 0; i < datas.size(); i++) {
					Bidder b = datas.get(i);
					// Only the first bid with a matching id is removed; for ids a, b, c, deleting
					// b removes index 1 and stops.
					if (b != null && TextUtils.equals(priceId, b.id)) {
						datas.remove(i);
						break;
					}
				}
				notifyDataSetChanged();
				Utils.showToast(context, "删除成功！");
				// The TextView given to the constructor as orderzhongbiao gets this fixed text
				// after every successful delete, whatever bids remain.
				tvMyPrice.setText("暂无竞标");
				((Activity)context).setResult(deletePrice);

			}

			@Override
			public void onFailure(String msg) {
				// On failure the list is left unchanged and only the server message is shown.
				Utils.showToast(context, msg);
			}

			@Override
			public void onComplete() {
			}
		});
	}

}
