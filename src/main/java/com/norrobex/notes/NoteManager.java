/*
 * Keeps an in-memory cache of one chapter's notes for the book being read, keyed by begin index in
 * a sorted map, plus the notes of the chapters on either side, and writes each change through to
 * BookDatabase. getNotes sets the current book and chapter; saveNote only merges notes whose book
 * id equals that cached one, so it does nothing until getNotes has run. mergeNote folds a new
 * highlight into overlapping or touching ones on its chapter, combining their text and remarks
 * into one stored note. Delete and update patch the cache only for notes on the cached chapter,
 * and reset drops everything.
 */
package com.norrobex.notes;

import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.protocol.data.NoteInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NoteManager
{
	private static int currentPage = 0;
	private static String currentBookId = "";
	/**
	 * Null until getNotes loads a chapter and again after reset; keyed by getBeginIndex, so two
	 * notes with the same begin index on one chapter cannot both be cached.
	 */
	private static SortedMap<Integer, NoteInfo> pageNotes;
	private static List<NoteInfo> prevPageNotes = new ArrayList<NoteInfo>();
	private static List<NoteInfo> nextPageNotes = new ArrayList<NoteInfo>();
	/**
	 * Reused list returned by getNotes; each call clears and refills it, so callers must not hold
	 * it across calls.
	 */
	private static ArrayList<NoteInfo> cachedNotes = new ArrayList<NoteInfo>();

	public static void saveNote(NoteInfo newNote)
	{
		// Notes for any other book are dropped without being stored.
		if(newNote.getBookId().equals(currentBookId)){
			mergeNote(newNote);
		}
	}

	public static void reset()
	{
		currentPage = 0;
		currentBookId = "";
		pageNotes = null;
		cachedNotes.clear();
	}

	/**
	 * An identical range only updates remark, colour and date in place. A note that strictly
	 * contains the new range is deleted, and the loop stops. Notes that overlap the range, or
	 * touch it with no gap, are queued and absorbed: the first extends newNode leftwards, the last
	 * extends it rightwards, and their remarks are joined with ';'. Example: old 10..20 and new
	 * 15..30 gives one note 10..30.
	 */
	private static void mergeNote(NoteInfo newNode)
	{
		ArrayList<NoteInfo> remove = new ArrayList<NoteInfo>();
		// A note on a chapter other than the cached one reloads that chapter from the database
		// first; the neighbouring-chapter lists are not refreshed here.
		if (currentPage != newNode.getpId()) {
			remove.clear();
			pageNotes = new TreeMap<Integer, NoteInfo>();
			currentPage = newNode.getpId();
			List<NoteInfo> notes = BookDatabase.getInstance().queryNotes(currentBookId, currentPage);
			for (NoteInfo note : notes) {
				pageNotes.put(note.getBeginIndex(), note);
			}
		}
		if(pageNotes != null)
		{
			Collection<NoteInfo> oldNotes = pageNotes.values();
			Iterator<NoteInfo> petitor = oldNotes.iterator();
			while(petitor.hasNext())
			{
				NoteInfo oldNote = petitor.next();
				if(oldNote.beginIndexInChapter() == newNode.beginIndexInChapter() && oldNote.endIndexInChapter() == newNode.endIndexInChapter())
				{
					oldNote.setRemark(newNode.getRemark());
					oldNote.setColorType(newNode.getColorType());
					oldNote.setNoteDate(new Date());
					pageNotes.put(oldNote.getBeginIndex(), oldNote);
					BookDatabase.getInstance().updateNote(oldNote);
					return;
				}
				else if(oldNote.beginIndexInChapter() < newNode.beginIndexInChapter() && oldNote.endIndexInChapter() > newNode.endIndexInChapter())
				{
					// The containing note is removed, and newNode is then inserted unchanged
					// below, so the enclosing highlight is replaced by the smaller one.
					pageNotes.remove(oldNote.getBeginIndex());
					BookDatabase.getInstance().deleteNote(oldNote.getBookId(), oldNote.getBookType(), oldNote.getpId(), oldNote.getBeginIndex(), oldNote.getEndIndex());
					break;
				}
				else if((oldNote.beginIndexInChapter() <= newNode.endIndexInChapter() && oldNote.beginIndexInChapter() >= newNode.beginIndexInChapter()) || (oldNote.endIndexInChapter() <= newNode.endIndexInChapter() && oldNote.endIndexInChapter() >= newNode.beginIndexInChapter()))
				{
					// Overlap: either end of the old note lies inside the new range.
					remove.add(oldNote);
				}
				else if(newNode.endIndexInChapter() == oldNote.beginIndexInChapter() - 1 || newNode.beginIndexInChapter() == oldNote.endIndexInChapter() + 1)
				{
					// Adjacent: the ranges touch with no gap, e.g. new ends at 9 and old begins at
					// 10.
					remove.add(oldNote);
				}
			}
		}
		// The queue follows the map's ascending begin-index order, so index 0 is the leftmost
		// absorbed note and the last index is the rightmost.
		for(int i = 0; i < remove.size(); i++)
		{
			NoteInfo note = remove.get(i);
			if(i == 0 && note.beginIndexInChapter() < newNode.beginIndexInChapter())
			{
				// Prepends the old note's leading text up to where newNode starts; old beginning
				// at 10 and new at 15 takes 5 characters.
				newNode.setContent(note.getContent().substring(0, newNode.beginIndexInChapter() - note.beginIndexInChapter()) + newNode.getContent());
				// Converts the old begin index into newNode's index base by the difference of
				// their chapter character offsets.
				newNode.setBeginIndex(note.getBeginIndex() + note.getCharIndexInChapter() - newNode.getCharIndexInChapter());
			}
			if(i == remove.size() - 1 && note.endIndexInChapter() > newNode.endIndexInChapter())
			{
				// Appends the old text after newNode's end; new ending at 30 and old spanning
				// 25..40 starts the slice at offset 6.
				int start = newNode.endIndexInChapter() - note.beginIndexInChapter() + 1;
				int stop = note.getContent().length();
				String str = note.getContent().substring(start, stop);
				newNode.setContent(newNode.getContent() + str);
				newNode.setEndIndex(note.getEndIndex() + note.getCharIndexInChapter() - newNode.getCharIndexInChapter());
			}
			if(note.beginIndexInChapter() != newNode.beginIndexInChapter() || note.endIndexInChapter() != newNode.endIndexInChapter())
			{
				// The old remark comes first in the joined result.
				if (note.getRemark() != null && note.getRemark().length() > 0) {
					newNode.setRemark(newNode.getRemark() == null ? note.getRemark() : note.getRemark() + ";" + newNode.getRemark());
				}
			}
			else
			{
				newNode.setRemark(newNode.getRemark());
			}
			pageNotes.remove(note.getBeginIndex());
			BookDatabase.getInstance().deleteNote(note.getBookId(), note.getBookType(), note.getpId(), note.getBeginIndex(), note.getEndIndex());
		}
		// newNode is stored under its possibly moved begin index and inserted as a new row; the
		// absorbed notes were deleted above.
		pageNotes.put(newNode.getBeginIndex(), newNode);
		BookDatabase.getInstance().insertNote(newNode);
	}

	/**
	 * Returns the previous, current and next chapter's notes in that order, reloading all three
	 * when the chapter, book or cache changes. Notes of the current chapter come out in
	 * begin-index order from the sorted map.
	 */
	public static ArrayList<NoteInfo> getNotes(String bookID, int chapterID)
	{
		if (chapterID != currentPage || pageNotes == null || currentBookId != bookID) {
			currentPage = chapterID;
			currentBookId = bookID;
			pageNotes = new TreeMap<Integer, NoteInfo>();
			List<NoteInfo> noteList = BookDatabase.getInstance().queryNotes(currentBookId, currentPage);
			for (NoteInfo note : noteList) {
				pageNotes.put(note.getBeginIndex(), note);
			}
			// Neighbour chapters are kept as plain lists, and the edit methods below do not update
			// them.
			prevPageNotes = BookDatabase.getInstance().queryNotes(currentBookId, currentPage - 1);
			nextPageNotes = BookDatabase.getInstance().queryNotes(currentBookId, currentPage + 1);
		}

		cachedNotes.clear();
		cachedNotes.addAll(prevPageNotes);
		cachedNotes.addAll(pageNotes.values());
		cachedNotes.addAll(nextPageNotes);
		return cachedNotes;
	}

	public static ArrayList<NoteInfo> getAllNotes(String bookID){
		return (ArrayList<NoteInfo>)BookDatabase.getInstance().queryNotes(currentBookId, -1);
	}

	public static void deleteNotes(List<NoteInfo> notes)
	{
		Iterator<NoteInfo> it = notes.iterator();
		while(it.hasNext()) {
			NoteInfo note = it.next();
			// The cache is patched by chapter id and begin index only, while the database delete
			// uses the full range.
			if(pageNotes != null) {
				if(note.getpId() == currentPage) {
					pageNotes.remove(note.getBeginIndex());
				}
			}
			BookDatabase.getInstance().deleteNote(note.getBookId(), note.getBookType(), note.getpId(), note.getBeginIndex(), note.getEndIndex());
		}
	}

	public static void deleteNote(NoteInfo note)
	{
		if(pageNotes != null) {
			if(note.getpId() == currentPage) {
				pageNotes.remove(note.getBeginIndex());
			}
		}
		BookDatabase.getInstance().deleteNote(note.getBookId(), note.getBookType(), note.getpId(), note.getBeginIndex(), note.getEndIndex());
	}

	public static void updateNote(NoteInfo note)
	{
		// The edit date is refreshed before both the cache and the database are written.
		note.setNoteDate(new Date());
		if(pageNotes != null) {
			if(note.getpId() == currentPage)
				pageNotes.put(note.getBeginIndex(), note);
		}
		BookDatabase.getInstance().updateNote(note);
	}
}
