/*
 * Receives loaded strings in batches, then a completion notice.
 */
package com.jb.bookmark;

import java.util.List;

public interface PageLoadListener {

	public void onComplete();

	public void onPagesLoaded(List<String> pages);
}
