/*
 * Builds a permission-request dialog with a title, a message, cancel and confirm buttons and, when
 * permissions are given, two parallel columns of permission names and their uses. Builder collects
 * the texts, the list and the callback, and create() passes them to the private constructor; the
 * public constructor keeps the default texts and a null list. onCreate binds the views, makes both
 * buttons call the callback if there is one and then dismiss, and fills the columns from
 * PermissionTextUtil's title for the list.
 */
package com.lorrato.guide.newadd;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.util.PermissionTextUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomAuthorizeDialog extends Dialog {

    public interface OnClickBack {
        void onCancel();

        void onConfirm();
    }

    private TextView tvTitle, tvMsg, tvCancel, tvConfirm;
    private LinearLayout permission_list_layout,permission_purpose_list_layout;

    /**
     * These defaults show whenever the public constructor is used or a Builder field is left
     * unset.
     */
    private String title = "标题";
    private String msg = "内容";
    private String cancel = "取消";
    private String confirm = "确认";

    private List<String> permissions;

    private OnClickBack onClickBack;

    public void setOnClickBack(OnClickBack onClickBack) {
        this.onClickBack = onClickBack;
    }

    public CustomAuthorizeDialog(Context context){
        super(context, R.style.CustomDialog);
    }

    /**
     * Reached only through Builder.create, which supplies every value.
     */
    private CustomAuthorizeDialog(Context context, String title, String msg, String cancel, String confirm,List<String> permissions, OnClickBack onClickBack) {
        this(context);
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        this.confirm = confirm;
        this.permissions = permissions;
        this.onClickBack = onClickBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_authorize_agreement);
        setCanceledOnTouchOutside(false);
        tvTitle = findViewById(R.id.title_tv);
        tvMsg = findViewById(R.id.tvMsg);
        tvCancel = findViewById(R.id.tvCancel);
        tvConfirm = findViewById(R.id.tvConfirm);
        permission_list_layout = findViewById(R.id.permission_list_layout);
        permission_purpose_list_layout = findViewById(R.id.permission_purpose_list_layout);

        // The callback is null-checked, so a dialog without one simply closes.
        tvCancel.setOnClickListener(v -> {
            if (onClickBack != null) {
                onClickBack.onCancel();
            }
            this.dismiss();
        });

        tvConfirm.setOnClickListener(v -> {
            if (onClickBack != null) {
                onClickBack.onConfirm();
            }
            this.dismiss();
        });

        // The texts are read only here, when the dialog is first created.
        tvConfirm.setText(confirm);
        tvCancel.setText(cancel);

        tvTitle.setText(title);
        tvMsg.setText(msg);

        // A null or empty list skips this block, leaving both layouts as the XML defines them.
        if(permissions != null && !permissions.isEmpty()){
            // Any content the layouts already hold is cleared before the header rows are added, so
            // the columns start from the headers.
            permission_list_layout.removeAllViews();
            permission_purpose_list_layout.removeAllViews();

            TextView permissionView = new TextView(getContext());
            permissionView.setTextColor(getContext().getResources().getColor(R.color.black));
            permissionView.setText("所需权限");
            TextView puroseView = new TextView(getContext());
            puroseView.setText("所需权限用途");
            puroseView.setTextColor(getContext().getResources().getColor(R.color.black));

            permission_list_layout.addView(permissionView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            permission_purpose_list_layout.addView(puroseView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            // Each label found in the combined title adds one row pair, so the two columns stay
            // aligned. The order is fixed by these checks, not by the list: a title with location
            // and camera gives two rows, location then camera.
            String PermissionTitle = PermissionTextUtil.PermissionTitle(permissions);

            if(PermissionTitle.indexOf("定位权限")!=-1){
                permission_list_layout.addView(setTextView(getContext(),"定位权限"));
                permission_purpose_list_layout.addView(setTextView(getContext(),"帮助司机定位,并上传车辆运行轨迹"));
            }

            if(PermissionTitle.indexOf("存储权限")!=-1){
                permission_list_layout.addView(setTextView(getContext(),"存储权限"));
                permission_purpose_list_layout.addView(setTextView(getContext(),"获取相册照片,用于上传行程证明"));
            }

            if(PermissionTitle.indexOf("相机权限")!=-1){
                permission_list_layout.addView(setTextView(getContext(),"相机权限"));
                permission_purpose_list_layout.addView(setTextView(getContext(),"拍摄行程证明"));
            }

        }



    }

    /**
     * 创建一行加粗的权限说明文字
     */
    private TextView setTextView(Context context,String msg) {
        // setTextSize(18) is taken in sp, while topMargin 10 is in pixels.
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setTextSize(18);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setTextColor(getContext().getResources().getColor(R.color.black));
        // These are LinearLayout params, so the left gravity and top margin take effect only
        // inside a LinearLayout parent, which both column layouts are.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.topMargin = 10;
        tv.setLayoutParams(layoutParams);
        return tv;
    }



    public static class Builder {


        private String tvTitle = "标题";
        private String tvMsg = "内容";
        private String tvCancel = "取消";
        private String tvConfirm = "确认";
        private OnClickBack onClickBack = null;
        /**
         * With the default empty list, the permission section is skipped.
         */
        private List<String> permissions = new ArrayList<>();
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String tvTitle) {
            this.tvTitle = tvTitle;
            return this;
        }

        public Builder msg(String tvMsg) {
            this.tvMsg = tvMsg;
            return this;
        }

        public Builder cancel(String tvCancel) {
            this.tvCancel = tvCancel;
            return this;
        }

        public Builder confirm(String tvConfirm) {
            this.tvConfirm = tvConfirm;
            return this;
        }

        public Builder onClickBack(OnClickBack onClickBack) {
            this.onClickBack = onClickBack;
            return this;
        }

        /**
         * The list reference is stored as given; a null list also skips the section.
         */
        public Builder permissions(List<String> permissions){
            this.permissions = permissions;
            return this;
        }

        /**
         * Replaces any list set earlier with a one-element list.
         */
        public Builder permission(String permission){
            permissions = new ArrayList<>();
            permissions.add(permission);
            return this;
        }


        /**
         * Each call builds a new dialog from the Builder's current values.
         */
        public CustomAuthorizeDialog create() {
            return new CustomAuthorizeDialog(context, tvTitle, tvMsg, tvCancel, tvConfirm, permissions,onClickBack);
        }
    }
}
