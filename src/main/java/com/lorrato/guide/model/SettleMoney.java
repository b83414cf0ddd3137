package com.lorrato.guide.model;

/**
 * stype is a string code, so compare it with "1", "2" or "3" as text.
 */
public class SettleMoney {
  
//                "id": "0715BS10000004",
    public String id;
//                "stype": "1",
    public String stype;//结款类型， 1旅行社结款 2平台 3周边结款
//                "date": "2015-07-01 17-07-15"
    public String date;
//                "content": "周边游结款"
    public String content;
}
