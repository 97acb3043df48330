/*
 * Maps each key to a LinkedList of values held in a raw HashMap. put creates the list on a key's
 * first use and appends after that, and getValues returns null for unseen keys.
 */
package com.jb.cache.multimap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultiMap<K,V> implements Serializable {
	private Map map = new HashMap();
	public void put(K k,V v)
	{
		List<V> values = this.getValues(k);
		if (values != null) {
			values.add(v);
		}
		else
		{
			values = new LinkedList<V>();
			values.add(v);
			map.put(k, values);
		}
	}
	public List<V> getValues(K k)
	{
		return (List<V>)map.get(k);
	}
	public void clear()
	{
		map.clear();
	}
}
