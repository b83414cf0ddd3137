/*
 * Shows the signed-in user's profile menu with the avatar passed in by the caller and lets the
 * user change that avatar. Four rows open the shared web screen, each with its own "type" code.
 * The avatar row opens a picture chooser for a result. When the chooser returns a URL,
 * onActivityResult sends that URL to the server in a request signed with the global account. On
 * success it redraws the avatar and stores the URL as this screen's result.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.RoundImageView;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的
 */
public class ActivityMyInfo extends BaseActivity
{
	RelativeLayout layoutAvatar; // 头像
	/**
	 * Filled from the "avatar" extra on creation and reloaded after a successful upload.
	 */
	RoundImageView ciAvatar; // 头像
	RelativeLayout layoutMyAuth;// 我的认证
	RelativeLayout layoutMyInfo; // 我的资料
	RelativeLayout layoutMyCar; // 我的车辆

    RelativeLayout layoutSettlementType;// 结算方式

    /**
     * Matched in onActivityResult so that only results from the picture chooser trigger an upload.
     */
    private final int REQUEST_CODE_CHOOSE_ACTIVITY=911;

	/**
	 * Sent as the "type" extra to ActivityWebOthers, one value per profile row; ActivityMyLevel
	 * uses the literal 6 for its rules page.
	 */
	static final int TAG_CAR_INDEX = 1;
	static final int TAG_USER_AUTH = 2;
	static final int TAG_USER_BASEINFO = 3;
	static final int TAG_SETUP_INDEX = 4;
    static final int TAG_USER_PAY = 5;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_info);
        // Paired with the onPageEnd call in onDestroy under the same page name, so the analytics
        // page span covers this activity's lifetime.
        TCAgent.onPageStart(this,"我的信息");
		// The extra may be absent, in which case null is passed on to the image loader.
		String avatar=getIntent().getStringExtra("avatar");
		initView(avatar);
	}

    @Override
    protected void onDestroy() {
        TCAgent.onPageEnd(this,"我的信息");
        super.onDestroy();
    }

    private void initView(String avatar)
	{
		// Wires the shared action bar first; the rows below are looked up afterwards.
		initActionBar();

		// One listener serves all five rows and tells them apart by view id; any other id falls to
		// the empty default branch.
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{

                    case R.id.layout_my_avatar:
                    {
                        TCAgent.onEvent(ActivityMyInfo.this,"我的信息-头像");
                        Intent intent = new Intent(ActivityMyInfo.this,ActivityChoosePic.class);
                        // The chosen picture comes back through onActivityResult, which does the
                        // upload; nothing is sent from here.
                        startActivityForResult(intent,REQUEST_CODE_CHOOSE_ACTIVITY);
                    } break;

					case R.id.layout_my_authentication:
					{
                        TCAgent.onEvent(ActivityMyInfo.this,"我的信息-我的认证");
                        Bundle bundle = new Bundle();
						bundle.putInt("type", TAG_USER_AUTH);
						Utils.skipActivity(ActivityMyInfo.this, ActivityWebOthers.class, bundle);
					} break;

					case R.id.layout_my_info:
					{
                        TCAgent.onEvent(ActivityMyInfo.this,"我的信息-我的资料");
                        Bundle bundle = new Bundle();
						bundle.putInt("type", TAG_USER_BASEINFO);
                        Utils.skipActivity(ActivityMyInfo.this, ActivityWebOthers.class, bundle);
					} break;

					case R.id.layout_my_car:
					{
                        TCAgent.onEvent(ActivityMyInfo.this,"我的车辆");
                        Bundle bundle = new Bundle();
						bundle.putInt("type", TAG_CAR_INDEX);
                        Utils.skipActivity(ActivityMyInfo.this, ActivityWebOthers.class, bundle);
					} break;
                    case R.id.layout_settlement_type:
                    {
                        TCAgent.onEvent(ActivityMyInfo.this,"结算方式");
                        Bundle bundle = new Bundle();
                        bundle.putInt("type",TAG_USER_PAY);
                        Utils.skipActivity(ActivityMyInfo.this,ActivityWebOthers.class,bundle);
                    } break;

					default:
						break;
				}
			}
		};
        ciAvatar = (RoundImageView)findViewById(R.id.ci_my_avatar);
        ImageLoader.loadImage(this,avatar,ciAvatar);
		layoutAvatar = (RelativeLayout) findViewById(R.id.layout_my_avatar);
		layoutMyAuth = (RelativeLayout) findViewById(R.id.layout_my_authentication);
		layoutMyInfo = (RelativeLayout) findViewById(R.id.layout_my_info);
		layoutMyCar = (RelativeLayout) findViewById(R.id.layout_my_car);
        layoutSettlementType = (RelativeLayout) findViewById(R.id.layout_settlement_type);

		layoutAvatar.setOnClickListener(listener);
		layoutMyAuth.setOnClickListener(listener);
		layoutMyInfo.setOnClickListener(listener);
		layoutMyCar.setOnClickListener(listener);
        layoutSettlementType.setOnClickListener(listener);

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored; a match expects data to carry extras with a
        // "url" string.
        if (requestCode == REQUEST_CODE_CHOOSE_ACTIVITY&&resultCode==RESULT_OK){
            String uri = data.getExtras().getString("url");
            final String avatarUrl = uri;

            Map<String, String> params = new HashMap<>();
            Account account = LorratoApplication.account;
            params.put("username",account.username);
            params.put("token",account.token);
            // The nonce takes part in the signature but is removed before sending, so only
            // username, token, avatar and signature reach the server.
            params.put("nonce",account.nonce);
            params.put("avatar",avatarUrl);
            try {
                String sign = MD5.getSignatureByValue(params, "");
                params.put("signature", sign);
            } catch (IOException e) {
                e.printStackTrace();
            }
            params.remove("nonce");
            HttpRequests.getInstance().saveUserAvatarUrl(this,params, new HttpRequests.RequestCallBack() {
                @Override
                public void onSuccess(String json) {
                    ImageLoader.loadImage(ActivityMyInfo.this,avatarUrl,ciAvatar);
                    Utils.showToast(ActivityMyInfo.this,"上传成功!");
                    Intent data=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("url",avatarUrl);
                    data.putExtras(bundle);
                    // Records the new URL as this activity's result, so the activity that opened
                    // this screen receives it once this one finishes.
                    setResult(RESULT_OK,data);
                }

                @Override
                public void onFailure(String msg) {
                    Utils.showToast(ActivityMyInfo.this,msg);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    private void initActionBar()
	{
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.ab_title)).setText("我的信息");
	}
}
