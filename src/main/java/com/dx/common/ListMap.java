package com.dx.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A map from a key to a list of values; put adds to the key's list.
 */
public class ListMap<K, V> {

	private final HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public void put(K key, V value) {
		List<V> list = map.get(key);
		// The list is created on the first put, so a stored list is never empty.
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
		}
		list.add(value);
	}

	/** The values put under key, in order; null if none. */
	public List<V> get(K key) {
		return map.get(key);
	}
}
