/*
 * Holds the link, title, description and image fields of a WeChat share, read from server JSON.
 * The String constructor expects an outer object whose "shareInfo" member holds the fields, while
 * the JSONObject constructor reads them straight from the object given. ShareDialog uses url,
 * specialTitle, bookDetail and bookImgmid as the link, title, description and thumbnail source.
 */
package jb.activity.mbook.business.share;

import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享参数
 * 这些参数用来设置分享链接以及分享时内容摘要
 * 由服务端 提供
 */
public class ShareInfo {
    private String url;
    private String bookName;
    private String bookImage;
    private String bookImgsrc;
    private String bookImgmid;
    private String bookDetail;
    private String specialTitle;

    public ShareInfo(String data) {
        // On a JSONException the trace is printed and the object is still built, with fields not
        // yet read left null; invalid JSON or a missing shareInfo member leaves every field null.
        try {
            DebugLog.logError("ShareInfo", data);
            JSONObject jObj = new JSONObject(data).getJSONObject("shareInfo");
            this.url = DCBase.getString("url", jObj);
            this.bookName = DCBase.getString("bookName", jObj);
            this.bookImage = DCBase.getString("bookImage", jObj);
            this.bookImgsrc = DCBase.getString("bookImgsrc", jObj);
            this.bookImgmid = DCBase.getString("bookImgmid", jObj);
            this.bookDetail = DCBase.getString("bookDetail", jObj);
            this.specialTitle = DCBase.getString("specialTitle", jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ShareInfo(JSONObject jObj) {
        // A JSONException from DCBase.getString stops reading, leaving that field and the ones
        // after it null.
        try {
            this.url = DCBase.getString("url", jObj);
            this.bookName = DCBase.getString("bookName", jObj);
            this.bookImage = DCBase.getString("bookImage", jObj);
            this.bookImgsrc = DCBase.getString("bookImgsrc", jObj);
            this.bookImgmid = DCBase.getString("bookImgmid", jObj);
            this.bookDetail = DCBase.getString("bookDetail", jObj);
            this.specialTitle = DCBase.getString("specialTitle", jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    public String getBookImgmid() {
        return bookImgmid;
    }

    public String getBookDetail() {
        return bookDetail;
    }

    public String getSpecialTitle() {
        return specialTitle;
    }


    @Override
    public String toString() {
        return "ShareInfo{" +
                "url='" + url + '\'' +
                ", bookName='" + bookName + '\'' +
                ", bookImage='" + bookImage + '\'' +
                ", bookImgsrc='" + bookImgsrc + '\'' +
                ", bookImgmid='" + bookImgmid + '\'' +
                ", bookDetail='" + bookDetail + '\'' +
                ", specialTitle='" + specialTitle + '\'' +
                '}';
    }
}
