package com.lorrato.guide.model;

/**
 * 提现账号信息
 */
public class TixianAccount {

    /**
     * All fields are strings, id and type included; compare type as text, e.g. "6", not as an int.
     */
    public String id;//  1,
    public String type;// "提现账号类型 1支付宝 2微信账号 3银行卡账号 4paypal 5assignno 6payoneer",
    public String icon;// "图标地址",
    public String bank_province;// "开户行省份id": "1"
    public String bank_district;// "开户行地区id": "1";
    public String bank_name;// "开户行名称",
    public String bank_address;// "开户行支行名称",
    public String bank_user_name;// "账号姓名",
    public String bank_no;// "银行卡账号"

//    "payoneer_status":"0 未填写payoneerid 1已填写",
    public String payoneer_status;

//    "payoneer_payee_id":"payoneer payee id",
    public String payoneer_payee_id;
}
