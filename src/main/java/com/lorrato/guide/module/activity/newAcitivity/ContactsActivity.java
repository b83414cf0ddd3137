/*
 * Edits the ride contact: a main name and phone filled from the launching intent, a country code
 * picked in ChooseCountryActivity, and a list of extra contact rows shown through
 * ListEditorAdapter. The extra rows live in editTextData. That list is loaded as JSON from
 * preferences under "contactList", grows with the add button, and is written back only when the
 * title-bar confirm button passes validation. Confirm returns only the main name and phone to the
 * caller with RESULT_OK. Leaving by the back button writes nothing, so row edits made on this
 * visit are not saved.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.PhoneCode;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.util.ToastUtil;
import com.lorrato.guide.util.pref.PreferenceManagers;
import com.lorrato.guide.widget.ListEditorAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsActivity extends BaseActivity {

    ListView mListContacts;
    TextView titleRight, phoneCode;
    LinearLayout add_contact_btn;
    int pos = -1;
    private EditText contactName, contactPhone;
    ListEditorAdapter adapter;
    /**
     * The adapter is given this same list, so rows added here appear after notifyDataSetChanged.
     * initUI may replace the list with the saved one, but only before the adapter is built.
     */
    private List<Map<String, String>> editTextData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initActionBar();
        initUI();
    }

    private void initUI() {
        mListContacts = (ListView) findViewById(R.id.contacts);
        phoneCode = (TextView) findViewById(R.id.phone_code);
        phoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactsActivity.this, ChooseCountryActivity.class);
                startActivityForResult(intent, 20);
            }
        });
        contactName = (EditText) findViewById(R.id.contact_name);
        contactPhone = (EditText) findViewById(R.id.contact_phone);
        String name = getIntent().getStringExtra("name");
        String phone = getIntent().getStringExtra("phone");

        // Both extras must be non-empty for either field to be filled; a missing name or phone
        // leaves both fields blank.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
            contactName.setText(name);
            contactPhone.setText(phone);
        }
        // When the caller passes its prompt text instead of a real value, the field is cleared so
        // the prompt is not taken as input.
        if (TextUtils.equals(name, "请填写真实姓名")) {
            contactName.setText("");
        }
        if (TextUtils.equals(phone, "请填写手机号")) {
            contactPhone.setText("");
        }

        add_contact_btn = (LinearLayout) findViewById(R.id.add_contact_btn);
        add_contact_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New rows start with empty nameKey and phoneKey values, which the confirm check
                // rejects until the user fills them in.
                Map<String, String> item = new HashMap<>();
                item.put("nameKey", "");
                item.put("phoneKey", "");
                editTextData.add(item);
                adapter.notifyDataSetChanged();
            }
        });

        // A saved list replaces the empty default; with nothing saved, the screen starts with no
        // extra rows.
        String contactListString = PreferenceManagers.getInst().getKeyString("contactList", "");
        if (!TextUtils.isEmpty(contactListString)) {
            editTextData = new Gson().fromJson(contactListString, new TypeToken<List<Map<String, String>>>() {
            }.getType());
        }
        adapter = new ListEditorAdapter(this, editTextData);
        mListContacts.setAdapter(adapter);

        titleRight = (TextView) findViewById(R.id.ab_logout);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setText("确定");
        titleRight.setTextColor(getResources().getColor(R.color.main_color));
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = contactName.getText().toString();
                String phone = contactPhone.getText().toString();

                // Checks run in order: main name, main phone, then each extra row. The first
                // failure shows a toast, and the screen stays open.
                if (!TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(phone)) {
                        for (Map<String, String> item : editTextData) {
                            for (Map.Entry<String, String> entry : item.entrySet()) {
                                // Any row with an empty name or phone blocks saving, even if other
                                // rows are complete; a row that lacks one of the keys entirely
                                // passes.
                                if (TextUtils.equals(entry.getKey(), "nameKey") && TextUtils.isEmpty(entry.getValue())) {
                                    ToastUtil.show("请输入乘车联系人");
                                    return;
                                } else if (TextUtils.equals(entry.getKey(), "phoneKey") && TextUtils.isEmpty(entry.getValue())) {
                                    ToastUtil.show("请输入乘车手机号");
                                    return;
                                }
                            }
                        }

                        // The whole list, including rows left unchanged, overwrites the stored
                        // JSON so the next visit reloads it.
                        String str = new Gson().toJson(editTextData);
                        PreferenceManagers.getInst().setKey("contactList", str);
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        intent.putExtra("phone", phone);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else {
                        ToastUtil.show("请输入手机号");
                    }
                } else {
                    ToastUtil.show("请输入乘车联系人");
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phoneCode entry is read for any successful result before the request code is
        // checked. Request 20 is the country picker started from the phoneCode label, and the
        // picked code replaces that label's text.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            PhoneCode phoneCodeData = (PhoneCode) bundle.getSerializable("phoneCode");
            if (requestCode == 10) {
                adapter.notifyDataSetChanged();
            } else if (requestCode == 20) {
                phoneCode.setText(phoneCodeData.getCode());
            }
        }
    }

    /**
     * 标题栏
     */
    private void initActionBar() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("乘车联系人");
    }
}
