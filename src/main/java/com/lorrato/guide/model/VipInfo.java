/*
 * Bid counts as ints plus a date array; the fields default to zero and null.
 */
package com.lorrato.guide.model;

public class VipInfo {
//        "bid_num": 0,
    public int bid_num;
//        "total_bid_num": 0,
    public int total_bid_num;
//        "dates": [
//        "2015-08-10",
//        "2015-08-11",
//        "2015-08-22"
//        ]
    public String[] dates;
}
