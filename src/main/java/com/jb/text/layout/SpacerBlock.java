/*
 * Lays out a blank gap as one TextLine half the text size high. It goes into the last free space
 * tall enough to take it, or else at the page's left spacing below the parent's last line.
 */
package com.jb.text.layout;

import com.jb.pageview.MeasureTool;

//段落间隔
public class SpacerBlock extends TextSpan {
    public SpacerBlock(String text, int start, int end) {
        super(text, start, end);
        kind = 6;
    }

    @Override
    protected void onLayout() {
        TextLine chunk = new TextLine();
        MeasureTool itemMeasure = MeasureTool.getInstance();
        chunk.leadingSpace = itemMeasure.getBaselineOffset();
        // Example: text size 32 and baseline offset 6 give content height 16 and a required height
        // of 22; leadingSpace is left out of that check.
        chunk.contentHeight = textSize / 2.0F;
        chunk.descent = itemMeasure.getBaselineOffset();
        chunk.owner = this;
        chunk.index = chunks.size();
        TextLine last = null;
        if (parent != null) {
            last = parent.lastChunk();
        }
        float height = chunk.contentHeight + chunk.descent;
        RemainSpace space = RemainSpace.findByHeight(fragments, height);
        // With no fitting space and no parent line, the top stays at the TextLine default.
        if (space == null) {
            chunk.left = itemMeasure.getPageHorizontalSpacing();
            chunk.advance = availableWidth;
            if (last != null) {
                chunk.top = last.getBottom();
            }
        } else {
            chunk.left = space.bounds.left;
            chunk.top = space.bounds.top;
            chunk.advance = space.bounds.width();
            space.advanceTop(height);
        }
        chunks.add(chunk);
    }
}
