/*
 * Shows the details of one reward activity. It takes the id from an Activities object passed in
 * the intent, sends a signed details request with the logged-in account's credentials, and fills
 * the text views from the server's reply. getArg and initView must run before initData, because
 * the request reads item.id and the callback writes to the views.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Activities;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ActivityItemActivies extends BaseActivity {
    private TextView title;
    private TextView type;
    private TextView time;
    private TextView nums;
    private TextView nums2;

    private TextView status;
    private TextView jstatus;
    private TextView jprice;
    private TextView desc;

    private Activities item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_activies);
        getArg();
        initView();
        initData();
    }

    private void getArg() {
        Intent intent=getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                // If the intent has no extras, item stays null.
                item= (Activities)bundle.getSerializable("activies");
            }
        }
    }

    private void initActionbar() {
        View back=findViewById(R.id.ab_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View customer=findViewById(R.id.ab_customer);
        customer.setVisibility(View.INVISIBLE);

        TextView tvTitle=(TextView) findViewById(R.id.ab_title);
        tvTitle.setText("活动详情");
    }

    private void initView(){
        initActionbar();

        title= (TextView) findViewById(R.id.activity_title);
        type= (TextView) findViewById(R.id.activity_type);
        time= (TextView) findViewById(R.id.activity_time);
        nums= (TextView) findViewById(R.id.activity_nums);
        status= (TextView) findViewById(R.id.activity_status);
        jstatus= (TextView) findViewById(R.id.activity_jstatus);
        jprice= (TextView) findViewById(R.id.activity_jprice);
        desc= (TextView) findViewById(R.id.activity_desc);
        nums2= (TextView) findViewById(R.id.activity_nums2);
    }

    private void initData(){
        Map<String,String> params=new HashMap<>();
        Account account=LorratoApplication.account;
        params.put("username",account.username);
        params.put("token", account.token);
        params.put("id",item.id);
        params.put("nonce",account.nonce);
        try {
            // The signature is computed over all four entries, including nonce. Nonce is then
            // removed, so the request carries username, token, id and signature. If signing throws
            // IOException, the request is sent without a signature.
            String signature=MD5.getSignatureByValue(params,"");
            params.put("signature",signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().getActivitiesDetails(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                Gson gson=new Gson();
                // Replaces the item passed in with the server's version; every field shown below
                // comes from the reply.
                item=gson.fromJson(data,new TypeToken<Activities>() {}.getType());
                if(item.nums!=null) {
                    // Type "3" shows a referral count and, when present, nums2; any other type
                    // shows only the order target.
                    if(!"3".equals(item.type)) {
                        nums.setText("完成目标订单数" + item.nums);
                    }else{
                        nums.setText("活动时间内推荐注册导游数:"+item.nums);
                        if(item.nums2!=null){
                            nums2.setText("完成接单目标导游个数:"+item.nums2);
                        }
                    }
                }
                title.setText(item.name);
                // Only types "1", "2" and "3" have labels; any other value leaves the type view as
                // the layout set it.
                if(item.type.equals("1")){
                    type.setText("首单奖励");
                }else if(item.type.equals("2")){
                    type.setText("接单数量奖励");
                }else if(item.type.equals("3")){
                    type.setText("导游介绍奖励");
                }
                time.setText(item.time);
                status.setText("活动状态："+item.status);
                jstatus.setText("结算状态："+item.jstatus);
                jprice.setText("结算金额："+item.jprice);
                if(item.desc!=null) {
                    desc.setText("奖励规则:"+item.desc);
                }
            }

            @Override
            public void onFailure(String message) {
                // The server message is shown as a toast, and the views keep their layout values.
                Utils.showToast(ActivityItemActivies.this,message);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
