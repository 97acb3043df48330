/*
 * Holds the text lines of one rendered page as TextLine2 rows of PageItem glyphs and supports
 * selection over them. It finds the glyph under a touch point, paints selection or remark
 * backgrounds between two glyphs, and places and hit-tests a remark icon. It also orders pages
 * against each other. chapterId and chapterIndex are copied from the paragraph metrics' getEnd and
 * getLength. Ordering compares paragraph identity first, then chapterId, then chapterIndex.
 */
package com.jb.text.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jb.pageview.RemarkSelector.SelectionState;

import java.util.ArrayList;
import java.util.List;

public class PageStrip {
    public PageRenderer host;
    /**
     * These are read by PageItem.precedes and by the ordering methods below when two pages come
     * from different paragraphs.
     */
    public int chapterId, chapterIndex;

    /**
     * Each entry is built with its array position i passed to TextLine2. Callers use strip.index
     * to index back into this array.
     */
    public TextLine2[] strips;

    public PageStrip(PageRenderer info) {
        this.host = info;
        TextParagraph paragraph = info.getParagraph();
        this.chapterId = paragraph.metrics.getEnd();
        this.chapterIndex = paragraph.metrics.getLength();
        // Lines are flattened in renderer order, so array order is reading order on the page.
        List<TextLine> lines = collectItems(info);
        int len = lines.size();
        if (len >= 0) {
            strips = new TextLine2[len];
            for (int i = 0; i < len; i++) {
                strips[i] = new TextLine2(this, i, lines.get(i));
            }
        }
    }

    /**
     * Draw background between the two line/glyphs
     */
    public void drawBetween(Canvas canvas, SelectionState state,
            PageItem startItem, PageItem endItem, Paint bkg) {
        // With no start item the fill begins at the first line, and with no end item it runs to
        // the last. An empty page gives bottomFullStrip −1, so drawStrips draws nothing.
        int topFullStrip = 0;
        int bottomFullStrip = strips.length - 1;
        int lastGlyph = bottomFullStrip >= 0
                ? strips[bottomFullStrip].glyphs.length - 1 : -1;

        // When both ends sit on the same line, a single segment from the start glyph to the end
        // glyph covers the whole selection.
        if (startItem != null && endItem != null
                && startItem.strip.index == endItem.strip.index) {
            drawSegment(canvas, state, startItem.strip.glyphs,
                    startItem.index, endItem.index, bkg);
        } else {
            if (startItem != null) {
                int topLine = startItem.strip.index;
                int startGlyph = startItem.index;
                drawSegment(canvas, state, startItem.strip.glyphs, startGlyph,
                        startItem.strip.glyphs.length - 1, bkg);
                topFullStrip = topLine + 1;
            }

            if (endItem != null) {
                int bottomLine = endItem.strip.index;
                int endGlyph = endItem.index;
                drawSegment(canvas, state, endItem.strip.glyphs, 0, endGlyph,
                        bkg);
                bottomFullStrip = bottomLine - 1;
            }

            drawStrips(canvas, state, topFullStrip, bottomFullStrip,
                    bkg);
        }
    }

    public void drawStrips(Canvas canvas, SelectionState state,
            int firstStrip, int lastStrip, Paint bkg) {
        // Both bounds are inclusive, and each line is drawn from its first glyph to its last.
        for (int i = firstStrip; i <= lastStrip; i++) {
            drawSegment(canvas, state, strips[i].glyphs, 0,
                    strips[i].glyphs.length - 1, bkg);
        }
    }

    public void drawSegment(Canvas canvas, SelectionState state,
            PageItem[] glyphs, int first, int last, Paint bkg) {
        // The rectangle spans from the first glyph's box to the last glyph's box on one line. All
        // line metrics are read from the first glyph's line.
        RectF firstRect = glyphs[first].bounds;
        RectF lastRect = glyphs[last].bounds;

        int layoutMode = glyphs[first].strip.layoutMode;
        float strip_unit_size = glyphs[first].strip.unitSize;
        float halfMargin = glyphs[first].strip.halfGap;
        float strip_w = glyphs[first].strip.halfWidth;

        // Remark mode draws a 4-pixel bar (±2). In vertical layout it sits strip_w left of the
        // column; in horizontal layout it sits halfMargin above the line bottom. Otherwise it
        // fills a highlight from unitSize below the first glyph's top to halfMargin above the last
        // glyph's bottom.
        if (state == SelectionState.remarking) {
            // layout mode 0 is horizontal
            if (layoutMode != 0) {
                canvas.drawRect(firstRect.left - strip_w - 2,
                        firstRect.top, firstRect.left - strip_w + 2,
                        lastRect.bottom, bkg);
            } else {
                canvas.drawRect(firstRect.left,
                        (lastRect.bottom - halfMargin - 2),
                        lastRect.right,
                        (lastRect.bottom - halfMargin + 2), bkg);
            }
        } else {
            canvas.drawRect(firstRect.left, strip_unit_size
                    + firstRect.top, lastRect.right,
                    (lastRect.bottom - halfMargin), bkg);
        }
    }

    public void drawIcon(Canvas canvas, PageItem[] glyphs, int lastGlyph,
            Bitmap icon) {
        RectF lastRect = glyphs[lastGlyph].bounds;

        int layoutMode = glyphs[lastGlyph].strip.layoutMode;
        float halfMargin = glyphs[lastGlyph].strip.halfGap;
        float strip_w = glyphs[lastGlyph].strip.halfWidth;
        // The icon sits at the end of the last glyph, centred on the same bar line that
        // drawSegment uses in remark mode: below the glyph for vertical text, right of it for
        // horizontal text.
        if (layoutMode != 0) {
            canvas.drawBitmap(icon,
                    (lastRect.left - strip_w - icon.getWidth() / 2),
                    lastRect.bottom, null);
        } else {
            canvas.drawBitmap(icon, lastRect.right,
                    (lastRect.bottom - halfMargin - icon.getHeight() / 2),
                    null);
        }
    }

    /**
     * Builds the icon rectangle exactly as drawIcon places it, then tests the point against that
     * rectangle grown by half the icon size on every side. It returns the ungrown rectangle on a
     * hit and null otherwise.
     */
    public RectF iconBounds(PageItem[] glyphs, int lastGlyph, Bitmap icon,
            float x, float y) {
        RectF lastRect = glyphs[lastGlyph].bounds;

        int layoutMode = glyphs[lastGlyph].strip.layoutMode;
        float halfMargin = glyphs[lastGlyph].strip.halfGap;
        float strip_w = glyphs[lastGlyph].strip.halfWidth;
        int halfIconWidth = icon.getWidth() / 2;
        int halfIconHeight = icon.getHeight() / 2;
        RectF bounds = new RectF();

        if (layoutMode != 0) {
            bounds.left = (lastRect.left - strip_w - halfIconWidth);
            bounds.top = lastRect.bottom;
        } else {
            bounds.left = lastRect.right;
            bounds.top = (lastRect.bottom - halfMargin - halfIconHeight);
        }
        bounds.right = bounds.left + halfIconWidth + halfIconWidth;
        bounds.bottom = bounds.top + halfIconHeight + halfIconHeight;
        // Example: a 40×40 icon at left 100, top 200 accepts touches in 80..160 × 180..260 but
        // returns 100..140 × 200..240.
        bounds.inset(-halfIconWidth, -halfIconHeight);
        if (bounds.contains(x, y)) {
            bounds.inset(halfIconWidth, halfIconHeight);
        } else {
            bounds = null;
        }
        return bounds;
    }

    private List<TextLine> collectItems(PageRenderer line) {
        List<TextLine> dest = new ArrayList<TextLine>();

        // Lines owned by kind 3 or kind 8 content are kept whole. Kind 7 groups contribute the
        // chunks of their kind 3 and kind 8 children, and everything else is dropped.
        for (TextLine x : line.getLines()) {
            byte contentKind = x.owner.getKind();
            if ((contentKind == 3)
                    || (contentKind == 8)) {
                dest.add(x);
                continue;
            }
            if (contentKind == 7) {
                LineGroup segGroup = (LineGroup) x.owner;
                for (TextSpan y : segGroup.getChildren()) {
                    byte frgmtKind = y.getKind();
                    if ((frgmtKind == 3)
                            || (frgmtKind == 8)) {
                        dest.addAll(y.getChunks());
                        continue;
                    }
                }
            }
        }
        return dest;
    }

    public PageItem findItem(PageItem hint, float x, float y) {
        PageItem item = hint;
        if (item == null || host != hint.strip.measurer.host) {
            item = findFrom(0, x, y, true);
        } else {
            if (item.isPastEnd(x, y)) {
                // look at next glyph
                PageItem nextItem = hint.strip
                        .findGlyph(hint.index + 1, x, y, true);
                if (nextItem == null) {
                    // When the hint's own line yields nothing from the next glyph on, the search
                    // moves to the following lines.
                    nextItem = findFrom(hint.strip.index + 1, x, y, true);
                }
                item = nextItem;
            } else if (item.isBeforeStart(x, y)) {
                // look back
                PageItem prevItem = hint.strip
                        .findGlyph(hint.index - 1, x, y, false);
                if (prevItem == null) {
                    prevItem = findFrom(hint.strip.index - 1, x, y, false);
                }
                item = prevItem;
            }
        }
        return item;
    }

    /**
     * Scans lines from startLine forwards or backwards and returns the first glyphAt hit, or null
     * when no scanned line has one.
     */
    private PageItem findFrom(int startLine, float x, float y,
            boolean forward) {
        PageItem result = null;
        int len = strips.length;

        if (forward) {
            for (int i = startLine; i < len; i++) {
                result = strips[i].glyphAt(x, y);
                if (result != null) {
                    break;
                }
            }
        } else {
            for (int i = startLine; i >= 0; i--) {
                result = strips[i].glyphAt(x, y);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Given a glyph position on some page, find the glyph at the given point
     * on this page
     */
    public PageItem findAdjacent(PageItem item, float x, float y) {
        PageItem result = null;
        if (item != null) {
            PageStrip containerPage = item.strip.measurer;
            if (this == containerPage) {
                result = item;
                if (item.isPastEnd(x, y)) {
                    result = findInRange(item.strip.index,
                            strips.length - 1, x, y, false);
                } else if (item.isBeforeStart(x, y)) {
                    result = findInRange(0, item.strip.index, x, y,
                            true);
                }
            } else if (containerPage.precedes(this)) {
                result = findInRange(0, strips.length - 1, x, y, false);
            } else if (containerPage.follows(this)) {
                result = findInRange(0, strips.length - 1, x, y, true);
            }
        }
        return result;
    }

    /**
     * Both bounds are inclusive. The direction also goes to findEdgeGlyph, and the first non-null
     * result wins.
     */
    private PageItem findInRange(int first, int last, float x,
            float y, boolean forward) {
        PageItem result = null;
        if (forward) {
            for (int i = first; i <= last; i++) {
                result = strips[i].findEdgeGlyph(x, y, forward);
                if (result != null) {
                    break;
                }
            }
        } else {
            for (int i = last; i >= first; i--) {
                result = strips[i].findEdgeGlyph(x, y, forward);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Compares against a renderer using the same metrics getters the constructor copied, so it
     * matches comparing two PageStrips. Example: chapterId 4 and chapterIndex 2 against metrics
     * with end 4 and length 5 gives true.
     */
    public boolean precedes(PageRenderer otherPage) {
        boolean result;
        if (host.paragraph == otherPage.paragraph) {
            result = host.pageIndex < otherPage.pageIndex;
        } else if (chapterId == otherPage.paragraph.metrics
                .getEnd()) {
            result = chapterIndex < otherPage.paragraph.metrics
                    .getLength();
        } else {
            result = chapterId < otherPage.paragraph.metrics
                    .getEnd();
        }
        return result;
    }

    public boolean precedes(PageStrip another) {
        boolean result;
        if (host.paragraph == another.host.paragraph) {
            result = host.pageIndex < another.host.pageIndex;
        } else if (chapterId == another.chapterId) {
            result = chapterIndex < another.chapterIndex;
        } else {
            result = chapterId < another.chapterId;
        }
        return result;
    }
    
    /**
     * All comparisons are strict, so equal keys make both precedes and follows false.
     */
    public boolean follows(PageRenderer otherPage) {
        boolean result;
        if (host.paragraph == otherPage.paragraph) {
            result = host.pageIndex > otherPage.pageIndex;
        } else if (chapterId == otherPage.paragraph.metrics
                .getEnd()) {
            result = chapterIndex > otherPage.paragraph.metrics
                    .getLength();
        } else {
            result = chapterId > otherPage.paragraph.metrics
                    .getEnd();
        }
        return result;
    }
    
    /**
     * Mirror of precedes(PageStrip): the same cascade with the comparisons reversed.
     */
    public boolean follows(PageStrip another) {
        boolean result;
        if (host.paragraph == another.host.paragraph) {
            result = host.pageIndex > another.host.pageIndex;
        } else if (chapterId == another.chapterId) {
            result = chapterIndex > another.chapterIndex;
        } else {
            result = chapterId > another.chapterId;
        }
        return result;
    }    
}
