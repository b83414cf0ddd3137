package com.lorrato.guide.model;

/**
 * Only yellow_card_nums is numeric; violation_level stays a string, so compare "1" or "2" as text.
 */
public class YellowCard {

    // "yellow_card_nums":"2",//黄卡数量
    public int yellow_card_nums;
    //    "card_date":"2016-07-05",//出黄卡的日期
    public String card_date;
    // "violation_level":"1",//违规等级 1轻度 2重度
    public String violation_level;
    // "punish_reason":"未按计划表进行服务",//停止接单原因
    public String punish_reason;
    //    "complaintid": "0016JE13000006",//REQ类型投诉id
    public String complaintid;
    // "ordid": "OWP4654"//CASE类型投诉id
    public String ordid;
}
