package com.lorrato.guide.model;

import java.io.Serializable;

/**
 * An airport of the airport picker, as the server sends it.
 */
public class Airport implements Serializable {

    public String name;
    public String cityname;
    public String citycode;
    public String code;
    /** The airport city's position, "lat,lng". */
    public String citylocation;
    public String firstpinyin;

    public String getName() {
        return name;
    }

    public String getCityname() {
        return cityname;
    }

    public String getFirstpinyin() {
        return firstpinyin;
    }
}
