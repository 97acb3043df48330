/*
 * Lists the direct children of one folder as BookItem entries, without recursion. Each subfolder
 * becomes an entry with type -1 and its child count, and each file with a supported format code
 * becomes a book entry marked with shelf membership. The shelf snapshot is taken in the
 * constructor, and scan() builds a fresh results list on each run.
 */
package jb.activity.mbook.business.bookimport.d;

import android.os.AsyncTask;

import com.norrobex.bookrecord.BookRecord;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.util.DebugLog;
import com.jb.bookmark.Book;

import jb.activity.mbook.business.bookimport.BookItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FolderListTask extends AsyncTask {
	
	private String path = "";	
	private boolean running = true;
	private int count = 0;
	private List<BookRecord> shelfBooks = null;	
	private ArrayList<BookItem> results = null; 
	
	public FolderListTask(String path){
		this.path = path;
		shelfBooks = BookshelfManager.getInstance().getNonUpdatableBooks();
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return scan();
	}
	
	protected ArrayList<BookItem> scan(String... args){
		results = new ArrayList<BookItem>();		
		listFolder(path);
		return results;	
	}
	
	private void listFolder(String path){
		if(!running){
			return;
		}
		
		File f = new File(path);		
		File[] files = f.listFiles();
		// An unreadable or empty folder yields an empty list rather than null.
		if (null == files || files.length == 0) {
		    return;
		}
		
		for (File fi : files) {
			DebugLog.print("ScanFile", "childPath : " + fi.getPath().substring(fi.getPath().lastIndexOf("/") + 1));
			if(fi.isDirectory()){
				// Counts the subfolder's entries, or 0 if it cannot be listed; TextBookScanTask
				// later walks items with type -1 as folders.
				int num = fi.listFiles() != null ? fi.listFiles().length : 0;
				// type -1 marks a folder
				results.add(new BookItem(fi.getName(), fi.getPath(), formatModifiedTime(fi), -1, num));
			}else{
				// Unlike FileScanTask, there is no extension list or size filter here; only the
				// format code decides.
				if(!isSupportedType(Book.getFormatFromPath(fi.getName()))){
					continue;
				}
				String absPath = fi.getPath();
				String name = fi.getName();
				String bookName = name.substring(0, name.lastIndexOf("."));
				// isOnShelf() raises count for each listed file already on the shelf.
				results.add(new BookItem(bookName, fi.getPath(), formatModifiedTime(fi), Book.getFormatFromPath(name), fileSize(fi), isOnShelf(absPath)));
			}			
		}		
	}
	
	private String formatModifiedTime(File f) {
		long time = f.lastModified();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return dateFormat.format(new Date(time));
	}
	
	public boolean isSupportedType(int t) {
		return t == 2 || t == 1 || t == 3;
	}
	
	public boolean isOnShelf(String path) {
		boolean onShelf = false;
		for (BookRecord rec : shelfBooks) {
			if (rec.path.equals(path)) {
				count++;
				onShelf = true;
				break;
			}
		}
		return onShelf;
	}
	
	private long fileSize(File f) {
		return f.exists() && f.isFile() ? f.length() : 0;
	}
	
	public int getExistingCount(){
		return count;
	}
	
}
