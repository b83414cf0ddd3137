/*
 * One review in the service review list: reviewer, order, date and text, with the type and
 * iseffective flags kept as text.
 */
package com.lorrato.guide.model;

/**
 * 服务评价列表的一条评价
 */
public class Comment {
    public String id;
    public String comment_name;
    public String ordid;
    public String date;
    public String comment_content;
    public String comment_type;
    public String iseffective;
}
