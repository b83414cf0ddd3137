package com.lorrato.guide.model;

import java.util.List;

/**
 * Service review summary. positive_percent is a whole percent, e.g. 94 means 94%. It also holds
 * the per-category counts and the comment list.
 */
public class ServiceComment {
//    “service_star”:”5星”,
   public int service_star;
//    “effective_comments_nums”:”164”,
   public int effective_comments_nums;//服务点评的数目
//    “positive_percent”:”94”,
   public int positive_percent;

//    "comment_num": [
//    "38",
//    "1",
//    "0"
//    ],
    public String[] comment_num;

//    "comments": [{
//    "cmtid": "1234",//评论id
//    "readed": "0",//是否已读 0未读 1已读
//    "title": "OWP123" , //订单号或文章题目

//    "ordid": "",//订单号
//    "aid": "",//文章id
//    "content": "这个导游真的很棒，唱歌也好听，吃吃喝喝也好，买完东西还帮我们打包， 这个导游真的很棒，唱歌也好听，吃吃喝喝也好，买完东西还帮我们打包，这个导游真的很棒，唱歌也好听，吃吃喝喝也好，买完东西还帮我们打包",
//    "create_time": "2015-08-13 21:00",
//    "reply": "plzTEnglishISO639Code,这个是翻译的内容",
//    "jscoment": "1",//结算状态 0未评论 1评论
//    "svcoment": "0",
//    "doc_type":"1"//文章状态 1是游记 2是行程
//    "type": "1" //1服务点评 2 订单点评 3 游记点评
//    调用后1改为0
//    },

    public List<Comment> comments;
    public String rule_url; // 申诉规则地址
}
