/*
 * Shows a two-entry payment screen and fetches reward details in the background. onCreate binds
 * the views, styles the action bar, wires the two entries and only then sends a signed
 * rewardDetail request, so the rules button starts invisible and appears only once a reply has
 * been parsed into mData. The self entry opens a web page built from the configured base URL and
 * the logged-in guide's uid. The system entry opens ActivitySystemOrder.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.ErzhuanInfo;
import com.lorrato.guide.module.activity.ErzhuanWebActivity;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ActivityPayPerson extends BaseActivity {

    @BindView(R.id.ab_back)
    ImageView abBack;
    @BindView(R.id.ab_title)
    TextView abTitle;
    @BindView(R.id.ab_customer)
    TextView tvRules;
    @BindView(R.id.img_right)
    ImageView imgRight;

    @BindView(R.id.self_layout)
    LinearLayout selfLayout;
    @BindView(R.id.system_layout)
    LinearLayout systemLayout;

    /**
     * Parsed reply of rewardDetail. It is null until onSuccess runs, and it is read only by the
     * rules click handler, which exists only after that.
     */
    ErzhuanInfo mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_person);

        // Must run before initActionBar and initViews, because both use the bound fields.
        ButterKnife.bind(this);

        initActionBar();

        initViews();

        initData();

    }

    private void initViews(){
        selfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mUrl = Config.getHTTP_ERWEIMA();

                // The guide id comes from the shared LorratoApplication.account, so a logged-in
                // account is expected when this is tapped.
                mUrl += "uu/dguide/faceordergetmyself?guideId=" +LorratoApplication.account.uid +"&miuapp=g&RuntimeEnvironment=ANDROID";

                Bundle bundle = new Bundle();
                bundle.putInt("type",6);
                bundle.putString("name", "自己服务");
                bundle.putString("url", mUrl);
                Utils.skipActivity(ActivityPayPerson.this, ErzhuanWebActivity.class, bundle);
            }
        });

        systemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.skipActivity(ActivityPayPerson.this,ActivitySystemOrder.class);
            }
        });
    }

    /**
     * Puts username, token and nonce into one map and signs all three with
     * MD5.getSignatureByValue, passing an empty second argument. Only the remaining entries are
     * sent.
     */
    private void initData(){
        Account account = LorratoApplication.account;
        String username = account.username;
        String token = account.token;
        String nonce = account.nonce;

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("username", username);
        requestParams.put("token", token);
        requestParams.put("nonce", nonce);
        try {
            String signature = MD5.getSignatureByValue(requestParams, "");
            requestParams.put("signature", signature);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // the nonce only goes into the signature, not into the request
        requestParams.remove("nonce");

        // The callback receives the raw JSON string. Failure and completion are ignored, so after
        // any failure the rules button stays invisible.
        HttpRequests.getInstance().rewardDetail(this, requestParams, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                // A TypeToken of a non-generic type resolves to ErzhuanInfo itself, the same as
                // passing ErzhuanInfo.class.
                mData = gson.fromJson(json, new  TypeToken<ErzhuanInfo>(){}.getType());
                loadView();
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Called only from onSuccess. It makes the rules button visible and links it to mData.rule_url
     * in ActivityWebOthers.
     */
    private void loadView(){
        tvRules.setVisibility(View.VISIBLE);
        tvRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type",6);
                bundle.putString("name", "二转奖励规则");
                bundle.putString("url", mData.rule_url);
                Utils.skipActivity(ActivityPayPerson.this, ActivityWebOthers.class, bundle);
            }
        });
    }

    // 标题栏
    private void initActionBar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvRules.setText("规则");
        tvRules.setTextColor(this.getResources().getColor(R.color.text_color_meiguihong));
        // INVISIBLE keeps the button's layout space, so revealing it later in loadView does not
        // shift the action bar.
        tvRules.setVisibility(View.INVISIBLE);
        abTitle.setText("当面付");
        abTitle.setTextColor(getResources().getColor(R.color.text_color_meiguihong));

    }
}
