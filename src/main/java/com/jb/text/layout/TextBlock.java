/*
 * Lays out a box sized from the base font size times width and height scales, fitted to the
 * available width and page content height with its aspect ratio kept. It produces one TextLine and
 * places it by mode, like a line group does. For modes 1 and 2 it then leaves a type 2 free space
 * beside it, separated by lineSpace. It also carries a selection range and display flags.
 */
package com.jb.text.layout;

import com.jb.pageview.MeasureTool;

public class TextBlock extends TextSpan {
    private int startSelection;
    private int endSelection;
    private float widthScale;
    private float heightScale;
    private boolean imageDrawn;
    /**
     * -1 means unset, so remeasure falls back to the font size for lineSpace.
     */
    private float spacingRatio = -1;
    /**
     * The horizontal gap between the box and the free space it leaves beside itself.
     */
    private float lineSpace = 0;
    private boolean bookImage = false;

    public TextBlock(String base, int start, int end) {
        super(base, start, end);
        kind = 4;
    }

    @Override
    protected void remeasure() {
        super.remeasure();
        if (spacingRatio == -1) {
            lineSpace = MeasureTool.getInstance().getFontSize();
        } else {
            lineSpace = sizeFor(weight, spacingRatio);
        }
    }

    @Override
    protected void onLayout() {
        // Clearing first keeps exactly one chunk; the placement helpers all read chunks.get(0).
        chunks.clear();
        createItem();
        float startTop = RemainSpace.bottomOf(fragments);
        TextLine chunk = chunks.get(0);
        RemainSpace space = RemainSpace.findSlotByWidth(fragments, chunk.advance, chunk.contentHeight);
        placeByAlignment(space, startTop);
        placeFloat(space);
    }

    private void placeFloat(RemainSpace space) {
        // Unlike the line group, a side space is left without needing a height scale.
        if (!visible || mode == 3) {
            return;
        }
        if (mode == 1) {
            addSpaceAfter(space);
        } else if (mode == 2) {
            addSpaceBefore(space);
        }
    }

    private void addSpaceBefore(RemainSpace space) {
        MeasureTool p = MeasureTool.getInstance();
        RemainSpace newSpace;
        TextLine chunk = chunks.get(0);
        float bottom = chunk.getBottom();
        // The space ends lineSpace before the box's left edge, starts at the slot's or page's
        // left, and spans the chunk's vertical extent.
        float right = chunk.left - getLineSpacing(true);
        float top = chunk.top;
        float left = space == null ? p.getPageHorizontalSpacing() : space.bounds.left;
        fragment = newSpace = new RemainSpace(this, 2, left, top, right, bottom);
        fragments.add(newSpace);
    }

    private void addSpaceAfter(RemainSpace space) {
        MeasureTool p = MeasureTool.getInstance();
        RemainSpace newSpace;
        TextLine chunk = chunks.get(0);
        float bottom = chunk.getBottom();
        float left = chunk.left + chunk.advance;
        float top = chunk.top;
        left += getLineSpacing(true);
        // Ends at the slot's right edge, or at the page's right edge when there is no slot.
        float right = space == null ? p.getPageHorizontalSpacing() + availableWidth : space.bounds.right;
        fragment = newSpace = new RemainSpace(this, 2, left, top, right, bottom);
        fragments.add(newSpace);
    }

    private void placeByAlignment(RemainSpace space, float startTop) {
        TextLine line = null;
        if (parent != null) {
            line = parent.lastChunk();
        }
        if (mode == 1) {
            alignLeft(space, startTop, line);
        } else if (mode == 2) {
            alignRight(space, startTop, line);
        } else if (mode == 3) {
            alignCenter(space, startTop, line);
        }
    }

    private void alignRight(RemainSpace space, float startTop, TextLine line) {
        TextLine chunk = chunks.get(0);
        if (space != null) {
            chunk.left = space.bounds.left + space.bounds.width() - chunk.advance;
            chunk.top = space.bounds.top;
            // The slot gives up chunk.getHeight(), or its whole height for type 1.
            space.advanceTop(chunk.getHeight());
        } else {
            float pageLeft = MeasureTool.getInstance().getPageHorizontalSpacing();
            chunk.left = pageLeft + availableWidth - chunk.advance;
            if (line != null) {
                // The box goes below the lower of the first free space and the parent's last line;
                // with no parent line, its top is not set here.
                chunk.top = startTop > line.getBottom() ? startTop : line.getBottom();
            }
        }
    }

    private void alignCenter(RemainSpace space, float startTop, TextLine line) {
        TextLine chunk = chunks.get(0);
        if (space != null) {
            chunk.left = space.bounds.left + (space.bounds.width() - chunk.advance) / 2;
            chunk.top = space.bounds.top;
            space.advanceTop(chunk.getHeight());
        } else {
            float pageLeft = MeasureTool.getInstance().getPageHorizontalSpacing();
            chunk.left = pageLeft + (availableWidth - chunk.advance) / 2;
            if (line != null) {
                chunk.top = startTop > line.getBottom() ? startTop : line.getBottom();
            }
        }
    }

    private void alignLeft(RemainSpace space, float startTop, TextLine line) {
        TextLine chunk = chunks.get(0);
        if (space != null) {
            chunk.left = space.bounds.left;
            chunk.top = space.bounds.top;
            space.advanceTop(chunk.getHeight());
        } else {
            chunk.left = MeasureTool.getInstance().getPageHorizontalSpacing();
            if (line != null) {
                chunk.top = startTop > line.getBottom() ? startTop : line.getBottom();
            }
        }
    }

    private void createItem() {
        float widths[] = getWidths();
        float width = widths[0];
        float height = widths[1];
        TextLine chunk = new TextLine();
        // Leading and descent both use the baseline offset; lineSpace is only for side spaces.
        chunk.leadingSpace = getLineSpacing(false);
        chunk.contentHeight = height;
        chunk.advance = width;
        chunk.textWidth = width;
        chunk.descent = getLineSpacing(false);
        chunk.owner = this;
        chunk.startIndex = startIndex;
        chunk.endIndex = endIndex;
        chunk.index = chunks.size();
        chunks.add(chunk);
    }

    private float getLineSpacing(boolean hasLineSpace) {
        MeasureTool p = MeasureTool.getInstance();
        return hasLineSpace ? lineSpace : p.getBaselineOffset();
    }

    @Override
    public float[] getWidths() {
        float fontSize = baseSize(weight);
        // Negative scales are replaced by 1 and stored, so later calls see 1.
        if (widthScale < 0) {
            widthScale = 1;
        }
        if (heightScale < 0) {
            heightScale = 1;
        }
        // Example: font 40 with scales 20 and 10 gives 800 by 400; an available width of 600
        // scales this to 600 by 300, and a content height of 1000 leaves it unchanged.
        float width = fontSize * widthScale;
        float height = fontSize * heightScale;
        float availableWidth = getAvailableWidth();
        if (width > availableWidth) {
            height = height * availableWidth / width;
            width = availableWidth;
        }
        MeasureTool p = MeasureTool.getInstance();
        float availableHeight = p.getContentHeight();
        if (height > availableHeight) {
            width = width * availableHeight / height;
            height = availableHeight;
        }
        return new float[]{width, height};
    }

    public String getSelectionText() {
        return startSelection >= endSelection ? null : text.substring(startSelection, endSelection);
    }

    public void setSelection(int start, int end) {
        startSelection = start;
        endSelection = end;
    }

    public String getSpanText() {
        // Returns null when the span range is empty or reversed.
        return startIndex >= endIndex ? null : text.substring(startIndex, endIndex);
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    public void setSpacingRatio(float spacingRatio) {
        this.spacingRatio = spacingRatio;
    }

    public boolean isImageDrawn() {
        return imageDrawn;
    }

    public void setImageDrawn(boolean imageDrawn) {
        this.imageDrawn = imageDrawn;
    }

    public boolean isBookImage() {
        return bookImage;
    }

    public void setBookImage(boolean bookImage) {
        this.bookImage = bookImage;
    }

    @Override
    public String toString() {
        String str = getClass().getSimpleName() + "\n";
        str += "str:图\n";
        // Throws if startIndex or endIndex lies outside the text.
        str += text.substring(startIndex, endIndex) + "\n";
        str += getLinkText() + "\n";
        str += debugString();
        return str;
    }
}
