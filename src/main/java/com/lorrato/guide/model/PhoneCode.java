package com.lorrato.guide.model;

import java.io.Serializable;

/**
 * A country and its telephone code (mobilecode/GetList).
 */
public class PhoneCode implements Serializable {

    private String country;
    private String code;

    public String getCountry() {
        return country;
    }

    public String getCode() {
        return code;
    }
}
