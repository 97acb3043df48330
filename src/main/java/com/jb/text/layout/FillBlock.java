/*
 * Lays out a span as one filler line, as wide as the available width, that takes the vertical room
 * left on the page. Its top comes from the first free space, or else from the parent's last line.
 * The shared free-space list is then cleared, so later spans find no floats.
 */
package com.jb.text.layout;

import com.jb.pageview.MeasureTool;

public class FillBlock extends ReplacementSpan {
    public FillBlock(String base, int start, int end) {
        super(base, start, end);
        kind = 10;
    }

    @Override
    protected void onLayout() {
        MeasureTool p = MeasureTool.getInstance();
        float baselineOffset = p.getBaselineOffset();
        // Usable height is the page content height minus one baseline offset above and one below.
        float maxH = p.getContentHeight() - baselineOffset * 2;
        float startTop = 0;
        if (fragments.size() > 0) {
            startTop = RemainSpace.bottomOf(fragments);
        } else if (parent != null) {
            TextLine chunk = parent.lastChunk();
            if (chunk != null) {
                startTop = chunk.getBottom();
            }
        }
        // Example: maxH 780, offset 0 and startTop 300 give 480. A start below the usable area
        // gives a negative height, which falls back to the full maxH.
        float chunkHeight = offset + maxH - startTop;
        if (chunkHeight < 0) {
            chunkHeight = maxH;
        }
        fragments.clear();
        TextLine chunk = new TextLine();
        chunk.owner = this;
        chunk.index = chunks.size();
        chunk.leadingSpace = p.getBaselineOffset();
        chunk.descent = p.getBaselineOffset();
        chunk.contentHeight = chunkHeight;
        chunk.advance = availableWidth;
        chunk.left = p.getPageHorizontalSpacing();
        chunk.top = startTop;
        chunks.add(chunk);
    }
}
