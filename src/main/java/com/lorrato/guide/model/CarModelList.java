package com.lorrato.guide.model;

import java.io.Serializable;
import java.util.List;

/**
 * The car brands under one index letter (config/carmodel).
 */
public class CarModelList extends LetterList {
	public List<CarModel> list;

	public static class CarModel implements Serializable {
		public String id;
		public String cn;
		public String en;
	}
}
