/*
 * Holds the position, size and character range of one laid-out line or column, with helpers to
 * read its text and to test a point against it.
 */
package com.jb.text.layout;

import java.util.List;

public class TextLine {
    public float left;
    public float top;
    public int startIndex = 0, endIndex = 0;
    /**
     * Stays -1 until a layout sets it to the line's position in its run.
     */
    public int index = -1;
    public TextSpan owner = null;
    public List<Word> spans = null;
    public List<TextLine> subLines;
    public float advance;
    public float textWidth;
    public float extraSpacing = 0;
    public float contentHeight = 0;
    public float leadingSpace = 0;
    public float descent = 0;
    public float offsetStart = 0;
    public float offsetEnd = 0;
    public float fontHeight = 0;

    @Override
    public String toString() {
        String result = "Line:";
        if (owner != null) {
            result += getText() + "\n";
        }
        return result;
    }

    public String getText() {
        String text = "";
        try {
            // Any failure, such as a missing owner or a range outside the raw text, is printed and
            // leaves the empty string.
            text = owner.getRawText().substring(startIndex, endIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public float getBottom() {
        // The bottom includes descent, which TextRun sets to the line gap, or to the paragraph
        // spacing for a run's last line.
        return top + contentHeight + descent;
    }

    public float getHeight() {
        return contentHeight + descent;
    }

    public boolean contains(float x, float y) {
        // Edges are inclusive, and the width is textWidth rather than advance, so space on the
        // line beyond the measured text does not count.
        return x >= left && x <= left + textWidth && y >= top
                && y <= top + contentHeight + descent;
    }
}
