/*
 * Holds a list of point strings in a public field.
 */
package com.lorrato.guide.model;

import java.util.List;

public class PointData {
    public List<String> points;
}
