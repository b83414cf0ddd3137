/*
 * Menu screen that routes to booking flows. jiesongLayout and baocheLayout each open
 * ErzhuanWebActivity on a page path appended to Config.getHTTP_ERWEIMA(), carrying the guide's
 * uid. singleCarLayout opens ActivitySingleCar. initActionBar runs right after binding, before the
 * click listeners are set.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.module.activity.ErzhuanWebActivity;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.util.Utils;

public class ActivitySystemOrder extends BaseActivity {
    @BindView(R.id.ab_back)
    ImageView abBack;
    @BindView(R.id.ab_title)
    TextView abTitle;
    @BindView(R.id.ab_customer)
    TextView tvRules;
    @BindView(R.id.img_right)
    ImageView imgRight;

    @BindView(R.id.jiesong_layout)
    LinearLayout jiesongLayout;
    @BindView(R.id.baoche_layout)
    LinearLayout baocheLayout;
    @BindView(R.id.single_car_layout)
    LinearLayout singleCarLayout;
    @BindView(R.id.menpiao_layout)
    LinearLayout menpiaoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system_order);

        ButterKnife.bind(this);

        initActionBar();

        jiesongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mUrl = Config.getHTTP_ERWEIMA();

                // The query carries the uid from the shared account plus fixed client markers.
                // Only the path differs from the baoche entry.
                mUrl += "uu/distancetrafficv2?guideId=" + LorratoApplication.account.uid + "&miuapp=g&RuntimeEnvironment=ANDROID";

                // Unlike the entries on ActivityPayPerson, no "type" value is put in this bundle.
                Bundle bundle = new Bundle();
                bundle.putString("name", "接送机");
                bundle.putString("url", mUrl);
                Utils.skipActivity(ActivitySystemOrder.this, ErzhuanWebActivity.class, bundle);
            }
        });

        baocheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mUrl = Config.getHTTP_ERWEIMA();

                mUrl += "uu/distancecar?guideId=" + LorratoApplication.account.uid + "&miuapp=g&RuntimeEnvironment=ANDROID";

                Bundle bundle = new Bundle();
                bundle.putString("name", "包车");
                bundle.putString("url", mUrl);
                Utils.skipActivity(ActivitySystemOrder.this, ErzhuanWebActivity.class, bundle);
            }
        });

        singleCarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This leads to the booking form, which itself redirects to login when no uid is
                // set.
                Utils.skipActivity(ActivitySystemOrder.this, ActivitySingleCar.class);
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
        // GONE removes the rules button entirely, so this screen never shows it, even though its
        // text is set.
        tvRules.setVisibility(View.GONE);
        abTitle.setText("系统派单");
        abTitle.setTextColor(getResources().getColor(R.color.text_color_meiguihong));
    }
}
