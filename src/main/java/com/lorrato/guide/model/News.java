/*
 * Serializable news item with id, icon, title, time, content and url strings.
 */
package com.lorrato.guide.model;

import java.io.Serializable;

public class News implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String icon;
	public String title;
	public String time;
	public String content;
	public String url;
}
