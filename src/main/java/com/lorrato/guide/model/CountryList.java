/*
 * Country list inheriting LetterList's key; each entry has no, en, cn and a checked flag.
 */
package com.lorrato.guide.model;

import java.io.Serializable;
import java.util.List;

public class CountryList extends LetterList {
	public List<Country> list;

	public class Country implements Serializable {
		public String no;
		public String en;
		public String cn;

		public boolean checked;
	}
}
