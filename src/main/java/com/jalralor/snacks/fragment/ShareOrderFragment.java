/*
 * An empty class with no members.
 */
package com.jalralor.snacks.fragment;

public class ShareOrderFragment {
}
