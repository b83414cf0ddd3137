package com.lorrato.guide.model;

import java.io.Serializable;

/**
 * 个人信息认证
 */
public class UserShenhe implements Serializable {

    public String sex;
    //"country":"0 hans ,1 hant",
    public String country;
    /**
     * Bid cities are plain strings, while bidcountryArray holds Country objects.
     */
    public String[] bidcityArray;
    public String city;
    public String name;//赋值用
    public String email;//赋值用
    public String mobile;//赋值用
    public String alipay;//赋值用
    public String alipay_username;//赋值用
    public String paypal;//赋值用
    public String paypal_username;//赋值用
    public String wechat;//赋值用
    public String pay_type;// 接单类型
    public String has_car;// 是否有代驾

    public String reg_status;// 注册状态
    /**
     * guide_auth is kept as text, so compare it with "0" to "3" as strings.
     */
    public String guide_auth;// 认证状态  0-审核中，1-审核不通过， 2-认证通过，3-已打回
    public String show_recode;// 邀请码

    //0-身份证，1-护照，2-港澳通行证，3-驾驶执照
    public String guide_card_type;
    public String guide_card_pic;//"上传的证件照类型",
    public String driving_license_pic;//驾照路径
    public String driving_license_datetime;//"有效期",
    public String visa_type;//"签证类型，下面定义为0是免签，1是落地签B1/B2，2是电子签 ",
    public String visa_pic;
    public String visa_datetime;
    // 审核回显信息
    public String guide_auth_reject_reason;// 审核不通过原因

    /**
     * CountryList.Country must also be Serializable, or serializing this object fails once the
     * array holds elements.
     */
    public CountryList.Country[] bidcountryArray;
    //以下是个人信息的银行字段
    public String bank_address;
    public String bank_district;
    public String bank_name;
    public String bank_user_name;
    public String bank_no;
    public String bank_province;
}
