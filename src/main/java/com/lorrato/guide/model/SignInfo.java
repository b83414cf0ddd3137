package com.lorrato.guide.model;

/**
 * 签到信息的Model 用于列表查看已签到
 */
public class SignInfo {
    /**
     * Fields start as "" rather than null; status is the text "0" or "1".
     */
    public String name = "";//签到点的名称
    public String time = "";
    public String status = "";//签到状态 0 未签到 1已签到
    public String journey = "";//在过长点启用
}
