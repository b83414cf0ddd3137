package com.lorrato.guide.model;

/**
 * All fields are raw strings from the bill JSON, amounts included; nothing here parses them.
 */
public class RewardBill {
    //  "date":"2015-12-28",
    public String date;
//  "reward":"200",
    public String reward;
//  "ls_type":"M -钱加 S减钱",
    public String ls_type;
//  "reason":"这个是打赏的第三方提供",
    public String reason;
//  "ordid":"OWP2078",
    public String ordid;
//      "price":"200"
    public String price;
}
