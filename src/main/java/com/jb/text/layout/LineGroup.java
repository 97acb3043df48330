/*
 * Lays out child spans as one block held in a single root TextLine. onLayout sets the root's width
 * first, lays the children out inside it through layoutAll, and takes the root's height from the
 * children or the first returned float. It then places the root by mode, either in a free space or
 * below the parent's last line. With a height scale it leaves a free space beside itself, and it
 * finally moves every child line by the root's final position.
 */
package com.jb.text.layout;

import com.jb.pageview.MeasureTool;

import java.util.ArrayList;
import java.util.List;

public class LineGroup extends TextSpan {
    protected List<TextSpan> children = new ArrayList<>();
    /**
     * -1 means unset: the width then falls back to the screen width and the height to the page
     * content height.
     */
    private float widthScale = -1;
    private float heightScale = -1;
    /**
     * Vertical placement of the children in the root: 3 centres them, 2 pushes them to the bottom,
     * and any other value keeps them at the top.
     */
    protected int align = 1;

    public LineGroup(String base, int start, int end) {
        super(base, start, end);
        kind = 7;
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * startIndex comes from the first child while still -1, and endIndex from the latest child
     * with a positive end. contentStart comes from the first child that has content, and
     * contentEnd from the latest such child.
     */
    public void addChild(TextSpan span) {
        TextSpan last = null;
        int size = children.size();
        if (size > 0) {
            last = children.get(size - 1);
        }
        children.add(span);
        if (startIndex == -1) {
            startIndex = span.getStartIndex();
        }
        if (endIndex == -1 || span.getEndIndex() > 0) {
            endIndex = span.getEndIndex();
        }
        int spanContentStart = span.getContentStart();
        int spanContentEnd = span.getContentEnd();
        if (spanContentStart != -1) {
            if (contentStart == -1) {
                contentStart = spanContentStart;
            }
            contentEnd = spanContentEnd;
        }
        if (last != null) {
            link(last, span);
        }
    }

    @Override
    public void setParagraph(TextParagraph p, int spanStart) {
        super.setParagraph(p, spanStart);
        for (TextSpan span : children) {
            span.setParagraph(p, 0);
        }
    }

    @Override
    protected void onLayout() {
        rootChunk = new TextLine();
        rootChunk.subLines = new ArrayList<>();
        rootChunk.owner = this;
        rootChunk.index = 0;
        rootChunk.startIndex = startIndex;
        rootChunk.endIndex = endIndex;
        // The starting top is the lower of the parent's last-line bottom and the first free-space
        // bottom; placeByAlignment may still move it.
        rootChunk.top = computeLineBottom();
        chunks.add(rootChunk);
        // Must run before layoutAll, which receives rootChunk.advance as the children's width.
        updateWidth();
        List<RemainSpace> floats = layoutAll(children, offset, rootChunk.advance);
        float childrenBottom = maxChildBottom();
        // Needs the children already laid out, and must run before the slot search, which checks
        // contentHeight.
        fitLineHeight(floats, childrenBottom);
        float startTop = RemainSpace.bottomOf(fragments);
        RemainSpace slot = RemainSpace.findSlotByWidth(fragments, rootChunk.advance, rootChunk.contentHeight);
        placeByAlignment(slot, startTop);
        placeFloat(slot);
        MeasureTool p = MeasureTool.getInstance();
        // Example: page spacing 20 and root left 120 move every child line right by 100.
        float offsetLeft = rootChunk.left - p.getPageHorizontalSpacing();
        float offsetTop = rootChunk.top + computeOffset(childrenBottom);
        shiftChildren(offsetLeft, offsetTop);
    }

    private float computeOffset(float childrenBottom) {
        float offset = 0;
        // Room exists only when the root is taller than the children. Example: height 200 and
        // children bottom 120 give 40 for align 3 and 80 for align 2. Without a height scale the
        // baseline Y is also subtracted.
        if (rootChunk.contentHeight > childrenBottom) {
            if (align == 3) {
                offset = (rootChunk.contentHeight - childrenBottom) / 2;
            } else if (align == 2) {
                offset = rootChunk.contentHeight - childrenBottom;
            }
        }
        return heightScale == -1 ? offset - MeasureTool.getInstance().getBaselineY() : offset;
    }

    protected void shiftChildren(float offsetLeft, float offsetTop) {
        for (TextSpan span : children) {
            // Only each child's chunks and their direct subLines move; deeper nested lines are not
            // visited.
            for (TextLine chunk : span.chunks) {
                chunk.left += offsetLeft;
                chunk.top += offsetTop;
                if (chunk.subLines != null) {
                    for (TextLine subLine : chunk.subLines) {
                        subLine.left += offsetLeft;
                        subLine.top += offsetTop;
                    }
                }
            }
        }
    }

    private void updateWidth() {
        MeasureTool p = MeasureTool.getInstance();
        if (widthScale == -1) {
            rootChunk.advance = p.getScreenWidth();
        } else {
            // The scaled width is raised to the widest child minimum, then lowered to
            // availableWidth, so availableWidth wins a conflict. Example: 150 with minimum 180 and
            // available 160 ends at 160.
            rootChunk.advance = sizeFor(2, widthScale);
            float minW = maxChildMinWidth();
            if (rootChunk.advance < minW) {
                rootChunk.advance = minW;
            }
            if (rootChunk.advance > availableWidth) {
                rootChunk.advance = availableWidth;
            }
        }
    }

    private float maxChildMinWidth() {
        float maxW = 0;
        for (TextSpan span : children) {
            float spanW[] = span.getWidths();
            // The first entry of getWidths counts as a child's minimum width; null results are
            // skipped, and no children gives 0.
            if (spanW != null && maxW < spanW[0]) {
                maxW = spanW[0];
            }
        }
        return maxW;
    }

    private float maxChildBottom() {
        float maxBottom = 0;
        float bottom = 0;
        for (TextSpan span : children) {
            TextLine lastChunk = span.lastChunk();
            if (lastChunk != null) {
                bottom = lastChunk.getBottom();
            }
            if (bottom > maxBottom) {
                maxBottom = bottom;
            }
        }
        return maxBottom;
    }

    private void fitLineHeight(List<RemainSpace> floats, float childrenBottom) {
        MeasureTool p = MeasureTool.getInstance();
        // Without floats the children's bottom sets the height; otherwise the bottom of the first
        // float returned by layoutAll sets it.
        if (floats.size() == 0) {
            rootChunk.contentHeight = childrenBottom;
        } else {
            RemainSpace fragment = floats.get(0);
            rootChunk.contentHeight = fragment.bounds.bottom;
        }
        // With heightScale -1 the floor equals the cap, so the result is exactly the page content
        // height. Example with a scale: screen width 1080 and scale 0.5 give a floor of 540, so a
        // children bottom of 300 still yields 540.
        float lineOffset = heightScale == -1 ? p.getContentHeight() : p.getScreenWidth() * heightScale;
        rootChunk.contentHeight = Math.max(rootChunk.contentHeight, lineOffset);
        if (rootChunk.contentHeight > p.getContentHeight()) {
            rootChunk.contentHeight = p.getContentHeight();
        }
    }

    private void placeByAlignment(RemainSpace slot, float startTop) {
        TextLine line = null;
        if (parent != null) {
            line = parent.lastChunk();
        }
        // Modes 1, 2 and 3 pick left, right and centre placement; any other mode keeps the left
        // and top already set.
        if (mode == 1) {
            alignLeft(slot, startTop, line);
        } else if (mode == 2) {
            alignRight(slot, startTop, line);
        } else if (mode == 3) {
            alignCenter(slot, startTop, line);
        }
    }

    private void alignRight(RemainSpace slot, float startTop, TextLine line) {
        if (slot != null) {
            // Inside a slot, the root is pinned to the slot's right edge, and the slot gives up
            // contentHeight of its height (all of it for type 1).
            rootChunk.left = slot.bounds.left + slot.bounds.width() - rootChunk.advance;
            rootChunk.top = slot.bounds.top;
            slot.advanceTop(rootChunk.contentHeight);
        } else {
            float pageLeft = MeasureTool.getInstance().getPageHorizontalSpacing();
            rootChunk.left = pageLeft + availableWidth - rootChunk.advance;
            if (line != null) {
                // With no slot, the root goes below the lower of the first free space and the
                // parent's last line; with no parent line, the top from computeLineBottom stays.
                rootChunk.top = startTop > line.getBottom() ? startTop : line.getBottom();
            }
        }
    }

    private void alignCenter(RemainSpace slot, float startTop, TextLine line) {
        if (slot != null) {
            rootChunk.left = slot.bounds.left + (slot.bounds.width() - rootChunk.advance) / 2;
            rootChunk.top = slot.bounds.top;
            slot.advanceTop(rootChunk.contentHeight);
        } else {
            float pageLeft = MeasureTool.getInstance().getPageHorizontalSpacing();
            rootChunk.left = pageLeft + (availableWidth - rootChunk.advance) / 2;
            if (line != null) {
                rootChunk.top = startTop > line.getBottom() ? startTop : line.getBottom();
            }
        }
    }

    private void alignLeft(RemainSpace slot, float startTop, TextLine line) {
        if (slot != null) {
            rootChunk.left = slot.bounds.left;
            rootChunk.top = slot.bounds.top;
            slot.advanceTop(rootChunk.contentHeight);
        } else {
            rootChunk.left = MeasureTool.getInstance().getPageHorizontalSpacing();
            if (line != null) {
                rootChunk.top = startTop > line.getBottom() ? startTop : line.getBottom();
            }
        }
    }

    private void placeFloat(RemainSpace slot) {
        // A side space is left only for a visible, non-centred group that has a height scale.
        if (!visible || mode == 3 || heightScale == -1) {
            return;
        }
        if (mode == 1) {
            addSpaceAfter(slot);
        } else if (mode == 2) {
            addSpaceBefore(slot);
        }
    }

    private void addSpaceBefore(RemainSpace slot) {
        MeasureTool p = MeasureTool.getInstance();
        RemainSpace space;
        float bottom = rootChunk.getBottom();
        // The space ends one baseline offset before the group's left edge and spans its vertical
        // extent; it becomes this span's fragment and joins the shared list.
        float right = rootChunk.left - p.getBaselineOffset();
        float top = rootChunk.top;
        float left = slot == null ? p.getPageHorizontalSpacing() : slot.bounds.left;
        fragment = space = new RemainSpace(this, 2, left, top, right, bottom);
        fragments.add(space);
    }

    private void addSpaceAfter(RemainSpace slot) {
        MeasureTool p = MeasureTool.getInstance();
        RemainSpace space;
        float bottom = rootChunk.getBottom();
        float left = rootChunk.left + rootChunk.advance + p.getBaselineOffset();
        float top = rootChunk.top;
        float right = slot == null ? p.getPageHorizontalSpacing() + availableWidth : slot.bounds.right;
        fragment = space = new RemainSpace(this, 2, left, top, right, bottom);
        fragments.add(space);
    }

    private float computeLineBottom() {
        float bottom = RemainSpace.bottomOf(fragments);
        TextLine line = null;
        if (parent != null) {
            line = parent.lastChunk();
        }
        // A tie returns the line bottom, which is the same value; with no parent line, the first
        // free-space bottom (or 0) is used.
        if (line != null && !(bottom > line.getBottom())) {
            return line.getBottom();
        }
        return bottom;
    }

    @Override
    protected TextLine lastChunk() {
        return rootChunk;
    }

    public List<TextSpan> getChildren() {
        return children;
    }

    @Override
    public boolean hasLink() {
        // Before layout creates the root, this returns false even if a child has a link.
        if (rootChunk != null) {
            for (TextSpan item : children) {
                if (item.hasLink()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        String str = getClass().getSimpleName() + "\n";
        for (TextSpan child : children) {
            str += child.toString();
        }
        return str;
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        for (TextSpan span : children) {
            span.setText(text);
        }
    }
}
