/*
 * Holds a word's offset range and its measured width; TextLine2 subtracts the owning span's start
 * index from these offsets to read glyph widths.
 */
package com.jb.text.layout;

public class Word {
    public int start;  //start offset of the word
    public int end;    //exclusive
    public float width;

    public Word() {
        this.start = 0;
        this.end = 0;
        this.width = 0;
    }


    @Override
    public String toString() {
        String s = "";
        s = "Word:start:" + start + " end:" + end;
        s += "\n";
        return s;
    }

}
