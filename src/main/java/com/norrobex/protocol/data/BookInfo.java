/*
 * Holds one book as the protocol sends it: identity, cover addresses, counts, prices,
 * latest-update data, purchase and VIP flags, keywords, promotion fields, and a button title and
 * link. A JSON constructor fills it through DCBase, getters and setters expose it, and the
 * Parcelable pair writeToParcel and CREATOR carries it between Android components. The two parcel
 * methods must handle the same fields in the same order. cover, fromFunid, bmCache and the split
 * keywords array are not parcelled, so a copy rebuilt from a parcel lacks them. Several fields are
 * declared after the methods but are still initialised before any constructor body runs.
 */
package com.norrobex.protocol.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.util.ImagePathResolver;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInfo implements Parcelable, DataInfo {

	public static final int BOOK_FORM_CM=1;
    /**
     * 记录来源功能ID值
     */
    private int fromFunid = 0;
    private int bookId;
    private String bookName;
    private String author;
    private BCImage cover;
    /**
     * The JSON constructor copies the cover source and HD source out of cover into these fields.
     * Unlike cover they are written to the parcel, so they stay available after unparcelling.
     */
    public String imageScr;
    public String imageScr_hd;
    /**
     * 点击量
     */
    private int pv;
    /**
     * 简介
     */
    private String detail;
    /**
     * 书籍状态
     */
    private int status;
    /**
     * 来源
     */
    private String source;
    /**
     * 书籍类型
     */
    private String type;
    /**
     * 单价
     */
    private float price;
    /**
     * 总价（整本书的价格）
     */
    private float allprice;
    /**
     * 最新更新id
     */
    private int newestid;
    /**
     * 最新更新名称
     */
    private String newestname;
    /**
     * 最新更新时间
     */
    private String newesttime;
    /**
     * 是否买过本书
     */
    private int isBuy;

    private int isvip;

    /**
     * 是否是免费书籍
     */
    private int isFree;
    /**
     * 总字数
     */
    private int wordSum;
    /**
     * 可读章节数
     */
    private int readAllCount;

    /**
     * 搜索匹配字段
     */
    private int matched;
    /**
     * 评论数
     */
    private int comCount;
    /**
     * 本地记录，缓存图片
     */
    public Bitmap bmCache = null;

    /**
     * CREATOR uses this empty constructor and then fills the parcelled fields directly.
     */
    public BookInfo() {
    	
    }

    /**
     * Builds a minimal record with only id, name and author set. Every other field keeps its
     * declared default, such as -1 for specialact and specialprice.
     */
    public BookInfo(int bookId, String bookName, String author) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.author = author;
    }
    
    /**
     * Stays -1 unless the JSON read or a parcel set it.
     */
    public float getSpecialprice() {
		return specialprice;
	}

	public int getIshtml() {
		return ishtml;
	}

	public int getSpecialact() {
		return specialact;
	}

	public String getSpecialsave() {
		return specialsave;
	}

	/**
	 * Returns the cached array if it has elements; otherwise it splits keywordStr and caches the
	 * result. Example: "a, b,,c" becomes "a, b,c" once the double comma is folded, then "a,b,c"
	 * once spaces are dropped, and splits into [a, b, c]. A null or empty keywordStr, or one that
	 * splits into nothing such as ",", gives null, and the split is tried again on the next call.
	 */
	public String[] getKeywords() {
		if(keywords!=null&&keywords.length>0){
			return keywords;
		}
		if(keywordStr!=null&&!"".equals(keywordStr)){
			keywords=keywordStr.trim().replaceAll(",,", ",").replaceAll("  ", "").replaceAll(" ", "").split(",");
			if(keywords.length>0){
				return keywords;
			}
		}
		return null;
	}
	
	public String getKeywordStr() {
		return keywordStr;
	}


	public String getBtnTitle() {
		return btnTitle;
	}

	public String getBtnUrl() {
		return btnUrl;
	}
	/**
	 * The cast truncates rather than rounds, so an allprice of 12.9 gives "12".
	 */
	public String getAllpriceStr(){
		return ""+(int)allprice;
	}

    /**
     * A null object yields an empty record. Fields are read in order. On a JSONException the trace
     * is printed, and fields after the failing read keep their defaults, including -1 for
     * specialact and specialprice.
     */
    public BookInfo(JSONObject bjo) {
        if (bjo == null) return;
        try {
            bookId = DCBase.getInt("bookid", bjo);
            bookName = DCBase.getString("bookname", bjo);
            author = DCBase.getString("author", bjo);
            cover = DCBase.getBCImage(bjo);
            // Copies the cover addresses into the public string fields, which getOptimaSrc and the
            // parcel use instead of cover.
            imageScr = cover.getSrc();
            imageScr_hd = cover.getSrc_HD();
            pv = DCBase.getInt("pv", bjo);
            detail = DCBase.getString("detail", bjo);
            status = DCBase.getInt("status", bjo);
            source = DCBase.getString("source", bjo);
            type = DCBase.getString("type", bjo);
            price = DCBase.getFloat("price", bjo);
            allprice = DCBase.getFloat("allprice", bjo);
            newestid = DCBase.getInt("newestid",bjo);
            newestname = DCBase.getString("newestname", bjo);
            newesttime = DCBase.getString("newesttime", bjo);
            isBuy = DCBase.getInt("isbuy", bjo);
            // Unlike the other int fields, isvip is read with an extra argument of 1.
            isvip =DCBase.getInt("isvip", bjo,1);
            isFree = DCBase.getInt("isfree", bjo);
            wordSum = DCBase.getInt("wordsum", bjo);
            readAllCount = DCBase.getInt("readallcount", bjo);
            matched = DCBase.getInt("matched", bjo);
            comCount = DCBase.getInt("comcount", bjo);
            unitprice=DCBase.getFloat("unitprice", bjo);
            btnTitle=DCBase.getString("btnTitle",bjo);
            btnUrl=DCBase.getString("btnUrl",bjo);
            // Only the raw string is stored here; getKeywords splits it on first use.
            keywordStr=DCBase.getString("keywords",bjo);
            specialact=DCBase.getInt("specialact",bjo);
            specialsave=DCBase.getString("specialsave",bjo);
            specialprice=DCBase.getFloat("specialprice",bjo);
            ishtml=DCBase.getInt("ishtml", bjo);
            yiFenQianBuy=DCBase.getInt("yiFenQianBuy", bjo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取书籍Id
     *
     * @return integer
     */
    public int getBookId() {
        return bookId;
    }
    
    public String getImageScr_hd() {
		return imageScr_hd;
	}

    /**
     * 设置书籍id
     *
     * @param bookId
     */
    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /**
     * 书籍名称
     *
     * @return String
     */
    public String getBookName() {
        return bookName;
    }

    /**
     * 设置书籍名称
     *
     * @param bookName
     */
    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * 获取书籍作者
     *
     * @return String
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 设置书籍作者
     *
     * @param author
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * 获取书籍封面
     *
     * @return BCImage
     */
    public BCImage getCover() {
        return cover;
    }

    /**
     * 设置书籍封面
     *
     * @param cover
     */
    public void setCover(BCImage cover) {
        this.cover = cover;
    }

    /**
     * 获取书籍点击量
     *
     * @return int
     */
    public int getPv() {
        return pv;
    }

    /**
     * 设置书籍点击量
     *
     * @param pv
     */
    public void setPv(int pv) {
        this.pv = pv;
    }

    /**
     * 获取书籍简介
     *
     * @return String
     */
    public String getDetail() {
        return detail;
    }

    /**
     * 设置书籍简介
     *
     * @param detail
     */
    public void setDetail(String detail) {
        // This setter turns each § into a line break, while the JSON constructor stores detail
        // exactly as received.
        this.detail = detail.replaceAll("§", "\n");
    }

    /**
     * 获取书籍状态
     *
     * @return integer
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置书籍状态
     *
     * @param status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 获取书籍来源
     *
     * @return String
     */
    public String getSource() {
        return source;
    }

    /**
     * 设置书籍来源
     *
     * @param source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 获取书籍类型
     *
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * 设置书籍类型
     *
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获取书籍单价
     *
     * @return float
     */
    public float getPrice() {
        return price;
    }

    /**
     * 设置书籍单价
     *
     * @param price
     */
    public void setPrice(float price) {
        this.price = price;
    }

    public int getNewestid() {
        return newestid;
    }

    public void setNewestid(int newestid) {
        this.newestid = newestid;
    }

    /**
     * 获取最新更新名称
     *
     * @return String
     */
    public String getNewestname() {
        return newestname;
    }

    /**
     * 设置最新更新名称
     *
     * @param newestname
     */
    public void setNewestname(String newestname) {
        this.newestname = newestname;
    }

    /**
     * 获取最新更新时间
     *
     * @return String
     */
    public String getNewesttime() {
        return newesttime;
    }

    /**
     * 设置最新更新时间
     *
     * @param newesttime
     */
    public void setNewesttime(String newesttime) {
        this.newesttime = newesttime;
    }

    /**
     * 获取是否买过本书
     *
     * @return integer
     */
    public int getIsBuy() {
        return isBuy;
    }

    /**
     * 获取总字数
     *
     * @return integer
     */
    public int getWordSum() {
        return wordSum;
    }

    /**
     * 设置是否买过本书
     *
     * @param isBuy
     */
    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    /**
     * 设置总字数
     *
     * @param wordSum
     */
    public void setWordSum(int wordSum) {
        this.wordSum = wordSum;
    }

    /**
     * 设置书籍封面src
     *
     * @param imageScr
     */
    public void setImageScr(String imageScr) {
        this.imageScr = imageScr;
    }

    /**
     * 获取可读章节数
     *
     * @return integer
     */
    public int getReadAllCount() {
        return readAllCount;
    }

    /**
     * 设置可读章节数
     *
     * @param readAllCount
     */
    public void setReadAllCount(int readAllCount) {
        this.readAllCount = readAllCount;
    }

    /**
     * 获取总价（整本书的价格）
     *
     * @return float
     */
    public float getAllprice() {
        return allprice;
    }

    /**
     * 设置总价（整本书的价格）
     *
     * @param allprice
     */
    public void setAllprice(float allprice) {
        this.allprice = allprice;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    /**
     * 获取来源功能ID值
     *
     * @return integer
     */
    public int getFromFunid() {
        return fromFunid;
    }

    /**
     * 设置来源功能ID值
     *
     * @param fromFunid
     */

    public void setFromFunid(int fromFunid) {
        this.fromFunid = fromFunid;
    }

    /**
     * 在高清与普通封面地址中选取合适的一个
     *
     * @return String
     */
    public String getOptimaSrc(Context context) {
        // Passes the HD source first and the normal source second; ImagePathResolver makes the
        // choice using the context.
        return ImagePathResolver.pickPath(context, imageScr_hd, imageScr);
    }

    
    public int getYiFenQianBuy() {
		return yiFenQianBuy;
	}

	public void setYiFenQianBuy(int yiFenQianBuy) {
		this.yiFenQianBuy = yiFenQianBuy;
	}

	@Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(bookId);
        out.writeString(bookName);
        out.writeString(author);
        out.writeInt(pv);
        out.writeString(detail);
        out.writeInt(status);
        out.writeString(source);
        out.writeString(type);
        out.writeFloat(price);
        out.writeFloat(allprice);
        out.writeInt(newestid);
        out.writeString(newestname);
        out.writeString(newesttime);
        out.writeInt(isBuy);
        out.writeInt(isFree);
        out.writeInt(wordSum);
        out.writeInt(readAllCount);
        out.writeInt(matched);
        out.writeInt(comCount);
        out.writeString(imageScr);
        out.writeString(imageScr_hd);
        out.writeInt(ishtml);
        out.writeInt(yiFenQianBuy);
        out.writeInt(isvip);
        out.writeString(keywordStr);
        out.writeString(btnTitle);
        out.writeString(btnUrl);
        out.writeInt(specialact);
        out.writeString(specialsave);
        out.writeFloat(specialprice);
        // writeValue is used because unitprice is a Float object that may be null; it records the
        // type along with the value, which readValue restores.
        out.writeValue(unitprice);
    }

    /**
     * keywordStr is parcelled but keywords is not, so a copy from a parcel rebuilds the array
     * through getKeywords.
     */
    private String keywordStr;
    private String[] keywords=null;
    /**
     * specialact and specialprice start at -1 and specialsave at the empty string; these values
     * remain whenever the JSON read fails before reaching them.
     */
    private int specialact=-1;
    private String specialsave="";
    private float specialprice=-1;
    private int ishtml=0;
    private Float unitprice;
    private String btnTitle;

    public int getMatched() {
        return matched;
    }

    public void setIsvip(int isvip){
        this.isvip=isvip;
    }

    public int getComCount() {
        return comCount;
    }
    /**
     * Starts at 0 and is filled from the JSON key of the same name.
     */
    private int yiFenQianBuy=0;
    
    private String btnUrl;

    public Float getUnitprice() {
		return unitprice;
	}

	@Override
	public String toString() {
		return "BookInfo{" +
				"bookId=" + bookId +
				", bookName='" + bookName + '\'' +
				", author='" + author + '\'' +
				", cover=" + cover +
				", imageScr='" + imageScr + '\'' +
				", imageScr_hd='" + imageScr_hd + '\'' +
				", pv=" + pv +
				", detail='" + detail + '\'' +
				", status=" + status +
				", source='" + source + '\'' +
				", type='" + type + '\'' +
				", price=" + price +
				", allprice=" + allprice +
				", newestid=" + newestid +
				", newestname='" + newestname + '\'' +
				", newesttime='" + newesttime + '\'' +
				", isBuy=" + isBuy +
				", isFree=" + isFree +
				", wordSum=" + wordSum +
				", readAllCount=" + readAllCount +
				", matched=" + matched +
				", comCount=" + comCount +
				", bmCache=" + bmCache +
				", isvip=" + isvip +
				", fromFunid=" + fromFunid +
				", keywordStr='" + keywordStr + '\'' +
				", keywords=" + Arrays.toString(keywords) +
				", specialact=" + specialact +
				", specialsave='" + specialsave + '\'' +
				", specialprice=" + specialprice +
				", ishtml=" + ishtml +
				", yiFenQianBuy=" + yiFenQianBuy +
				", btnTitle='" + btnTitle + '\'' +
				", btnUrl='" + btnUrl + '\'' +
				", unitprice=" + unitprice +
				'}';
	}

	/**
	 * Rebuilds a BookInfo from a parcel written by writeToParcel, assigning private fields
	 * directly from inside the class.
	 */
	public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {
        public BookInfo createFromParcel(Parcel in) {
            // Fields not read below keep their declared defaults: fromFunid 0, and cover, bmCache
            // and keywords null.
            BookInfo book = new BookInfo();
            book.bookId = in.readInt();
            book.bookName = in.readString();
            book.author = in.readString();
            book.pv = in.readInt();
            book.detail = in.readString();
            book.status = in.readInt();
            book.source = in.readString();
            book.type = in.readString();
            book.price = in.readFloat();
            book.allprice = in.readFloat();
            book.newestid = in.readInt();
            book.newestname = in.readString();
            book.newesttime = in.readString();
            book.isBuy = in.readInt();
            book.isFree = in.readInt();
            book.wordSum = in.readInt();
            book.readAllCount = in.readInt();
            book.matched = in.readInt();
            book.comCount = in.readInt();
            book.imageScr = in.readString();
            book.imageScr_hd = in.readString();
            book.ishtml=in.readInt();
            book.yiFenQianBuy=in.readInt();
            book.isvip=in.readInt();
            book.keywordStr=in.readString();
            book.btnTitle=in.readString();
            book.btnUrl=in.readString();
            book.specialact=in.readInt();
            book.specialsave=in.readString();
            book.specialprice=in.readFloat();
            // readValue returns the boxed Float written by writeValue, or null when unitprice was
            // null. The cast is needed because readValue returns Object.
            book.unitprice=(Float) in.readValue(Float.class.getClassLoader());
            return book;
        }

        // Creates an array of the given size with every slot null, for Android to fill.
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }

    };
}
