/*
 * Holds a point balance with its description and a rate that defaults to 50.
 */
package com.jalralor.snacks.entity;

import java.io.Serializable;

public class PointsInfo implements Serializable {

	public int points;
	public int rate = 50;
	public String description;

}
