package com.lorrato.guide.model;

/**
 * The logged-in guide, as the log-in reply gives it and as UserStore saves it.
 */
public class Account {
    public String uid;
    public String userId;
    public String token;
    public String nonce;
    public String username;
    public String password;
    public String name;
    public String avatar;
    public String mobile;
    public String imei;
    public String rongtoken;
    public String city;
    public String country;
    public String country_en;
    public String areaid;
    public String mylevel;
    public String guide_auth;//审核状态 1 通过 2 审核中 3 未通过
    public String guide_role;
    public String reg_step;
    public String account_des;
    public String is_practical;
    public String is_selfrun;
    public String bidding_country_show;
    public String bd_wechat;
    public int drive_status;
    public int visa_status;
    public int showPayStyle;
    public VipInfo vip_info;
}
