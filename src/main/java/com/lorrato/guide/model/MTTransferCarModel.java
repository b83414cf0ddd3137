package com.lorrato.guide.model;

public class MTTransferCarModel {
    public String car_image;
    public String car_models ;
    /**
     * 0 marks a standalone car model and 1 a shared-ride model.
     */
    public int carlevel ;
    public String comfort_level ;
    public String costprice ;
    public String default_luggage ;
    public String language ;
    public String luggage ;
    public String nametype ;
    public int people ;
    public int seatnum ;
    public String possiblebrand ;
    /**
     * All price fields are strings and must be parsed before any arithmetic.
     */
    public String price ;
    public String quotenum ;
    public int recordid ;
    public String salesprice ;
    public String servicelanguage ;
    public String sign ;
    /**
     * sitenum counts usable child seats, while seatnum counts seats.
     */
    public int sitenum ;
    public String suggestedprice ;
    public String title ;

//    car_image	String	车型图片
//    nametype	String	真实车型
//    seatnum	Int	座位数
//    luggage	String	行李箱数量
//    comfort_level	String	舒适度
//    servicelanguage	String	服务语言
//    price	String	建议售价
//    carlevel	Int	0代表独立车型；1代表拼车车型；
//    language	String	服务语言
//    people	int	适合人数
//    quotenum	String	询价次数
//    sign	String	加密串
//    costprice	String	报价
//    title	String	车型
//    recordid	Int	车型ID
//    suggestedprice	String	建议售价
//    possiblebrand	String	可能品牌
//    sitenum	Int	可用孩童座椅数量
//    salesprice	String	售价
}
