/*
 * Groups SignRecord entries with a date; both fields start as null.
 */
package com.lorrato.guide.model;

import java.util.List;

public class SignFlow {//行程进度签到的实体

    public String date;//时间，暂留

    public List<SignRecord> list;//签到记录列表
}
