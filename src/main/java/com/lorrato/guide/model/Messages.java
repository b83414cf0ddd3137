/*
 * Serializable message record; its strings start empty, except extras, which stays null until set.
 */
package com.lorrato.guide.model;

import java.io.Serializable;

public class Messages implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String type = "";
	public String title = "";
	public String content = "";
	public String time = "";
    public String extras;
    public String mstype = "";
    public String msid = "";
    /*附加数据

	{"ostype":"car","orderid":"11003080"}*/
}
