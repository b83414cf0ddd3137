/*
 * Complaint record with text fields, ordid and a deduct_money_log string array.
 */
package com.lorrato.guide.model;

public class MyComplaint {
    public String complaint_time;
    public String content;
    public String ctype;
    public String date;
    public String result;
    public String ordid;
    public String violation_level;//违规等级
    public String[] deduct_money_log;
    public String deal_time;
    public String complaintid;

}
