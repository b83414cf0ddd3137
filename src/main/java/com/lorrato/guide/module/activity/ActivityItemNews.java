/*
 * Fetches one news item's details and displays the page at its URL in a WebView. The News object
 * passed under "news" supplies the id, and the request is signed with the account's nonce like the
 * other detail screens. A progress dialog is shown before the request starts and dismissed in
 * onComplete. Unlike the sibling screens, this class extends plain Activity.
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.News;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ActivityItemNews extends Activity {
    WebView webView;
    private TextView title;
    private TextView type;
    private TextView time;
    private TextView content;

    private News item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getArg();
        initView();
        // Shown before initData starts the request; it is dismissed in the callback's onComplete.
        Utils.showProgressDialog(this);
        initData();
    }

    private void getArg() {
        Intent intent=getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                item= (News)bundle.getSerializable("news");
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
        tvTitle.setText("新闻详情");
    }

    private void initView(){
        initActionbar();

        webView=(WebView)findViewById(R.id.webview);
    }

    private void initData(){
        Map<String,String> params=new HashMap<>();
        Account account=LorratoApplication.account;
        params.put("username",account.username);
        params.put("token", account.token);
        params.put("id",item.id);
        params.put("nonce",account.nonce);
        try {
            // The signature covers nonce, which is removed from the request afterwards.
            String signature=MD5.getSignatureByValue(params,"");
            params.put("signature",signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().getNewsDetails(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                Gson gson=new Gson();
                item=gson.fromJson(data,new TypeToken<News>() {}.getType());
                // Only the url field of the reply is used, and it is loaded directly into the
                // WebView.
                webView.loadUrl(item.url);
            }

            @Override
            public void onFailure(String message) {
                Utils.showToast(ActivityItemNews.this,message);
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(ActivityItemNews.this);
            }
        });
    }
}
