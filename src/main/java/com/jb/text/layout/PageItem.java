/*
 * Represents one laid-out glyph: the line it belongs to, its position within that line and its
 * bounding rectangle. It orders glyphs across lines, pages and chapters. It also tests whether a
 * touch point lies after or before it in reading order, for horizontal or vertical layout.
 * toString yields the single character it covers.
 */
package com.jb.text.layout;

import android.graphics.RectF;

public class PageItem {
    public TextLine2 strip;
    public RectF bounds;
    public int index;

    public PageItem(TextLine2 strip, int index, float left, float top, float right,
            float bottom) {
        this.strip = strip;
        this.index = index;
        bounds = new RectF(left, top, right, bottom);
    }

    public boolean precedes(PageItem another) {
        boolean result;
        // Comparison falls through from finest to coarsest: glyph index on the same line, then
        // line index on the same page, then host page index within the same chapter id and index,
        // then chapterIndex, then chapterId.
        if (strip == another.strip) {
            result = index < another.index;
        } else if (strip.measurer == another.strip.measurer) {
            result = strip.index < another.strip.index;
        } else if (strip.measurer.chapterId == another.strip.measurer.chapterId
                && strip.measurer.chapterIndex == another.strip.measurer.chapterIndex) {
            result = strip.measurer.host.pageIndex < another.strip.measurer.host.pageIndex;
        } else if (strip.measurer.chapterId == another.strip.measurer.chapterId) {
            result = strip.measurer.chapterIndex < another.strip.measurer.chapterIndex;
        } else {
            result = strip.measurer.chapterId < another.strip.measurer.chapterId;
        }
        return result;
    }

    public boolean isPastEnd(float  x, float y) {
        boolean result = false;
        // layout mode 0 is horizontal
        if (strip.layoutMode == 0) {
            // Horizontal text: the point is past the glyph when it lies below the glyph's box, or
            // on the same row to its right.
            if (y > bounds.bottom ||
                    (y >= bounds.top && y < bounds.bottom && x > bounds.right)) {
                result = true;
            }
        } else {
            // Vertical text: the point is past the glyph when it lies left of the glyph's column,
            // or inside that column below the glyph.
            if (x < bounds.left ||
                    (x >= bounds.left && x < bounds.right && y > bounds.bottom)) {
                result = true;
            }
        }
        return result;
    }

    public boolean isBeforeStart(float x, float y) {
        boolean result = false;
        if (strip.layoutMode == 0) {
            if (y < bounds.top ||
                    (y >= bounds.top && y < bounds.bottom && x < bounds.left)) {
                result = true;
            }
        } else {
            if (x > bounds.right ||
                    (x >= bounds.left && x < bounds.right && y < bounds.top)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // The segment's start offset plus this glyph's index locates its one character in the
        // owner's raw text.
        return strip.segment.owner.getRawText().substring(
                strip.segment.startIndex + index, strip.segment.startIndex + index + 1);
    }
}
