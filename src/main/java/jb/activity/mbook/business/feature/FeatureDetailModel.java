/*
 * Holds one book entry of a feature detail list, built from a JSON object. The constructor copies
 * each field out of the object through DCBase's typed getters, keyed by the server's field names;
 * a null object leaves every field at its Java default (0, 0.0f or null). Only some fields have
 * getters, and FeatureDetailAdapter reads the name, author, detail and mid-size image URL among
 * them. toString prints all fields.
 */
package jb.activity.mbook.business.feature;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureDetailModel {

    /**
     * Field names follow the lower-case JSON keys read in the constructor rather than Java naming.
     */
    private int bookid;
    private String bookname;
    private String author;
    private String imgsrc;
    private String detail;
    private int status;
    private String source;
    private int sourceid;
    private String type;
    private int typeid;
    private float price;
    private float allprice;
    private int newestid;
    private String newestname;
    private String newesttime;
    /**
     * Kept as the ints DCBase.getInt returns and exposed unchanged by getIsVip and getIsFree, so
     * callers compare them against numbers, not booleans.
     */
    private int isvip;
    private int isfree;
    private String wordsum;
    private String vipwordsum;
    private String readallcount;
    private String comcount;
    private float unitprice;
    private int btnStatus;
    /**
     * Image URLs as strings; getImageMid supplies the one FeatureDetailAdapter loads as the row
     * cover.
     */
    private String imagemid;
    private String imagehigh;

    /**
     * Declares JSONException, so every caller must catch or rethrow it. With jo null no key is
     * read and the object stays all defaults, e.g. getBookId returns 0 and getBookName returns
     * null.
     */
    public FeatureDetailModel(JSONObject jo) throws JSONException{
        if (jo != null){
            bookid = DCBase.getInt("bookid", jo);
            bookname= DCBase.getString("bookname", jo);
            author = DCBase.getString("author", jo);
            imgsrc = DCBase.getString("imgsrc", jo);
            detail = DCBase.getString("detail", jo);
            status = DCBase.getInt("status", jo);
            source = DCBase.getString("source", jo);
            sourceid = DCBase.getInt("sourceid", jo);
            type = DCBase.getString("type", jo);
            typeid = DCBase.getInt("typeid`", jo);
            price = DCBase.getFloat("price", jo);
            allprice = DCBase.getFloat("allprice", jo);
            newestid = DCBase.getInt("newestid", jo);
            newestname = DCBase.getString("newestname", jo);
            newesttime = DCBase.getString("newesttime", jo);
            isvip = DCBase.getInt("isvip", jo);
            isfree = DCBase.getInt("isfree", jo);
            wordsum = DCBase.getString("wordsum", jo);
            vipwordsum = DCBase.getString("VipWordSum", jo);
            readallcount = DCBase.getString("readallcount", jo);
            comcount = DCBase.getString("comcount", jo);
            unitprice = DCBase.getFloat("unitprice", jo);
            btnStatus = DCBase.getInt("btnStatus", jo);
            imagemid = DCBase.getString("imagemid", jo);
            imagehigh = DCBase.getString("imagehigh", jo);
        }
    }

    /**
     * Getters return stored values as they are, with no defaulting, so a field absent from the
     * JSON shows whatever DCBase returned for it.
     */
    public int getBookId() {return bookid;}

    public String getBookName() {
        return bookname;
    }

    public String getAuthor() {
        return author;
    }

    public String getDetail() {return detail;}

    public float getAllPrice() {return allprice;}

    public int getIsVip() {return isvip;}

    public int getIsFree() {return isfree;}

    public String getImageMid() {return imagemid;}

    /**
     * Appends every field, strings wrapped in single quotes and numbers bare, e.g. bookid 5 and
     * bookname Abc give FeatureDetailModel{bookid=5, bookname='Abc', ...}; a null string prints as
     * 'null'.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FeatureDetailModel{");
        sb.append("bookid=").append(bookid);
        sb.append(", bookname='").append(bookname).append('\'');
        sb.append(", author='").append(author).append('\'');
        sb.append(", imgsrc='").append(imgsrc).append('\'');
        sb.append(", detail='").append(detail).append('\'');
        sb.append(", status=").append(status);
        sb.append(", source='").append(source).append('\'');
        sb.append(", sourceid=").append(sourceid);
        sb.append(", type='").append(type).append('\'');
        sb.append(", typeid=").append(typeid);
        sb.append(", price=").append(price);
        sb.append(", allprice=").append(allprice);
        sb.append(", newestid=").append(newestid);
        sb.append(", newestname='").append(newestname).append('\'');
        sb.append(", newesttime='").append(newesttime).append('\'');
        sb.append(", isvip=").append(isvip);
        sb.append(", isfree=").append(isfree);
        sb.append(", wordsum='").append(wordsum).append('\'');
        sb.append(", vipwordsum='").append(vipwordsum).append('\'');
        sb.append(", readallcount='").append(readallcount).append('\'');
        sb.append(", comcount='").append(comcount).append('\'');
        sb.append(", unitprice=").append(unitprice);
        sb.append(", btnStatus=").append(btnStatus);
        sb.append(", imageMid='").append(imagemid).append('\'');
        sb.append(", imageHeight='").append(imagehigh).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
