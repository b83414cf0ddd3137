package com.lorrato.guide.model;

/**
 * Field names differ from the request keys listed below (email goes out as mailbox), and counts
 * are ints here but strings there.
 */
public class MTTansferOrderParmartModel {

    public int adult;
    public int baby;
    public int child;
    public String couponCode;
    public String couponPrice;
    public String email;
    public String mobile;
    public String userName;
    public String userRemark;
    public String weixin;
    //    mailbox	email			String	必须，邮箱地址
//    usermobile	mobile		String	必须，手机号
//    userwx	weixin			String	非必须，微信号
//    username	your_name		String	必须，姓名
//    usersay	user_remark			String	非必须，备注
//    baby	baby_num			String	非必须，婴儿座椅个数
//    children	child_num			String	非必须，儿童座椅个数
//    adults	adult_num			String	非必须，成人人数

}
