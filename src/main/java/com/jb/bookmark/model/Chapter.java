/*
 * Describes one chapter of a book by id, title, path and start and end index, and keeps a list of
 * text positions that callers fill and clear as segments.
 */
package com.jb.bookmark.model;

import java.util.ArrayList;
import java.util.List;

public class Chapter {
    public int startIndex;
    public int endIndex;
    
    public List<TextPosition> segments = new ArrayList<TextPosition>(); 

    public int bookId;
    public String title;
    public String path;

    public Chapter() {
        super();
    }

    public Chapter(int id, String name, String p, int si, int ei) {
        super();
        bookId = id;
        title = name;
        path = p;
        startIndex = si;
        endIndex = ei;
    }
    public void addSegment(TextPosition t)
    {
    	segments.add(t);
    }
    public void clearSegments()
    {
    	segments.clear();
    }
    /**
     * Returns false at once when the book id differs. Otherwise it scans the segments in order and
     * matches on chapter, segment and character index only.
     */
    public boolean containsSegment(int bookId,int chapterId,int segmentId, int charIndex)
    {
		if (this.bookId != bookId) {
			return false;
		}
    	for(TextPosition t:segments)
    	{
    		if(t.chapterId==chapterId && t.segmentId==segmentId&& t.charIndex==charIndex)
    		{
    			return true;
    		}
    	}
    	return false;
    }

}
