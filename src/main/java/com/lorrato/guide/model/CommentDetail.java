/*
 * The detail of one review, holding the trip time, the car and the reviewer's avatar alongside the
 * review itself, all as text.
 */
package com.lorrato.guide.model;

/**
 * 评价详情; 回复(reply)为空数组或对象, 由页面直接读 JSON.
 */
public class CommentDetail {
    public String id;
    public String theme;
    public String travel_datetime;
    public String service_car;
    public String ordid;
    public String avatar;
    public String comment_type;
    public String comment_date;
    public String comment_content;
}
