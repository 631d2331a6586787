/*
 * A coverage status code for an address, plus a branch id.
 */
package com.jalralor.snacks.entity;

public class Coverage {
    /**
     *
     * 1表示当前地址在配送范围内
     * 0表示当前地址配送不到
     * 2表示配送地址有错误，并不在正常城市内
     */
    public int coverage_status;
    public int branchId;
}
