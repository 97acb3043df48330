/*
 * Keeps a sliding window of laid-out page renderers around the reading position and builds it on
 * one low-priority background thread. Most public request methods only post messages, so layout,
 * window filling, resets and quitting run one at a time on the worker's looper inside
 * SchedulerHandler. The chapter list is shared with other threads through addChapter and guarded
 * by lock. fillWindow walks it forward and backward to add renderers, and asks the listener for a
 * neighbouring chapter when a walk reaches an unloaded edge. LineCache reports dropped lines
 * through onEvicted, which trims chapters lying beyond the window's new ends.
 */
package com.jb.text.layout;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jb.pageview.BitmapPool;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements EvictionListener so the LineCache built in the constructor can report the lines it
 * drops.
 */
public class PageScheduler implements LineCache.EvictionListener {
    /**
     * Goes from IDLE to BUSY to READY while a PREPARE message runs, and back to IDLE on reset;
     * prevLine and hasNextPage answer only in READY.
     */
    private int state;

    private static final int STATE_IDLE  = 1;
    private static final int STATE_BUSY  = 2;
    private static final int STATE_READY = 3;

    HandlerThread workerThread;
    Handler handler;

    /**
     * Zero-length array used as the monitor for chapters; addChapter, nextChapter, reset,
     * fillWindow's snapshot and onEvicted synchronize on it.
     */
    private byte[] lock = new byte[0];
    /**
     * Loaded chapters in reading order; addChapter appends at the tail or inserts at the head.
     */
    private LinkedList<TextParagraph> chapters;
    private LineCache lineWindow;

    private TextSpan currentPage;
    private int currentPageIndex;
    /**
     * Set when a neighbouring chapter is requested from the listener and cleared by addChapter, so
     * at most one request per direction is outstanding.
     */
    private boolean loadingNext;
    private boolean loadingPrev;

    /**
     * Message codes dispatched by SchedulerHandler through comparisons on msg.what, so each value
     * must stay distinct.
     */
    private static final int MESSAGE_PREPARE = 1;
    private static final int MESSAGE_PRELOAD = 4;
    private static final int MESSAGE_PREREAD = 5;
    private static final int MESSAGE_UPDATE  = 7;
    private static final int MESSAGE_QUIT    = 8;
    private static final int MESSAGE_RELOAD  = 9;
    private static final int MESSAGE_RESET   = 10;

    private static final int MESSAGE_ASYNC_MEASURE  = 11;
    private static final int MESSAGE_ASYNC_RELAYOUT = 12;
    private static final int MESSAGE_ASYNC_UPDATE_NOTES = 13;


    /**
     * Renderer last handed out by nextLine or prevLine; fillWindow measures the lines ahead of it
     * and behind it from its index.
     */
    private PageRenderer currentLine;

    private Listener listener;

    public interface Listener {
        void onPagesReady();
        void onLayoutUpdated();
        void onNextChapterNeeded(TextParagraph lastChapter);
        void onPrevChapterNeeded(TextParagraph firstChapter);
        void onCleared();
        void postInvalidate();
    }

    public PageScheduler() {
        this.state = STATE_IDLE;
        this.workerThread = null;
        this.handler = null;
        this.chapters = new LinkedList<TextParagraph>();
        this.loadingNext = false;
        this.loadingPrev = false;
        this.currentLine = null;
        this.currentPage = null;
        this.currentPageIndex = 0;
        this.listener = null;

        // The thread must be started before getLooper, which blocks until the looper exists; every
        // message sent through handler then runs on this thread.
        workerThread = new HandlerThread("PageScheduler");
        workerThread.setPriority(Thread.MIN_PRIORITY);
        workerThread.start();

        handler = new SchedulerHandler(workerThread.getLooper());

        lineWindow = new LineCache(this);
    }


    public void setListener(Listener l) {
        this.listener = l;
    }


    public int getState() {
        return state;
    }

    public int getChapterCount() {
        return chapters.size();
    }

    public void requestRelayout() {
        handler.sendEmptyMessage(MESSAGE_UPDATE);
    }

    public void requestQuit() {
        handler.sendEmptyMessage(MESSAGE_QUIT);
    }

    public void refreshLines() {
        handler.sendEmptyMessage(MESSAGE_RELOAD);
    }

    /**
     * The worker calls prepare on the renderer and then asks the listener to postInvalidate.
     */
    public void startLine(PageRenderer line) {
        Message msg = handler.obtainMessage(MESSAGE_ASYNC_MEASURE, line);
        handler.sendMessage(msg);
    }

    public void stopLine(PageRenderer line) {
        Message msg = handler.obtainMessage(MESSAGE_ASYNC_RELAYOUT, line);
        handler.sendMessage(msg);
    }

    public void invalidateAll() {
        Message msg = handler.obtainMessage(MESSAGE_ASYNC_UPDATE_NOTES);
        handler.sendMessage(msg);
    }

    /**
     * Clears the matching loading flag even when para is null, so a failed load lets a later
     * fillWindow ask again. A relayout is queued only when a chapter arrived and the window
     * already holds lines; before that, the chapter just waits in the list. Returns true in every
     * case.
     */
    public boolean addChapter(TextParagraph para, boolean atTail) {
        if(atTail) {
            if(para!=null) {
                synchronized (lock) {
                    chapters.add(para);
                }
            }
            loadingNext = false;
        } else {
            if(para!=null) {
                synchronized (lock) {
                    chapters.add(0, para);
                }
            }
            loadingPrev = false;
        }

        if(para!=null && lineWindow.size()>0) {
            handler.sendEmptyMessage(MESSAGE_UPDATE);
        }

        return true;
    }

    public TextParagraph getChapter(int chapter) {
        return chapters.get(chapter);
    }


    /**
     * Drops any PREPARE still queued, so only the most recently requested page gets laid out; the
     * index travels in arg1 and the page in obj.
     */
    public void loadPage(TextSpan page, int pageIndex) {
        handler.removeMessages(MESSAGE_PREPARE);

        Message msg = handler.obtainMessage(MESSAGE_PREPARE, pageIndex, 0, page);
        handler.sendMessage(msg);
    }


    /**
     * Runs on the calling thread and does not rebuild the window; the values take effect at the
     * next fillWindow.
     */
    public void setPage(TextSpan page, int pageIndex) {
        this.currentPage = page;
        this.currentPageIndex = pageIndex;
    }

    public boolean isReady() {
        return lineWindow.size()>0 && state==STATE_READY;
    }

    /**
     * Returns null when the chapter is not in the list or is the last one; the lookup runs under
     * lock because addChapter may insert from another thread.
     */
    protected TextParagraph nextChapter(TextParagraph chapter) {
        TextParagraph next = null;

        synchronized (lock) {
            int idx = chapters.indexOf(chapter);
            if(idx<0) return next;

            if(idx<chapters.size()-1) {
                next = chapters.get(idx+1);
            }
        }

        return next;
    }


    public boolean isInWindow(PageRenderer line) {
        int idx = lineWindow.indexOf(line);
        return idx>0;
    }

    /**
     * Steps one renderer back in the window and makes it current; a current renderer at index 0
     * gives prevIndex -1 and returns null.
     */
    public PageRenderer prevLine(PageRenderer current) {
        PageRenderer prev = null;

        if(current!=null && state==STATE_READY) {
            int start = lineWindow.indexOf(current);
            int prevIndex = start-1;
            if(prevIndex<0) return null;

            prev = lineWindow.getLine(prevIndex);
            currentLine = prev;
        }

        if(prev!=null) prev.acquireSurface();
        return prev;
    }


    /**
     * With a renderer, true only when it sits in the window before the last entry; with null, true
     * when the window already holds a renderer starting at the current page's first segment.
     */
    public boolean hasNextPage(PageRenderer current) {
        boolean present = false;

        if(state==STATE_READY) {
            if(current!=null) {
                int idx = lineWindow.indexOf(current);
                if(idx>=0 && idx<lineWindow.size()-1) {
                    present = true;
                }
            } else {
                TextLine line = firstSegment(null);
                if(line!=null) {
                    present = lineWindow.containsStart(line);
                }
            }
        }

        return present;
    }

    /**
     * Does not check state, unlike prevLine; with null it starts from the renderer that
     * firstSegment finds for currentPageIndex.
     */
    public PageRenderer nextLine(PageRenderer current) {
        PageRenderer next = null;

        if(current!=null) {
            int start = lineWindow.indexOf(current);
            int nextIndex = start+1;

            next = lineWindow.getLine(nextIndex);
        } else {
            TextLine line = firstSegment(null);
            next = lineWindow.getByStart(line);
        }

        if(next!=null) currentLine = next;
        if(next!=null) next.acquireSurface();
        return next;
    }

    /**
     * Returns the next chunk of the same span, or else the first chunk of the paragraph's next
     * run, or else the first chunk of the next loaded chapter. For example, the last chunk of run
     * 1 out of 3 leads to chunk 0 of run 2, while the last chunk of run 2 moves to the next
     * chapter. It returns null when no next chapter or run exists.
     */
    private TextLine nextSegment(TextLine line) {
        TextLine nextLine = null;
        TextSpan owner = line.owner;

        if(line.index==owner.getChunks().size()-1) {
            TextParagraph para = owner.getParagraph();
            int runIndex=0;
            if(owner.getParagraphIndex()==para.getRunCount()-1) {
                para = nextChapter(para);
                runIndex = 0;
            } else {
                runIndex = owner.getParagraphIndex()+1;
            }
            if(runIndex<0 || para==null) return null;

            TextSpan run = para.getRun(runIndex);
            if(run==null) return null;
            // The run is refreshed before its chunks are read.
            run.refresh();
            nextLine = run.getChunks().get(0);
        } else {
            nextLine = owner.getChunks().get(line.index+1);
        }

        return nextLine;
    }

    /**
     * With a renderer, yields the segment after its last line; with null, the first line of the
     * renderer in the current page's paragraph that contains currentPageIndex.
     */
    private TextLine firstSegment(PageRenderer line) {
        TextLine segment = null;
        if(line!=null) {
            List<TextLine> lines = line.getLines();
            segment = nextSegment(lines.get(lines.size()-1));
        } else if(currentPage!=null && currentPage instanceof TextSpan) {
            TextParagraph para = currentPage.getParagraph();
            PageRenderer target = para.findLineContaining(currentPageIndex);
            if(target!=null) segment = target.getLines().get(0);
        }
        return segment;
    }

    public void requestReset() {
        handler.sendEmptyMessage(MESSAGE_RESET);
    }

    /**
     * Runs on the worker thread. Queued update, reload, preload, preread and quit messages are
     * dropped before the window and chapters are emptied; PREPARE and the async messages stay
     * queued.
     */
    private void reset() {
        //clear pending messages
        handler.removeMessages(MESSAGE_RESET);
        handler.removeMessages(MESSAGE_UPDATE);
        handler.removeMessages(MESSAGE_QUIT);
        handler.removeMessages(MESSAGE_RELOAD);
        handler.removeMessages(MESSAGE_PRELOAD);
        handler.removeMessages(MESSAGE_PREREAD);

        currentLine = null;
        loadingNext = false;
        loadingPrev = false;
        state = STATE_IDLE;

        //clear line window
        lineWindow.evictAll();

        synchronized (lock) {
            chapters.clear();
        }

        // onCleared is delivered on the worker thread.
        if(listener!=null) listener.onCleared();
    }



    /**
     * Lays out every chapter that has no lines or whose first span is stale. It then extends the
     * window forward from its last renderer and backward from its first, crossing into the
     * adjacent chapter at a chapter edge. When a walk ends without a loaded line and no request is
     * pending, it posts PRELOAD or PREREAD.
     */
    private void fillWindow() {
        PageRenderer line;

        //layout paragraphs
        List<TextParagraph> snapshot;
        // Copying under the lock lets layout run without holding it while addChapter inserts from
        // another thread.
        synchronized (lock) {
            snapshot = new LinkedList<TextParagraph>(chapters);
        }
        for(int i=0; i< snapshot.size(); i++) {
            TextParagraph chapter = snapshot.get(i);
            List<TextSpan> spans = chapter.getRuns();
            if(spans.size()==0) continue;

            TextSpan span = spans.get(0);

            // A stale first span clears the chapter's lines so the check below lays it out again.
            if(span.isStale()) {
                chapter.clearLines();  //needs to relayout
            }
            if(chapter.getLineCount()<=0) {
                //not laid out yet
                TextSpan.layoutParagraph(chapter, spans);
            }
        }

        //fill line window
        final int SUBSEQUENT_COUNT = 2;
        final int HISTORY_COUNT = 2;

        line = null;
        // The index of currentLine in the window, or 0 when it is absent, as after PREPARE cleared
        // it.
        int cached = lineWindow.indexOf(currentLine);
        if(cached<0) cached=0;
        // Aims for SUBSEQUENT_COUNT lines after the current one, plus one for the starting line.
        // An empty window gives 2-(0-0)+1 = 3 additions: the line at currentPageIndex and two
        // after it. Five lines with the current one at index 1 give 2-(5-1)+1 = -1, so nothing is
        // added.
        int subsequents = SUBSEQUENT_COUNT - (lineWindow.size()-cached);
        subsequents++;
        if(subsequents>0) {
            //get the last line in window
            if(lineWindow.size()>0) line = lineWindow.getLine(lineWindow.size()-1);

            for(int i=0; i<subsequents; i++) {
                // An empty window starts from the line containing currentPageIndex, falling back
                // to the chapter's first line and moving currentPageIndex to that line's start.
                if(line==null && currentPage!=null) {
                    TextParagraph chapter = currentPage.getParagraph();
                    line = chapter.findLineContaining(currentPageIndex);
                    if(line==null) {
                        line = chapter.getLine(0);
                        if(line!=null) currentPageIndex = line.getRangeStart();
                    }
                } else if(line!=null && line.getLoaded()){
                    TextParagraph chapter = line.getParagraph();
                    // At a chapter's last line the walk moves to the next chapter's first line, or
                    // stops when no later chapter is loaded.
                    if(chapter.isLastLine(line)) {
                        int idx = chapters.indexOf(chapter);
                        if (idx < chapters.size() - 1) {
                            chapter = chapters.get(idx + 1);
                            line = chapter.getLine(0);
                        } else {
                            line = null;
                        }
                    } else {
                        line = line.getParagraph().nextLine(line);
                    }
                }

                if(line==null) {
                    break;
                }

                lineWindow.add(line, true);
            }

            // Ending on null or an unloaded line means the tail chapter is exhausted, so the next
            // chapter is requested unless a request is already outstanding.
            if((line==null || !line.getLoaded()) && !loadingNext) {
                handler.sendEmptyMessage(MESSAGE_PRELOAD);
            }
        }


        line = null;
        // Keeps about two lines behind the current one; for example, a current index of 0 prepends
        // up to 2 lines, while an index of 2 or more prepends none.
        int historyCount = HISTORY_COUNT - cached;

        if(lineWindow.size()>0) {
            line = lineWindow.getLine(0);
            for(int i=0; i<historyCount; i++) {
                TextParagraph chapter = line.getParagraph();
                // At a chapter's first line the walk moves to the previous chapter's last line, or
                // stops when this is the first chapter.
                if(chapter.isFirstLine(line)) {
                    int chapterIndex = chapters.indexOf(chapter);
                    if (chapterIndex > 0) {
                        chapter = chapters.get(chapterIndex-1);
                        line = chapter.lastLine();
                    } else {
                        line = null;
                    }
                } else {
                    line = line.getParagraph().previousLine(line);
                }

                if(line==null) {
                    break;
                }

                lineWindow.add(line, false);
            }

            // Requests the previous chapter when the backward walk did not end on a loaded line.
            boolean foundFirst = line!=null && line.getLoaded();
            if(!foundFirst && !loadingPrev) {
                handler.sendEmptyMessage(MESSAGE_PREREAD);
            }
        }

    }



    public TextSpan getPage() {
        return currentPage;
    }

    public int getPageIndex() {
        return currentPageIndex;
    }


    /**
     * Handles every message on the worker looper, so its branches never run at the same time as
     * one another.
     */
    class SchedulerHandler extends Handler {
        public SchedulerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MESSAGE_PREPARE) {
                // Queued RESETs are dropped so they cannot empty the window that is about to be
                // rebuilt.
                state = STATE_BUSY;

                //clear all queued 'RESET' messages
                handler.removeMessages(MESSAGE_RESET);

                TextSpan page = (TextSpan)msg.obj;
                int pageIndex = msg.arg1;

                //clear line window
                lineWindow.evictAll();
                BitmapPool.getInstance().refillPool();

                currentPage  = page;
                currentPageIndex = pageIndex;
                // Clearing currentLine makes fillWindow treat the window as empty and start at
                // pageIndex.
                currentLine  = null;

                fillWindow();

                state = STATE_READY;
                if(listener!=null) listener.onPagesReady();
            } else if(msg.what==MESSAGE_PRELOAD) {
                // The flag stays set until addChapter with atTail true clears it.
                if(!loadingNext) {
                    if(listener!=null && chapters.size()>0) {
                        loadingNext = true;
                        listener.onNextChapterNeeded(chapters.get(chapters.size() - 1));
                    }
                }
            } else if(msg.what==MESSAGE_PREREAD) {
                if(!loadingPrev) {
                    if(listener!=null && chapters.size()>0) {
                        loadingPrev = true;
                        listener.onPrevChapterNeeded(chapters.get(0));
                    }
                }
            } else if(msg.what==MESSAGE_UPDATE) {
                fillWindow();
                if(listener!=null) listener.onLayoutUpdated();
            } else if(msg.what==MESSAGE_QUIT) {
                //clear line window
                currentLine = null;
                // After the looper quits, later requests posted to handler are not handled.
                chapters.clear();
                lineWindow.clear();
                BitmapPool.getInstance().clearPool();

                handler.getLooper().quit();
            } else if(msg.what==MESSAGE_RELOAD) {
                // Re-prepares each renderer in place without changing the window's membership,
                // hiding it while prepare runs.
                for(int i=0; i<lineWindow.size(); i++) {
                    lineWindow.getLine(i).setVisible(false);
                    lineWindow.getLine(i).prepare();
                    lineWindow.getLine(i).setVisible(true);
                }
                if(listener!=null) listener.onPagesReady();
            } else if(msg.what==MESSAGE_ASYNC_MEASURE) {
                // The async branches below work on a single renderer or on the current window and
                // never change the window's contents.
                PageRenderer line = (PageRenderer)msg.obj;
                line.prepare();
                if(listener!=null) listener.postInvalidate();
            } else if(msg.what==MESSAGE_RESET) {
                reset();
            } else if(msg.what==MESSAGE_ASYNC_RELAYOUT ) {
                PageRenderer line = (PageRenderer)msg.obj;
                line.refreshSurface();
                if(listener!=null) listener.postInvalidate();
            } else if(msg.what==MESSAGE_ASYNC_UPDATE_NOTES ) {
                for(int i=0; i<lineWindow.size(); i++) {
                    PageRenderer line = lineWindow.getLine(i);
                    line.refreshNotes();
                }
                if(listener!=null) listener.postInvalidate();
            }
        }
    }

    /**
     * LineCache calls this after dropping a line from one end. The parameter is replaced by the
     * window's new tail or head, and every chapter past that renderer's chapter on the same side
     * is removed. For example, with chapters A,B,C,D and the tail now in B, C and D go. With the
     * head now in C, saveSize is 4-2=2, so A and B go.
     */
    @Override
    public void onEvicted(PageRenderer line, boolean atTail) {
        // An empty window has no end to align the chapters with.
        if(lineWindow.size()<=0) return;

        if(atTail) {
            line = lineWindow.getLine(lineWindow.size()-1);
            TextLine segment = line.getLines().get(line.getLines().size() - 1);
            TextParagraph chapter = segment.owner.getParagraph();

            synchronized (lock) {
                int index = chapters.indexOf(chapter);
                if (index >= 0) {
                    while (chapters.size() - 1 > index) {
                        chapters.removeLast();
                    }
                }
            }
        } else {
            line = lineWindow.getLine(0);
            TextLine segment = line.getLines().get(0);
            TextParagraph chapter = segment.owner.getParagraph();

            synchronized (lock) {
                int index = chapters.indexOf(chapter);
                if (index >= 0) {
                    int saveSize = chapters.size() - index;
                    while (chapters.size() > saveSize) {
                        chapters.removeFirst();
                    }
                }
            }
        }
    }

}
