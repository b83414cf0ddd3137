/*
 * Binds one row per sign-in node, showing signed nodes with their time, position and photos, and
 * unsigned nodes as tappable labels. A tap on an unsigned node does one of three things: it opens
 * ActivityUsualNode for the custom node, signs in at once when the stored location fix has error
 * code 0, or shows a dialog to relocate, sign without location, or open location settings. signIn
 * calls onStart on the shared SignResultCallback. For non-photo nodes it also sends a signed
 * request through HttpRequests and forwards the outcome to the same callback. Order id, date, sign
 * type and location fix are read at tap time, so they must be set before a tap.
 */
package com.lorrato.guide.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrato.guide.R;
import com.lorrato.guide.model.SigninPointList;
import com.lorrato.guide.module.activity.ActivityUsualNode;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.newadd.SingnParams;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 签到节点 Adapter
 */
public class NodeAdapter extends BaseQuickAdapter<SigninPointList.DataDTO.ListDTO, BaseViewHolder> {

    /**
     * Latest location fix. A tap signs in directly only when it is non-null with error code 0, and
     * signIn reads its coordinates unless location is skipped.
     */
    AMapLocation locationInfo;
    String orderId;
    /**
     * Receives onStart, the request outcome and onLocationError. signIn and the dialogs call it
     * without a null check, so it must be set before any tap.
     */
    SignAdapter.SignResultCallback callback;
    /**
     * Chooses ifsync=1 over ifsync=0 in the request. It is written by setSignType and, in the full
     * constructor, by isGroup.
     */
    private boolean isCommonSign;
    private String signType;
    private String mId;
    /**
     * Date string of the group, sent as the date parameter and passed to ActivityUsualNode.
     */
    private String data;

    public NodeAdapter() {
        super(R.layout.item_sign);
    }

    /**
     * Assignment order matters: setSignType derives isCommonSign from type, and the isGroup
     * assignment after it overrides that result.
     */
    public NodeAdapter(AMapLocation locationInfo, String orderId, SignAdapter.SignResultCallback callback, String type, String mId, boolean isGroup, String date) {
        this();
        this.locationInfo = locationInfo;
        this.orderId = orderId;
        this.callback = callback;
        this.setSignType(type);
        this.mId = mId;
        this.isCommonSign = isGroup;
        this.data = date;
    }

    public void setData(String date) {
        this.data = date;
    }

    public void setLocationInfo(AMapLocation locationInfo) {
        this.locationInfo = locationInfo;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /**
     * isCommonSign becomes true only for the three listed type strings; null, empty or any other
     * type makes it false.
     */
    public void setSignType(String signType) {
        this.signType = signType;
        if (!TextUtils.isEmpty(signType) && (signType.equals("接送机") || signType.equals("接机") || signType.equals("送机"))) {
            isCommonSign = true;
        } else {
            isCommonSign = false;
        }
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCallback(SignAdapter.SignResultCallback callback) {
        this.callback = callback;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    @Override
    protected void convert(BaseViewHolder helper, final SigninPointList.DataDTO.ListDTO item) {
        helper.setText(R.id.tv_sign_name, item.getName());
        // Rows are recycled, so the image strip and position block are hidden and old image views
        // removed before this item decides what to show.
        helper.setGone(R.id.imgs_layout, false);
        helper.setGone(R.id.position_layout, false);
        LinearLayout imgs_layout = helper.getView(R.id.imgs_layout);
        imgs_layout.removeAllViews();
        // Signed nodes show their own sign-in images when there are any, otherwise the sample
        // photo. The label gets the signed style and loses its click listener, so a row reused
        // from an unsigned item cannot sign in again.
        if (item.getSigninInfo().isSign()) {
            helper.setText(R.id.time_tv, item.getSigninInfo().getTime());
            helper.setVisible(R.id.position_layout, true);
            // An empty position string hides the position text instead of showing a blank line.
            if (!item.getSigninInfo().getPosition().isEmpty()) {
                helper.setVisible(R.id.position_tv, true);
                helper.setText(R.id.position_tv, item.getSigninInfo().getPosition());
            } else {
                helper.setVisible(R.id.position_tv, false);
            }
            helper.setText(R.id.time_tv, item.getSigninInfo().getTime());
            helper.setText(R.id.position_tv, item.getSigninInfo().getPosition());

            if (!item.getSigninInfo().getImages().isEmpty()) {
                helper.setGone(R.id.imgs_layout, true);
                imgs_layout.removeAllViews();
                for (String url : item.getSigninInfo().getImages()) {
                    // Each URL gets its own ImageView, added right away. Glide loads the bitmap
                    // asynchronously, and setImgWH sizes and fills the view once it arrives.
                    ImageView imageView = new ImageView(mContext);
                    Glide.with(mContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            setImgWH(imageView, resource);
                        }
                    });
                    imgs_layout.addView(imageView);
                }
            } else if (!item.getSamplePhoto().isEmpty()) {
                helper.setGone(R.id.imgs_layout, true);
                imgs_layout.removeAllViews();
                ImageView imageView = new ImageView(mContext);
                Glide.with(mContext).asBitmap().load(item.getSamplePhoto()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        setImgWH(imageView, resource);
                    }
                });
                imgs_layout.addView(imageView);
            }
            helper.getView(R.id.tv_sign_name).setOnClickListener(null);
            helper.setBackgroundRes(R.id.tv_sign_name, R.drawable.already_signed_bg);
            helper.setTextColor(R.id.tv_sign_name, Color.parseColor("#388E3C"));

        } else {
            // Unsigned nodes show only the sample photo, when the item has one.
            if (!item.getSamplePhoto().isEmpty()) {
                helper.setGone(R.id.imgs_layout, true);
                imgs_layout.removeAllViews();
                ImageView imageView = new ImageView(mContext);
                Glide.with(mContext).asBitmap().load(item.getSamplePhoto()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        setImgWH(imageView, resource);
                    }
                });
                imgs_layout.addView(imageView);
            }
            helper.setBackgroundRes(R.id.tv_sign_name, R.drawable.not_signed_bg);
            helper.setTextColor(R.id.tv_sign_name, Color.parseColor("#ec4b2e"));

            // The listener captures item, so each bind replaces the one left from the row's
            // previous item.
            helper.getView(R.id.tv_sign_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The custom node never signs in here. It opens ActivityUsualNode for a result
                    // with the order id and date, and mContext must be an Activity for the cast to
                    // work.
                    if (item.getName().equals("自定义签到")) {
                        Bundle bundle = new Bundle();
                        //携带orderid过去
                        bundle.putString("orderid", orderId);
                        bundle.putString("date", data);
                        Intent intent = new Intent(mContext, ActivityUsualNode.class);
                        intent.putExtras(bundle);
                        ((Activity) mContext).startActivityForResult(intent, 232);
                        return;
                    }

                    // A fix with error code 0 signs in with real coordinates; a missing or failed
                    // fix leads to the three-choice dialog instead.
                    if (locationInfo != null && locationInfo.getErrorCode() == 0) {
                        signIn(item.getName(), false, item.isPhoto(), data);
                    } else {
                        //显示定位失败弹窗
                        Utils.showDialog(mContext,
                                "提高蜜柚接单定位的精准度", "不能确定您的位置，您可以通过以下操作提高定位精准度" +
                                        "\n在位置设置中打开GPS和无线网络在网络信号好的环境尝试使用",
                                "重新定位", "继续签到",
                                "设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The caller relocates, hands the new fix to this adapter and
                                        // runs doit, which signs in with it.
                                        callback.onLocationError(new SignAdapter.LocationListener1() {
                                            @Override
                                            public void doit() {
                                                signIn(item.getName(), false, item.isPhoto(), data);
                                            }
                                        });
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Signing without location needs a second confirmation,
                                        // and only its confirm listener calls signIn with
                                        // skiplocation true.
                                        Utils.showDialog(mContext,
                                                "提示", "未能获得您的地理位置,如果产生纠纷,将无法提供证据,是否继续签到",
                                                "确定", "取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        signIn(item.getName(), true, item.isPhoto(), data);
                                                    }
                                                }, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        //取消
                                                        dialog.dismiss();
                                                    }
                                                });
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the system location source settings screen,
                                        // started for a result from the hosting Activity.
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        ((Activity) mContext).startActivityForResult(intent, 0);
                                    }
                                });
                    }
                }
            });

        }
    }

    /**
     * address is the node name, not a street address. onStart and SingnParams.initParam run for
     * every node, so a photo node leaves its parameters in the shared SingnParams instance and
     * sends nothing from here.
     */
    private void signIn(String address, boolean skiplocation, boolean isPhoto, String date) {
        callback.onStart(isPhoto);
        SingnParams.getInstance().initParam(locationInfo, orderId, address, skiplocation, isCommonSign, date);
        if (isPhoto) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", LorratoApplication.account.username);
        params.put("token", LorratoApplication.account.token);
        params.put("ordid", orderId);
        params.put("name", address);
        params.put("date", date);
        // Skipping location sends "0" for all four location fields. Otherwise locationInfo must be
        // non-null: the direct path checks it, and the relocation path depends on the caller
        // having set a new fix.
        if (skiplocation) {
            params.put("longitude", "0");
            params.put("latitude", "0");
            params.put("address", "0");
            params.put("precision", "0");
        } else {
            params.put("longitude", locationInfo.getLongitude() + "");
            params.put("latitude", locationInfo.getLatitude() + "");
            params.put("address", locationInfo.getAddress() + "");
            params.put("precision", locationInfo.getAccuracy() + "");
        }
        if (isCommonSign) {
            params.put("ifsync", "1");
        } else {
            params.put("ifsync", "0");
        }
        // The nonce is added only so MD5.getSignatureByValue covers it, then removed, so the
        // request carries the signature but not the nonce.
        params.put("nonce", LorratoApplication.account.nonce);
        String signin;
        try {
            signin = MD5.getSignatureByValue(params, "");
            params.put("signature", signin);
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        // Each request outcome is forwarded unchanged to the same callback.
        HttpRequests.getInstance().signInApi(mContext, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    /**
     * Fits the view to a fixed 220 dp width and scales the height by the bitmap's aspect ratio.
     * For an 800x600 bitmap, hw is 0.75; if 220 dp converts to 660 px, the view becomes 660 by 495
     * px.
     */
    public void setImgWH(ImageView imageView, Bitmap resource) {
        int width = resource.getWidth();
        int height = resource.getHeight();
        float a = 220;
        float w = a;
        float hw = height / (float) width;
        int conversionWidth = Utils.convertDIP2PX(mContext, w);
        int conversionHeight = (int) (conversionWidth * hw);
        ViewGroup.LayoutParams layoutp = imageView.getLayoutParams();
        if (layoutp == null) {
            layoutp = new ViewGroup.LayoutParams(conversionWidth, conversionHeight);
        } else {
            layoutp.width = conversionWidth;
            layoutp.height = conversionHeight;
        }
        imageView.setLayoutParams(layoutp);
        imageView.requestLayout();

        imageView.setImageBitmap(resource);
    }

}
