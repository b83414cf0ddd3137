/*
 * Mutable route entry: an int type with a title, dates and location objects.
 */
package com.lorrato.guide.model;

public class RouteDetail {
    public int type;
    public String title;
    public String date;
    public String songjiDate;
    public CarLine carLine;
    /**
     * Holds a String; the CityList-typed value is the city field.
     */
    public String CityList;
    public CityList city;
    public Airport airport;
    public MTTransferListModel mJiejiModel;
    public MTTransferSearchCityModel addressModel;
}
