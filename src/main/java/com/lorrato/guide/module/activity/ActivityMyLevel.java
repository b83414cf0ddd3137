/*
 * Shows the signed-in guide's level page, but only after a signed request for the level details
 * succeeds. The layout is set and the views are built inside the success callback, so on failure
 * the screen gets only a toast and no content. The parsed LevelDetail drives every view: two grids
 * of authority icons, the experience text, a next-level message and a five-step level ladder, plus
 * a title and background chosen per level. The action bar's rules button opens the shared web
 * screen with the model's rule URL.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.LevelDetail;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ActivityMyLevel extends BaseActivity {
    /**
     * gvAuthA lists the authorities in model.authority and gvAuthB those in
     * model.authority_unavailable.
     */
    private GridView gvAuthA,gvAuthB;
    private MyAdapter mAdapterA,mAdapterB;
    /**
     * Null until the request succeeds; initView and the rules button both read it.
     */
    private LevelDetail model;
    private TextView tvTitle,tvExp,tvNextExp;

    private LinearLayout layoutAuthAvalable,layoutAuthUnAvalable;
    private RelativeLayout layoutMyLevelInfo,relativeLayoutTop;
    private ImageView imgTop;

    private TextView tvNewer,tvCuprum,tvSilver,tvGold,tvDiamond;
    private View line1,line2,line3,line4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // Dismissed in onComplete, which is reached after either success or failure.
        Utils.showProgressDialog(this);
        Map<String, String> params=new HashMap<>();
        Account account=LorratoApplication.account;

        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        try {
            String sign = MD5.getSignatureByValue(params, "");
            params.put("signature", sign);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // As in the avatar upload, the nonce is part of the signed values but is not sent.
        params.remove("nonce");
        HttpRequests.getInstance().getMyLevelInfo(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Gson gson=new Gson();
                model=gson.fromJson(json,new TypeToken<LevelDetail>(){}.getType());
                // The layout is only set here, so findViewById in initView returns views only when
                // this callback runs.
                setContentView(R.layout.activity_my_level);
                initView();
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityMyLevel.this,msg);
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(ActivityMyLevel.this);
            }
        });
    }


    private void initView() {
        // initActionbar must come first: it assigns tvTitle, which the last switch in initOther
        // writes to.
        initActionbar();
        initOther();
    }

    private void initOther() {

        gvAuthA= (GridView) findViewById(R.id.grid_auth_a);
        gvAuthB= (GridView) findViewById(R.id.grid_auth_u);

        layoutAuthAvalable= (LinearLayout) findViewById(R.id.layout_auth_avalable);
        layoutAuthUnAvalable= (LinearLayout) findViewById(R.id.layout_auth_unavalable);

        // An empty or missing list hides both the grid and its header; the adapter is still
        // attached and reports a count of 0 for a null array.
        if (model.authority==null||model.authority.length==0){
            gvAuthA.setVisibility(View.GONE);
            layoutAuthAvalable.setVisibility(View.GONE);
        }
        if (model.authority_unavailable==null||model.authority_unavailable.length==0){
            gvAuthB.setVisibility(View.GONE);
            layoutAuthUnAvalable.setVisibility(View.GONE);
        }

        mAdapterA=new MyAdapter(model.authority,true);
        mAdapterB=new MyAdapter(model.authority_unavailable,false);

        gvAuthA.setAdapter(mAdapterA);
        gvAuthB.setAdapter(mAdapterB);

        mAdapterA.notifyDataSetChanged();
        mAdapterB.notifyDataSetChanged();

        imgTop= (ImageView) findViewById(R.id.img_mylevel_bg);
        tvExp= (TextView) findViewById(R.id.tv_my_exp);
        tvExp.setText("我的经验:"+model.exp);
        tvNextExp= (TextView) findViewById(R.id.tv_next_level_exp);

        // Levels 2 to 4 show the points still needed, taken from next_level. Level 1 gets its own
        // message. Any other value, including 5 or an unexpected number, gets the congratulation
        // text.
        if (model.mylevel==1){
            tvNextExp.setText("请联系目的地负责人安排面试");
        }else if(model.mylevel==2){
            tvNextExp.setText("距离银牌司导还有"+model.next_level+"分,要加油哦~");
        }else if (model.mylevel==3){
            tvNextExp.setText("距离金牌司导还有"+model.next_level+"分,要加油哦~");
        }else if (model.mylevel==4){
            tvNextExp.setText("距离钻石司导还有"+model.next_level+"分,要加油哦~");
        }else
            tvNextExp.setText("恭喜您已经升级为钻石司导,要继续保持哦~");

        layoutMyLevelInfo= (RelativeLayout) findViewById(R.id.layout_my_level_info);
        layoutMyLevelInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        tvNewer= (TextView) findViewById(R.id.tv_newer);
        tvCuprum= (TextView) findViewById(R.id.tv_cuprum);
        tvSilver= (TextView) findViewById(R.id.tv_silver);
        tvGold= (TextView) findViewById(R.id.tv_gold);
        tvDiamond= (TextView) findViewById(R.id.tv_diamond);

        line1=findViewById(R.id.line1);
        line2=findViewById(R.id.line2);
        line3=findViewById(R.id.line3);
        line4=findViewById(R.id.line4);

        relativeLayoutTop= (RelativeLayout) findViewById(R.id.relativeLayout);
        relativeLayoutTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the top area opens the experience detail screen.
                Utils.skipActivity(ActivityMyLevel.this,ActivityMyExpDetail.class);
            }
        });

        // Fall through on purpose: every level below the current one is highlighted too
        switch (model.mylevel){
            case 5:{
                line4.setBackgroundColor(getResources().getColor(R.color.white));
                tvDiamond.setTextColor(getResources().getColor(R.color.white));
            }
            case 4:{
                line3.setBackgroundColor(getResources().getColor(R.color.white));
                tvGold.setTextColor(getResources().getColor(R.color.white));
            }
            case 3:{
                line2.setBackgroundColor(getResources().getColor(R.color.white));
                tvSilver.setTextColor(getResources().getColor(R.color.white));
            }
            case 2:{
                line1.setBackgroundColor(getResources().getColor(R.color.white));
                tvCuprum.setTextColor(getResources().getColor(R.color.white));

            }
        }
        // The lowest step is highlighted at every level.
        tvNewer.setTextColor(getResources().getColor(R.color.white));
        // Only 2 to 5 have their own title and background; every other value, level 1 included,
        // uses the newcomer ones.
        switch (model.mylevel){
            case 2:{
                tvTitle.setText("铜牌司导");
                imgTop.setImageResource(R.drawable.bg_level_cuprum);
            }break;
            case 3:{
                tvTitle.setText("银牌司导");
                imgTop.setImageResource(R.drawable.bg_level_silver);
            }break;
            case 4:{
                tvTitle.setText("金牌司导");
                imgTop.setImageResource(R.drawable.bg_level_gold);
            } break;
            case 5:{
                imgTop.setImageResource(R.drawable.bg_level_diamond);
                tvTitle.setText("钻石司导");
            } break;
            default:{
                imgTop.setImageResource(R.drawable.bg_level_newer);
                tvTitle.setText("新手司导");
            }break;
        }
    }

    private void initActionbar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle= (TextView) findViewById(R.id.ab_title);
        TextView tvDetail= (TextView) findViewById(R.id.ab_customer);
        tvDetail.setText("规则");
        tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle=new Bundle();
                bundle.putString("name","规则");
                bundle.putString("url", model.rule_url);
                // Unlike the profile rows, this launch also passes a display name and the URL
                // itself.
                bundle.putInt("type", 6);
                Utils.skipActivity(ActivityMyLevel.this,ActivityWebOthers.class,bundle);
            }
        });
    }

    /**
     * Both grids share this adapter class; available only appears in the log line in getView.
     */
    class MyAdapter extends BaseAdapter{
        String[] auth;
        boolean available;

        MyAdapter(String[] auth,boolean available){
            this.auth=auth;
            this.available=available;
        }


        // Pads the count up to a multiple of 3 so the last grid row is full
        @Override
        public int getCount() {
            if (auth==null){
                return 0;
            }
            // For example, 4 items give s = 3 - 1 = 2 and a count of 6, while 3 items give s = 3,
            // reset to 0, and a count of 3.
            int s=3-auth.length%3;
            if (s==3){
                s=0;
            }
            return auth.length+s;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {

            ViewHolder holder=null;
            // The holder is stored as the view's tag, so recycled cells skip the inflate and
            // lookup.
            if (view==null){
                view=mLayoutInflater.inflate(R.layout.item_grid_auth,null);
                holder=new ViewHolder();
                holder.imgAuth= (ImageView) view.findViewById(R.id.img_auth);
                view.setTag(holder);
            }else{
                holder= (ViewHolder) view.getTag();
            }
            // Indexes at or past the real array length are the padding cells from getCount. They
            // hide the image, and visibility is reset in both branches because cells are recycled.
            // auth is not null here, since a null array yields a count of 0 and no cells are
            // requested.
            if (auth.length<=index){
                holder.imgAuth.setVisibility(View.INVISIBLE);
            }else {
                holder.imgAuth.setVisibility(View.VISIBLE);
                Log.i("test","authority"+available);
                ImageLoader.loadImage(ActivityMyLevel.this,auth[index],holder.imgAuth);
            }

            return view;
        }

        public class ViewHolder{
            ImageView imgAuth;
        }
    }

}
