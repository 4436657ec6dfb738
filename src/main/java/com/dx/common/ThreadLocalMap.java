/*
 * Stores key/value pairs per thread in one shared static map keyed by the Thread object. Every
 * method locks the class, so put, get and clear act on the calling thread's own inner map; clear
 * drops that whole map.
 */
package com.dx.common;

import java.util.HashMap;

public class ThreadLocalMap {
	private static HashMap<Thread, HashMap> map = new HashMap<Thread, HashMap>();

	public synchronized static void put(Object key, Object value) {
		HashMap threadMap = map.get(Thread.currentThread());

		if (threadMap == null) {
			threadMap = new HashMap();
			map.put(Thread.currentThread(), threadMap);
		}

		threadMap.put(key, value);
	}

	public synchronized static Object get(Object key) {
		HashMap threadMap = map.get(Thread.currentThread());

		if (threadMap == null) {
			return null;
		}

		return threadMap.get(key);
	}

	public synchronized static void clear() {
		map.remove(Thread.currentThread());
	}
}
