/*
 * A city entry with Chinese and English names, its country, index letter, picture, position and
 * sight lists, all read through getters. After the entry is built, only the name, the code and the
 * distance flag can be changed.
 */
package com.lorrato.guide.model;

import java.io.Serializable;

/**
 * A city of the city pickers (flight cities, charter cities), as the servers send it.
 */
public class CityList implements Serializable {

    private String cityname;
    private String citycode;
    private String recordid;
    private String countryname;
    private String countrycode;
    private String cityname_en;
    private String firstpinyin;
    private String image;
    private String allowchildseat;
    /**
     * The position text as it was received; nothing here parses it.
     */
    private String location;
    private String incityspots;
    private String nearbyspots;
    /** Set when the distance to this city could not be had. */
    private boolean canNotDistanche;

    public String getCityname() {
        return cityname;
    }

    /**
     * Name and code are the only received fields with setters, so they are the only ones a caller
     * can replace.
     */
    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getRecordid() {
        return recordid;
    }

    public String getCountryname() {
        return countryname;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public String getCityname_en() {
        return cityname_en;
    }

    public String getFirstpinyin() {
        return firstpinyin;
    }

    public String getImage() {
        return image;
    }

    public String getAllowchildseat() {
        return allowchildseat;
    }

    public String getLocation() {
        return location;
    }

    public String getIncityspots() {
        return incityspots;
    }

    public String getNearbyspots() {
        return nearbyspots;
    }

    public boolean isCanNotDistanche() {
        return canNotDistanche;
    }

    /**
     * Defaults to false and stays so until a caller marks the city.
     */
    public void setCanNotDistanche(boolean canNotDistanche) {
        this.canNotDistanche = canNotDistanche;
    }
}
