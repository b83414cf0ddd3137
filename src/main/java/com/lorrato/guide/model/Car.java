/*
 * A guide's car as the server describes it, with the addresses of its pictures in images.
 */
package com.lorrato.guide.model;

import java.io.Serializable;

/**
 * 司导的车辆
 */
public class Car implements Serializable {
    public String id;
    public String models;//车型
    public String type;
    public String seatnum;//座位数
    public String year;
    public String level;
    public String luggage;//行李数
    public String[] images;
}
