/*
 * Opening state: countdown fields, open and in-range flags, and a tip. leftMillisecond and
 * ifService start with non-zero defaults.
 */
package com.jalralor.snacks.entity;

public class OpenTimeInfo {
    /**
     * 配送时间
     */
    public int leftHour;
    public int leftMinite;
    public int leftSecond;
    public long leftMillisecond = 20000000L;
    /**
     * 是否营业
     */
    public boolean ifOpen;
    /**
     * 是否在配送范围里
     */
    public boolean ifService = true;
    public String tip;
}
