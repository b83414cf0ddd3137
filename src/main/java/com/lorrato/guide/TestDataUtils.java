/*
 * Holds two compile-time constants: a debug switch, set off, and a platform tag.
 */
package com.lorrato.guide;

public class TestDataUtils {

	public static final boolean isDebug = false;
	public static final String platform = "apk";

}
