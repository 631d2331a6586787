/*
 * Holds a single wallet balance value that can be serialised.
 */
package com.jalralor.snacks.entity;

import java.io.Serializable;

public class WalletInfo implements Serializable {

	public double wallet;
}
