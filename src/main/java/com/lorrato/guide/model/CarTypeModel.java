package com.lorrato.guide.model;

import java.io.Serializable;

/**
 * One car model of a brand (config/cartype).
 */
public class CarTypeModel implements Serializable {
	public String id;
	public String cn;
	public String en;
	public String seat;
	public String guest;
	public String luggage;
}
