package com.jb.chapter;

public class ChapterInfo
{
	private int bookid;
	private int chapterid;
	private int state;


	/**
	 * @return the bookid
	 */
	public int getBookid()
	{
		return bookid;
	}


	/**
	 * @param bookid the bookid to set
	 */
	public void setBookid(int bookid)
	{
		this.bookid = bookid;
	}


	/**
	 * @return the chapterid
	 */
	public int getChapterid()
	{
		return chapterid;
	}


	/**
	 * @param chapterid the chapterid to set
	 */
	public void setChapterid(int chapterid)
	{
		this.chapterid = chapterid;
	}


	/**
	 * @param state the state to set
	 */
	public void setState(int state)
	{
		this.state = state;
	}

	@Override
	public String toString()
	{
		return "ChapterInfo [bookid=" + bookid + ", chapterid=" + chapterid + ", state=" + state + "]";
	}


}
