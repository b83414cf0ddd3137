package com.lorrato.guide.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A custom charter to be quoted. Gson writes it as the quote's body, so the field names are the
 * JSON keys.
 */
public class BaoCarRequest implements Serializable {

    public String client;
    public String cityId;
    public String userId;
    public String countryName;
    public String countryName_En;
    public String cityNameEn;
    public String cityName;
    public String useDate;
    public int people;
    public int childseat;
    public int useDuration;
    public int ExecutorID;
    public ArrayList<Schedule> scheduleList;
    /** The city whose addresses the pick-up address search offers. */
    public CityList searchCity;
}
