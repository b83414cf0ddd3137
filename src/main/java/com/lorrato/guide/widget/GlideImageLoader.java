/*
 * Empty class with no fields, constructors or methods.
 */
package com.lorrato.guide.widget;

public class GlideImageLoader {
}
