/*
 * Expands a user's selection into a flat list of importable books in the background. Items of type
 * -1, the folder entries FolderListTask produces, are walked recursively by scanDirectory(); other
 * items are copied into results as they are. Each file found goes through toBookItem(), which
 * matches txt, epub or umd, checks the format code, marks shelf membership and assigns an age
 * bucket. Progress is published at most about every 100 ms, and stop() ends the walk at the next
 * directory.
 */
package jb.activity.mbook.business.bookimport.d;

import android.os.AsyncTask;

import com.norrobex.bookrecord.BookRecord;
import com.norrobex.bookshelf.BookshelfManager;
import com.jb.bookmark.Book;

import jb.activity.mbook.business.bookimport.BookItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TextBookScanTask extends AsyncTask {

    private String rootPath = "";
    private volatile boolean running = true;
    /**
     * Holds the selection passed to the constructor, kept by reference and read once per scan().
     */
    private ArrayList<BookItem> inputItems = null;
    private List<BookRecord> shelfBooks = null;
    private ArrayList<BookItem> results = null;
    private int count = 0;
    /**
     * Time of the last progress event, used to throttle publishProgress().
     */
    private long lastProgressTime = 0;
    private String[] extensions = null;
    /**
     * Always 0 here, and length() is never negative, so the size check never skips a file.
     */
    private long minSize = 0;

    private long scanCount = 0;
    private long unusedCount = 0;

    private long txtCount = 0;
    private long epubCount = 0;
    private long umdCount = 0;

    public TextBookScanTask(ArrayList<BookItem> items) {
        shelfBooks = BookshelfManager.getInstance().getNonUpdatableBooks();
        results = new ArrayList<BookItem>();
        inputItems = items;
        // Fixed extension list; countExtension() tallies exactly these three.
        extensions = new String[]{"txt", "epub", "umd"};
        minSize = 0;
    }

    public void stop() {
        running = false;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return scan();
    }

    protected ArrayList<BookItem> scan(String... args) {
        results.clear();

        lastProgressTime = System.currentTimeMillis();
        for (BookItem item : inputItems) {
            if (item.getFileType() == -1) {
                scanDirectory(item.getPath());
            } else {
                // Selected files are added as given, without the contains() check that scanned
                // files get.
                results.add(item);
            }
        }

        scanDirectory(rootPath);
        return results;
    }

    private void scanDirectory(String path) {
        // Checked on entry to each directory, so after stop() the loop over the current folder
        // still finishes, but any deeper calls return at once.
        if (!running) return;
        // Throttle: if folders are entered 40 ms and 130 ms after the last event, only the 130 ms
        // entry publishes.
        if ((System.currentTimeMillis() - lastProgressTime) > 100) {
            lastProgressTime = System.currentTimeMillis();
            publishProgress(new Integer[]{15});
        }
        File f = new File(path);
        File[] files = f.listFiles();

        if (null == files || files.length == 0) {
            return;
        }
        for (File fi : files) {
            String name = fi.getPath().substring(fi.getPath().lastIndexOf("/") + 1);
            // Hidden entries and the sdcard0 and legacy names are neither descended into nor
            // counted.
            if (name.equalsIgnoreCase("sdcard0") || name.equalsIgnoreCase("legacy") || name.startsWith(".")) {
                continue;
            }
            if (fi.isDirectory()) {
                // Plain recursion with no depth limit, unlike the stack walk in FileScanTask, so a
                // very deep tree deepens the call stack.
                scanDirectory(fi.getPath());
            } else {
                // Counted before any filtering, so scanCount includes every non-skipped file
                // whatever its extension.
                scanCount++;
                if (fi.length() < minSize) {
                    continue;
                }
                BookItem item = toBookItem(fi);
                // Checks against everything collected so far, including the selected items,
                // through BookItem equality.
                if (null != item && !results.contains(item)) {
                    results.add(item);
                }
            }
        }
    }

    private BookItem toBookItem(File f) {
        BookItem item = null;
        String absPath = f.getPath();
        for (String ext : extensions) {
            if (absPath.substring(absPath.lastIndexOf(".") + 1).equalsIgnoreCase(ext)) {
                // Counting happens before the format check, so the totals can include files that
                // yield no item.
                countExtension(absPath);
                String name = f.getName();
                String bookName = name.substring(0, name.lastIndexOf("."));
                int type = Book.getFormatFromPath(name);
                if (isSupportedType(type)) {
                    item = new BookItem(bookName, absPath, formatModifiedTime(f), type, fileSize(f), isOnShelf(absPath));
                    // The modified time is formatted again and reparsed by getAgeBucket(), so both
                    // patterns must stay identical.
                    item.setDateType(getAgeBucket(formatModifiedTime(f)));
                    break;
                }
            }
        }
        return item;
    }

    public ArrayList<BookItem> getResults() {
        return results;
    }

    private String formatModifiedTime(File f) {
        long time = f.lastModified();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return dateFormat.format(new Date(time));
    }

    private long fileSize(File f) {
        return f.exists() && f.isFile() ? f.length() : 0;
    }

    private void countExtension(String path) {
        if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("txt")) {
            txtCount++;
        } else if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("epub")) {
            epubCount++;
        } else if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("umd")) {
            umdCount++;
        }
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

    // 0: less than a day old, 1: up to a week, 2: up to a month, 3: older
    public int getAgeBucket(String modifyTime) {
        int rst = 3;
        long day = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            // Both sides drop milliseconds and integer division floors: a file modified 8 days 2
            // hours ago gives day 8 and bucket 2. A parse failure leaves day at 0, which means
            // bucket 0.
            day = (dateFormat.parse(dateFormat.format(new Date())).getTime() - dateFormat.parse(modifyTime).getTime()) / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Modification times in the future give a negative day and also land in bucket 0.
        if (day < 1) {
            rst = 0;
        } else if (day >= 1 && day <= 7) {
            rst = 1;
        } else if (day > 7 && day <= 30) {
            rst = 2;
        } else if (day >= 1) {
            rst = 3;
        }
        return rst;
    }


    public boolean isRunning() {
        return running;
    }

    public int getExistingCount() {
        return count;
    }

    public long getScannedCount() {
        return scanCount;
    }

    public long getTxtCount() {
        return txtCount;
    }

    public long getEpubCount() {
        return epubCount;
    }

    public long getUmdCount() {
        return umdCount;
    }
}
