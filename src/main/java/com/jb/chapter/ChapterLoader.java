/*
 * Downloads one chapter of a book and caches it as an XOR-encoded file at
 * bookDir(bookId)/chapterId on external storage. load() checks that storage is mounted, asks
 * DirDownloadManager to prefetch, and either treats an existing file as ready or fetches the
 * content through BookLoader's API and stores it with writeContent. onResponse is a second path
 * driven by ApiRequest2 callbacks: it checks a packet header, copies the packet into a
 * PacketWriter, decodes the payload only to preload the images it references, then XOR-writes the
 * copy to the same file. Callers read isReady, isSaved, isInvalid and getErrorResId afterwards;
 * errorResId matters only when ready is false.
 */
package com.jb.chapter;

import android.os.Environment;

import com.norrobex.net.ApiRequest2;
import com.norrobex.util.ByteXorUtil;
import com.norrobex.util.PacketWriter;
import com.norrobex.AppConfig;
import com.norrobex.misc.ByteDecoder;
import com.norrobex.protocol.control.dataControl.DCBookContent;
import com.norrobex.util.ImageLoader;
import com.jb.cache.PageCacheFiles;
import com.jb.dirdownload.DirDownloadManager;
import com.jb.kdbook.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import jb.activity.mbook.api.BookLoader;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.utils.LogUtil;

import org.apache.http.HttpResponse;

/**
 * 章节加载器。负责下载章节内容并缓存到文件。
 */
public class ChapterLoader implements ApiRequest2.HttpRequestListener {
    
    private BookLoader requestApi;

    /** 是否已加载缓存到文件 */
    private boolean saved = false;
    
    private int bookId = 0;
    
    private int chapterId = 0;
    
    /**
     * Set true once the cache file exists or a write succeeds; failure paths set errorResId to a
     * string resource instead.
     */
    private boolean ready = false;
    
    /**
     * Set only in onResponse, when the packet type and id are not 1 and 20007; load() never sets
     * it.
     */
    private boolean invalid = false;
    
    /** 错误提示的字符串资源 id */
    private int errorResId = 0;
    
    /**
     * Built as bookDir + "/" + chapterId, so book 12, chapter 5 gives a path ending in "12/5".
     */
    private String filePath = "";

    
    public ChapterLoader(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        // bookDir creates the book directory as a side effect, so constructing a loader can create
        // folders on storage.
        this.filePath = bookDir(this.bookId) + "/" + Integer.toString(this.chapterId);
        requestApi = new BookLoader();
    }
    
    public void load() {
        // Only MEDIA_MOUNTED passes; a read-only mount also reports no_sd_quit.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            DirDownloadManager.getInstance().prefetchPage(this.bookId+"", this.chapterId);

            // Existence alone counts as cached, so an existing empty file is still reported ready
            // without a download.
            boolean fileExists = new File(filePath).exists();
            if (!fileExists) {
                try {
                    // A null body reaches writeContent, where getBytes throws
                    // NullPointerException; this catch turns that into error_quit.
                    String string = requestApi.getApi().getContentCall(AppConfig.getBuglyUid(), bookId + "", chapterId + "", RequestImpl.buildBase()).execute().body();
                    LogUtil.log("response:"+string);
                    writeContent(string);
                } catch (Exception e) {
                    e.printStackTrace();
                    ready = false;
                    errorResId = R.string.error_quit;
                }


            } else {
                ready = true;
            }
        } else {
            ready = false;
            errorResId = R.string.no_sd_quit;
        }

    }

    @Override
    public boolean isRecycle() {
        return false;
    }
    
    @Override
    public void onNoNetwork(ApiRequest2 r) {
        ready = false;
        errorResId = R.string.no_net_quit;
    }
    
    @Override
    public void onError(ApiRequest2 r) {
        ready = false;
        errorResId = R.string.error_quit;
    }
    
    @Override
    public void onResponse(ApiRequest2 r, HttpResponse response) {
        //store
        File file = new File(filePath);
        file.deleteOnExit();
        if (response.getStatusLine().getStatusCode() == 200) {
            PacketWriter pw = new PacketWriter();
            DataInputStream is = null;
            DataInputStream dis = null;
            try {
                is = new DataInputStream(response.getEntity().getContent());
                // Both header strings must equal the two fixed markers below; otherwise nothing
                // more is read, dis stays null, and the method ends with error_quit while invalid
                // stays false.
                String str = is.readUTF();
                pw.writeUTF(str);
                String str2 = is.readUTF();
                pw.writeUTF(str2);
                
                String evrotia = "evrotia";
                String norrobex = "norrobex";
                if (evrotia.equals(str) && norrobex.equals(str2)) {
                    // Every read value is echoed into pw, so pw rebuilds the packet byte for byte;
                    // a plen of zero or less skips the pair loop.
                    int plen = is.readInt();
                    pw.writeInt(plen);
                    for (int i = 0; i < plen; i++) {
                        String ps = is.readUTF();
                        pw.writeUTF(ps);
                        String pv = is.readUTF();
                        pw.writeUTF(pv);
                    }
                    
                    int type = is.readInt();
                    pw.writeInt(type);
                    int id = is.readInt();
                    pw.writeInt(id);
                    // Any other type or id sets invalid, and because dis stays null the response
                    // also ends with error_quit.
                    if (type == 1 && id == 20007) {
                        int dlen = is.readInt();
                        pw.writeInt(dlen);
                        byte[] pData = readBytes(is, dlen);
                        pw.write(pData);
                        
                        // The decoded copy is used only to find image URLs; the file stores the
                        // raw pData, not the decoded bytes.
                        byte[] pBytes = ByteDecoder.decode(pData);
                        DCBookContent content = new DCBookContent(pBytes);
                        String bookCode = content.getContent();
                        preloadResources(bookCode, "src");
                        preloadResources(bookCode, "bgsrc");
                        // dis holds the rebuilt packet, header through payload, so anything the
                        // response sends after the payload is not cached.
                        dis = new DataInputStream(new ByteArrayInputStream(pw.toByteArray()));
                        dis.mark(0);
                    } else {
                        invalid = true;
                    }
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            boolean rtn = false;
            if (dis != null) {
                // 缓存到文件
                ByteArrayOutputStream baos = null;
                RandomAccessFile raf = null;
                try {
                    baos = new ByteArrayOutputStream();
                    raf = new RandomAccessFile(file, "rw");
                    // Copies the rebuilt packet into baos in chunks of up to 10240 bytes.
                    byte[] buffer = new byte[10240];
                    int len = 0;
                    while ((len = dis.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    byte[] data = baos.toByteArray();
                    // Same XOR key as writeContent, so files from both paths are read back the
                    // same way.
                    data = ByteXorUtil.xorString(data, AppConfig.qrCodeUrl);
                    raf.write(data);
                    rtn = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (baos != null) baos.close();
                        if (raf != null) raf.close();
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // On failure ready is left as it was, not reset to false; only errorResId changes.
            if (rtn) {
                saved = true;
                ready = true;
            } else {
                errorResId = R.string.error_quit;
            }
        } else {
            ready = false;
            errorResId = R.string.error_quit;
        }
    }

    /**
     * 按声明的长度读取数据，缓冲区随实际读到的数据增长
     */
    private static byte[] readBytes(DataInputStream in, int len) throws IOException {
        // A negative declared length is rejected before any buffer is allocated.
        if (len < 0) {
            throw new IOException("invalid data length: " + len);
        }
        // Initial capacity is capped at 8192, so a large declared length does not preallocate; the
        // buffer grows only with bytes actually read. For len 20000 the reads are 8192, 8192 and
        // 3616.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            // A stream that ends before len bytes throws EOFException, which onResponse catches
            // and logs.
            if (n == -1) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * 缓存到文件
     */
    private void writeContent(String content) {
        RandomAccessFile raf = null;
        ByteArrayOutputStream baos = null;
        File file = new File(filePath);
        file.deleteOnExit();
        try {
            baos = new ByteArrayOutputStream();
            // Encodes the text as UTF-8 before XOR so the bytes match how it is decoded.
            byte[] data = ByteXorUtil.xorString(content.getBytes("utf-8"), AppConfig.qrCodeUrl);
            raf = new RandomAccessFile(file, "rw");
            raf.write(data);
            // saved and ready are set only after raf.write returns; an IOException leaves saved
            // false.
            saved = true;
            ready = true;
        } catch (IOException e) {
            e.printStackTrace();
            ready = false;
            errorResId = R.string.error_quit;
        } finally {
            try {
                if (baos != null) baos.close();
                if (raf != null) raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onComplete(ApiRequest2 r) {
    }

    public boolean isSaved() {
        return saved;
    }
    
    public boolean isReady() {
        return ready;
    }
    
    public int getErrorResId() {
        return errorResId;
    }
    
    public boolean isInvalid() {
        return invalid;
    }

    /**
     * 保存书内容的路径
     */
    public static String bookDir(int bookId) {
        // The parts are joined with no separator, so getFilesDirPath supplies the slashes around
        // the book id; the result of mkdirs is not checked.
        String dir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + PageCacheFiles.getFilesDirPath() + Integer.toString(bookId);
        File d = new File(dir);
        if (!d.exists()) {
            d.mkdirs();
        }
        return dir;
    }
    
    public static void preloadResources(String content, String attr) {
        //预缓存【用图片loader来做】
        int pos = 0;
        // Finds each occurrence of attr, then the next '=' and the quoted value after it. For
        // content a src="x.png" with attr "src", start and end bracket x.png and it is passed to
        // ImageLoader.
        while ((pos = content.indexOf(attr, pos)) != -1) {
            // The '=' is searched anywhere after attr, not only directly after it, so the value
            // taken can belong to a later attribute.
            pos = content.indexOf('=', pos + attr.length());
            if (pos == -1) {
                break;
            }
            pos = content.indexOf('"', pos + 1);
            if (pos == -1) {
                break;
            }
            int start = pos + 1;
            int end = content.indexOf('"', start);
            if (end == -1) {
                break;
            }
            // Moves past the closing quote so the next search starts after this value. Because
            // "bgsrc" contains "src", the "src" scan also picks up bgsrc values, and such URLs are
            // requested twice.
            pos = end;
            String url = content.substring(start, end);
            ImageLoader.getInstance().loadAndDisplay(AppConfig.coverCacheDir, url, url, null, false);
        }
    }
}
