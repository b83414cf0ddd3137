/*
 * Builds an expandable list of sign-in records grouped by date. Each SignFlow is a group showing
 * its date, and its SignRecord list supplies the child rows. The group icon marks the group whose
 * date equals the today string given at construction. Child rows get rounded top, bottom or single
 * backgrounds by their place in the group, hide the divider under the last child, and hide the
 * left connector line in the final group. setDates swaps in new data and refreshes.
 */
package com.lorrato.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.SignFlow;
import com.lorrato.guide.model.SignRecord;

import java.util.List;

public class SignRecordAdapter extends BaseExpandableListAdapter {

	Context context;

	List<SignFlow> mData;
	/**
	 * Compared by exact string equality with each group's date, so both must use the same format;
	 * must not be null.
	 */
	String mDateToday;
	public SignRecordAdapter(List<SignFlow> data, Context context, String dateToday){
		mData =data;
		this.context=context;
		mDateToday=dateToday;
	}

	/**
	 * Replaces the list reference rather than copying it, then redraws.
	 */
	public void setDates(List<SignFlow> data){
		mData=data;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// The data list must not be null.
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null record list counts as zero children, so getChildView is never asked for rows of
		// that group.
		return mData.get(groupPosition).list==null?0: mData.get(groupPosition).list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderGroup holder;
		if (convertView ==null) {
			holder=new ViewHolderGroup();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_sig_flow_group, null);
			holder.tvDate=(TextView) convertView.findViewById(R.id.tv_date);
			holder.imgDateTag=(ImageView) convertView.findViewById(R.id.img_tag_date);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolderGroup) convertView.getTag();
		}
		if (mDateToday.equals(mData.get(groupPosition).date)) {
			holder.imgDateTag.setImageResource(R.drawable.icon_sign_flow_datetag_now);
		}else{
			holder.imgDateTag.setImageResource(R.drawable.icon_sign_flow_datetag_history);
		}
		holder.tvDate.setText(mData.get(groupPosition).date);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holder;
		if (convertView ==null) {
			holder=new ViewHolderChild();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_sig_flow_child, null);
			holder.tvNodeName=(TextView) convertView.findViewById(R.id.tv_node_name);
			holder.tvPosition=(TextView) convertView.findViewById(R.id.tv_position);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
			holder.lineDivider=convertView.findViewById(R.id.line_divider);
			holder.layoutSignRecordItem=(RelativeLayout) convertView.findViewById(R.id.layout_record);
			holder.lineLeft=convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolderChild) convertView.getTag();
		}
		// childPosition is below the count from getChildrenCount, so the list here is non-null and
		// the index is in range.
		SignRecord item = mData.get(groupPosition).list.get(childPosition);
		holder.tvNodeName.setText(item.name);
		holder.tvPosition.setText(item.position);
		holder.tvTime.setText(item.time);
		// The divider is hidden under the last record of each group only.
		if (childPosition==mData.get(groupPosition).list.size()-1) {
			holder.lineDivider.setVisibility(View.INVISIBLE);
		}else{
			holder.lineDivider.setVisibility(View.VISIBLE);
		}

		// The single-record case is checked first so that one row gets the fully rounded
		// background instead of only top or bottom.
		if (mData.get(groupPosition).list.size()==1) {
			holder.layoutSignRecordItem.setBackgroundResource(R.drawable.bg_sign_record_item);
		}else if (childPosition==0) {
			holder.layoutSignRecordItem.setBackgroundResource(R.drawable.bg_sign_record_item_top);
		}else if (childPosition==mData.get(groupPosition).list.size()-1) {
			holder.layoutSignRecordItem.setBackgroundResource(R.drawable.bg_sign_record_item_bottom);
		}else {
			holder.layoutSignRecordItem.setBackgroundColor(context.getResources().getColor(R.color.white));
		}

		// Every child of the final group hides the left line; with four groups that is group index
		// 3.
		if ((mData.size()-1)==groupPosition) {
			holder.lineLeft.setVisibility(View.INVISIBLE);
		}else {
			holder.lineLeft.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable so child-click listeners on the list receive taps.
		return true;
	}
	/**
	 * Holders are cached in each row's tag so recycled rows skip findViewById.
	 */
	class ViewHolderGroup {
		TextView tvDate;
		ImageView imgDateTag;
	}

	class ViewHolderChild{
		TextView tvNodeName;
		TextView tvPosition;
		TextView tvTime;
		View lineDivider;
		RelativeLayout layoutSignRecordItem;
		View lineLeft;
	}

}
