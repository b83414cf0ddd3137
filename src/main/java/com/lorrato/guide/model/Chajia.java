/*
 * A named price difference (补差价) with its price.
 */
package com.lorrato.guide.model;

/**
 * 补差价
 */
public class Chajia {
    public String name;
    public String price;
}
