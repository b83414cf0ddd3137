/*
 * Plain string holder linking a roomId to an ordid, order title, city, date and guid fields.
 */
package com.lorrato.guide.model;

public class Rooms {
    public String orderTitle;
    public String name;
    public String date;
    public String city;

    public String roomId;
    public String guidName;
    public String guidHead;
    public String guid;
    public String ordid;
}
