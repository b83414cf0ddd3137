/*
 * Plain string triple of name, position and time for one sign-in.
 */
package com.lorrato.guide.model;

public class SignRecord {//签到记录实体
    public String name;
    public String position;
    public String time;
}
