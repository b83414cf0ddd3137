package com.lorrato.guide.module.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Rooms;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequestsNet;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.CircularImage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity implements EMMessageListener {

    ListView mList;
    MessageAdapter mAdapter;
    List<Rooms> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);

        mData = new ArrayList<>();
        mList = (ListView) findViewById(R.id.list);

        initActionbar();
        initData();

        mAdapter = new MessageAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String roomid = mData.get(position).roomId;
                String orderTitle = mData.get(position).orderTitle;
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(roomid);
                if (conversation != null) {
                    conversation.markAllMessagesAsRead();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LorratoApplication.notificationCount.customUnread = 0;
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EMClient.getInstance().chatManager().addMessageListener(this);
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();

        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    private void initData() {

        String timeNow = DataUtil.getTimeNowForParams();

        JSONObject jobject = new JSONObject();
        if (Config.getDebugMode() == 3) {

        } else {

        }
        try {
            jobject.put("version", "0.0.1");
            jobject.put("uid", LorratoApplication.account.uid);
            jobject.put("appKey", "YOUR_APP_KEY");
            jobject.put("timeStamp", timeNow);
            jobject.put("executorID", Integer.parseInt(LorratoApplication.account.uid));

            try {
                jobject.put("Sign", MD5.getSignature(timeNow, "YOUR_SIGN_SECRET"));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestsNet.getInstance().getMyMessageList(MyMessageActivity.this, jobject.toString(), new HttpRequestsNet.DonetRequestCallBack() {
            @Override
            public void onSuccess(Object json) {
                Gson gson = new Gson();

                String jsonStr = gson.toJson(json);
                try {
                    JSONArray rooms = new JSONObject(jsonStr).optJSONArray("rooms");
                    if (rooms == null) return;
                    final List<Rooms> list = gson.fromJson(rooms.toString(), new TypeToken<List<Rooms>>() {
                    }.getType());

                    if (list != null && list.size() > 0) {
                        mData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    //Actionbar，顶部功能条，标题
    private void initActionbar() {

        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.ab_title)).setText("客户消息");
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
    }

    public class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(MyMessageActivity.this).inflate(R.layout.item_my_message, null);
                holder = new ViewHolder();
                holder.mAvatar = (CircularImage) convertView.findViewById(R.id.avatar);
                holder.mNickName = (TextView) convertView.findViewById(R.id.nick_name);
                holder.mContent = (TextView) convertView.findViewById(R.id.content);
                holder.mOrderId = (TextView) convertView.findViewById(R.id.order_id);
                holder.mCopy = (TextView) convertView.findViewById(R.id.copy);
                holder.mTime = (TextView) convertView.findViewById(R.id.time);
                holder.mUnread = (ImageView) convertView.findViewById(R.id.tv_my_message_unread);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (TextUtils.isEmpty(mData.get(position).guidHead)) {
                holder.mAvatar.setImageResource(R.drawable.ease_default_avatar_user);
            } else {
                ImageLoader.loadImage(MyMessageActivity.this, mData.get(position).guidHead, holder.mAvatar);
            }
            holder.mNickName.setText(mData.get(position).guidName);
            if (TextUtils.isEmpty(mData.get(position).ordid)) {
                holder.mOrderId.setVisibility(View.GONE);
                holder.mCopy.setVisibility(View.GONE);
            } else {
                holder.mOrderId.setVisibility(View.VISIBLE);
                holder.mOrderId.setText(mData.get(position).date + " 出行订单号 " + mData.get(position).ordid);
                holder.mCopy.setVisibility(View.VISIBLE);
            }

            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(mData.get(position).roomId);
            if (conversation == null) {
                holder.mContent.setText("暂无消息");
                holder.mTime.setText("");
                holder.mUnread.setVisibility(View.GONE);

            } else {
                //最后一条消息
                EMMessage msg = EMClient.getInstance().chatManager().getConversation(mData.get(position).roomId).getLastMessage();
                if (msg == null) {
                    holder.mContent.setText("暂无消息");
                    holder.mTime.setText("");
                } else {
                    holder.mContent.setText(getMessageDigest(msg));
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
                    holder.mTime.setText(simpleDateFormat.format(new Date(msg.getMsgTime())));
                }
                //未读数
                if (conversation.getUnreadMsgCount() == 0) holder.mUnread.setVisibility(View.GONE);
                else holder.mUnread.setVisibility(View.VISIBLE);
            }

            final int pos = position;
            holder.mCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) MyMessageActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setText(mData.get(pos).ordid);
                    Utils.showToast(MyMessageActivity.this, "复制成功");
                }
            });

            return convertView;
        }

        public class ViewHolder {
            CircularImage mAvatar;
            TextView mNickName;
            TextView mContent;
            TextView mOrderId;
            TextView mCopy;
            TextView mTime;
            ImageView mUnread;
        }

    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }

    public static String getMessageDigest(EMMessage message) {
        String digest = "";
        switch (message.getType()) {
            case LOCATION: // 位置消息
                break;
            case IMAGE: // 图片消息
                digest = "[图片消息]";
                break;
            case VOICE: // 语音消息
                digest = "[语音消息]";
                break;
            case VIDEO: // 视频消息
                digest = "[视频消息]";
                break;
            case TXT: // 文本消息
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                digest = txtBody.getMessage();
                break;
            case FILE: // 普通文件消息
                break;
            default:
                break;
        }

        return digest;
    }
}
