/*
 * A city name in Chinese and English with a checked flag for selection.
 */
package com.lorrato.guide.model;

import java.io.Serializable;

public class CityModel implements Serializable {
    public String cn;
    public String en;
    public boolean checked;
}
