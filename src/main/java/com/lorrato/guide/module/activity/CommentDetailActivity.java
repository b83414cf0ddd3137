/*
 * Shows one review of a service order, fetched by the "id" extra, and lets the user copy the order
 * number, write a reply or delete the existing one. initData builds a signed request and fills the
 * views in its success callback. It also wires the click handlers there, since they need the
 * parsed detail. initData runs again after a reply is submitted or deleted, so the screen follows
 * the server's state. delRelpy stores the deleted reply text in delContent before that reload, and
 * the reply popup later receives it.
 */
package com.lorrato.guide.module.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.google.gson.Gson;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.CommentDetail;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.module.pop.ReplyPopwindow;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.RoundImageView;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailActivity extends BaseActivity {

    /**
     * Review id taken from the launching intent and sent as "id" in every detail fetch.
     */
    String id;
    RoundImageView mAvatar;
    TextView mName, mPingjiaType, mPingjiaTime, mPingjia;
    TextView mType, mServiceTime, mServiceCar, mServiceOrderId, mCopy, mReply;
    LinearLayout mReplyObject;
    TextView mReplyContent, mDel;
    /**
     * Text of the last reply deleted on this screen. It stays null until a delete succeeds and is
     * handed to ReplyPopwindow each time the reply popup opens.
     */
    String delContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        // getExtras() is read without a null check, so the starting intent must carry extras with
        // an "id" string.
        id = getIntent().getExtras().getString("id");
        initActionbar();
        // Views are looked up before initData starts the request, because its success callback
        // writes into these fields.
        initView();
        initData();
    }

    private void initView() {
        mType = (TextView) findViewById(R.id.type);
        mServiceTime = (TextView) findViewById(R.id.time);
        mServiceCar = (TextView) findViewById(R.id.car_type);
        mServiceOrderId = (TextView) findViewById(R.id.order_id);

        mAvatar = (RoundImageView) findViewById(R.id.avatar);
        mName = (TextView) findViewById(R.id.name);
        mPingjiaType = (TextView) findViewById(R.id.pingjia_type);
        mPingjiaTime = (TextView) findViewById(R.id.pingjia_time);
        mPingjia = (TextView) findViewById(R.id.pingjia);
        mCopy = (TextView) findViewById(R.id.copy);

        mReply = (TextView) findViewById(R.id.reply);

        mReplyObject = (LinearLayout) findViewById(R.id.reply_object);
        mReplyContent = (TextView) findViewById(R.id.replay_content);

        mDel = (TextView) findViewById(R.id.del);
    }

    /**
     * Fetches and renders the review detail. It is called from onCreate, after a reply popup
     * reports success, and after a delete succeeds. Each call sets the click listeners again from
     * the newest response.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("id", id);
        params.put("nonce", account.nonce);
        try {
            // The signature covers username, token, id and nonce while all four are in the map. If
            // hashing throws an IOException, the request still goes out with no "signature" entry.
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // the nonce only goes into the signature, not into the request
        params.remove("nonce");

        // The dialog is dismissed in onComplete below, not in onSuccess or onFailure.
        Utils.showProgressDialog(this);
        HttpRequests.getInstance().fetchCommentDetail(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // The whole body is mapped to CommentDetail, then the same string is parsed again
                // below as raw JSON, because "reply" changes type between an array and an object.
                final CommentDetail detail = new Gson().fromJson(json, CommentDetail.class);
                mType.setText(detail.theme);
                mServiceTime.setText(detail.travel_datetime);
                mServiceCar.setText(detail.service_car);
                mServiceOrderId.setText(detail.ordid);

                if (!TextUtils.isEmpty(detail.avatar)) {
                    ImageLoader.loadImage(CommentDetailActivity.this, detail.avatar, mAvatar);
                }
                // The reviewer's name comes from the launching intent's "name" extra, not from the
                // fetched detail.
                mName.setText(getIntent().getExtras().getString("name"));

                // Only these three comment_type values set a label. Any other value leaves
                // mPingjiaType with the text it already had, from the layout or an earlier load.
                if (detail.comment_type.equals("positive")) {
                    mPingjiaType.setText("好评");
                }
                if (detail.comment_type.equals("negative")) {
                    mPingjiaType.setText("差评");
                }
                if (detail.comment_type.equals("neutral")) {
                    mPingjiaType.setText("中评");
                }
                mPingjiaTime.setText(detail.comment_date);
                mPingjia.setText(detail.comment_content);
                // Copies the order number (detail.ordid), not the review text, to the clipboard
                // and confirms with a toast.
                mCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(detail.ordid);
                        Utils.showToast(CommentDetailActivity.this, "复制成功");
                    }
                });
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // an empty "reply" array means there is no reply yet; otherwise "reply" is an object
                    JSONArray jsonArray = jsonObject.optJSONArray("reply");
                    // Decides which block is visible. For {"reply":[]} the reply button shows and
                    // the reply block hides. For {"reply":{"reply_id":…,"reply_content":…}} it is
                    // the reverse, and the delete handler is bound to that reply.
                    if (jsonArray != null && jsonArray.length() == 0) {
                        mReply.setVisibility(View.VISIBLE);
                        mReplyObject.setVisibility(View.GONE);
                    } else {
                        final JSONObject obje = jsonObject.optJSONObject("reply");
                        mReply.setVisibility(View.GONE);
                        mReplyObject.setVisibility(View.VISIBLE);
                        mReplyContent.setText(obje.optString("reply_content"));
                        mDel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The reply text is passed along with its id, so delRelpy can keep
                                // it after the server removes the reply.
                                delRelpy(obje.optString("reply_id"), obje.optString("reply_content"));
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This listener is set even when the button is hidden. It opens the popup for
                // detail.id, prefilled through delContent, and reloads via initData when the popup
                // reports a successful submit.
                mReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records an analytics event before the popup is built.
                        TCAgent.onEvent(CommentDetailActivity.this, "评价详情-回复评价");
                        ReplyPopwindow popwindow = new ReplyPopwindow(CommentDetailActivity.this, detail.id,delContent);
                        popwindow.setAnchorView(getWindow().getDecorView());
                        popwindow.setListener(new ReplyPopwindow.OnTijiaoListener() {
                            @Override
                            public void onTijiaoSuccess() {
                                initData();
                            }
                        });
                        popwindow.showPopWindow();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(CommentDetailActivity.this);
            }
        });
    }

    /**
     * Deletes one reply by its id, signed the same way as initData but with "reply_id" in place of
     * "id". On success it saves the deleted text and reloads. The reload then shows the reply
     * button again once the server returns an empty "reply" array.
     */
    private void delRelpy(String apply_id, final String delConten) {
        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("reply_id", apply_id);
        params.put("nonce", account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");

        Utils.showProgressDialog(this);
        HttpRequests.getInstance().delCommentDetail(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // keep the deleted text so the reply popup can prefill it
                CommentDetailActivity.this.delContent = delConten;
                initData();
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(CommentDetailActivity.this);
            }
        });
    }


    /**
     * Hides the right-hand action-bar item, sets the title and makes the back button finish the
     * activity.
     */
    private void initActionbar() {
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.ab_title)).setText("评价详情");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
