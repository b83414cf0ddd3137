package com.lorrato.guide.model;

public class UserInfo {
    public String balance;
    public String mylevel;
    public String verifystatus;//审核是否通过 1 未审核 2通过 3不通过
    public String name;
    public String avatar;
    public String oplevel;
    public String level;
    public String exp;
    public String good_comment_percent;
    public String erzhuan_reward;
    public VipInfo vip_info;
    public String js_0;//未注册
    public String js_1;//正常
    public String js_2;//冻结
    public String account_des;//导游账号状态描述
    public String recode;
    //微信结款需要
    public String is_practical;
    public String reg_step;
    public String role;
    public String country_code;//当地区号
    public String is_selfrun;
    //用于接送机设置
    public int service_star;
    //用于控制导游抢单的功能
    public int drive_status;//0 可以接现金单 1不可以接现金单
    public int visa_status;//0 可以接签证单 1不可以接签证单
    public int yellow_card;//0 一条黄单也没有 1没关系
}
