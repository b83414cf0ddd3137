package com.lorrato.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.lorrato.guide.R;
import com.lorrato.guide.model.ContactInfos;
import com.lorrato.guide.user.UserStore;

import java.util.List;

/**
 * Each contact is one group with exactly one child row, which holds that contact's details.
 */
public class PassangerExpandableAdapter extends BaseExpandableListAdapter {

	List<ContactInfos> contactInfoses;
	Context context;
	TextView unReadCount;
	String mCanChat;
	String mChatId;
	String mOrderId;
	public PassangerExpandableAdapter(Context context, List<ContactInfos> contactInfoses, String canChat, String chatId, String orderId){
		this.contactInfoses = contactInfoses;
		this.context = context;
		this.mCanChat=canChat;
		this.mChatId=chatId;
		this.mOrderId=orderId;
	}

	@Override
	public int getGroupCount() {
		return contactInfoses==null?0:contactInfoses.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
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
		// Inflates a new view on every call and never reuses convertView.
		View view = LayoutInflater.from(context).inflate(R.layout.item_group_passanger, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_passagner_title);
		tvTitle.setText("联系人"+(groupPosition+1));
		// The arrow shows the expanded state: up when open, down when closed.
		ImageView imgArrow = (ImageView) view.findViewById(R.id.image_passage);

		if(isExpanded){
			imgArrow.setImageResource(R.drawable.icon_arrow_up);
		}else{
			imgArrow.setImageResource(R.drawable.icon_arrow_down);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final int gropPos=groupPosition;
		View view = LayoutInflater.from(context).inflate(R.layout.item_child_passanger, null);
		TextView tvName = (TextView) view.findViewById(R.id.name);
		TextView tvTel = (TextView) view.findViewById(R.id.tel);
		TextView tvWechat = (TextView) view.findViewById(R.id.wechat);
		TextView tvChatNum = (TextView)view.findViewById(R.id.unread);
		RelativeLayout layoutChat = (RelativeLayout) view.findViewById(R.id.layout_chat);
		// The chat row appears only under the first contact, and only when mCanChat is "1".
		// mCanChat must not be null.
		if (groupPosition==0 && mCanChat.equals("1")) {
			layoutChat.setVisibility(View.VISIBLE);
			// Keeps a reference to this row's badge so setUnreadNum can update it after binding.
			unReadCount=tvChatNum;
			EMConversation conversation=EMClient.getInstance().chatManager().getConversation(mChatId);
			int unRead=0;
			// getConversation can return null when there is no conversation yet. The count then
			// stays 0.
			if (conversation!=null) {
				unRead=conversation.getUnreadMsgCount();
			}
			setUnreadNum(unRead);
			setUnreadNum(0);
			layoutChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setUnreadNum(0);
					toChat(mChatId, contactInfoses.get(gropPos).uname);
				}
			});
		}else{
			layoutChat.setVisibility(View.GONE);
		}

		// A null or empty name, phone or WeChat value hides its row. Each child is inflated fresh,
		// so a row hidden here never carries over to another group.
		if(contactInfoses.get(groupPosition).uname==null||contactInfoses.get(groupPosition).uname.equals("")){
			view.findViewById(R.id.layout_name).setVisibility(View.GONE);
		}else{
			tvName.setText(contactInfoses.get(groupPosition).uname);
		}

		if(contactInfoses.get(groupPosition).umobile==null||contactInfoses.get(groupPosition).umobile.equals("")){
			view.findViewById(R.id.layout_phone).setVisibility(View.GONE);
		}else{
			tvTel.setText(contactInfoses.get(groupPosition).umobile);
		}

		if(contactInfoses.get(groupPosition).uweixin==null||contactInfoses.get(groupPosition).uweixin.equals("")){
			view.findViewById(R.id.layout_wechat).setVisibility(View.GONE);
		}else{
			tvWechat.setText(contactInfoses.get(groupPosition).uweixin);
		}



		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}


	/**
	 * Does nothing until the first group's child has been bound. Counts of 0 or less hide the
	 * badge but keep its space.
	 */
	public void setUnreadNum(int unReadNum){
		if (unReadCount!=null) {
			if (unReadNum>0) {
				unReadCount.setText(unReadNum+"");
				unReadCount.setVisibility(View.VISIBLE);
			}else{
				unReadCount.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void toChat(String huanxin_uuid,String userNick){
		UserStore.goToKefu(context);
	}
}
