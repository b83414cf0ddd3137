/*
 * Shows one message passed in through the intent under "message", with no network call. The view's
 * title is set from the message's type field and the body from its content. getArg and initView
 * both run before loadView, because loadView reads item and writes to the two views.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.Messages;
import com.lorrato.guide.module.frame.BaseActivity;

public class ActivityItemMessage extends BaseActivity {
    private TextView title;
    private TextView content;

    private Messages item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_message);
        getArg();
        initView();
        loadView();
    }

    private void getArg() {
        Intent intent=getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                item= (Messages)bundle.getSerializable("message");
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
        TextView tvTitle=(TextView) findViewById(R.id.ab_title);
        tvTitle.setText("消息详情");
        View customer=findViewById(R.id.ab_customer);
        // The customer button in the action bar is hidden on this screen.
        customer.setVisibility(View.INVISIBLE);
    }

    private void loadView() {
        title.setText(item.type);
        content.setText(item.content);
    }

    private void initView(){
        initActionbar();

        title= (TextView) findViewById(R.id.item_messages_title);
        content= (TextView) findViewById(R.id.item_messages_content);
    }
}
