package com.jalralor.snacks.manager;

/**
 * Provides the key under which EntityCache stores a value; equal ids replace each other.
 */
public interface Identifiable {

    public Object getId();

}
