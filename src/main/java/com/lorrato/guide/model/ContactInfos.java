/*
 * Plain holder of one contact's uname, umobile, uemail and uweixin strings.
 */
package com.lorrato.guide.model;

public class ContactInfos {
	public String uname;
	public String umobile;
	public String uemail;
	public String uweixin;
}
