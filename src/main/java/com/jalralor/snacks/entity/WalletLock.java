/*
 * Wallet lock state and its count of wrong entries, as two plain int fields.
 */
package com.jalralor.snacks.entity;

public class WalletLock {
    public int isLock;//1：锁定

    public int times;//输错次数
}
