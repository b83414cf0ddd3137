package com.lorrato.guide.model;

import java.io.Serializable;

/**
 * The charter lines of a city (Area/GetCarLine): distances in km and times in hours for a day in
 * the city, around it and to another city.
 */
public class CarLine implements Serializable {

    public int incity_length;
    public int incity_time;
    public String incityspots;

    public int nearbylength;
    public int nearbyspot_time;
    public String nearbyspots;

    public int acrosscity_length;
    public int acrosscity_time;

    /** Not sent by the server: the city the lines were fetched for. */
    public String cityName;
}
