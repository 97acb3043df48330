/*
 * Mutable search settings: an enabled flag that starts on, plus keyword and offset lists.
 */
package com.jb.bookmark.model;

import java.util.LinkedList;
import java.util.List;

public class SearchOptions {
    public boolean enabled = true;
    public List<String> keywords = new LinkedList<String>();
    public List<Integer> offsets = new LinkedList<Integer>();
}
