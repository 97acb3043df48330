/*
 * Downloads a typeface to a fixed folder on external storage, named by the MD5 hex of its URL with
 * no extension and keyed by URL, carrying the TypefaceInfo it was built with for callbacks to read
 * back.
 */
package com.norrobex.download;

import android.os.Environment;

import com.norrobex.protocol.data.TypefaceInfo;
import com.norrobex.util.Md5Util;

public class TypefaceDownloadTask extends DownloadTask {

    private TypefaceInfo typefaceInfo = null;

    public TypefaceDownloadTask(TypefaceInfo typefaceInfo, String url) {
        super();
        this.typefaceInfo = typefaceInfo;
        saveDir = Environment.getExternalStorageDirectory()
                + "/NorroBex/Typeface/";
        fileName = Md5Util.getInstance().md5Hex(url);
        this.url = url;
        this.key = url;
    }

    public TypefaceInfo getTypefaceInfo() {
        return typefaceInfo;
    }

}
