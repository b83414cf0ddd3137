package com.lorrato.guide.model;

import java.io.Serializable;

public class MTTransferSearchCityModel implements Serializable {
    public String placeAddress;
    public String placeDescription;
    public String country;
    public String placeId;
    /**
     * Coordinates are strings and must be parsed before use. placeId feeds a later lookup for
     * exact coordinates.
     */
    public String placeLat;
    public String placeLng;
    public String key;

//    id	String	用于获取最后一段地址名字	用不到
//    address	String	地名	“好迪餐厅, Beijing, China”
//    description	String	地点描述	“Beijing, China”
//    placeId	String	用户获取具体的经纬度（下一次GooleURL调用）	
//    placeLat	String	纬度	“116.403665 ”
//    placeLng	String	经度	“39.913313”
//    country	String	国家	“CN“
}
