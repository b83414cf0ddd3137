/*
 * Ticket order summary with ids, type text, date, receiver name, mobile and remarks.
 */
package com.lorrato.guide.model;

public class MyTicketOrderInfo {
    public String id;
    public String ordid;
    public String title;
    public String otype;
    public String type;
    public String date;
    /**
     * 收货人
     */
    public String uname;
    public String umobile;
    public String uremarks;
}
