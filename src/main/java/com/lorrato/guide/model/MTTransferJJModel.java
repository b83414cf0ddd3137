/*
 * Serializable transfer request details: place text, city code and name, coordinates stored as
 * strings, date strings, a flyType code string and flight fields.
 */
package com.lorrato.guide.model;

import java.io.Serializable;

public class MTTransferJJModel  implements Serializable{
    public String placeAddress;
    public String placeDescription;
    public String cityCode;
    public String cityName;
    public String placeLat;
    public String placeLng;
    public String key;
    public String flyDate;
    //"yyyy-MM-dd HH:mm:ss"
    public String carDate;
    //flytype 0：City  1：City&Trip  2：flyNumber
    public String flyType;
    public String  airport;
    public String  flyFromTo;
    public String  songAddress;
    public String  flyName;
    public String  flyNumber;
    public String  flightCompany;
}
