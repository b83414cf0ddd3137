/*
 * Plain holder for one commission order entry; every field is a public String, so prices,
 * commissions and times stay as text with no parsing here.
 */
package com.lorrato.guide.model;

/**
 * 单条佣金订单状态
 */
public class PercentageItem {
    public String ordid;
    public String title;
    public String price;
    public String use_time;
    public String commission;
    public String status;

    public String original_commission;
    public String rebates;
    public String jstatus;
    public String create_time;
}
