/*
 * Lays out a run of text as horizontal lines, wrapping it to widths taken from free spaces in the
 * shared fragments list, from explicit left and right bounds, or from the available width.
 * remeasure turns the configured ratios into insets and spacings and loads the typeface named by a
 * range of the text, and onLayout relies on these values. onLayout places each line through
 * placeLine, using up free spaces from their top. finishLines then aligns the final line and
 * splits words. It either leaves a free space to the right of the last line or widens the last
 * line's gap below to the paragraph spacing.
 */
package com.jb.text.layout;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.jb.pageview.MeasureTool;
import com.norrobex.typeface.TypefaceManager;

public class TextRun extends TextSpan {
    /**
     * A value of -2 is turned by resolveIndent into two characters' ratio.
     */
    protected float firstLineIndent = 0;
    protected float paddingRightRatio = 0;
    protected float paddingTopRatio = 0;
    protected float paddingBottomRatio = 0;
    /**
     * -1 here and in fixedParagraphSpacing means remeasure computes the spacing from the text
     * size.
     */
    protected float fixedLineSpacing = -1;
    protected float fixedParagraphSpacing = -1;
    protected int fontStart = -1;
    protected int fontEnd = -1;
    /**
     * Pixel insets computed by remeasure. The layout loop may zero them for a narrow line and
     * restores them afterwards.
     */
    protected float startInset = 0;
    protected float endInset = 0;
    protected float topInset = 0;
    protected float bottomInset = 0;
    protected float lineSpacing = 0;
    protected float paragraphSpacing = 0;
    protected Typeface fontTypeface = null;
    protected boolean useFullHeight = false;

    public TextRun(String text, int start, int end) {
        super(text, start, end);
        kind = 3;
    }

    @Override
    protected void remeasure() {
        super.remeasure();
        // Each ratio becomes pixels through sizeFor with the run's weight, and the left inset
        // carries the first-line indent.
        startInset = sizeFor(weight, resolveIndent());
        endInset = sizeFor(weight, paddingRightRatio);
        topInset = sizeFor(weight, paddingTopRatio);
        bottomInset = sizeFor(weight, paddingBottomRatio);
        MeasureTool mt = MeasureTool.getInstance();
        // Without a fixed value, the line gap is the baseline offset at textSize, and the
        // paragraph gap is computed from textSize, using the line spacing ratio only when
        // useFullHeight is set.
        if (fixedLineSpacing == -1) {
            lineSpacing = mt.computeBaselineOffset(textSize);
        } else {
            lineSpacing = sizeFor(weight, fixedLineSpacing);
        }
        if (fixedParagraphSpacing == -1) {
            paragraphSpacing = mt.computeLineSpacing(textSize, useFullHeight ? mt
                    .getLineSpacingRatio() : -1);
        } else {
            paragraphSpacing = sizeFor(weight, fixedParagraphSpacing);
        }
        // getTypeface substitutes the default face whenever this stays null.
        fontTypeface = TypefaceManager.getInstance().getTypeface(getFontName());
    }

    @Override
    protected void onLayout() {
        if (text == null || text.length() == 0) {
            return;
        }

        MeasureTool mt = MeasureTool.getInstance();
        Paint p = mt.getPaint();
        p.setTypeface(fontTypeface);
        p.setTextSize(textSize);

        float lineGap = lineSpacing;
        float paragraphGap = paragraphSpacing;
        float contentHeight = mt.computeBaselineOffset(textSize);

        int textLength = endIndex - startIndex;
        int cursor = startIndex;
        RemainSpace last;
        int count = 0;

        glyphWidths = new float[textLength];
        // Glyph widths for the whole run are measured once, with the run's typeface and size.
        p.getTextWidths(text, startIndex, endIndex, glyphWidths);

        // A line placed without a free space starts no higher than the bottom of the lowest
        // recorded space.
        float top = RemainSpace.bottomOf(fragments);

        TextLine parentLastChunk = null;
        if (parent != null) {
            parentLastChunk = parent.lastChunk();
        }
        // The narrow-line case below zeroes margins and insets. They are restored at the start of
        // each line and after the loop, so only that one line loses them.
        final float savedMarginLeft = marginLeft, savedMarginRight = marginRight;
        final float savedStartInset = startInset, savedEndInset = endInset;
        outer: while (cursor < endIndex) {
            marginLeft = savedMarginLeft;
            marginRight = savedMarginRight;
            startInset = savedStartInset;
            endInset = savedEndInset;
            boolean first = chunks.size() == 0;
            TextLine prev = first ? parentLastChunk : chunks.get(chunks.size() - 1);
            // When the latest free space is type 2, which FlowTextRun records for its leftover
            // width, a slot sized one character wide and one line high is searched for within the
            // bounds. Otherwise the latest space itself, if there is one, is used.
            if (((last = RemainSpace.lastSpace(fragments)) != null) && (last.type == 2)) {
                float itemHeight = textSize + lineGap;
                float itemWidth = textSize;
                last = RemainSpace.findSlot(fragments, leftBound, rightBound, itemWidth, itemHeight,
                        first);
            }
            float chunkWidth = lineWidth(last);
            // Margins apply to every line, and insets only to the run's first line.
            float lineWidth = chunkWidth - marginLeft - marginRight;
            float offsetStart = 0, offsetEnd = 0;
            if (chunks.size() == 0) {
                offsetStart = startInset;
                offsetEnd = endInset;
                lineWidth = lineWidth - startInset - endInset;
            }
            // Too narrow for a single character: drop the insets and margins
            if (lineWidth < textSize) {
                // With a line gap the line is made exactly one character wide; otherwise the whole
                // chunk width is used. Example: chunkWidth 40, margins 10 and 12, and textSize 24
                // leave 18, so the line becomes 24 wide with no margins.
                lineWidth = lineGap > 0 ? textSize : chunkWidth;
                offsetStart = 0;
                marginLeft = endInset = startInset = marginRight = 0;
            }
            cursor = skipSpaces(cursor);

            float[] values = measureRun(text, cursor, endIndex, lineWidth);

            count = (int) values[1];

            count = trimTrailing(cursor, count);
            // When nothing fits, the free space is moved down by one line height and the next pass
            // tries again; a space that becomes empty is removed.
            if (count == 0) {
                if (last != null) {
                    float distance = textSize + lineGap;
                    advanceSegment(last, distance);
                }
                continue outer;
            }

            TextLine chunk = new TextLine();

            // The first line is preceded by the paragraph gap and later lines by the line gap,
            // while the gap below every line is the line gap.
            chunk.leadingSpace = chunks.size() == 0 ? paragraphGap : lineGap;
            chunk.contentHeight = textSize;
            chunk.descent = lineGap;
            chunk.fontHeight = contentHeight;
            chunk.owner = this;
            chunk.startIndex = cursor;
            chunk.endIndex = cursor + count;
            chunk.index = chunks.size();
            // advance is the width offered to the line and textWidth is what its characters
            // measured; alignChunk uses the difference.
            chunk.advance = lineWidth;
            chunk.textWidth = values[0];
            chunk.offsetStart = offsetStart;
            chunk.offsetEnd = offsetEnd;
            chunks.add(chunk);
            placeLine(chunk, prev, top, last);

            cursor = cursor + count;
        }
        marginLeft = savedMarginLeft;
        marginRight = savedMarginRight;
        startInset = savedStartInset;
        endInset = savedEndInset;

        finishLines();
    }

    /**
     * Only the run's last line is aligned, since with one line both branches pick the same line.
     */
    private void finishLines() {
        MeasureTool mt = MeasureTool.getInstance();
        int count = chunks.size();
        if (count > 0) {
            if (count > 1) {
                alignChunk(chunks.get(count - 1));
            } else {
                alignChunk(chunks.get(0));
            }
            for (TextLine line : chunks) {
                splitWords(chunks, line);
            }
            addTrailingSegment();
            if (fragment == null) {
                TextLine last = chunks.get(chunks.size() - 1);
                RemainSpace fr = RemainSpace.lastSpace(fragments);
                // Without a trailing free space, the last line's gap below grows from the line gap
                // to the paragraph spacing, and the latest free space moves down by the same
                // difference. Example: a line gap of 6 and a paragraph spacing of 15 move it down
                // by 9.
                float sp = paragraphSpacing - last.descent;
                if (fr != null) {
                    fr.advanceTop(sp);
                }
                last.descent = paragraphSpacing;
            }
        }
    }

    /**
     * A bound of -1 falls back to the page's left edge or to the right edge of the available
     * width, and a non-positive span falls back to the full available width. Example: spacing 20,
     * available width 300, rightBound 200 and leftBound -1 give 180.
     */
    private float lineWidth(RemainSpace last) {
        float chunkWidth;
        if (last != null) {
            chunkWidth = last.bounds.width();
        } else {
            if ((leftBound != -1 || rightBound != -1)) {
                MeasureTool mt = MeasureTool.getInstance();
                float lb = leftBound == -1 ? mt.getPageHorizontalSpacing() : leftBound;
                float rb = rightBound == -1 ? mt.getPageHorizontalSpacing() + availableWidth
                        : rightBound;
                chunkWidth = rb - lb;
                if (chunkWidth <= 0) {
                    chunkWidth = availableWidth;
                }
            } else {
                chunkWidth = availableWidth;
            }
        }
        return chunkWidth;
    }

    private void advanceSegment(RemainSpace last, float distance) {
        if (last == null) {
            return;
        }

        // Moves the free space's top down by distance and drops the space once it is empty.
        last.advanceTop(distance);

        if (last.isEmpty()) {
            RemainSpace.removeSpace(fragments, last);
        }
    }

    private void alignChunk(TextLine chunk) {
        // Mode 2 moves the line so its text ends at the line's right edge, less the end inset and
        // right margin. Mode 3 centres the text within advance. Example: advance 300 and textWidth
        // 240 shift a centred line by 30.
        if (mode == 2) {
            chunk.left = chunk.left + chunk.advance - chunk.textWidth - chunk.offsetEnd - marginRight;
        } else if (mode == 3) {
            chunk.left += (chunk.advance - chunk.textWidth) / 2f;
        }
    }

    private void placeLine(TextLine chunk, TextLine prev, float top, RemainSpace last) {
        // Called after the line was added, so isHead means this is the run's first line.
        boolean isHead = chunks.size() == 1;
        if (last != null) {
            chunk.left = last.bounds.left;
            chunk.left += isHead ? chunk.offsetStart : 0;
            chunk.left += marginLeft;
            chunk.top = last.bounds.top;

            // adjustChunk runs only for a first line placed in a slot that is not a FlowTextRun
            // leftover space. The slot's height is then reduced by the line's full height,
            // including its descent.
            if (isHead && last.type != 2) {
                adjustChunk(chunk, prev);
            }
            float height = chunk.getHeight();
            advanceSegment(last, height);
        } else {
            MeasureTool mt = MeasureTool.getInstance();
            if (leftBound != -1) {
                chunk.left = leftBound;
            } else {
                chunk.left = mt.getPageHorizontalSpacing();
            }
            chunk.left += isHead ? chunk.offsetStart : 0;
            chunk.left += marginLeft;
            // A first line starts below both the lowest free space and the previous line, and
            // later lines sit directly under the previous one. With no previous line, top keeps
            // its earlier value.
            if (prev != null) {
                if (isHead) {
                    chunk.top = top > prev.getBottom() ? top : prev.getBottom();
                } else {
                    chunk.top = prev.getBottom();
                }
            }
        }
    }

    // Leaves the space to the right of the last line free for following content
    private void addTrailingSegment() {
        // Only visible runs in mode 1 leave such a space. Otherwise fragment is cleared, which
        // finishLines takes as the signal to widen the last gap.
        if (!visible || mode != 1){
            fragment = null;
            return;
        }

        TextLine lastLine = chunks.get(chunks.size() - 1);
        float left = lastLine.left + lastLine.textWidth;
        float bottom = lastLine.getBottom();
        MeasureTool mt = MeasureTool.getInstance();

        RemainSpace last = RemainSpace.lastSpace(fragments);
        // The space runs from the end of the last line's text to the right edge of the latest free
        // space or of the available width, and it spans the line's height including descent.
        float right = last == null ? availableWidth + mt.getPageHorizontalSpacing()
                : last.bounds.right;

        fragment = new RemainSpace(this, 1, left, lastLine.top, right, bottom);

        fragments.add(fragment);
    }

    public void setFirstLineIndent(float offset) {
        this.firstLineIndent = offset;
    }

    public void setPaddingRightRatio(float padding) {
        this.paddingRightRatio = padding;
    }

    public void setPaddingTopRatio(float padding) {
        this.paddingTopRatio = padding;
    }

    public void setPaddingBottomRatio(float padding) {
        this.paddingBottomRatio = padding;
    }

    public void setFixedLineSpacing(float spacing) {
        this.fixedLineSpacing = spacing;
    }

    public void setFixedParagraphSpacing(float spacing) {
        this.fixedParagraphSpacing = spacing;
    }

    public void setUseFullHeight(boolean full) {
        this.useFullHeight = full;
    }

    // -2 stands for an indent of two characters
    private float resolveIndent() {
        // The resolved value is stored, so later calls return it directly.
        if (firstLineIndent == -2) {
            firstLineIndent = sizeRatio * 2;
        }
        return firstLineIndent;
    }

    @Override
    public float[] getWidths() {
        // Adds one character's ratio, when the run is not empty, to the indent, the right padding
        // and both margins, each turned into pixels; the second value is always 0.
        float width = (endIndex > startIndex ? sizeFor(weight, sizeRatio) : 0)
                + sizeFor(weight, resolveIndent()) + sizeFor(weight, paddingRightRatio) + sizeFor(weight, marginLeftRatio) + sizeFor(
                weight, marginRightRatio);
        return new float[] { width, 0 };
    }

    public void setFontRange(int start, int end) {
        this.fontStart = start;
        this.fontEnd = end;
    }

    public String getFontName() {
        // An unset range, with both ends at -1, or an empty one gives null.
        if (fontStart >= fontEnd)  {
            return null;
        }
        return text.substring(fontStart, fontEnd);
    }

    public Typeface getTypeface() {
        return fontTypeface == null ? Typeface.DEFAULT : fontTypeface;
    }
}
