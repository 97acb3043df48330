/*
 * Keeps a small ordered window of page nodes loaded around the reading position in the Book held
 * in source. ReaderControl's handler thread calls playNext and playPrevious, which ask the Book
 * for the neighbouring page, add it at the matching end and tell the ReadPageView singleton. When
 * the Book has no neighbour, ReaderControl is asked to check that the file still exists. Nodes
 * count as equal when their start and end match. canAppend, canPrepend and the insert methods are
 * synchronized; the lookups are not.
 */
package com.jb.reader;

import com.jb.cache.ReadPageView;
import com.jb.bookmark.Book;
import com.jb.bookmark.model.Node2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlaybackHistory {
	Book source;
	public Book getSource() {
		return source;
	}
	/**
	 * Holds at most five nodes in reading order after an append or a front insert, trimmed from
	 * the opposite end.
	 */
	protected List<Node2> items = new LinkedList<Node2>();
	protected boolean busy = false;
	protected ArrayList<Byte> byteBuffer = new ArrayList<Byte>();

	public PlaybackHistory(ReaderControl reader) {
		control = reader;
	}

	public void clear() {
		busy = false;
		items.clear();
	}

	ReaderControl control = null;
	public Node2 getPrevious(Node2 item) {
		Node2 result = null;
		int index = indexOf(item);
		if (index >= 1) {
			result = items.get(index - 1);
		}
		return result;
	}

	public Node2 getNext(Node2 item) {
		Node2 result = null;
		int index = indexOf(item);
		// index <= size - 2 guarantees that an element follows; an unknown node gives null.
		if (-1 != index && index <= items.size() - 2) {
			result = items.get(index + 1);
		}
		return result;
	}

	/**
	 * Matches on start and end values, not object identity; -1 when no kept node matches.
	 */
	int indexOf(Node2 item) {
		int result = -1;
		for (int i = 0; i < items.size(); ++i) {
			Node2 itemContained = items.get(i);
			if (itemContained.getStart() == item.getStart()
					&& itemContained.getEnd() == item.getEnd()) {
				result = i;
				break;
			}
		}
		return result;
	}

	private boolean isEmpty() {
		return 0 == items.size();
	}

	boolean isBefore(Node2 item) {
		boolean result = false;
		if (null != item) {
			if (isEmpty()) {
				result = false;
			} else {
				Node2 first = items.get(0);
				// True when the first kept node's end is exactly one more than the item's end; an
				// empty window or null item gives false.
				result = first.getEnd() == item.getEnd()+1;
			}
		}
		return result;
	}

	void playPrevious(Node2 item) {
		if (null == source || null == item) {
			return;
		}

		Node2 previous = source.getPreviousPage(item);
		if (null == previous) {
			ReaderControl.getInstance().checkStorage(control.filePath);  // check file exists or not
		} else {
			// A page without data gets type 1 and a single space as its data.
			if(null == previous.data) {
				previous.type = 1;
				previous.data = " ";
			}
			// Inserting at the front may push the last kept node out.
			insertAt(0, previous);

			ReadPageView pv = ReadPageView.getInstance();
			if (null != pv) {
				pv.onSegmentPrepared(previous);
			}
		}
	}

	void playNext(Node2 item) {
		if (null == source || null == item) {
			return;
		}

		Node2 next = source.getNextPage(item);
		if (null == next) {
			ReaderControl.getInstance().checkStorage(control.filePath);  // check file exists or not
		} else {
			// A node already kept is not added again, but the view is still told it is prepared.
			appendUnique(next);
			ReadPageView pv = ReadPageView.getInstance();
			if (null != pv) {
				pv.onSegmentPrepared(next);
			}
		}
	}

	boolean isBeforeStart(Node2 item) {
		if (null == item) {
			return false;
		}
		// A null item gives false, but source is read without a null check.
		return source.isAtStart(item);
	}

	boolean isAtEnd(Node2 end) {
		if (null == end) {
			return false;
		}
		boolean result = false;
		result = source.isAtEnd(end);
		return result;
	}

	synchronized boolean canAppend(Node2 item) {
		boolean result = false;
		if (null == item) {
			return result;
		}
		// Only nodes whose start equals the control's bookId qualify; with an empty window any
		// such node may be added.
		if (item.getStart() == control.bookId) {
			if (items.size() <= 0) {
				result = true;
			} else {
				Node2 last = items.get(items.size() - 1);
				// Adjacency is asked with the last kept node first and the new node second;
				// canPrepend asks with the order reversed.
				result = source.isAdjacent(last, item);
			}
		}
		return result;
	}

	synchronized boolean canPrepend(Node2 item) {
		boolean result = false;
		if (null == item) {
			return result;
		}
		if (item.getStart() == control.bookId) {
			if (items.size() <= 0) {
				result = true;
			} else {
				Node2 first = items.get(0);
				result = source.isAdjacent(item, first);
			}
		}
		return result;
	}

	public synchronized boolean insertAt(int i, Node2 item) {
		boolean inserted = false;
		if (this.indexOf(item) == -1) {
			items.add(i, item);
			// Only an insert at index 0 trims, dropping the last node; inserting elsewhere can
			// leave six or more.
			if (items.size() > 5) {
				if (i == 0) {
					items.remove(items.size() - 1);
				}
			}
			inserted = true;
		} else {
			// found the same entry
		}
		return inserted;
	}

	public synchronized boolean appendUnique(Node2 item) {
		boolean added = false;
		if (this.indexOf(item) == -1) {
			items.add(item);
			// The oldest node, at the front, is evicted, so a sixth append leaves the newest five.
			if (items.size() > 5) {
				items.remove(0);
			}
			added = true;
		} else {
			// found the same entry
		}
		return added;
	}

}
