/*
 * Pairs a start and end with an arbitrary value, and the constructor just stores all three.
 */
package com.jb.bookmark.model;

public class Span {
    public int start;
    public int end;
    public Object value;
    public Span(int start_, int end_, Object value_) {
        this.start = start_;
        this.end = end_;
        this.value = value_;
    }
}
