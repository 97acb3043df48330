/*
 * A TextRun holding a selection range over its text, which always reports itself as having a link.
 */
package com.jb.text.layout;

public class RangeTextBlock extends TextRun {
    private int startSelection;
    private int endSelection;

    public RangeTextBlock(String base, int start, int end) {
        super(base, start, end);
        kind = 9;
    }

    public String getSelectionText() {
        // Returns null for an empty or reversed range.
        return startSelection >= endSelection ? null : text.substring(startSelection, endSelection);
    }

    public void setSelection(int start, int end) {
        startSelection = start;
        endSelection = end;
    }

    @Override
    public boolean hasLink() {
        return true;
    }
}
