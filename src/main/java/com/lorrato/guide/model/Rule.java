/*
 * Pairs a rule name with its url, both plain strings.
 */
package com.lorrato.guide.model;

public class Rule {
//    "name": "account",
    public String name;
    public String url;
}
