/*
 * Turns a tap on a rendered page into a reader action. Notes are checked first: a tap on a note's
 * remark marker opens a tip, a tap inside a noted text range opens the note popup with selection
 * handles, and a tap elsewhere closes any popup. Only pages flagged as having pictures then go on
 * to link lookup, which finds the tapped linked span and turns it into a protocol URL. Tap points
 * are shifted by the page's on-screen offset and truncated to whole pixels before hit-testing, and
 * every action URL is dispatched through ProtocolPageTool with the reader view's context as dialog
 * host.
 */
package com.jb.pageview;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Toast;

import com.norrobex.ReaderDialogHost;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.data.NoteInfo;
import com.jb.cache.ReadPageView;
import com.jb.kdbook.R;
import com.jb.reader.ReaderControl;
import com.jb.text.layout.LineGroup;
import com.jb.text.layout.PageRenderer;
import com.jb.text.layout.PageStrip;
import com.jb.text.layout.RangeTextBlock;
import com.jb.text.layout.TextBlock;
import com.jb.text.layout.TextLine;
import com.jb.text.layout.PageItem;
import com.jb.text.layout.TextSpan;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReaderClickHandler {

    /**
     * Depth-first search returning the first span that has a link and whose line contains the
     * point. Lines owned by kind 7 spans are groups: their children's lines are searched instead,
     * and the group line itself never matches.
     */
    private static TextSpan findPageAt(List<TextLine> nodes, float x, float y) {
        if (nodes == null || nodes.size() == 0) {
            return null;
        }
        for (TextLine p : nodes) {
            TextSpan span = p.owner;
            if (span.getKind() == 7) {
                // 组合节点，递归查找其子节点
                LineGroup grp = (LineGroup)span;
                List<TextSpan> cols = grp.getChildren();
                for (TextSpan col : cols) {
                    TextSpan found = findPageAt(col.getChunks(), x, y);
                    if (found != null) {
                        return found;
                    }
                }
                continue;
            }
            if (span.hasLink() && p.contains(x, y)) {
                return span;
            }
        }
        return null;
    }

    /**
     * Returns true when a note or a link consumed the tap. offX and offY are the page's position
     * on screen; the same offsets are added back when building popup anchor points.
     */
    public static boolean handleClick(PageRenderer page, MotionEvent e, int offX, float offY) {
        if (handleNoteClick(page, e, offX, offY)) {
            return true;
        }
        float x = e.getX();
        float y = e.getY();

        x = (int) (x - offX);
        y = (int) (y - offY);

        // Pages without the picture flag stop here, so their links are never hit-tested; debug
        // mode shows a toast.
        if (!page.getHasPicture()) {
            if (PageRenderer.debugDraw) {
                Toast.makeText(ReadPageView.getInstance().getContext(), R.string.reader_1, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        // Converts y from view coordinates into the page's own layout coordinates before lines are
        // matched.
        y = page.toLocalY(y);

        TextSpan span = findPageAt(page.getLines(), x, y);
        if (span == null) {
            return false;
        }

        span.setBreakMode(11);

        String proto = null;
        List<TextLine> chunks = span.getChunks();
        // Kind 9 spans open a tip for the selected text, anchored at the horizontal centre of the
        // span's first line in screen coordinates, with y1 and y2 spanning that line's content
        // height.
        if (span.getKind() == 9) {
            RangeTextBlock cel = (RangeTextBlock)span;
            proto = UrlParams.buildUrl(-1191);
            proto = UrlParams.appendParam(proto, "msg", URLDecoder.decode(cel.getSelectionText()));
            TextLine hline = chunks.get(0);
            float x1 = hline.left + hline.textWidth / 2f + offX;
            float y1 = page.toScreenY(hline.top) + offY;
            float y2 = y1 + hline.contentHeight;

            proto = UrlParams.appendParam(proto, "x", x1);
            proto = UrlParams.appendParam(proto, "y1", y1);
            proto = UrlParams.appendParam(proto, "y2", y2);
        }
        else if (span.getKind() == 4) {
            String text = URLDecoder.decode(span.getLinkText());
            // For function id -1190 the selection text is added as outx unless the URL already
            // contains outx anywhere; the span text is then always appended as alt.
            if (UrlParams.getIntParam(text, "funid") == -1190 && !text.contains("outx")) {
                text = UrlParams.appendParam(text, "outx", ((TextBlock)span).getSelectionText());
            }
            proto = UrlParams.appendParam(text, "alt", ((TextBlock)span).getSpanText());
        }
        else {

            // Any other linked span runs its decoded link text as-is.
            proto = span.getLinkText();
            proto = URLDecoder.decode(proto);
        }

        ProtocolPageTool.handleServerOrder((ReaderDialogHost)ReadPageView.getInstance().getContext(), null, proto, 0);

        return true;
    }

    private static boolean handleNoteClick(PageRenderer page, MotionEvent e, float offX, float offY) {
        float x = e.getX();
        float y = e.getY();

        x = (int) (x - offX);
        y = (int) (y - offY);

        // With no notes on the page any open note popup is closed and the tap falls through to
        // link handling.
        final List<NoteInfo> notes = page.getNotes();
        if (notes == null || notes.size() == 0) {
            RemarkSelector.dismissNotePopup();
            return false;
        }

        RectF rcRemark = new RectF();

        NoteInfo ni;
        // findNoteAt fills rcRemark with the remark marker's bounds when it finds a note.
        ni = RemarkSelector.getInstance().findNoteAt(page, x, y, rcRemark);

        if (ni != null && ni.hasRemark()) {
            if (handleRemarkClick(ni, rcRemark, offX, offY)) {
                return true;
            }
        }

        // Otherwise the tapped character is located and, if found, matched against the notes' text
        // ranges.
        PageItem startPage = RemarkSelector.getInstance().findSpanAt(page, x, y, true);
        if (startPage != null) {
            return handleNoteRange(page, notes, startPage, offX, offY);
        }
        RemarkSelector.dismissNotePopup();
        return false;
    }

    private static boolean handleRemarkClick(NoteInfo ni, RectF rcRemark, float offX, float offY) {

        // Anchors the tip at the top centre of the marker in screen coordinates: a marker with
        // left 100 and width 40 on a page offset by 20 gives x 140, and y2 is y1 plus the marker's
        // height. The method always returns true.
        float x = rcRemark.left + rcRemark.width() / 2f + offX;
        float y1 = rcRemark.top + offY;
        float y2 = y1 + rcRemark.height();

        String proto = UrlParams.buildUrl(-1191);
        proto = UrlParams.appendParam(proto, "msg", ni.getRemark());
        proto = UrlParams.appendParam(proto, "x", x);
        proto = UrlParams.appendParam(proto, "y1", y1);
        proto = UrlParams.appendParam(proto, "y2", y2);
        proto = UrlParams.appendParam(proto, "tipType", 1);
        proto = UrlParams.appendParam(proto, "outx", URLEncoder.encode(ni.getWhereStr()));

        ProtocolPageTool.handleServerOrder((ReaderDialogHost)ReadPageView.getInstance().getContext(), null, proto, 0);
        return true;
    }

    /**
     * 查找点击位置所在的批注，找到时弹出批注菜单
     */
    private static boolean handleNoteRange(PageRenderer page, List<NoteInfo> notes, PageItem startPage, float contentLeft, float contentTop) {
        TextLine line = startPage.strip.segment;
        TextSpan span = line.owner;
        // Character position of the tap: the span's content start plus the line's start index and
        // the item index, less the span's start index, plus the paragraph level when the secondary
        // queue is in use.
        int pos = span.getContentStart() + line.startIndex + startPage.index - span.getStartIndex()
                + (ReaderControl.useSecondaryQueue ? span.getParagraph().metrics.level : 0);

        int begin = page.getParagraph().metrics.getEnd();
        int end = page.getParagraph().metrics.getLength();

        NoteInfo ni = null;

        // Takes the first note that is book-wide (type 2) or lies in this page's range, and whose
        // range shifted by its chapter offset includes pos at both ends: a note from 10 to 25 with
        // chapter offset 100 matches pos 110 through 125.
        for (NoteInfo n : notes) {
            // 全本或者章节操作
            if (n.getBookType() == 2 || n.isEixstIn(begin, end)) {
                // 判断是否在操作范围
                if (pos >= n.getBeginIndex() + n.getCharIndexInChapter()) {

                    if (pos <= n.getEndIndex() + n.getCharIndexInChapter()) {
                        ni = n;
                        break;
                    }
                }
            }
        }

        if (ni == null) {
            RemarkSelector.dismissNotePopup();
            return false;
        }
        // The note's start and end are mapped back to page items on the same strip measurer to
        // place the two selection handles; the popup shows only this note, anchored with the page
        // offsets.
        PageStrip left = startPage.strip.measurer;
        PageItem startPageOfMyRemark = RemarkSelector.findSpanAtOffset(left, ni.getBeginIndex() + ni.getCharIndexInChapter());
        PageItem endPageOfMyRemark = RemarkSelector.findSpanAtOffset(left,
                ni.getEndIndex() + ni.getCharIndexInChapter());

        PointF startPointer = RemarkSelector.getStartHandlePoint(startPageOfMyRemark, endPageOfMyRemark);
        PointF endPointer = RemarkSelector.getEndHandlePoint(startPageOfMyRemark, endPageOfMyRemark);
        ArrayList<NoteInfo> popupNotes = new ArrayList<NoteInfo>();
        popupNotes.add(ni);
        RemarkSelector.showNotePopup(popupNotes, startPointer, endPointer, contentLeft, contentTop, true, 1);
        return true;
    }

}
