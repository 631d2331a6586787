/*
 * Stand-in for com.umeng.socialize.bean.MultiStatus of the Umeng social SDK (not served here):
 * the outcome of a follow request.
 */
package com.umeng.socialize.bean;

public class MultiStatus {

    private final int stCode;

    public MultiStatus(int stCode) {
        this.stCode = stCode;
    }

    @Override
    public String toString() {
        return "MultiStatus[" + stCode + "]";
    }
}
