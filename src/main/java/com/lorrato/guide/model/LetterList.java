/*
 * Base type carrying a single key string; CountryList extends it.
 */
package com.lorrato.guide.model;

public class LetterList {
	public String key;
}
