/*
 * Gson-mapped customer service contact details: an email, a remark, a WeChat image reference and
 * that image's display width and height. Each string getter turns a null field into an empty
 * string and stores it, so callers never receive null, even when the JSON left the key out.
 */
package com.lorrato.guide.model;

import com.google.gson.annotations.SerializedName;

public class CustomerServiceInfo {
    @SerializedName(value = "email")
    private String email;

    @SerializedName(value = "remark")
    private String remark;

    @SerializedName(value = "bd_wechat_image")
    private String bdWechatImage;

    /**
     * Gson runs this class's no-arg constructor, so the 246 by 400 defaults stay in place when the
     * JSON has no size keys.
     */
    @SerializedName(value = "bd_wechat_image_width")
    private int bdWechatImageWidth = 246;

    @SerializedName(value = "bd_wechat_image_height")
    private int bdWechatImageHeight = 400;

    public String getEmail() {
        if (email == null) email = "";
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRemark() {
        if (remark == null) remark = "";
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBdWechatImage() {
        if (bdWechatImage == null) bdWechatImage = "";
        return bdWechatImage;
    }

    public void setBdWechatImage(String bdWechatImage) {
        this.bdWechatImage = bdWechatImage;
    }

    public int getBdWechatImageWidth() {
        return bdWechatImageWidth;
    }

    public void setBdWechatImageWidth(int bdWechatImageWidth) {
        this.bdWechatImageWidth = bdWechatImageWidth;
    }

    public int getBdWechatImageHeight() {
        return bdWechatImageHeight;
    }

    public void setBdWechatImageHeight(int bdWechatImageHeight) {
        this.bdWechatImageHeight = bdWechatImageHeight;
    }
}
