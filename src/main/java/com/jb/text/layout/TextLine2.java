/*
 * Builds one PageItem per character of a laid-out TextLine and gives each a screen rectangle. It
 * then answers hit tests against those rectangles. In the horizontal layout, each character's
 * width comes from the owner's glyphWidths, extraSpacing is added after each word, and every cell
 * on the line shares one top and bottom. findGlyph searches for the cell containing a point, and
 * findEdgeGlyph for the outermost cell not lying past the point.
 */
package com.jb.text.layout;

import android.graphics.RectF;

import com.jb.pageview.MeasureTool;

import java.util.List;

public class TextLine2 {
    public TextLine segment;
    public int index;
    public PageStrip measurer;
    public PageItem[] glyphs;

    public int unitSize;
    public int halfGap;
    public int halfWidth;
    public int layoutMode;


    public TextLine2(PageStrip page, int index, TextLine segment) {
        this.unitSize = 0;
        this.halfGap = 0;
        this.halfWidth = 0;
        this.layoutMode = 0;
        
        this.measurer = page;
        this.segment = segment;
        this.index = index;

        // Cells are computed once, at construction.
        layoutGlyphs();
    }

    private void layoutGlyphs() {
        int len = segment.endIndex-segment.startIndex;
        // A negative range leaves glyphs null, which the lookup methods treat as no hit.
        if(len<0) return;

        float[] advances = segment.owner.glyphWidths;
        float x1 = segment.left;
        float y1 = measurer.host.toScreenY(segment.top);
        float x2, y2;
        PageItem ch;

        // kind 8: glyphs stacked vertically with a fixed advance
        if(segment.owner.getKind()==8) {
            x2 = x1 + segment.advance;
            y2 = y1 + segment.advance;
            // halfWidth is half of offsetStart, truncated to an int.
            this.halfWidth = (int) segment.offsetStart / 2;
            this.glyphs = new PageItem[len];
            for(int i=0; i<len; i++) {
                x2 = x1 + segment.advance;
                y2 = y1 + segment.advance;
                ch = new PageItem(this, i, x1, y1, x2, y2);
                glyphs[i] = ch;
                y1 = y2;
            }
            this.layoutMode = 1;
        } else {
            float extra = segment.extraSpacing;
            List<Word> words = segment.spans;
            len = words.size();
            this.unitSize = (int) (MeasureTool.getInstance().computeBaselineOffset(segment.contentHeight)) / 4;
            this.halfGap = (int) (segment.fontHeight / 2.0F);
            // Each cell spans contentHeight plus fontHeight below the line's screen top.
            y2 = y1 + segment.contentHeight + segment.fontHeight;

            // count total word chars
            int total = 0;
            for (int i = 0; i < len; i++) {
                Word wd = words.get(i);
                total += wd.end - wd.start;
            }

            this.glyphs = new PageItem[total];
            int index = 0;
            for (int i = 0; i < len; i++) {
                Word wd = words.get(i);
                // Word offsets are absolute, so subtracting the owner's startIndex turns them into
                // glyphWidths indices; an owner starting at 100 and a word 103..106 read advances
                // 3 to 5.
                int j = wd.start - segment.owner.startIndex;
                int k = wd.end - segment.owner.startIndex;
                while (j < k) {
                    x2 = x1 + advances[j];
                    ch = new PageItem(this, index, x1, y1, x2, y2);
                    glyphs[index] = ch;
                    j++;
                    index++;
                    x1 = x2;
                }

                //move to next word
                x1 += extra;
            }
        }
    }


    public PageItem glyphAt(float x, float y) {
        return findGlyph(0, x, y, true);
    }

    /**
     * With holdHint the range is hint through the last cell, scanned forward; without it, the
     * range is 0 through hint, scanned backward. A point outside the box from the range's first
     * cell to its last returns null early. For example, hint 3 without holdHint scans cells 3, 2,
     * 1 and 0.
     */
    public PageItem findGlyph(int hint, float x, float y, boolean holdHint) {
        PageItem ch = null;

        if(this.glyphs==null || this.glyphs.length==0 || hint>=glyphs.length || hint<0) return ch;

        int k = hint;
        int j = 0;
        if(holdHint) {
            j = hint;
            k = this.glyphs.length-1;
        }

        RectF r1 = this.glyphs[j].bounds;
        RectF r2 = this.glyphs[k].bounds;
        if (x < r1.left || y < r1.top || x > r2.right || y > r2.bottom) return ch;

        if(holdHint) {
            for (int i = j; i <= k; i++) {
                ch = this.glyphs[i];
                if (ch.bounds.contains(x, y)) {
                    return ch;
                }
            }
        } else {
            for (int i = k; i >= j; i--) {
                ch = this.glyphs[i];
                if (ch.bounds.contains(x, y)) {
                    return ch;
                }
            }
        }

        return null;
    }

    /**
     * With holdHint, the first cell from the start not past the point is returned, provided the
     * last cell is not past it. Otherwise, the last cell from the end not before the point is
     * returned, provided the first cell is not before it. Any other case gives null.
     */
    public PageItem findEdgeGlyph(float x, float y, boolean holdHint) {
        PageItem ch = null;

        if(this.glyphs==null || this.glyphs.length==0) return ch;

        int k = this.glyphs.length-1;
        int j = 0;
        if(holdHint) {
            ch = glyphs[k];
            if(!ch.isPastEnd(x, y)) {
                for (int i = j; i <= k; i++) {
                    ch = this.glyphs[i];
                    if (!ch.isPastEnd(x, y)) {
                        return ch;
                    }
                }
            }
        } else {
            ch = glyphs[j];
            if(!ch.isBeforeStart(x, y)) {
                for (int i = k; i >= j; i--) {
                    ch = this.glyphs[i];
                    if (!ch.isBeforeStart(x, y)) {
                        return ch;
                    }
                }
            }
        }

        return null;
    }


    @Override
    public String toString() {
        // Null for a line without cells; otherwise the overall box from the first to the last
        // cell, followed by the segment's own text form.
        String s = null;
        if(this.glyphs==null || this.glyphs.length==0) return s;

        int len = this.glyphs.length;
        RectF r1 = this.glyphs[0].bounds;
        RectF r2 = this.glyphs[len-1].bounds;
        s = "[" + r1.left + "," + r1.top + "," + r2.right + "," + r2.bottom + "]";
        s += segment.toString();

        return s;
    }

}
