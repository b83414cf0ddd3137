package com.lorrato.guide.model;

import java.io.Serializable;

/**
 * One promotion (活动) of activity/alist and activity/detail; the notices pass it with only its id.
 */
public class Activities implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String name;
    public String type;
    public String nums;
    public String nums2;
    public String time;
    public String status;
    public String jstatus;
    public String jprice;
    public String desc;
}
