/*
 * A styled run of a shared text string, measured against the global MeasureTool and laid out into
 * TextLine boxes cached in chunks. refresh checks whether font size, content width or typefaces
 * changed; if so, remeasure converts the size and margin ratios using a base size chosen by
 * weight, and onLayout, which subclasses override, rebuilds the lines. Spans are chained through
 * next and parent, share one list of leftover RemainSpace regions per layout pass, and adjustChunk
 * shifts ancestor lines when a taller line joins a row. layoutParagraph lays out each span and
 * packs its lines into PageRenderer pages, starting a new page whenever one refuses a line.
 */
package com.jb.text.layout;

import android.graphics.Typeface;

import com.jb.pageview.MeasureTool;

import java.util.ArrayList;
import java.util.List;

public class TextSpan {
    protected TextParagraph paragraph = null;
    private int paragraphIndex = 0;

    protected byte kind = 0; // 5 - ReplacementSpan, 7 - LineGroup.
    protected int mode = 1;
    protected int weight = 1; // 1 - Text size related, 2 - Screen size related, 3 - Page size related
    /**
     * Multiplied by baseSize(weight) in remeasure to give textSize and the four margins; a ratio
     * of 0 yields exactly 0.
     */
    protected float sizeRatio = 1.0f;
    protected float marginLeftRatio = 0.0f;
    protected float marginRightRatio = 0.0f;
    protected float marginTopRatio = 0.0f;
    protected float marginBottomRatio = 0.0f;
    protected boolean visible = false;
    private boolean bold = false;
    private boolean italic = false;
    private float skewX = 0;
    protected int bgColor = 0;
    protected int color = 0;
    protected int decoration = 0;
    /**
     * Set through link: next points to the following span and parent to the preceding one;
     * lastChunk falls back along parent when this span has no lines.
     */
    protected TextSpan next = null;
    protected TextSpan parent = null;
    /**
     * Free-region list shared by every span in one layoutAll or layoutParagraph call; fragment is
     * the region this span placed into, which adjustChunk advances when it moves lines down.
     */
    protected List<RemainSpace> fragments = null;
    protected RemainSpace fragment = null;
    /**
     * Vertical start set by the layout drivers before refresh: the given offset, or the current
     * page's top.
     */
    protected float offset = 0;

    /**
     * fontSize is a snapshot of the tool's value taken in remeasure; isStale compares it with the
     * current one.
     */
    protected float fontSize = 0;
    protected float textSize = 0;
    protected float marginLeft = 0;
    protected float marginRight = 0;
    protected float marginTop = 0;

    protected List<TextLine> chunks = new ArrayList<>();   // Document layout cache.
    protected TextLine rootChunk = null;  // Used by kind 7 spans.
    protected float marginBottom = 0;
    /**
     * Content width, capped by maxWidth when maxWidth is positive.
     */
    protected float availableWidth = 0;

    protected float lineHeight = 0;
    protected Typeface typeface = null;
    protected Typeface fallbackTypeface = null;

    /**
     * Pairs of absolute indices into text; -1,-1 is an empty range that makes the matching getter
     * return null.
     */
    private int bgImageStart = -1;
    private int bgImageEnd = -1;

    private int nextStart = -1; // Next range start.
    private int nextEnd = -1; // Next range end.
    private int prevStart = -1; // Previous range start.
    private int prevEnd = -1; // Previous range end.

    private int clipStart = -1; // Clip range start.
    private int clipEnd = -1; // Clip range end.

    /**
     * Horizontal limits taken from the named neighbour spans' last lines; -1 means unset.
     */
    protected float leftBound = -1;
    protected float rightBound = -1;

    // TextSpan data
    protected int startIndex = 0;   // Inclusive.
    protected int endIndex = 0;     // Exclusive.
    private int linkStart = -1;
    private int linkEnd = -1;

    /**
     * Remembers the most recent break mode 11 so that a later setBreakMode(0) can reuse it.
     */
    private int lastBreakMode = 0; // Default.
    private int breakMode = 0;
    /**
     * Positions in a separate content coordinate space; -1 means unknown, and getContentEnd
     * derives the end lazily.
     */
    protected int contentStart = -1;
    protected int contentEnd = -1;
    
    private String tag = null;
    protected String text = "";

    public TextSpan(String text, int start, int end) {
        this.text = text;
        this.startIndex = start;
        this.endIndex = end;
    }

    /**
     * Clears cached lines and recaptures the tool's font size, width and typefaces, so isStale
     * compares against these values. The bold typeface becomes the primary and the normal one the
     * fallback. updateBounds at the end needs a paragraph to be set.
     */
    protected void remeasure() {
        chunks.clear();

        MeasureTool mt = MeasureTool.getInstance();
        fontSize = mt.getFontSize();
        updateAvailableWidth();
        typeface = mt.getBoldTypeface();
        fallbackTypeface = mt.getNormalTypeface();

        textSize = sizeFor(weight, sizeRatio);
        marginLeft = sizeFor(weight, marginLeftRatio);
        marginRight = sizeFor(weight, marginRightRatio);
        marginTop = sizeFor(weight, marginTopRatio);
        marginBottom = sizeFor(weight, marginBottomRatio);

        updateBounds();

    }

    /**
     * Example: content width 800 with maxWidth 600 gives 600; maxWidth 0 gives 800.
     */
    private void updateAvailableWidth() {
        MeasureTool mt = MeasureTool.getInstance();
        if (maxWidth > 0) {
            availableWidth = Math.min(mt.getContentWidth(), maxWidth);
        } else {
            availableWidth = mt.getContentWidth();
        }

    }

    /**
     * leftBound comes from the left edge of the last line of the span named by the next range, and
     * rightBound from the right edge (left + advance) of the span named by the previous range. If
     * both are set and right <= left (e.g. left 100, right 80), both reset to -1.
     */
    private void updateBounds() {
        String s = getNextText();
        TextSpan sp = paragraph.getRunByName(s);
        if (sp != null) {
            TextLine tc = sp.lastChunk();
            if (tc != null) {
                leftBound = tc.left;
            }
        }

        s = getPrevText();
        sp = paragraph.getRunByName(s);
        if (sp != null) {
            TextLine tc = sp.lastChunk();
            if (tc != null) {
                rightBound = tc.left + tc.advance;
            }
        }

        if (rightBound != -1 && rightBound <= leftBound) {
            rightBound = -1;
            leftBound = -1;
        }
    }

    /**
     * Typefaces are compared by reference. A new span, with fontSize 0 and null typefaces, reads
     * as stale as soon as the tool reports any nonzero font size or a typeface.
     */
    public synchronized boolean isStale() {
        MeasureTool mt = MeasureTool.getInstance();
        return (fontSize != mt.getFontSize() || availableWidth != mt.getContentWidth() ||
                fallbackTypeface != mt.getNormalTypeface() || typeface != mt.getBoldTypeface());
    }

    /**
     * May return a line owned by an earlier span in the parent chain; null when no span in the
     * chain has lines.
     */
    protected TextLine lastChunk() {
        TextLine chunk = null;
        if (chunks.size() > 0) {
            chunk = chunks.get(chunks.size() - 1);
        } else if (parent != null) {
            chunk = parent.lastChunk();
        }

        return chunk;
    }

    /**
     * Example: weight 1 with font size 40 and scale 1.5 gives 60. A zero scale returns 0 without
     * consulting the tool.
     */
    public static float sizeFor(int weight, float scale) {
        return scale == 0.0f ? 0.0f : baseSize(weight) * scale;
    }

    // Returns the smaller of the two reference sizes for the given weight.
    protected static float baseSize(int weight) {
        float size = 0f;
        float size2 = 0f;
        MeasureTool mt = MeasureTool.getInstance();
        // Weights other than 1 to 3 leave both sizes 0, so the base size is 0.
        if (weight == 1) {
            size = mt.getFontSize();
            size2 = size;
        } else if (weight == 2) {
            size2 = mt.getScreenWidth();
            size = mt.getScreenHeight();
        } else if (weight == 3) {
            size2 = mt.getContentWidth();
            size = mt.getContentHeight();
        }

        // Ties pick size2, as does a NaN in size. Example: weight 2 on a 1080 by 1920 screen gives
        // 1080.
        if (!(size2 > size)) {
            size = size2;
        }

        return size;
    }

    /**
     * Inverse of sizeFor: value 60 at weight 1 with font size 40 gives 1.5; value 0 returns 0
     * without measuring.
     */
    public static float ratio(int level, int value) {
        return value == 0 ? 0.0f : (float) value / baseSize(level);
    }

    private void setFragments(List<RemainSpace> fragments) {
        this.fragments = fragments;
    }

    private void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * Bottom-aligns chunk with prev: if chunk is no taller than prev, or than prev's anchor, its
     * top is set so the bottoms match. Otherwise chunk takes the anchor's top, and the overflow is
     * pushed down through prev's owner and its parents, moving each last line, shifting group
     * children and advancing each span's free region.
     */
    protected void adjustChunk(TextLine chunk, TextLine prev) {
        if (chunk.contentHeight <= prev.contentHeight) {
            chunk.top = prev.top + prev.contentHeight - chunk.contentHeight;
        } else {
            TextLine chunkA = findAnchor(prev);
            if (chunk.contentHeight <= chunkA.contentHeight) {
                chunk.top = prev.top + prev.contentHeight - chunk.contentHeight;
            } else {
                chunk.top = chunkA.top;
                // Example: anchor top 0, chunk height 50, prev top 10 height 30 gives delta 0 + 50
                // - 10 - 30 = 10.
                float delta = chunk.top + chunk.contentHeight - prev.top - prev.contentHeight;
                TextSpan span = prev.owner;
                TextLine lastChunk;
                do {
                    lastChunk = span.lastChunk();
                    if (lastChunk != null) {
                        lastChunk.top += delta;
                    }

                    if (span.getKind() == 7) {
                        ((LineGroup) span).shiftChildren(0, delta);
                    }

                    RemainSpace rs = span.fragment;
                    if (rs != null) {
                        rs.advanceTop(delta);
                        if (rs.isEmpty()) {
                            // Regions exhausted by the shift are removed from the list held by the
                            // span running adjustChunk.
                            RemainSpace.removeSpace(fragments, rs);
                        }
                    }

                    span = span.parent;
                } while (span != null && lastChunk != null && lastChunk.index == 0);
            }
        }
    }

    /**
     * Walks up the parent chain while the last line examined has index 0. A parent's last line
     * replaces the result when it ends at the same bottom as the starting line and is taller than
     * the current result. Stops at a missing parent or line and returns the input line if nothing
     * qualifies.
     */
    private TextLine findAnchor(TextLine chunk) {
        float bottom = chunk.top + chunk.contentHeight;
        TextSpan span = chunk.owner;
        TextLine parentChunk = chunk;
        while (parentChunk.index == 0) {
            span = span.parent;
            if (span == null) {
                break;
            }

            parentChunk = span.lastChunk();
            if (parentChunk == null) {
                break;
            }

            if ((parentChunk.top + parentChunk.contentHeight) == bottom && parentChunk.contentHeight > chunk.contentHeight) {
                chunk = parentChunk;
            }
        }

        return chunk;
    }

    public int getColor() {
        return color;
    }

    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    public void setMarginLeftRatio(float marginLeftRatio) {
        this.marginLeftRatio = marginLeftRatio;
    }

    public void setMarginRightRatio(float marginRightRatio) {
        this.marginRightRatio = marginRightRatio;
    }

    public void setMarginTopRatio(float marginTopRatio) {
        this.marginTopRatio = marginTopRatio;
    }

    public void setMarginBottomRatio(float marginBottomRatio) {
        this.marginBottomRatio = marginBottomRatio;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Like the link, next and previous getters, returns null for an empty or unset range and
     * otherwise a substring using absolute indices into the whole text.
     */
    public String getBgImageUrl() {
        return bgImageStart >= bgImageEnd ? null : text.substring(bgImageStart, bgImageEnd);
    }

    public void setBgImageRange(int start, int end) {
        bgImageStart = start;
        bgImageEnd = end;
    }

    public String getLinkText() {
        return linkStart >= linkEnd ? null : text.substring(linkStart, linkEnd);
    }

    public void setLinkRange(int start, int end) {
        linkStart = start;
        linkEnd = end;
    }

    public void setNextRange(int start, int end) {
        nextStart = start;
        nextEnd = end;
    }

    public String getNextText() {
        return nextStart >= nextEnd ? null : text.substring(nextStart, nextEnd);
    }

    public void setPrevRange(int start, int end) {
        prevStart = start;
        prevEnd = end;
    }

    public String getPrevText() {
        return prevStart >= prevEnd ? null : text.substring(prevStart, prevEnd);
    }

    public void setClipRange(int start, int end) {
        clipStart = start;
        clipEnd = end;
    }

    public void onFinished(TextSpan parent) {
        this.parent = parent;
    }

    /**
     * Sets prev.next to after and after.parent to prev; either may be null, so link(null, s)
     * clears s.parent.
     */
    public static void link(TextSpan prev, TextSpan after) {
        if (prev != null) {
            prev.onPaused(after);
        }

        if (after != null) {
            after.onFinished(prev);
        }
    }

    public void onPaused(TextSpan next) {
        this.next = next;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
    }

    public float getSkewX() {
        return skewX;
    }

    public int getDecoration() {
        return decoration;
    }

    public void setDecoration(int decoration) {
        this.decoration = decoration;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    private boolean bgImageDrawn;
    public boolean isBgImageDrawn() {
        return bgImageDrawn;
    }

    public void setBgImageDrawn(boolean bgImageDrawn) {
        this.bgImageDrawn = bgImageDrawn;
    }

    public boolean hasLink() {
        return linkStart < linkEnd;
    }

    /**
     * 0 restores the remembered mode, which is 0 until an 11 is set; 11 is applied and remembered;
     * other values apply without being remembered. Example: 11, then 5, then 0 leaves breakMode
     * 11.
     */
    public void setBreakMode(int breakMode) {
        if (breakMode == 0) { // Reuse last break mode.
            this.breakMode = lastBreakMode;
        } else {
            if (breakMode == 11) {
                lastBreakMode = breakMode;
                this.breakMode = lastBreakMode;
            } else {
                this.breakMode = breakMode;
            }
        }
    }

    public int getBreakMode() {
        return breakMode;
    }

    public int getContentStart() {
        return contentStart;
    }

    public int getContentEnd() {
        // Caches the derived end from the span length: contentStart 100 with indices 20 to 35
        // gives 115. Returns -1 while contentStart is unset.
        if (contentStart == -1) {
            return -1;
        }
        if (contentEnd == -1) {
            contentEnd = contentStart + endIndex - startIndex;
        }
        return contentEnd;
    }

    public void setContentStart(int contentStart) {
        this.contentStart = contentStart;
    }

    public void setContentEnd(int contentEnd) {
        this.contentEnd = contentEnd;
    }

    protected float maxWidth = 0;

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Dumps the root line and two levels of sub-lines with their positions and text; null when
     * rootChunk is unset.
     */
    protected String debugString() {
        if (rootChunk == null)
            return null;

        String str = "mockline: x=" + rootChunk.left + " y=" + rootChunk.top + " \n";
        List<TextLine> rootLines = rootChunk.subLines;
        for (int i = 0; i < rootLines.size(); ++i) {
            TextLine tc = rootLines.get(i);
            str = str + "Line " + i + ": x=" + tc.left + " y=" + tc.top + " " + text.substring(tc.startIndex, tc.endIndex) + "\n";
            List<TextLine> chunks = tc.subLines;
            if (chunks != null) {
                for (int j = 0; j < chunks.size(); ++j) {
                    TextLine subLine = chunks.get(j);
                    str = str + "Line " + j + ": x=" + subLine.left + " y=" + subLine.top + " " + text.substring(subLine.startIndex, subLine.endIndex) + "\n";
                }
            }
        }

        return str;
    }

    /**
     * All spans share one new region list, so space left by earlier spans can take later ones.
     * Spans whose measurements are still current skip layout in refresh. The list is returned to
     * the caller.
     */
    public static List<RemainSpace> layoutAll(List<TextSpan> spans, float offset, float maxWidth) {
        List<RemainSpace> freeSpaces = new ArrayList<>();
        for (TextSpan span : spans) {
            span.setFragments(freeSpaces);
            span.setOffset(offset);
            span.setMaxWidth(maxWidth);
            span.refresh();
        }

        return freeSpaces;
    }

    /**
     * Each span's offset is the current page's top. A kind 7 span adds its single root line; any
     * other span adds each of its lines. When a page rejects a line, that page is finished and a
     * new page starts with the rejected line; the last page is finished if it has lines.
     */
    public static void layoutParagraph(TextParagraph paragraph, List<TextSpan> spans) {
        List<RemainSpace> freeSpaces = new ArrayList<>();
        PageRenderer page = new PageRenderer(paragraph);
        for (TextSpan span : spans) {
            span.setFragments(freeSpaces);
            span.setOffset(page.getPageTop());
            span.refresh();

            if (span.kind == 7) {
                if (!page.addLine(span.rootChunk)) {
                    finishLine(paragraph, page);

                    page = new PageRenderer(paragraph);
                    page.addLine(span.rootChunk);
                }
            } else {
                List<TextLine> chunks = span.chunks;
                for (TextLine chunk : chunks) {
                    boolean added = page.addLine(chunk);
                    page = ensureLine(paragraph, page, added, chunk);
                }
            }
        }

        if (page.lines.size() > 0) {
            finishLine(paragraph, page);
        }
    }

    /**
     * Text-only pages are dropped. Kept pages are marked bottom-aligned and loaded, and numbered
     * by the paragraph's current line count, so kept pages are numbered 0, 1, 2 in order.
     */
    private static void finishLine(TextParagraph paragraph, PageRenderer page) {
        if (!page.isTextOnly()) {
            page.setBottomAligned(true);
            page.setLoaded(true);
            page.setPageIndex(paragraph.getLineCount());
            paragraph.addLine(page);
        }
    }

    /**
     * On rejection returns a fresh page seeded with the chunk; otherwise the same page.
     */
    private static PageRenderer ensureLine(TextParagraph paragraph, PageRenderer page, boolean ok, TextLine chunk) {
        if (!ok) {
            finishLine(paragraph, page);

            page = new PageRenderer(paragraph);
            page.addLine(chunk);
        }

        return page;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    protected float[] getWidths() {
        return null; // for sub-classes.
    }

    /**
     * Computes the width on demand when remeasure has not yet set a positive one.
     */
    protected float getAvailableWidth() {
        if (availableWidth <= 0) {
            updateAvailableWidth();
        }
        return availableWidth;
    }

    /**
     * remeasure must run before onLayout because layout reads the cleared chunks, availableWidth
     * and textSize; this method and isStale are synchronized on the span.
     */
    public synchronized void refresh() {
        if (isStale()) {
            remeasure();
            onLayout();
        }
    }

    protected void onLayout() {
        // For sub-classes.
    }

    /**
     * Builds word boxes for a line once; a non-null spans list marks it done. For every line but
     * the span's last, it skips spaces, then extends a word while neighbouring characters are
     * related: same class, except class 0 where bracket and dash or quote rules decide. A plain
     * space ends a word. The leftover width is spread between words as extraSpacing. The last line
     * becomes one word covering the whole line at its measured width.
     */
    protected void splitWords(List<TextLine> chunks, TextLine chunk) {
        if (chunk.spans == null) {
            chunk.spans = new ArrayList<>();
            if (chunk.index != (chunks.size() - 1)) {
                int start = chunk.startIndex;
                float total = 0.0f;
                while (start < chunk.endIndex) {
                    char ch;
                    while (true) {
                        ch = text.charAt(start);
                        if (CharClass.isSpace(ch)) {
                            ++start;
                            if (start >= chunk.endIndex) {
                                break;
                            }
                        } else {
                            break;
                        }

                    }

                    if (start >= chunk.endIndex)
                        break;

                    Word sp = new Word();
                    sp.start = start;
                    int type0 = CharClass.charType(ch);
                    ++start;
                    while (start < chunk.endIndex) {
                        char ch1 = text.charAt(start);
                        if (ch1 == ' ')
                        {
                            break;
                        }

                        int type1 = CharClass.charType(ch1);
                        boolean related;
                        if (type0 != type1) {
                            related = (type0 == 0 && (CharClass.isOpeningBracket(ch) || CharClass.isDashOrQuote(ch)))
                                    || (type1 == 0 && (CharClass.isClosingBracket(ch1) || CharClass.isDashOrQuote(ch1)));
                        } else {
                            related = type0 != 0 || CharClass.isOpeningBracket(ch) || CharClass.isClosingBracket(ch1) || CharClass.isDashOrQuote(ch);
                        }
                        if (related) {
                            ++start;
                            type0 = type1;
                            ch = ch1;
                        } else {
                            break;
                        }
                    }

                    sp.end = start;
                    sp.width = sumWidth(sp.start, sp.end);
                    total += sp.width;
                    chunk.spans.add(sp);
                }

                if (chunk.spans.size() > 1) {
                    // Example: advance 300 and four words totalling 240 give 20 between each pair;
                    // a single word gets no extra spacing.
                    chunk.extraSpacing = (chunk.advance - total) / (chunk.spans.size() - 1);
                }
            } else {
                Word sp1 = new Word();
                sp1.start = chunk.startIndex;
                sp1.end = chunk.endIndex;
                sp1.width = chunk.textWidth;
                chunk.spans.add(sp1);
            }
        }
    }

    /**
     * Sums glyph widths from start, with absolute indices shifted by startIndex, until the next
     * glyph would exceed available. Returns the fitted width and the glyph count, the count stored
     * as a float. NaN entries are replaced in the cache by fontSize. Example: widths 10, 12, 15
     * with available 25 give 22 and 2.
     */
    protected float[] measureRun(String line, int start, int end, float available) {
        int startI = start - startIndex;
        int endI = end - startIndex;
        float acc = 0.0f;
        float fitted = 0.0f;
        int runLen = 0;
        for (int k = startI; k < endI; ++k) {
            if (Float.compare(glyphWidths[k], Float.NaN) == 0) // Unmeasured glyph: use font size.
            {
                glyphWidths[k] = fontSize;
            }

            acc += glyphWidths[k];
            if (acc > available) {
                break;
            }
            ++runLen;
            fitted = acc;
        }

        float[] ret = new float[2];
        ret[0] = fitted;
        ret[1] = runLen;
        return ret;
    }

    /**
     * Returns the first non-space index at or after start, or endIndex when only spaces remain;
     * start must be below endIndex.
     */
    protected int skipSpaces(int start) {
        do {
            char ch = text.charAt(start);
            if (!CharClass.isSpace(ch))
                break;

            ++start;
            if (start >= endIndex)
                break;
        } while (true);
        return start;
    }

    /**
     * When the character just past the run is a letter, digit or punctuation, steps back up to
     * three characters to find where the character class changes and ends the run there. If no
     * change is found within three steps, the run is kept. Example: "hello world" with run length
     * 8 and next char 'r' gives 6 when space and letters are different classes.
     */
    protected int trimTrailing(int start, int runLen) {
        if ((start + runLen) < endIndex) {
            char ch1 = text.charAt(start + runLen);
            int type = CharClass.charType(ch1);
            int i = runLen;
            boolean done = false;
            while (i > 0 && (runLen - i) < 3) {
                if (CharClass.isLetter(ch1) || CharClass.isDigit(ch1) || CharClass.isPunctuation(ch1)) {
                    --i;
                    ch1 = text.charAt(start + i);
                    int type2 = CharClass.charType(ch1);
                    if (type2 != type) {
                        ++i;
                        done = true;
                        break;
                    }
                } else {
                    done = true;
                    break;
                }
            }

            if (done)
            {
                runLen = i;
            }
        }

        return runLen;
    }

    /**
     * Indices are absolute, shifted by startIndex into the glyphWidths cache.
     */
    protected float sumWidth(int start, int end) {
        float width = 0.0f;
        start -= startIndex;
        end -= startIndex;
        for (int i = start; i < end; ++i) {
            float charWidth = glyphWidths[i];
            width += charWidth;
        }

        return width;
    }

    /**
     * Lists the span's text and each cached line's substring; line indices are absolute within
     * text.
     */
    @Override
    public String toString() {
        String str = this.getClass().getSimpleName() + "\n";
        str = str + "str:\n";
        str = str + text.substring(startIndex, endIndex);
        str = str + "\nlines:\n";
        for (int i = 0; i < chunks.size(); i++) {
            str = str + text.substring(chunks.get(i).startIndex, chunks.get(i).endIndex);
            str += '\n';
        }

        return str;
    }

    public List<TextLine> getChunks() {
        return chunks;
    }

    /**
     * Per-character advance widths, index 0 matching startIndex; read by measureRun and sumWidth.
     */
    float[] glyphWidths = null; // Cached.

    public String getRawText() {
        return text;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public TextParagraph getParagraph() {
        return paragraph;
    }

    /**
     * Called by the TextParagraph constructor with the span's position in its run list;
     * updateBounds needs this paragraph for its name lookups.
     */
    public void setParagraph(TextParagraph paragraph, int paragraphIndex) {
        this.paragraph = paragraph;
        this.paragraphIndex = paragraphIndex;
    }

    public byte getKind() {
        return kind;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

}
