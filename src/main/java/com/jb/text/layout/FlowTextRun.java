/*
 * Lays out a run of text as fixed-size columns. Each character takes textSize of height, and each
 * column takes textSize plus the baseline offset of width. Columns are placed from the right edge
 * of a region towards the left. onLayout fills free spaces found in the shared fragments list, or
 * new blocks of the content height, and uses them up one column at a time through advanceGap.
 * After the loop it evens out the last column's height and may repack the columns through
 * addTrailingSegment. It then records any leftover width as a type 2 space through advanceSegment,
 * which TextRun's layout looks for.
 */
package com.jb.text.layout;

import android.graphics.Paint;

import com.jb.pageview.MeasureTool;

public class FlowTextRun extends TextRun {

    /**
     * Stays true while every column fits in the first region. It is cleared once a later space or
     * block is taken, and the columns are repositioned by addTrailingSegment only while it is
     * still true.
     */
    private boolean firstLineOpen = true;
    /**
     * Chooses the side of the area where leftover width is recorded and from which width is taken
     * out of a used free space.
     */
    private boolean startsLeft = true;

    public FlowTextRun(String text, int start, int end) {
        super(text, start, end);

        // Replaces the kind 3 set by TextRun. Mode 2 makes advanceSegment record leftover width,
        // while addTrailingSegment acts only in modes 1 and 3.
        kind = 8;
        mode = 2;
    }

    @Override
    protected void onLayout() {
        if (text == null || text.length() == 0) {
            return;
        }
        firstLineOpen = true;
        MeasureTool mt = MeasureTool.getInstance();
        Paint p = mt.getPaint();
        p.setTypeface(fontTypeface);
        p.setTextSize(textSize);

        int cursor = startIndex;
        RemainSpace last = null;
        int count = 0;

        int length = endIndex - startIndex;
        glyphWidths = new float[length];
        // The baseline offset serves as the gap between columns and as a margin at the top and
        // bottom of a block, which is why hmm is the content height minus two of them.
        float avail = mt.getBaselineOffset();
        float hmm = mt.getContentHeight() - 2 * avail;
        float naw = availableWidth;
        float top = 0;
        float lt = 0;
        float lw = 0;
        float lh = 0;
        float bot = 0;
        // offset is used once, for the first new block, so that block ends at offset plus hmm;
        // after that anchor is -1.
        float anchor = offset;
        float columnWidth = 0;

        // Layout starts below the lowest free space already recorded, or else below the parent's
        // last line.
        if (fragments.size() > 0) {
            top = RemainSpace.bottomOf(fragments);
        } else if (parent != null) {
            TextLine line = parent.lastChunk();
            if (line != null) {
                top = line.getBottom();
            }
        }

        columnWidth = getColumnWidth();

        int maxWidths = (int) columnWidth;
        // Half the column width, truncated to an int; a region shorter than this counts as used
        // up. Example: a columnWidth of 35.5 gives maxWidths 35 and med 17.
        int med = maxWidths >> 1;
        outer: while (cursor < endIndex) {
            boolean first = chunks.size() == 0;
            // Current column is used up: look for a free space or start a new column
            if (lw < avail || lh < med) {
                // lw starts at 0, so the first pass always takes this branch. A free space looked
                // up by textSize and columnWidth is tried first, and its left edge (bot) and width
                // set where the next column goes.
                if ((last = RemainSpace.findSlotByWidth(fragments, textSize, columnWidth)) != null) {
                    lw = last.bounds.width();
                    lh = last.bounds.height();
                    lt = last.bounds.top;
                    bot = last.bounds.left;
                } else {
                    // Without a free space a new block starts a full hmm below top, except the
                    // first time, when it ends at anchor plus hmm; a non-positive result falls
                    // back to hmm. Example: anchor 100, hmm 600 and top 40 give lh 660.
                    if (anchor == -1)  {
                        lh = hmm;
                        top += hmm;
                    } else {
                        lh = anchor + hmm - top;
                        anchor = -1;
                        if (lh <= 0)
                            lh = hmm;
                    }

                    // A new block spans the full available width, starting from the page's
                    // horizontal spacing.
                    bot = mt.getPageHorizontalSpacing();
                    lt = top;
                    lw = naw;
                }

                // A region taken after the first column loses avail at its top and marks the run
                // as spanning more than one region.
                if (chunks.size() > 0) {
                    firstLineOpen = false;
                    lh -= avail;
                    lt += avail;
                }
            }

            float hh = 0;
            // Only the run's first column is shortened and pushed down by topInset.
            hh = first ? lh - topInset : lh;
            float x = first ? lt + topInset : lt;
            cursor = skipSpaces(cursor);
            // Characters are stacked with a fixed step of textSize, so values[1] is how many fit
            // into the height hh.
            float[] values = measureChars(text, cursor, endIndex, hh, textSize);

            count = (int) values[1];
            
            
            count = trimTrailing(cursor, count);

            if (count > 0) {
                TextLine chunk = new TextLine();
                chunk.leadingSpace = first ? topInset : 0;
                chunk.contentHeight = values[0];
                chunk.descent = 0;
                chunk.owner = this;
                chunk.startIndex = cursor;
                chunk.endIndex = cursor + count;
                chunk.index = chunks.size();
                // advance and textWidth are one character wide, so addTrailingSegment and contains
                // treat each column as textSize wide.
                chunk.advance = textSize;
                chunk.textWidth = textSize;
                chunk.offsetStart = avail;
                chunks.add(chunk);
                // The column's left edge is the region's right edge minus one character. Because
                // lw shrinks by columnWidth after each pass, later columns move left. Example: bot
                // 20, lw 400 and textSize 30 put the first column at 390 and the next at 390 minus
                // columnWidth.
                setPosition(chunk, bot + lw - textSize, x);
                cursor = cursor + count;
            }

            // Once any column exists, each pass uses up one column of width, even a pass that
            // placed nothing, and the same width is taken out of the free space in use.
            if (chunks.size() > 0) {
                lw -= columnWidth;
                advanceGap(last, columnWidth);
            }
        }

        TextLine lastLine = null;
        int size = chunks.size();
        // When the last column starts at the same place as the column before it, less that
        // column's leading space, it takes that column's height, so columns in one region end
        // level.
        if (size > 1
                && (lastLine = chunks.get(size - 1)).top == chunks.get(size - 2).top
                        - chunks.get(size - 2).leadingSpace)
            lastLine.contentHeight = chunks.get(size - 2).contentHeight;

        // Repacking happens only when every column stayed in the first region.
        if (firstLineOpen)
            addTrailingSegment();

        // Whatever width lw remains after the loop is offered to following content.
        advanceSegment(last, lw);
    }

    private float getColumnWidth() {
        return textSize + MeasureTool.getInstance().getBaselineOffset();
    }

    /**
     * Records the unused width beside the last column as a type 2 space covering that column's
     * height, on the startsLeft side of the area. Nothing happens outside mode 2, when the run is
     * invisible, with no columns, or with no width left. If the last free space used still has
     * room, that space is removed from fragments instead.
     */
    private void advanceSegment(RemainSpace last, float distance) {
        if (mode != 2 || !visible || distance <= 0 || chunks.size() == 0)
            return;
        if (last == null || last.isEmpty()) {
            MeasureTool mt = MeasureTool.getInstance();
            TextLine lastLine = chunks.get(chunks.size() - 1);
            float top = lastLine.top - lastLine.leadingSpace;
            float bottom = top + lastLine.contentHeight;
            float left = 0f;
            RemainSpace fs = null;
            if (startsLeft) {
                left = mt.getPageHorizontalSpacing();
                fs = new RemainSpace(this, 2, left, top, left + distance, bottom);
            } else {
                left = mt.getPageHorizontalSpacing() + availableWidth;
                fs = new RemainSpace(this, 2, left - distance, top, left, bottom);
            }
            fragment = fs;
            fragments.add(fragment);
        } else {
            RemainSpace.removeSpace(fragments, last);
        }
    }

    /**
     * Takes one column's width out of the free space in use, from the startsLeft side, and drops
     * the space once it is empty.
     */
    private void advanceGap(RemainSpace last, float distance) {
        if (last != null) {
            last.consumeWidth(startsLeft, distance);
            if (last.isEmpty()) {
                RemainSpace.removeSpace(fragments, last);
            }
        }
    }

    private void addTrailingSegment() {
        int count = chunks.size();
        if (count == 0)
            return;

        MeasureTool mt = MeasureTool.getInstance();
        // Total width is count columns of advance plus the gaps between them. Example: 4 columns
        // of 30 with an offset of 5 give 135.
        float width = chunks.get(0).advance * count + (count - 1) * mt.getBaselineOffset();
        if (mode == 3) {
            if (width >= availableWidth) {
                return;
            } else {
                float pos = mt.getScreenWidth();
                // The leftmost column, which is the last one, is moved so the block starts at half
                // the spare screen width. Example: screen 1000, width 300 and last left 600 move
                // every column left by 250, so the block starts at 350.
                float offset = (pos - width) / 2;
                pos = chunks.get(chunks.size() - 1).left;
                offset = pos - offset;
                for (TextLine line : chunks) {
                    line.left -= offset;
                }
                return;
            }
        } else if (mode != 1)
            return;

        // In mode 1 the columns are repacked against the left margin, last column first, keeping
        // their right-to-left order; nothing moves if they would not fit.
        if (width + marginLeft >= availableWidth)
            return;
        float pos = mt.getPageHorizontalSpacing();

        pos += marginLeft;
        float columnWidth = getColumnWidth();
        for (int i = count - 1; i >= 0; i--) {
            TextLine line = chunks.get(i);
            line.left = pos;
            pos += columnWidth;
        }
    }

    // Returns the width taken by the characters that fit into maxWidth and their count
    protected float[] measureChars(String text, int start, int end, float maxWidth, float step) {
        float[] values = new float[2];

        // Only the number of positions between start and end bounds the count, since every
        // character advances by the same step. Example: maxWidth 100 and step 30 fit 3 characters
        // and return 90 and 3.
        int indexStart = start - this.startIndex;
        int indexEnd = end - this.startIndex;
        float tw = 0;
        float fitted = 0;
        int count = 0;
        for (int i = indexStart; i < indexEnd; i++) {

            tw += step;
            if (tw > maxWidth)
                break;
            count++;
            fitted = tw;

        }

        values[0] = fitted;
        values[1] = count;
        return values;
    }

    private void setPosition(TextLine chunk, float left, float top) {
        chunk.left = left;
        chunk.top = top;
    }
}
