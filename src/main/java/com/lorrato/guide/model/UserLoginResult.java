package com.lorrato.guide.model;

public class UserLoginResult {
    public String city;//城市
    public String name;//昵称
    public String mylevel;//等级
    public String token;//长连接验证token
    public String gcode;//团队码
    public String uid;
    public String guide_auth;//申诉提交时间错误用到的
    public String guide_role;//申诉提交时间错误用到的
    public String nonce;
    /**
     * expired is an int and reads 0 when not set.
     */
    public int expired;
}
