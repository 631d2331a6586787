/*
 * One points log entry; points is kept as a string, not a number.
 */
package com.jalralor.snacks.entity;

public class PointsLogInfo {
	public int logId;
	public String createOn;
	public String title;
	public String points;
}
