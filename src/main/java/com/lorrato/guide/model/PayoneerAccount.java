package com.lorrato.guide.model;

/**
 * Payoneer link state; status holds the string code "0", "1" or "2".
 */
public class PayoneerAccount {
    //0-不需要填payeeId 1-注册后才填payeeId 2-已注册
    //"status": "0/1/2",
    public String status;

    //"login_url": "http://www.baidu.com/",
    public String login_url;

    //"register_url": "http://www.baidu.com/",
    public String register_url;

    //"payeeId": "12345",
    public String payeeId;
}
