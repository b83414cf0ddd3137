/*
 * Shows a fixed luggage-notes page from its layout with a header title, a back button that closes
 * the screen, and the header's bottom line hidden.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrato.guide.R;

public class LuaggerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luagger);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.tv_title)).setText("行李说明");
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
    }
}
