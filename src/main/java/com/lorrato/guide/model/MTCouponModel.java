/*
 * Serializable coupon record; allowuse, isSelected and isShowGZ are booleans defaulting to false,
 * id is an int, and the rest are strings.
 */
package com.lorrato.guide.model;

import java.io.Serializable;

public class MTCouponModel implements Serializable {
    public String code;
    public String desc;
    public int id;
    public String name;
    public String type;
    public String end_time;
    public String price;
    public boolean allowuse;//是否能用
    //判断是否选中
    public boolean isSelected;
    //记录布局控件是否显示
    public boolean isShowGZ;
    public String limitTxt;
    public String mark;
    public String status;
}
