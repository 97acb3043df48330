/*
 * Lays out a replacement span as exactly one line box whose height comes from the span's text
 * size, with the baseline offset used for both leading space and descent. When the most recent
 * free region in the shared list exists, the line is placed at that region's top-left, takes its
 * width and consumes its height. Otherwise the line starts at the page's horizontal spacing, below
 * the parent's last line, across the full available width.
 */
package com.jb.text.layout;

import com.jb.pageview.MeasureTool;

// Replacement span size specified as weight.
public class ReplacementSpan extends TextSpan {
    public ReplacementSpan(String str, int start, int end) {
        super(str, start, end);

        kind = 5;
    }

    @Override
    protected void onLayout() {
        RemainSpace free = RemainSpace.lastSpace(fragments);
        MeasureTool mt = MeasureTool.getInstance();
        TextLine prev = null;
        if (parent != null) {
            prev = parent.lastChunk();
        }

        TextLine tc = new TextLine();
        tc.leadingSpace = mt.getBaselineOffset();
        tc.contentHeight = textSize;
        tc.descent = mt.getBaselineOffset();
        tc.owner = this;
        tc.index = chunks.size();
        // With no free region the top stays at its default unless a parent line exists to sit
        // below.
        if (free == null) {
            tc.left = mt.getPageHorizontalSpacing();
            if (prev != null) {
                tc.top = prev.getBottom();
            }
            tc.advance = availableWidth;
        } else {
            tc.left = free.bounds.left;
            tc.top = free.bounds.top;
            tc.advance = free.bounds.width();
            // Consumes the vertical space this line uses; an exhausted region is dropped from the
            // shared list so later spans do not place lines into it.
            free.advanceTop(tc.contentHeight + tc.descent);
            if (free.isEmpty()) {
                RemainSpace.removeSpace(fragments, free);
            }
        }
        chunks.add(tc);
    }

}
