/*
 * Opens an EPUB archive as a Book: init reads META-INF/container.xml to find the package file,
 * parseOpf turns the manifest and spine into chapters, and parseNcx appends table-of-contents
 * entries that loadPackage then merges into spine order. Each chapter's length is its zip entry
 * size. Reading works one chapter at a time: buildPage SAX-parses a chapter's markup through
 * ContentParser into a Section of text and image items, which is kept in cachedPage and reused by
 * the navigation methods until another chapter is asked for. A position is either a chapter index
 * plus an item index, or a character offset within the chapter's text; whole-book progress mixes
 * the byte lengths of earlier chapters with the character count of the current one. All entry
 * reads go through the shared zipFile, which is reopened on demand after close, and chapter data,
 * metadata, base path and cover path can be saved to and restored from a serialized BookRecord.
 */
package com.jb.bookmark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jb.bookmark.model.Node2;
import com.jb.bookmark.model.SearchOptions;
import com.jb.bookmark.model.Section;
import com.jb.bookmark.model.Span;
import com.jb.cache.multimap.MultiMap;
import com.jb.cache.multimap.SortedList;
import com.jb.error.ErrorCodeException;
import com.jb.error.XmlTokenReader;
import com.jb.util.Dimensions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EpubBook extends Book {
    /**
     * Text of dc: elements keyed by the name after the prefix, filled while container.xml and the
     * package file are parsed and cleared at the start of each parseOpf call.
     */
    protected MultiMap<String, String> metadata;
    /**
     * Chapters in reading order; a chapter's position in this list is the cid used by every
     * navigation method and the endPos stored in a built Section.
     */
    protected ChapterList chapters;
    /**
     * Folder of the package file inside the archive plus a trailing separator, prefixed to every
     * href taken from the package and the toc; empty when the package sits at the archive root.
     * When derived it is appended to, not assigned.
     */
    protected String basePath = "";
    /**
     * Full entry path of the cover image, or of a cover markup file in which no img tag was found;
     * null when the manifest names no image.
     */
    protected String coverHref;
    /**
     * Sum of the chapters' zip entry sizes, set by init; it stays -1 until init succeeds and is
     * the divisor for every whole-book fraction.
     */
    protected int totalLength = -1;
    /**
     * Manifest items in document order, read by findManifestHref and findCoverHref; cleared on
     * each parseOpf call.
     */
    private List<ManifestItem> manifestItems = new LinkedList<>();
    /**
     * tocId is the spine's toc attribute; tocHref is the manifest href it names, relative to
     * basePath, or null when either is missing.
     */
    private String tocId, tocHref;
    /**
     * Shared archive handle: opened in the constructor, set to null by close, and reopened on
     * demand by openEntry, openEntryRaw and findImageByName.
     */
    private ZipFile zipFile = null;
    /**
     * When false, itemref elements are ignored, so the chapter list comes only from the toc.
     */
    private boolean spineEnabled = true;

    /**
     * A failure to open is only logged and leaves zipFile null, which makes init return false;
     * later entry reads still try to reopen the archive.
     */
    public EpubBook(int id, String href) {
        super(id, 1, href);
        metadata = new MultiMap<>();
        chapters = new ChapterList();
        try {
            zipFile = new ZipFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping the cached chapter makes the next lookup rebuild it from the archive.
     */
    @Override
    public void open() {
        cachedPage = null;
    }

    /**
     * Runs loadPackage, then measures each chapter by its uncompressed zip entry size, so lengths
     * count bytes of markup rather than visible characters. For example, two chapters of 1000 and
     * 3000 bytes give totalLength 4000. A chapter whose entry is missing counts as 0. Returns
     * false, leaving totalLength unchanged, when the archive is not open or no chapters could be
     * read.
     */
    @Override
    public boolean init() {
        boolean result = false;
        if (zipFile != null && loadPackage()) {
            totalLength = 0;
            for (int i = 0; i < chapters.size(); i++) {
                Chapter s = chapters.get(i);
                s.length = (int) getEntrySize(s.href);
                totalLength += s.length;
            }
            result = true;
        }
        return result;
    }

    /**
     * State is saved before the archive is closed; zipFile is cleared only when close succeeds,
     * and a later entry read reopens it.
     */
    @Override
    public void close() {
        saveState();
        if (zipFile != null) {
            try {
                zipFile.close();
                zipFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chapter titles in chapter order, so a keyword's index equals its cid; loadPackage has
     * already replaced empty titles by numbers.
     */
    @Override
    public SearchOptions getCatalog() {
        SearchOptions opt = new SearchOptions();
        for (int i = 0; i < chapters.size(); i++) {
            Chapter s = chapters.get(i);
            opt.keywords.add(s.title);
        }
        return opt;
    }

    /**
     * Turns a whole-book fraction into a byte offset. A fraction of exactly 1 would give
     * totalLength, which lies past the last chapter, so it is pulled back one byte to land in the
     * last chapter. Example: totalLength 4000 and fraction 0.5 give offset 2000.
     */
    private int[] findPageByFraction(float fraction) {
        int offset = (int) (totalLength * fraction);
        if (offset == totalLength) offset -= 1;
        return locateByOffset(offset);
    }

    // returns the chapter index and the position inside it in units of 1/10000
    private int[] locateByOffset(int offset) {
        // Walks the chapters adding their lengths until one reaches past offset; zero-length
        // chapters are skipped because sum + 0 <= offset. Example with lengths 1000 and 3000 and
        // offset 2000: the first chapter is passed (sum 1000), the second stops the loop, and the
        // position is (2000 - 1000) / 3000 * 10000 = 3333, giving {1, 3333}. Returns null when
        // offset is at or past the end, or when there are no chapters.
        int i = -1, sum = 0, count = 0;
        for (i = 0; i < chapters.size(); i++) {
            Chapter s = chapters.get(i);
            if ((sum + s.length) <= offset) {
                sum += s.length;
            } else {
                count = s.length;
                break;
            }
        }
        if (i >= chapters.size()) return null;
        return new int[]{i, (int) ((offset - sum) * 1.0f / count * 10000)};
    }

    /**
     * Computes a whole-book fraction from a chapter index and a character position. Earlier
     * chapters add their byte lengths; the current chapter adds its byte length scaled by order /
     * offset, where offset is the character count stored by buildPage. Example: lengths 1000 and
     * 3000, cid 1, offset 2000, order 500 give 1000 + 3000 * 0.25 = 1750, and 1750 / 4000 =
     * 0.4375. If the chapter has not been built, its offset is 0 and only the chapter start is
     * counted.
     */
    @Override
    public float getProgress(int cid, int order) {
        int pages, len, sum;
        pages = 0;
        len = 0;
        sum = 0;
        for (int i = 0; i < chapters.size(); i++) {
            Chapter s = chapters.get(i);
            int count = s.length;
            if (i < cid) {
                sum += count;
            } else if (i == cid) {
                pages = s.offset;
                len = count;
            } else {
                break;
            }
        }
        if (pages != 0) sum = (int) (sum + len * (order * 1.0 / pages));
        return sum * 1.0f / totalLength;
    }

    /**
     * Builds the chapter list in order: find the package file, derive basePath from its folder,
     * read the spine through parseOpf, then append toc entries through parseNcx and merge them.
     * The spine entries occupy indexes 0 to count - 1 before parseNcx runs. If the toc cannot be
     * read, a trailing chapter without href (a navpoint whose content tag was never reached) is
     * dropped, and the result depends only on whether any chapters remain.
     */
    private boolean loadPackage() {
        boolean result = false;
        String opfPath = findOpfPath();
        if (opfPath != null) {
            // For OEBPS/content.opf the parent is OEBPS, so basePath becomes OEBPS/ on Android,
            // where the separator is a slash; a package at the root has no parent and basePath is
            // left as it is.
            String base = new File(opfPath).getParent();
            if (base != null) basePath += base;
            if (basePath == null) {
                basePath = "";
            } else if (basePath.length() > 0) {
                if (!basePath.endsWith(File.separator)) basePath += File.separator;
            }
            result = parseOpf(opfPath);
            if (result) {
                int count = chapters.size();
                String tocPath = getTocPath();
                // String concatenation turns a null tocHref into the four letters null at the end
                // of the path; parseNcx returns false when openEntry finds no entry under that
                // path.
                result = parseNcx(tocPath);
                if (!result) {
                    int size = chapters.size();
                    if (size > 0 && chapters.get(size - 1).href == null)
                        chapters.remove(size - 1);
                    result = chapters.size() > 0;
                }
                // replace spine entries by the matching toc entries, keeping the spine order
                int index = 0;
                // Each toc entry at or after count is matched by exact href against spine slots
                // from index upward. On a match it replaces that spine entry, bringing its title
                // and playOrder, is removed from the tail (i-- revisits the shifted slot), and
                // index moves past the match, so later toc entries can only claim later spine
                // slots. Example: spine a b c with toc a' c' becomes a' b c'. Toc entries with no
                // match stay after the spine.
                for (int i = count; i < chapters.size(); i++) {
                    Chapter it = chapters.get(i);
                    for (int j = index; j < count && j < chapters.size(); j++) {
                        if (it.href.equals(chapters.get(j).href)) {
                            chapters.remove(j);
                            chapters.add(j, it);
                            chapters.remove(i--);
                            index = j + 1;
                            break;
                        }
                    }
                }
                // Chapters still without a title are named by their 1-based position, e.g. the
                // third becomes "3".
                for (int i = 0; i < chapters.size(); i++) {
                    Chapter it = chapters.get(i);
                    if (it.title == null || it.title.length() <= 0)
                        it.title = "" + (i + 1);
                }
            }
        }
        return result;
    }

    /**
     * SAX-parses one archive entry with the given handler, which collects its own results. Returns
     * true only when the entry exists and parsing finished without an exception; on a parse error
     * the handler keeps whatever it gathered before the failure, and false is returned.
     */
    private boolean parseXml(String path, DefaultHandler h) {
        boolean result = false;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(h);
            // as the platform parser does: no external DTD is read (an empty one stands for it)
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // The entry stream is closed in the finally block even when parsing throws; the
            // filtering wrapper holds no resource of its own and needs no separate close.
            final InputStream entryStream = openEntry(path);
            if (entryStream != null) {
                // '&' is read as a space so that entity references cannot break parsing
                InputStream is = new InputStream() {
                    // Only the single-byte read is overridden; InputStream's default array reads
                    // call it byte by byte, so every byte the parser sees passes through this
                    // filter.
                    @Override
                    public int read() throws IOException {
                        int c = entryStream.read();
                        if (c == '&') return ' ';
                        return c;
                    }
                };
                try {
                    reader.parse(new InputSource(is));
                } finally {
                    entryStream.close();
                }
                result = true;
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads META-INF/container.xml and returns the full-path attribute of the first rootfile
     * element. Returns null when the file is missing, has no rootfile, or fails to parse before
     * one is reached. The finally block closes the stream on the early return as well. Along the
     * way, text from events of type 6 under a dc: tag is stored as metadata.
     */
    public String findOpfPath() {
        final String TAG_ROOTFILE = "rootfile";
        final String ATTR_FULLPATH = "full-path";
        final String ATTR_DC = "dc:";
        String result = null;
        InputStream is = openEntry("META-INF/container.xml");
        if (is != null) {
            try {
                XmlTokenReader xpp = new XmlTokenReader();
                xpp.setInput(is, "utf-8");
                String tag = null;
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            tag = xpp.getName();
                            if (tag.equals(TAG_ROOTFILE)) {
                                result = xpp.getAttributeValue(ATTR_FULLPATH);
                                return result;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // tag is cleared at each end tag so that text after a closing tag is
                            // not filed under it.
                            if (tag != null) tag = null;
                            break;
                        case 6:
                            if (tag != null) {
                                if (tag.startsWith(ATTR_DC) && tag.length() > ATTR_DC.length()) {
                                    String key = tag.substring(ATTR_DC.length());
                                    addMetadata(key, xpp.getText());
                                }
                            }
                            break;
                    }
                    eventType = xpp.next();
                }
            } catch (ErrorCodeException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private String getTocPath() {
        return basePath + tocHref;
    }

    /**
     * Reads the package file. Each item is added to manifestItems; the spine start tag records
     * tocId and enables itemref handling; each itemref whose idref names an already-read item
     * appends a chapter with basePath + href. Metadata and manifestItems are cleared first but
     * chapters is not, so each call appends. On success it resolves the cover and the toc href. On
     * any exception it returns false and skips both, leaving in place the chapters appended so
     * far.
     */
    public boolean parseOpf(String path) {
        final String TAG_SPINE = "spine";
        final String TAG_ITEM = "item";
        final String TAG_ITEM_REF = "itemref";
        final String ATTR_ID = "id";
        final String ATTR_HREF = "href";
        final String ATTR_MEDIA_TYPE = "media-type";
        final String ATTR_TOC = "toc";
        final String ATTR_IDREF = "idref";
        final String ATTR_DC = "dc:";
        boolean result = false;
        if (path != null) {
            metadata.clear();
            manifestItems.clear();
            InputStream is = openEntry(path);
            if (is != null) {
                try {
                    XmlTokenReader xpp = new XmlTokenReader();
                    xpp.setInput(is, "utf-8");
                    String tag = null;
                    boolean avaliable = false;
                    int eventType = xpp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                tag = xpp.getName();
                                if (tag.equals(TAG_ITEM)) {
                                    // Missing attributes are stored as null; findManifestHref
                                    // skips items without an id.
                                    manifestItems.add(new ManifestItem(xpp.getAttributeValue(ATTR_ID), xpp.getAttributeValue(ATTR_HREF), xpp.getAttributeValue(ATTR_MEDIA_TYPE)));
                                } else if (tag.equals(TAG_SPINE)) {
                                    tocId = xpp.getAttributeValue(ATTR_TOC);
                                    avaliable = true;
                                } else if (spineEnabled && avaliable && tag.equals(TAG_ITEM_REF)) {
                                    String id = xpp.getAttributeValue(ATTR_IDREF);
                                    String href = findManifestHref(id);
                                    // An idref that names no manifest item is dropped without a
                                    // chapter.
                                    if (href != null) {
                                        Chapter s = new Chapter();
                                        s.href = basePath + href;
                                        chapters.add(s);
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                if (tag != null) tag = null;
                                break;
                            case 6:
                                if (tag != null) {
                                    if (tag.startsWith(ATTR_DC) && tag.length() > ATTR_DC.length()) {
                                        String key = tag.substring(ATTR_DC.length());
                                        addMetadata(key, xpp.getText());
                                    }
                                }
                                break;
                        }
                        eventType = xpp.next();
                    }
                } catch (ErrorCodeException e) {
                    e.printStackTrace();
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Both lookups need the complete manifest, so they run only after the whole file
                // has been read.
                resolveCoverPath(findCoverHref());
                tocHref = findManifestHref(tocId);
                result = true;
            }
        }
        return result;
    }

    /**
     * Appends one chapter for each navpoint found inside navmap, after the chapters already in the
     * list. index tracks the chapter most recently added. It starts at size - 1, so the index <
     * size checks keep content and text events from touching spine chapters before the first
     * navpoint. Returns true when navmap ends or the document ends, and false when the entry is
     * missing or parsing throws.
     */
    public boolean parseNcx(String path) {
        final String TAG_NAV_POINT = "navpoint";
        final String NAV_MAP = "navmap";
        final String PLAY_ORDER = "playorder";
        final String NAV_ID = "id";
        final String CONTENT = "content";
        final String SOURCE = "src";
        boolean result = false;
        {
            InputStream is = openEntry(path);
            if (is != null) {
                int size = chapters.size();
                int index = size - 1;
                boolean started = false;
                try {
                    XmlTokenReader xpp = new XmlTokenReader();
                    xpp.setInput(is, "utf-8");
                    String tag = null;
                    int eventType = xpp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                tag = xpp.getName();
                                if (tag.equals(NAV_MAP)) {
                                    started = true;
                                } else if (!started) {
                                    ;
                                } else if (tag.equals(TAG_NAV_POINT)) {
                                    // Nested navpoints each become current in turn, so a content
                                    // or text event applies to the navpoint opened most recently.
                                    index = chapters.size();
                                    Chapter s = new Chapter();
                                    try {
                                        // A missing or non-numeric playorder throws
                                        // NumberFormatException, which leaves the value at -1.
                                        s.playOrder = Integer.parseInt(xpp.getAttributeValue(PLAY_ORDER));
                                    } catch (NumberFormatException e) {
                                        s.playOrder = -1;
                                    }
                                    s.navId = xpp.getAttributeValue(NAV_ID);
                                    s.title = "";
                                    s.included = true;
                                    chapters.addItem(s);
                                } else if (index < size) {
                                    ;
                                } else if (index >= chapters.size()) {
                                    ;
                                } else {
                                    Chapter s = chapters.get(index);
                                    if (tag.equals(CONTENT)) {
                                        // The fragment after '#' is cut so that several toc
                                        // entries pointing into one file share its href for the
                                        // merge in loadPackage; a '#' at position 0 is kept.
                                        // Example: text/ch1.xhtml#sec2 becomes basePath +
                                        // text/ch1.xhtml.
                                        s.href = xpp.getAttributeValue(SOURCE);
                                        int pos = s.href.indexOf('#');
                                        if (pos > 0) s.href = s.href.substring(0, pos);
                                        s.href = basePath + s.href;
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                // The end tag's name is read again because nested tags clear tag.
                                // Reaching the end of navmap stops parsing at once, and the
                                // finally block still closes the stream.
                                tag = xpp.getName();
                                if (tag == null) {
                                    ;
                                } else if (tag.equals(NAV_MAP)) {
                                    return true;
                                } else {
                                    tag = null;
                                }
                                break;
                            case 6:
                                if (tag == null) {
                                    ;
                                } else if (index < size) {
                                    ;
                                } else if (index >= chapters.size()) {
                                    ;
                                } else {
                                    Chapter s = chapters.get(index);
                                    // Text is appended to the current chapter's title. When the
                                    // title was already non-empty, everything from a literal
                                    // </text> onward is cut off.
                                    if (tag.equals("text")) {
                                        boolean append = s.title.length() > 0;
                                        s.title += xpp.getText();
                                        if (append) {
                                            int pos = s.title.indexOf("</text>");
                                            if (pos > 0) s.title = s.title.substring(0, pos);
                                        }
                                    }
                                }
                                break;
                        }
                        eventType = xpp.next();
                    }
                    result = true;
                } catch (ErrorCodeException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public void addMetadata(String name, String value) {
        metadata.put(name, value);
    }

    /**
     * Opens the cover entry twice: calcSampleSize consumes the first stream while reading only the
     * bounds, and the second is decoded with that sample size. Returns null without a cover path,
     * when the entry is missing, or when decoding fails.
     */
    public Bitmap loadCoverBitmap(int width, int height) {
        Bitmap result = null;
        if (coverHref != null) {
            InputStream is0 = openEntry(coverHref);
            if (is0 != null) {
                InputStream is = openEntry(coverHref);
                result = decodeSampled(is, calcSampleSize(is0, width, height));
                try {
                    is0.close();
                    if (is != null) is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Stores basePath + href as the cover path. When that names a markup file, the file is scanned
     * for the first img tag and the cover path becomes basePath + its src; the src is joined to
     * basePath, not to the markup file's folder. The joined path is never null or empty, so the
     * first img ends the scan. If no img is found, the markup path is kept.
     */
    private void resolveCoverPath(String href) {
        coverHref = href == null ? null : basePath + href;
        if (coverHref != null && (coverHref.endsWith(".html") || coverHref.endsWith(".xml") || coverHref.endsWith(".xhtml"))) {
            try {
                XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                InputStream is = openEntry(coverHref);
                if (is != null) {
                    xpp.setInput(is, "utf-8");
                    int eventType = xpp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (xpp.getName().equals("img")) {
                                    coverHref = basePath + xpp.getAttributeValue(null, "src");
                                    if (coverHref != null && coverHref.length() > 0)
                                        return;
                                }
                                break;
                        }
                        eventType = xpp.next();
                    }
                    is.close();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins a folder and a relative href. One leading ../ is handled by dropping the last segment
     * of base. Example: base OEBPS/Text and href ../Images/a.jpg give OEBPS/Images/a.jpg. An empty
     * base returns an href without ../ unchanged. Returns null when either argument is null.
     */
    private static String resolveRelative(String base, String href) {
        String result = null;
        if (base != null && href != null) {
            if (href.startsWith("../")) {
                int pos = base.lastIndexOf('/');
                if (pos >= 0) base = base.substring(0, base.lastIndexOf('/'));
                href = href.substring(3);
            }
            result = base.length() > 0 ? base + File.separator + href : href;
        }
        return result;
    }

    /**
     * The single built chapter reused between calls; its endPos is the chapter index it was built
     * for, and a request for any other index replaces it.
     */
    private Section cachedPage;

    /**
     * SAX handler that turns one chapter's body into Section items. Text inside p, span, strong
     * and h1 to h6 is buffered and emitted as one text item when body ends; text under other
     * elements becomes an item at once, and img or image tags add an image item. Because buffered
     * text waits for the end of body, all immediate items of a body come before its buffered text.
     * currentType keeps the last recognised start tag until another one replaces it, so text after
     * a closing p still goes to the buffer.
     */
    class ContentParser extends DefaultHandler {

        Section page;
        /**
         * pageIndex is the chapter index taken from the Section; paragraphIndex numbers the items
         * added so far.
         */
        int pageIndex, paragraphIndex = 0;
        boolean inBody = false;
        String currentTag = null, baseDir;
        ContentType currentType = ContentType.EPS_NULL;
        StringBuffer textBuffer = new StringBuffer();

        /**
         * baseDir is the folder of the chapter file and is used to resolve image paths relative to
         * the chapter; it is empty for a file at the archive root.
         */
        public ContentParser(Section s, String path) {
            page = s;
            pageIndex = s.endPos;
            File f = new File(path);
            baseDir = f.getParent();
            if (baseDir == null) {
                baseDir = "";
            } else if (baseDir.endsWith(File.separator)) {
                baseDir = baseDir.substring(0, baseDir.length());
            }
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        /**
         * When parsing is namespace-aware the qualified name can be empty, so the local name is
         * used instead. Tags before body leave currentType unchanged.
         */
        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);
            currentTag = name.length() == 0 ? localName : name;
            if (currentTag.equals("body")) {
                inBody = true;
            }
            if (inBody) {
                switch (currentTag) {
                    case "img":
                        currentType = ContentType.EPS_IMG;
                        // img takes its path from src and image from xlink:href; both go through
                        // inspectImage, which adds an item only when the picture's size can be
                        // read.
                        inspectImage(attributes.getValue("src"));
                        break;
                    case "image":
                        currentType = ContentType.EPS_IMG;
                        inspectImage(attributes.getValue("xlink:href"));
                        break;
                    case "p":
                    case "span":
                    case "strong":
                        currentType = ContentType.EPS_PARAGRAPH;
                        break;
                    case "h1":
                    case "h2":
                    case "h3":
                    case "h4":
                    case "h5":
                    case "h6":
                        currentType = ContentType.EPS_HEAD;
                        break;
                }
            }
        }

        /**
         * At the end of body the whole buffer becomes one indented text item and is then emptied,
         * so a second body in the same parse starts fresh. Ending a p or heading adds a line
         * break, which keeps paragraphs apart inside that single item.
         */
        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            super.endElement(uri, localName, name);
            name = name.length() == 0 ? localName : name;
            if (name.equals("body")) {
                inBody = false;
                String content = textBuffer.toString();
                if (content != null && content.length() > 0) {
                    page.items.add(new Node2(bookId, pageIndex, paragraphIndex++, 1, indentText(content)));
                }
                textBuffer.delete(0, textBuffer.length());
            } else {
                if (name.equals("p") || name.matches("h[1-6]")) textBuffer.append('\n');
                currentTag = null;
            }
        }

        /**
         * Nothing outside body is kept. Text under non-buffered types becomes its own indented
         * item right away; a lone newline is skipped, but other whitespace-only runs are kept here
         * and removed later by buildPage.
         */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            if (!inBody) {
                ;
            } else {
                switch (currentType) {
                    case EPS_HEAD:
                    case EPS_PARAGRAPH:
                        textBuffer.append(ch, start, length);
                        break;
                    default:
                        if (length > 0) {
                            if (length == 1 && ch[start] == '\n') break;
                            page.items.add(new Node2(bookId, pageIndex, paragraphIndex++, 1, indentText(String.valueOf(ch, start, length))));
                        }
                        break;
                }
            }
        }

        /**
         * Resolves the path against the chapter folder and reads only the image bounds. An image
         * whose size can be read becomes a type 4 item holding width, height and the resolved
         * path. Missing entries and unreadable images add nothing.
         */
        private void inspectImage(String name) {
            String path = EpubBook.resolveRelative(baseDir, name);
            InputStream is = openEntry(path);
            if (is != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opts);
                if (opts.outWidth > 0 && opts.outHeight > 0)
                    page.items.add(new Node2(bookId, pageIndex, paragraphIndex++, 4, new Span(opts.outWidth, opts.outHeight, path)));
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static class ChapterList extends SortedList<Chapter> {

    }

    /**
     * Serializable so it can be stored in the BookRecord written by saveState. length is the zip
     * entry size in bytes, set by init. offset is the character count of the built chapter text
     * and pageCount its number of items; both are set by buildPage, and pageCount stays -1 until
     * then. playOrder stays -1 for chapters that come only from the spine.
     */
    public static class Chapter implements Serializable, Comparable<Chapter> {
        public int playOrder = -1;
        public String navId = null;
        public String title = null;
        public String href = null;
        public int length = 0;
        public int offset = 0;
        public int pageCount = -1;
        public boolean included = false;

        @Override
        public int compareTo(Chapter o) {
            return compareOrder(o);
        }

        /**
         * Orders by playOrder difference; chapters that share a playOrder, such as all spine-only
         * ones at -1, compare equal.
         */
        public int compareOrder(Chapter s) {
            return playOrder - s.playOrder;
        }
    }

    public enum ContentType {EPS_PARAGRAPH, EPS_HEAD, EPS_IMG, EPS_LINK, EPS_NULL}

    /**
     * One manifest item as read from the package file; each field is null when its attribute is
     * absent.
     */
    public static class ManifestItem {
        String id, href, mediaType;

        public ManifestItem(String id, String href, String mediaType) {
            this.id = id;
            this.href = href;
            this.mediaType = mediaType;
        }
    }

    /**
     * Packs the state into BookRecord fields whose names do not match their contents: title
     * carries basePath, author the cover path, notes the metadata, stats the chapter list and
     * position totalLength. Returns whether the record passes isValidRecord, which decides whether
     * saveState writes it.
     */
    private boolean storeTo(BookRecord r) {
        r.title = basePath;
        r.author = coverHref;
        r.notes = metadata;
        r.stats = chapters;
        r.position = totalLength;
        return isValidRecord(r);
    }

    /**
     * Applies a record only when it is valid, using the same field mapping as storeTo; otherwise
     * the current state is left untouched. manifestItems and tocHref are not part of the record.
     */
    private boolean restoreFrom(BookRecord r) {
        boolean result = false;
        if (isValidRecord(r)) {
            basePath = r.title;
            coverHref = r.author;
            metadata = r.notes;
            chapters = r.stats;
            totalLength = r.position;
            result = true;
        }
        return result;
    }

    /**
     * A record needs a base path (empty is allowed), metadata, at least one chapter and a positive
     * total length; the cover path may be null. A book whose chapters all measure 0 bytes
     * therefore never has a record that can be saved.
     */
    private boolean isValidRecord(BookRecord r) {
        if (r == null) return false;
        if (r.title == null) return false;
        if (r.notes == null) return false;
        if (r.stats == null || r.stats.size() <= 0) return false;
        if (r.position <= 0) return false;
        return true;
    }

    /**
     * Nothing is written before init has set a positive totalLength, because storeTo fails
     * validation until then.
     */
    @Override
    public void saveState() {
        BookRecord r = new BookRecord();
        if (storeTo(r)) {
            SerialFileUtil.writeObject(getInfoPath(), r);
        }
    }

    /**
     * When reading yields null, any regular file at the info path is deleted and spine use is
     * turned back on. A readable object that is not a valid BookRecord makes this return false but
     * keeps the file.
     */
    @Override
    public boolean restoreState() {
        Object r = SerialFileUtil.readObject(getInfoPath());
        boolean result = false;
        if (r == null) {
            File f = new File(getInfoPath());
            if (f.exists() && f.isFile()) f.delete();
            spineEnabled = true;
        } else {
            result = r instanceof BookRecord && restoreFrom((BookRecord) r);
        }
        return result;
    }

    /**
     * Returns an open stream for an archive entry, or null when the path is null, no entry
     * matches, or the archive cannot be read; the caller must close it. A closed ZipFile throws
     * IllegalStateException from getEntry, so the archive is reopened and the lookup repeated
     * once. A name not found as given is tried again with backslashes, for archives whose entry
     * names use them.
     */
    private InputStream openEntry(String path) {
        InputStream entry = null;
        if (path != null) {
            try {
                if (zipFile == null) zipFile = new ZipFile(this.path);
                ZipEntry e = null;
                try {
                    e = zipFile.getEntry(path);
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    zipFile = new ZipFile(this.path);
                    e = zipFile.getEntry(path);
                }
                if (e == null) e = zipFile.getEntry(path.replace('/', '\\'));
                if (e != null) entry = zipFile.getInputStream(e);
            } catch (ZipException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            }
        }
        return entry;
    }

    /**
     * Same lookup as openEntry but without the backslash retry, so the fixed cover paths match
     * only as written.
     */
    private InputStream openEntryRaw(String path) {
        InputStream entry = null;
        if (path != null) {
            try {
                if (zipFile == null) zipFile = new ZipFile(this.path);
                ZipEntry e = null;
                try {
                    e = zipFile.getEntry(path);
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    zipFile = new ZipFile(this.path);
                    e = zipFile.getEntry(path);
                }
                if (e != null) entry = zipFile.getInputStream(e);
            } catch (ZipException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            }
        }
        return entry;
    }

    /**
     * Returns the uncompressed size of an entry, or 0 when it is missing. Unlike openEntry it does
     * not open a null zipFile, so it needs the archive open, which init checks. ZipEntry.getSize
     * reports -1 for an unknown size, and that value is returned as is.
     */
    private long getEntrySize(String path) {
        long size = 0;
        if (path != null) {
            try {
                ZipEntry e = null;
                try {
                    e = zipFile.getEntry(path);
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    zipFile = new ZipFile(this.path);
                    e = zipFile.getEntry(path);
                }
                if (e == null) e = zipFile.getEntry(path.replace('/', '\\'));
                if (e != null) size = e.getSize();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Returns the title of chapter cid, or null when cid is out of range.
     */
    @Override
    public String getTitleAt(int cid, int pid) {
        String title = null;
        if (cid >= 0 && cid < chapters.size()) {
            Chapter s = chapters.get(cid);
            title = s.title;
        }
        return title;
    }

    /**
     * Maps a whole-book fraction to a chapter and a fraction within it, then to an item. The
     * position inside the chapter comes back in units of 1/10000, so 3333 becomes 0.3333. Returns
     * null past the end of the book.
     */
    @Override
    public Node2 getPageAtProgress(float progress) {
        int[] loc = findPageByFraction(progress);
        return loc == null ? null : getLocationInChapter(loc[0], loc[1] * 1.0f / 10000.0f);
    }

    /**
     * offset is used as a chapter index and matched against cachedPage.endPos; length is a
     * character position in that chapter's text. The text item whose range [level, level + length
     * of data) holds the position is returned, with order set to the position inside it; image
     * items have no range and never match. The cached item itself is changed. Example: items at
     * level 0 (300 chars) and level 300 (500 chars) with length 420 give the second item, order
     * 120.
     */
    @Override
    public Node2 getPageAt(int offset, int length) {
        Node2 loc = null;
        if (cachedPage == null || offset != cachedPage.endPos)
            cachedPage = buildPage(offset);
        if (cachedPage == null) return loc;
        for (int i = 0; i < cachedPage.items.size(); i++) {
            Node2 item = cachedPage.items.get(i);
            int count = item.type == 1 ? ((String) item.data).length() : 0;
            if (length < item.level || length >= (item.level + count))
                continue;
            loc = item;
            loc.order = length - loc.level;
            break;
        }
        return loc;
    }

    /**
     * pid is an item index into the built chapter; returns null for an out-of-range cid or pid.
     */
    @Override
    public Node2 getPageAtChapter(int cid, int pid) {
        Node2 loc = null;
        if (cid >= 0 && cid < chapters.size()) {
            if (cachedPage == null || cid != cachedPage.endPos)
                cachedPage = buildPage(cid);
            if (cachedPage != null && pid >= 0 && pid < cachedPage.items.size())
                loc = cachedPage.items.get(pid);
        }
        return loc;
    }

    /**
     * getEnd is read as the chapter index and getLength as the item index, the values the item was
     * built with. Returns the next item of the same chapter or the first item of the next one, and
     * null after the last chapter.
     */
    @Override
    public Node2 getNextPage(Node2 loc) {
        if (loc != null) {
            int page = loc.getEnd();
            int pos = loc.getLength();
            if (cachedPage == null || page != cachedPage.endPos)
                cachedPage = buildPage(page);
            if (cachedPage == null) return null;
            return pos < (cachedPage.items.size() - 1) ? cachedPage.items.get(pos + 1) : getPageAtChapter(page + 1, 0);
        } else {
            return null;
        }
    }

    /**
     * Returns the previous item of the same chapter, or the last item of the previous chapter
     * after building it; null at item 0 of chapter 0.
     */
    @Override
    public Node2 getPreviousPage(Node2 loc) {
        if (loc != null) {
            int page = loc.getEnd();
            int pos = loc.getLength();
            if (pos > 0) return getPageAtChapter(page, pos - 1);
            if (page == 0) return null;
            if (cachedPage == null || (page - 1) != cachedPage.endPos)
                cachedPage = buildPage(--page);
            if (cachedPage == null) return null;
            int size = cachedPage.items.size();
            return size > 0 ? cachedPage.items.get(size - 1) : null;
        } else {
            return null;
        }
    }

    /**
     * True only for item 0 of chapter 0.
     */
    @Override
    public boolean isAtStart(Node2 loc) {
        return loc != null && (loc.getEnd() == 0) && (loc.getLength() == 0);
    }

    /**
     * Needs the last chapter's pageCount, which is -1 until buildPage has run for it, so the
     * result is false while the last chapter is unbuilt.
     */
    @Override
    public boolean isAtEnd(Node2 loc) {
        return loc != null && (loc.getEnd() == (chapters.size() - 1)) && (loc.getLength() == (chapters.get(loc.getEnd()).pageCount - 1));
    }

    /**
     * True when the item is the last of its chapter; false while the chapter's pageCount is still
     * -1.
     */
    @Override
    public boolean isLastPage(Node2 loc) {
        if (loc == null) return false;
        int count = chapters.get(loc.getEnd()).pageCount;
        return count >= 0 ? loc.getLength() == --count : false;
    }

    /**
     * Scales the chapter's character count by progress and finds the text item that holds that
     * position, as getPageAt does. Example: 2000 characters at 0.3333 give position 666. Position
     * 0, or a position no text item covers, yields the first item. Returns null when the chapter
     * cannot be built.
     */
    private Node2 getLocationInChapter(int cid, float progress) {
        if (cachedPage == null || cid != cachedPage.endPos)
            cachedPage = buildPage(cid);
        if (cachedPage == null || cachedPage.items.size() <= 0) return null;
        int offset = (int) (chapters.get(cid).offset * progress);
        Node2 loc = null;
        if (offset == 0) {
            loc = cachedPage.items.size() > 0 ? cachedPage.items.get(0) : null;
        } else {
            for (int i = 0; i < cachedPage.items.size(); i++) {
                Node2 item = cachedPage.items.get(i);
                int count = item.type == 1 ? ((String) item.data).length() : 0;
                if (offset < item.level || offset >= (item.level + count))
                    continue;
                loc = item;
                loc.order = offset - loc.level;
                break;
            }
            if (loc == null) loc = cachedPage.items.get(0);
        }
        return loc;
    }

    /**
     * Builds the Section for one chapter and updates that chapter's offset and pageCount. A
     * chapter without href gets a blank placeholder item and keeps its counters unchanged.
     * Otherwise the markup is parsed, whitespace-only text items are removed, a placeholder is
     * added if nothing remains, long text is split, and every item is numbered with its index and
     * starting character offset. Returns null for an out-of-range cid.
     */
    public Section buildPage(int cid) {
        Section page = null;
        if (cid >= 0 && cid < chapters.size()) {
            page = new Section();
            page.startPos = bookId;
            page.endPos = cid;
            Chapter s = chapters.get(cid);
            if (s.href == null) {
                page.items.add(new Node2(bookId, cid, 0, 1,
                        "              "));
            } else {
                ContentParser cp = new ContentParser(page, s.href);
                parseXml(s.href, cp);
                // drop text items that hold only whitespace
                for (int i = 0; i < page.items.size(); i++) {
                    // Blank characters are the ASCII space, the ideographic space, the no-break
                    // space (160), CR and LF; a tab counts as content. Since indentText pads with
                    // ideographic spaces, an empty paragraph is still removed. i-- keeps the loop
                    // on the item that shifts into the removed slot.
                    Node2 item = page.items.get(i);
                    boolean ignored = true;
                    if (item.isSingle()) {
                        String content = (String) item.data;
                        char c;
                        for (int j = 0; j < content.length(); j++) {
                            c = content.charAt(j);
                            switch (c) {
                                case ' ':
                                case '　':
                                case 160:
                                case '\r':
                                case '\n':
                                    continue;
                            }
                            ignored = false;
                            break;
                        }
                        if (ignored) page.items.remove(i--);
                    }
                }
                // The placeholder is added after filtering, so its spaces are not removed.
                if (page.items.size() <= 0)
                    page.items.add(new Node2(bookId, cid, 0, 1,
                            "              "));
                // offset is the running character count. Each item's level is the count before it,
                // so text items cover consecutive ranges, and images take the current count
                // without advancing it.
                int offset = 0;
                for (int i = 0; i < page.items.size(); i++) {
                    Node2 item = page.items.get(i);
                    item.setLength(i);
                    item.level = offset;
                    if (item.isSingle()) {
                        int len = ((String) item.data).length();
                        // split long text into pieces of at most 16384 chars
                        if (len > 16384) {
                            // Example: 40000 characters keep the first 16384 here and insert the
                            // chunks 16384 to 32768 and 32768 to 40000 at i + 1 and i + 2. The
                            // loop then visits those chunks and gives each its own index and
                            // level; none is longer than the limit, so none is split again.
                            String source = (String) item.data;
                            item.data = source.substring(0, 16384);
                            for (int j = 16384; j < len; j += 16384) {
                                int k = j + 16384 > len ? len : j + 16384;
                                page.items.add(i + j / 16384, new Node2(bookId, item.getEnd(), -1, item.type, source.substring(j, k)));
                            }
                        }
                        offset += ((String) item.data).length();
                    }
                }
                // offset here is the chapter's text length in characters, the divisor used by
                // getProgress and getLocationInChapter; pageCount is the final item count, split
                // chunks included.
                s.offset = offset;
                s.pageCount = page.items.size();
                // Items for which isDouble() holds, other than the first and last, get a level
                // halfway into the following text item; e.g. a next item at level 500 with 200
                // characters gives 600.
                for (int i = 1; i < page.items.size() - 1; i++) {
                    Node2 item = page.items.get(i);
                    if (item.isDouble()) {
                        Node2 next = page.items.get(i + 1);
                        if (next.isSingle()) {
                            item.level = next.level + (((String) next.data).length() / 2);
                        }
                    }
                }
            }
        }
        return page;
    }

    /**
     * Linear search that returns the href of the first item whose id equals id; null for a null id
     * or no match.
     */
    private String findManifestHref(String id) {
        if (id == null) return null;
        for (int i = 0; i < manifestItems.size(); i++) {
            ManifestItem it = manifestItems.get(i);
            if (it.id == null) continue;
            if (it.id.equals(id)) return it.href;
        }
        return null;
    }

    private String findCoverHref() {
        String defaultHref = null, hintHref = null;
        hintHref = findManifestHref("cover");
        if (hintHref == null) {
            for (int i = 0; i < manifestItems.size(); i++) {
                ManifestItem it = manifestItems.get(i);
                if (it.mediaType == null || !it.mediaType.startsWith("image/"))
                    continue;
                if (defaultHref == null) defaultHref = it.href;
                if (it.id.contains("cover")) {
                    hintHref = it.href;
                    break;
                }
            }
        }
        return hintHref == null ? defaultHref : hintHref;
    }

    /**
     * Finds and caches a cover at a third of the screen size. It tries, in order, the parsed cover
     * path, fixed cover.jpg locations, any entry whose name contains cover. and then cover, and
     * finally a fresh parse of the package to set the cover path. Each bitmap found is saved to
     * CoverCache; on the first path the result is saved even when decoding returned null.
     */
    @Override
    public Bitmap getCover() {
        Bitmap cover = null;
        int width = Dimensions.width / 3;
        int height = Dimensions.height / 3;
        // width must be the smaller side
        if (width > height) {
            // XOR swap without a temporary: 400 and 300 become 300 and 400.
            width ^= height;
            height ^= width;
            width ^= height;
        }
        if (coverHref != null) {
            cover = loadCoverBitmap(width, height);
            CoverCache.getInstance().saveCover(bookId, cover);
            return cover;
        }
        cover = loadImageEntry("cover.jpg", width, height);
        if (cover != null) CoverCache.getInstance().saveCover(bookId, cover);
        else {
            cover = loadImageEntry("OPS/images/cover.jpg", width, height);
            if (cover != null) CoverCache.getInstance().saveCover(bookId, cover);
            else {
                cover = loadImageEntry("OEBPS/images/cover.jpg", width, height);
                if (cover != null) CoverCache.getInstance().saveCover(bookId, cover);
                else {
                    cover = findImageByName("cover.", width, height);
                    if (cover != null) CoverCache.getInstance().saveCover(bookId, cover);
                    else {
                        cover = findImageByName("cover", width, height);
                        if (cover != null) CoverCache.getInstance().saveCover(bookId, cover);
                        else {
                            // Last resort: locate the package again and let parseOpf set
                            // coverHref; its return value does not matter here, only whether a
                            // cover path came out of it.
                            String opf = findOpfPath();
                            if (opf == null) {
                                cover = null;
                            } else {
                                String base = new File(opf).getParent();
                                if (base != null) basePath += base;
                                if (basePath == null) {
                                    basePath = "";
                                } else if (basePath.length() > 0) {
                                    if (!basePath.endsWith(File.separator))
                                        basePath += File.separator;
                                }
                                if (parseOpf(opf)) {
                                }
                                if (coverHref != null) {
                                    cover = loadCoverBitmap(width, height);
                                    CoverCache.getInstance().saveCover(bookId, cover);
                                } else cover = null;
                            }
                        }
                    }
                }
            }
        }
        return cover;
    }

    /**
     * Decodes an entry looked up by its exact name, opening it twice as loadCoverBitmap does; null
     * when the entry is missing.
     */
    private Bitmap loadImageEntry(String path, int width, int height) {
        InputStream is0 = openEntryRaw(path);
        if (is0 == null) return null;
        InputStream is = openEntryRaw(path);
        Bitmap result = decodeSampled(is, calcSampleSize(is0, width, height));
        try {
            is0.close();
            if (is != null) is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Walks the archive entries in archive order and returns the first one whose name contains
     * name and that decodes to a bitmap; an entry that is not an image decodes to null and the
     * scan goes on.
     */
    private Bitmap findImageByName(String name, int width, int height) {
        Bitmap cover = null;
        try {
            if (zipFile == null) zipFile = new ZipFile(this.path);
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.getName().contains(name)) {
                    InputStream is = zipFile.getInputStream(entry);
                    InputStream is2 = zipFile.getInputStream(entry);
                    cover = decodeSampled(is2, calcSampleSize(is, width, height));
                    try {
                        is.close();
                        is2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (cover != null) break;
                }
            }
        } catch (ZipException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }
        return cover;
    }

    /**
     * Decodes the entry at imagePath at sample size 1, full resolution; returns null for a null
     * path or a missing entry.
     */
    @Override
    public Bitmap renderPage(Object imagePath, int width, int height, int pageIndex, int itemIndex) {
        Bitmap map = null;
        if (imagePath == null) return map;
        InputStream is = openEntry((String) imagePath);
        if (is != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            map = BitmapFactory.decodeStream(is, null, opts);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Reads only the bounds from stream, which consumes it, and returns the larger of the integer
     * ratios between the source and requested sides. Example: 1200 x 1800 against 400 x 600 gives
     * 3. An image smaller than requested, unreadable bounds or a non-positive request give 1.
     */
    public static int calcSampleSize(InputStream stream, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (stream != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, opts);
            if (opts.outWidth > 0 && opts.outHeight > 0 && reqWidth > 0 && reqHeight > 0) {
                int scaleWidth = opts.outWidth / reqWidth;
                int scaleHeight = opts.outHeight / reqHeight;
                int scale = Math.max(scaleWidth, scaleHeight);
                if (scale > 0) sampleSize = scale;
            }
        }
        return sampleSize;
    }

    /**
     * Decodes the whole stream at the given sample size; null for a null stream or data that
     * cannot be decoded.
     */
    public static Bitmap decodeSampled(InputStream stream, int sampleSize) {
        Bitmap bitmap = null;
        if (stream != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeStream(stream, null, opts);
        }
        return bitmap;
    }

    /*　空2格=空1格+空1格　*/
    String indent1 = "　", indent2 = "　　";

    /**
     * Normalises the leading run of ASCII and ideographic spaces to exactly two. With three or
     * more, all but the last two are cut, so four spaces then abc leaves two spaces then abc. With
     * none, two ideographic spaces are added; with one, one is added. Empty text is returned
     * unchanged.
     */
    private String indentText(String text) {
        if (text.length() > 0) {
            //统计开头的空格数
            int length = text.length();
            int index = 0;
            for (int i = 0; i < length; i++) {
                char c = text.charAt(i);
                if ((c != ' ') && (c != '　')) break;
                index++;
            }
            //如果空格多于2个就精确到2个
            if (index > 2) {
                text = text.substring(index - 2);
                return text;
            }
            //不足2个则添加
            if (index == 0) text = indent2 + text;
            else if (index == 1)
                text = indent1 + text;
            else {
                // index is 2 here, so the first two characters are both spaces and neither branch
                // below changes the text.
                char c0 = text.charAt(0), c1 = text.charAt(1);
                boolean r0 = (c0 == ' ') || (c0 == '　'), r1 = (c1 == ' ') || (c1 == '　');
                //第1个空，第2个不空，补1个
                if (r0) {
                    if (!r1) text = indent1 + text;
                }
                //第1个不空，补2个
                else text = indent2 + text;
            }
        }
        return text;
    }
}
