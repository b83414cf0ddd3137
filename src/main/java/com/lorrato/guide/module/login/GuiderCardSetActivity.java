/*
 * Lets the user state whether they hold a guide card and, if they do, attach a picture of it, then
 * returns both answers to the calling screen. onCreate wires the widgets and prefills from an
 * optional "model" extra. The yes/no choice comes from a two-item wheel in a bottom sheet, and the
 * picture comes from ActivityChoosePic via onActivityResult. Both write the shared type and uri
 * fields. The done button reads those fields, checks them, and returns them as "type" and "pic"
 * with RESULT_OK.
 */
package com.lorrato.guide.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.lorrato.guide.R;
import com.lorrato.guide.model.UserShenhe;
import com.lorrato.guide.module.activity.ActivityChoosePic;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.wheelview.WheelView;
import com.lorrato.guide.widget.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuiderCardSetActivity extends BaseActivity {

    TextView mGuiderCard;
    ImageView mImg;
    LinearLayout mLayoutGuiderCard;
    /**
     * Stays null when the launching intent carries no "model" extra, in which case no prefill
     * happens and the user starts from blank fields.
     */
    UserShenhe model = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guider_card_set);

        model = (UserShenhe) getIntent().getSerializableExtra("model");

        initActionBar();

        // Tapping the card row only reveals the detail_bottom sheet holding the wheel; the
        // complete button, the cancel button and touch_view are what hide it again.
        mLayoutGuiderCard = (LinearLayout) findViewById(R.id.btn_guider_card);
        mLayoutGuiderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
            }
        });

        mImg = (ImageView) findViewById(R.id.img);
        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(GuiderCardSetActivity.this, ActivityChoosePic.class);
                // The request code 1111 must match the check in onActivityResult, or the chosen
                // picture is ignored.
                startActivityForResult(intent2, 1111);
            }
        });

        TextView tvHint = (TextView) findViewById(R.id.tv_get_order_now);
        tvHint.setText("导游证");

        wheelView = (WheelView) findViewById(R.id.wv_selector);
        mGuiderCard = (TextView) findViewById(R.id.tv_guider_card);

        // The wheel's current index maps straight into this list, so index 0 is "有" (the option
        // that shows the picture area) and index 1 is "无".
        List<String> mVisaNames = new ArrayList<>();
        mVisaNames.add("有");
        mVisaNames.add("无");

        wheelView.setViewAdapter(new SelectorVisaAdapter(this, mVisaNames));
        findViewById(R.id.tv_selector_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's getItemValue returns members.get(index), so a wheel resting on
                // item 1 yields "无", which hides layout_guider.
                String value = wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem());
                mGuiderCard.setText(value);
                type = value;
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
                if (value.equals("有")) {
                    findViewById(R.id.layout_guider).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_guider).setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.tv_selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }
        });


        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: no choice yet is rejected first; "有" then also needs a
                // picture; any other choice passes, and "pic" then carries whatever uri holds,
                // possibly null or a picture chosen earlier.
                if (TextUtils.isEmpty(type)) {
                    Utils.showToast(GuiderCardSetActivity.this, "请选择导游证");
                } else if (type.equals("有") && TextUtils.isEmpty(uri)) {
                    Utils.showToast(GuiderCardSetActivity.this, "请上传导游证");
                } else {
                    Intent data = new Intent();
                    data.putExtra("pic", uri);
                    data.putExtra("type", type);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });


        // Prefill runs after the listeners are set and copies type and uri straight from the
        // model, so done can succeed at once when the model already has "有" and a picture.
        if (null != model) {
            if (!TextUtils.isEmpty(model.guide_card_pic)) {
                ImageLoader.loadImage(this, model.guide_card_pic, mImg);
            }
            mGuiderCard.setText(model.guide_card_type);
            type = model.guide_card_type;
            uri = model.guide_card_pic;
            // Calling equals on the literal keeps a null guide_card_type from throwing; a null
            // type simply hides the picture area.
            if ("有".equals(type)) {
                findViewById(R.id.layout_guider).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_guider).setVisibility(View.GONE);
            }
        }
        // touch_view closes the sheet the same way cancel does, without changing the current
        // choice.
        findViewById(R.id.touch_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }
        });
    }

    private void initActionBar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.ab_title)).setText("导游证");
    }

    /**
     * Shared between the wheel handler, the prefill, the picture result and the done check; uri is
     * the picture address, type the chosen wheel text.
     */
    String uri;
    String type;
    private WheelView wheelView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1111 is taken; a cancelled picker leaves uri and
        // the shown image as they were.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            uri = data.getExtras().getString("url");
            ImageLoader.loadImage(this, uri, mImg);
        }
    }

    /**
     * Wheel adapter over a plain string list; the item id, value and text for an index are all the
     * same list entry.
     */
    private class SelectorVisaAdapter extends AbstractWheelTextAdapter {
        List<String> members;

        protected SelectorVisaAdapter(Context context, List<String> members) {
            super(context, R.layout.item_appoint_selector, 0);

            setItemTextResource(R.id.flag);

            this.members = members;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The base class builds or reuses the row view and fills its text from getItemText.
            View view = super.getItem(index, cachedView, parent);

            TextView flag = (TextView) view.findViewById(R.id.flag);

            return view;
        }

        @Override
        public String getItemId(int index) {
            return members.get(index);
        }

        @Override
        public String getItemValue(int index) {
            return members.get(index);
        }

        @Override
        public int getItemsCount() {
            // The count bounds the indices the wheel passes to the other lookups.
            return members.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return members.get(index);
        }
    }
}
