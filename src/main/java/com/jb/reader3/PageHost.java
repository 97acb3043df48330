/*
 * Page source and reader host callbacks, plus page key and bookmark handling.
 */
package com.jb.reader3;

import com.jb.bookmark.PageSource;
import com.jb.reader.ReaderHost;

public interface PageHost extends PageSource, ReaderHost {

    public boolean handlePageKey(int keyCode);

    public boolean addBookmark();
}
