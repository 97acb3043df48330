/*
 * Book with no content of its own: navigation and lookup methods answer null, false or -1 and
 * lifecycle methods do nothing, while page updates and title lookups go to the PageSource set
 * through setListener. A node's end serves as its chapter number: the start is chapter 1, and two
 * positions are adjacent when the second is exactly one chapter after the first. Both forwarding
 * methods dereference the listener, so setListener must be called before either is used.
 */
package com.jb.reader3;

import android.graphics.Bitmap;

import com.jb.bookmark.Book;
import com.jb.bookmark.PageSource;
import com.jb.bookmark.model.Node2;
import com.jb.bookmark.model.SearchOptions;

/**
 * 空页，和书相关，是book的一个空实现
 */
public class StubPage extends Book {
    private PageSource listener;

    /**
     * Default stub with id 0, format -1 and no file path.
     */
    public StubPage() {
        this(0, -1, null);
    }

    public StubPage(int id, int format, String filePath) {
        super(id, format, filePath);
    }

    /***
     * 设置一个监听类
     *
     * @param listener
     */
    public void setListener(PageSource listener) {
        this.listener = listener;
    }

    @Override
    public void onPageUpdated(Node2 page, boolean isNext, boolean showTip,
            boolean isPreload) {
        listener.onPageUpdated(page, isNext, showTip, isPreload);
    }

    @Override
    public boolean isAtEnd(Node2 position) {
        return false;
    }

    @Override
    public boolean isAtStart(Node2 position) {
        // Only a non-null position whose end is 1 counts as the start.
        return (position != null) ? (position.getEnd() == 1) : false;
    }

    @Override
    public boolean isAdjacent(Node2 position1, Node2 position2) {
        // Adjacent only in forward order: ends 3 and 4 are adjacent, 4 and 3 are not; a null on
        // either side gives false.
        return (position1 != null && position2 != null) ?
                isSequential(position1.getEnd(), position2.getEnd()) :
                false;
    }

    private boolean isSequential(int chapter1, int chapter2) {
        return chapter1 + 1 == chapter2;
    }

    @Override
    public void open() {

    }

    @Override
    public boolean init() {
        return false;
    }

    @Override
    public void saveState() {

    }

    @Override
    public boolean restoreState() {
        return false;
    }

    @Override
    public String getTitleAt(int offset, int no) {
        return listener.getTitleAt(offset, no);
    }

    @Override
    public Node2 getPageAtProgress(float progress) {
        return null;
    }

    @Override
    public Node2 getPageAt(int chapterIndex, int pageIndex) {
        return null;
    }

    @Override
    public Node2 getPageAtChapter(int chapter, int index) {
        return null;
    }

    @Override
    public Node2 getNextPage(Node2 curPage) {
        return null;
    }

    @Override
    public Node2 getPreviousPage(Node2 curPage) {
        return null;
    }

    @Override
    public boolean isLastPage(Node2 lastPage) {
        return false;
    }

    @Override
    public float getProgress(int page, int index) {
        return -1;
    }

    @Override
    public void close() {

    }

    @Override
    public Bitmap getCover() {
        return null;
    }

    @Override
    public SearchOptions getCatalog() {
        return null;
    }

    @Override
    public Bitmap renderPage(Object imagePath, int width, int height, int pageIndex, int itemIndex) {
        return null;
    }

}
