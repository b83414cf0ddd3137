/*
 * Level info: authority arrays, rule_url, int mylevel, next_level and exp strings.
 */
package com.lorrato.guide.model;

public class LevelDetail {
	public String[] authority;
	public String[] authority_unavailable;
	public String rule_url;
	public int mylevel;
	public String next_level;
	public String exp;
}
