/*
 * Serializable profile page data: text fields, an int review_star, and lists of cars and photos.
 */
package com.lorrato.guide.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePage implements Serializable {
    public String bgimage;
    public String name;
    public List<Car> cars;
    public String city;
    public String country;
    public String workage;//从业年限
    public String identity;
    public String self_introduction;
    public int review_star;
    public String review_num;
    public String recode;
    public String order_num;
    public ArrayList<Photo> photos;

    /**
     * A non-static inner class, so each Photo keeps a reference to its HomePage and Java
     * serialization writes that HomePage too.
     */
    public class Photo implements Serializable {
        public String id;
        public String image;
    }
}
