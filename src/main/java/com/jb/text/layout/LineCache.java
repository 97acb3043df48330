/*
 * Keeps an ordered window of up to 18 page renderers. Each new page goes to the front or the back,
 * and a page is dropped from the other end once the window holds more than 18. Pages are also
 * indexed by their first and last TextLine, so a page can be found from the line it starts with.
 * Dropped pages are reported to the EvictionListener, get onAttach, and go into a pool; clear
 * instead clears every page held.
 */
package com.jb.text.layout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LineCache {

    /**
     * Pages removed by evict wait here, and only clear takes them out.
     */
    private Queue<PageRenderer> pool = new LinkedList<PageRenderer>();
    private LinkedList<PageRenderer> lines = new LinkedList<PageRenderer>();
    /**
     * TextLine does not override equals or hashCode, so these maps match the very line objects
     * that were added, not lines with equal content.
     */
    private HashMap<TextLine, PageRenderer> linesByStart = new HashMap<TextLine, PageRenderer>();
    private HashMap<TextLine, PageRenderer> linesByEnd = new HashMap<TextLine, PageRenderer>();
    private EvictionListener owner = null;

    public LineCache(EvictionListener owner) {
        this.owner = owner;
    }

    public synchronized void add(PageRenderer page, boolean last) {
        List<TextLine> list = page.getLines();
        int len = list.size();
        // A page with no lines is kept in the list but entered in neither map.
        if (len > 0) {
            TextLine begin = list.get(0);
            TextLine end = list.get(len - 1);
            linesByStart.put(begin, page);
            linesByEnd.put(end, page);
        }
        lines.add(last ? lines.size() : 0, page);
        // Keep at most 18 pages, dropping from the opposite end
        if (lines.size() > 18) {
            evict(last, true);
        }
    }

    private void evict(boolean last, boolean notify) {
        // last true removes the front page and false the end one, so the listener's flag is true
        // exactly when the page came off the end.
        PageRenderer view = lines.remove(last ? 0 : lines.size() - 1);
        if (notify && owner != null) {
            owner.onEvicted(view, !last);
        }
        List<TextLine> list = view.getLines();
        int len = list.size();
        if (len > 0) {
            TextLine begin = list.get(0);
            TextLine end = list.get(len - 1);
            linesByStart.remove(begin);
            linesByEnd.remove(end);
        }
        view.onAttach();
        pool.offer(view);
    }

    public synchronized void clear() {
        while (lines.size() > 0) {
            // Unlike evict, clear calls clear on each page, listed or pooled, and notifies no
            // listener.
            lines.remove(lines.size() - 1).clear();
        }
        while (pool.size() > 0) {
            pool.poll().clear();
        }
        linesByEnd.clear();
        linesByStart.clear();
    }

    /**
     * Moves every page from the end into the pool without notifying the listener and without
     * clearing the pages.
     */
    public synchronized void evictAll() {
        while (lines.size() > 0) {
            evict(false, false);
        }
    }

    public synchronized PageRenderer getLine(int index) {
        return lines.get(index);
    }

    public synchronized int indexOf(PageRenderer start) {
        return lines.indexOf(start);
    }

    public synchronized PageRenderer getByStart(TextLine start) {
        return linesByStart.get(start);
    }

    public synchronized boolean containsStart(TextLine start) {
        return linesByStart.containsKey(start);
    }

    public int size() {
        return lines.size();
    }

    public static interface EvictionListener {
        /**
         * last is true when the page was removed from the end of the list and false when it came
         * from the front.
         */
        void onEvicted(PageRenderer view, boolean last);
    }
}
