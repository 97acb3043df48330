/*
 * LinkedList of comparable items whose addItem simply appends and does no ordering.
 */
package com.jb.cache.multimap;

import java.util.LinkedList;

public class SortedList<E extends Comparable<E>> extends LinkedList<E>{
	 public void addItem(E e)
	 {
		 super.add(e);
	 }
}
