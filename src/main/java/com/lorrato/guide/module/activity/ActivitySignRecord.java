/*
 * Shows the read-only check-in history of one order id, grouped by day. onCreate reads the id and
 * sets up the action bar with the help button hidden. It builds an expandable list whose groups
 * cannot be collapsed by tapping, then loads the groups from signinFlowListApi behind a progress
 * dialog. A non-empty result goes to the adapter with every group expanded; an empty or unreadable
 * one shows the no-record view.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.adapter.SignRecordAdapter;
import com.lorrato.guide.model.SignFlow;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignRecord extends BaseActivity {

    /**
     * Order id from the "id" extra, sent as the request's id; it stays null if the extra is
     * absent.
     */
    private String mId;
    private ExpandableListView mListSignRecord;
    private SignRecordAdapter signFlowAdapter;
    private List<SignFlow> mSignFlowsDatas;
    RelativeLayout layoutRecordList;
    RelativeLayout layoutNoRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_record);
        mSignFlowsDatas = new ArrayList<>();

        getArg();

        // Must run before initData, since the response callback uses the adapter and layouts
        // created here.
        initView();

        initData();

    }

    private void getArg() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mId = bundle.getString("id");
            }
        }
    }


    private void initView() {
        initActionBar();
        initOther();
    }

    private void initOther() {
        layoutRecordList = (RelativeLayout)this.findViewById(R.id.layout_record);
        layoutNoRecord = (RelativeLayout)this.findViewById(R.id.layout_no_record);
        mListSignRecord = (ExpandableListView) this.findViewById(R.id.list_sign_record);

        // Today's date as yyyy-MM-dd, given to the record adapter.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String strDate = formatter.format(curDate);

        signFlowAdapter = new SignRecordAdapter(mSignFlowsDatas, this, strDate);
        mListSignRecord.setAdapter(signFlowAdapter);
        // Returning true consumes group clicks, so the groups stay expanded as the load sets them.
        mListSignRecord.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                return true;
            }
        });
    }

    private void initActionBar() {
        this.findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySignRecord.this.finish();
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the action bar layout.
        this.findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        ((TextView) this.findViewById(R.id.ab_title)).setText("签到记录");
    }

    private void initData() {
        Utils.showProgressDialog(this);

        HashMap<String, String> param = new HashMap<>();
        param.put("username", LorratoApplication.account.username);
        param.put("token", LorratoApplication.account.token);
        param.put("id", mId);
        // nonce is in the map only while the signature is computed and is removed before sending.
        // If signing throws, the request goes without a signature.
        param.put("nonce", LorratoApplication.account.nonce);
        try {
            param.put("signature", MD5.getSignatureByValue(param, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        param.remove("nonce");
        HttpRequests.getInstance().signinFlowListApi(this, param, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jobj = new JSONObject(json);
                    // If parsing fails, json is cleared and the "no record" view is shown.
                    json = jobj.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    json = null;
                }
                Gson gson = new Gson();
                // Gson returns null for a null string, which leads to the no-record branch. Text
                // that is not a list of groups makes Gson throw JsonSyntaxException, which this
                // callback does not catch.
                mSignFlowsDatas = gson.fromJson(json, new TypeToken<List<SignFlow>>() {
                }.getType());


                // With no groups setDates is skipped, so the adapter keeps the empty list created
                // in onCreate.
                if(mSignFlowsDatas!=null&&mSignFlowsDatas.size()!=0){
                    signFlowAdapter.setDates(mSignFlowsDatas);
                    layoutRecordList.setVisibility(View.VISIBLE);
                    layoutNoRecord.setVisibility(View.GONE);
                }else{
                    layoutRecordList.setVisibility(View.GONE);
                    layoutNoRecord.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < signFlowAdapter.getGroupCount(); i++) {
                    mListSignRecord.expandGroup(i);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Shows the request's error message; the progress dialog is closed in onComplete.
                Utils.showToast(ActivitySignRecord.this, msg);
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(ActivitySignRecord.this);
            }
        });
    }
}
