/*
 * Mutable key-value pair; PinRequest uses it for header entries and overwrites values in place.
 */
package com.jalralor.libs.network;

public class PinMap<K, V> {

	public K key;
	public V value;

	public PinMap(K key, V value) {
		this.key = key;
		this.value = value;
	}
}
