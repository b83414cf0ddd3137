package com.lorrato.guide.model;

/**
 * Each field is a raw string; date keeps the yyyy-MM-dd text form.
 */
public class ServiceRule {
//        "name": "规则名称",
    public String name;
//        图片地址
    public String image;
//        "title": "规则标题",
    public String title;
//        "date": "2015-08-10",
    public String date;
//        "description": "规则描述",
    public String description;
//       "url": "http://www.baidu.com"
    public String url;
}
