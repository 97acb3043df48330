/*
 * Holds one paragraph's spans and the page renderers built from them, and answers position and
 * neighbour queries over the ordered list of renderers. The constructor gives each span its owning
 * paragraph and list position, so spans can look up siblings by name through getRunByName during
 * layout. Layout code appends renderers in order with addLine and can clear them before laying out
 * again. Shortened chapter and title strings stay null until truncateTitles is called.
 */
package com.jb.text.layout;

import com.jb.bookmark.model.Node2;
import com.jb.pageview.MeasureTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextParagraph {
    private List<PageRenderer> lines = new ArrayList<PageRenderer>();
    private HashMap<String, TextSpan> runsByName = null;
    public Node2 metrics = null;
    private List<TextSpan> runs = new ArrayList<TextSpan>();

    private String prefix = "";
    private String chapterName = "";
    private String title = "";
    private boolean enabled = true;
    private String shortChapterName = null;
    private String shortTitle = null;

    /**
     * When runs is null the default empty list and a null name map are kept, so getRunCount
     * returns 0 and getRunByName returns null.
     */
    public TextParagraph(List<TextSpan> runs, HashMap<String, TextSpan> runsByName) {
        if (runs != null) {
            this.runs = runs;
            int n = runs.size();
            for (int i = 0; i < n; ++i) {
                TextSpan run = runs.get(i);
                run.setParagraph(this, i);
            }

            this.runsByName = runsByName;
        }
    }

    public void addLine(PageRenderer line) {
        lines.add(line);
    }

    public int getLineCount() {
        return lines.size();
    }

    public PageRenderer getLine(int index) {
        return lines.size() == 0 ? null : lines.get(index);
    }

    public void clearLines() {
        lines.clear();
    }

    public PageRenderer lastLine() {
        return lines.size() > 0 ? lines.get(lines.size() - 1) : null;
    }

    public boolean isFirstLine(PageRenderer line) {
        return lines.size() >= 0 && lines.indexOf(line) == 0;
    }

    public boolean isLastLine(PageRenderer line) {
        return lines.size() >= 0 && lines.indexOf(line) == (lines.size() - 1);
    }

    // Line level.
    public PageRenderer previousLine(PageRenderer line) {
        int index = lines.indexOf(line);
        return (index > 0) ? lines.get(index - 1) : null;
    }

    public PageRenderer nextLine(PageRenderer line) {
        int index = lines.indexOf(line);
        return (index < (lines.size() - 1)) ? lines.get(index + 1) : null;
    }

    public int indexOfLine(PageRenderer line) {
        return lines.indexOf(line);
    }

    /**
     * Returns the first renderer, in list order, whose range holds the absolute index, or null
     * when none does.
     */
    public PageRenderer findLineContaining(int absIndex) {
        for (PageRenderer pr : lines) {
            if (pr.isInRange(absIndex))
                return pr;
        }

        return null;
    }

    public TextSpan getRunByName(String name) {
        return runsByName == null ? null : runsByName.get(name);
    }

    /**
     * Both paragraphs need non-null metrics. With equal ends the other node must be exactly one
     * longer; otherwise its end must be one past this one's and its length zero. Example: this end
     * 10 length 2, other end 10 length 3 gives true.
     */
    public boolean isAdjacentBefore(TextParagraph after) {
        Node2 nodeA = after.metrics;
        return (this.metrics.getEnd() == nodeA.getEnd())
                ? (nodeA.getLength() - this.metrics.getLength() == 1)
                : (nodeA.getEnd() - this.metrics.getEnd() == 1 && nodeA.getLength() == 0);
    }

    /**
     * Same rule as isAdjacentBefore with the roles swapped, so a.isAdjacentBefore(b) equals
     * b.isAdjacentAfter(a).
     */
    public boolean isAdjacentAfter(TextParagraph before) {
        Node2 nodeB = before.metrics;
        return (this.metrics.getEnd() == nodeB.getEnd())
                ? (this.metrics.getLength() - nodeB.getLength() == 1)
                : (this.metrics.getEnd() - nodeB.getEnd() == 1 && this.metrics.getLength() == 0);
    }

    public void setChapterName(String name) {
        this.chapterName = name;
    }

    /**
     * Counts the section sign, newline, carriage return and tab as space; the ordinary space
     * character is not included.
     */
    public static boolean isSpaceChar(char ch) {
        return ch == '§' || ch == '\n' || ch == '\r' || ch == '\t';
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getRunCount() {
        return runs == null ? 0 : runs.size();
    }

    public TextSpan getRun(int index) {
        // Out-of-range indices return null instead of throwing.
        return runs == null ? null : (index >= 0 && index < runs.size() ? runs.get(index) : null);
    }

    public List<TextSpan> getRuns() {
        return runs;
    }

    public void setTitle(String title) {
        // Wraps the title in book-title brackets, so X is stored as 《X》 and truncateTitles
        // shortens the bracketed form.
        this.title = "《" + title + "》";
    }

    /**
     * Call after setChapterName and setTitle; the short forms are snapshots and do not follow
     * later changes.
     */
    public void truncateTitles() {
        shortChapterName =  MeasureTool.getInstance().truncateTitle(chapterName);
        shortTitle =  MeasureTool.getInstance().truncateTitle(title);
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getShortChapterName() {
        return shortChapterName;
    }

}
