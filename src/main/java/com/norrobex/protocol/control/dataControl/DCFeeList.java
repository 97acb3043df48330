/*
 * Turns a fee response into plain fields, a FeeInfo list and a DCCouponsPurchase list, and carries
 * the result between Android components as a Parcelable. The two JSON constructors take either raw
 * bytes or an already parsed object, read the same keys through DCBase, then fill the fee list
 * before the coupon list. bookName, bookId and p are never read from JSON; they only arrive
 * through their setters or from a Parcel. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a Parcel has no field names. getType reports 20008.
 */
package com.norrobex.protocol.control.dataControl;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.FeeInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: DCFeeList.java</p>
 * <p>Description: 收费信息DC层</p>
 */
public class DCFeeList implements Parcelable, IControl {

    private String href;
    private String name;
    private String title;
    private String desc;
    private String url;
    private String balance;
    private String pname;

    /**
     * 1表示支持自动订购
     */
    private int auto;
    /**
     * Stays null when the response has no feelist key or its value is null; it is filled only by
     * setFeeList.
     */
    private ArrayList<FeeInfo> feelist;
    /** 优惠券支付方式信息 */
    public ArrayList<DCCouponsPurchase> couponsPurchases;
    
    private int maxChapters;
    
    private String bookName;
    
    private int bookId;
    
    /**
     * Filled only by setP or from a Parcel, never from the response JSON, and echoed back in
     * toString.
     */
    private String p;
    
    private int isVipUser;
    
    private String vipPageUrl;
    
    private int isVipBook;
    /**  全库打折 */
    private float vipAllBookDiscount;
    
    
    /**
     * Leaves every field at its Java default, so both lists are null until a setter fills them.
     */
    public DCFeeList(){
    	
    }

    /**
     * new String(byte[]) decodes with the platform default charset, and the whole body is logged
     * before parsing. Any JSONException, including one raised while reading the lists, is rethrown
     * with a fixed message, so the original cause and its position are lost.
     */
    public DCFeeList(byte[] body) throws JSONException {
        String json = new String(body);
        LogUtil.log("DCFeeList:json : " + json);
        try {
            JSONObject jo = new JSONObject(json);
            if (jo != null) {
                this.href = DCBase.getString("href", jo);
                this.name = DCBase.getString("name", jo);
                this.title = DCBase.getString("title", jo);
                this.desc = DCBase.getString("desc", jo);
                this.url = DCBase.getString("url", jo);
                this.balance = DCBase.getString("balance", jo);
                this.pname = DCBase.getString("pname", jo);
                this.auto = DCBase.getInt("auto", jo);
                this.maxChapters = DCBase.getInt("maxChapters", jo);
                this.isVipBook = DCBase.getInt("isVipBook", jo);
                this.isVipUser = DCBase.getInt("isVipUser", jo);
                this.vipPageUrl = DCBase.getString("vipPageUrl", jo);
                this.vipAllBookDiscount = DCBase.getFloat("vipAllBookDiscount", jo);
                // The fee list is parsed before the coupon list, so a bad feelist stops the coupon
                // list from being read at all.
                setFeeList(jo);
                setCouponsPurchase(jo);
            }
        } catch (JSONException ex) {
            throw new JSONException("!!!!!DCFeeList解释JSON数据异常!!!!!");
        }
    }

    /**
     * Reads the same keys as the byte constructor but skips decoding and logging. A null argument
     * leaves the object empty and throws nothing.
     */
    public DCFeeList(JSONObject jo) throws JSONException {
        if (jo != null) {
            try {
                this.href = DCBase.getString("href", jo);
                this.name = DCBase.getString("name", jo);
                this.title = DCBase.getString("title", jo);
                this.desc = DCBase.getString("desc", jo);
                this.url = DCBase.getString("url", jo);
                this.balance = DCBase.getString("balance", jo);
                this.pname = DCBase.getString("pname", jo);
                this.auto = DCBase.getInt("auto", jo);
                this.maxChapters = DCBase.getInt("maxChapters", jo);
                this.isVipBook = DCBase.getInt("isVipBook", jo);
                this.isVipUser = DCBase.getInt("isVipUser", jo);
                this.vipPageUrl = DCBase.getString("vipPageUrl", jo);
                this.vipAllBookDiscount = DCBase.getFloat("vipAllBookDiscount", jo);
                setFeeList(jo);
                setCouponsPurchase(jo);
            } catch (JSONException ex) {
                throw new JSONException("!!!!!DCFeeList解释JSON数据异常!!!!!");
            }
        }
    }
    
    public int getIsVipUser() {
		return isVipUser;
	}

	public void setIsVipUser(int isVipUser) {
		this.isVipUser = isVipUser;
	}

	public int getIsVipBook() {
		return isVipBook;
	}

	public void setIsVipBook(int isVipBook) {
		this.isVipBook = isVipBook;
	}
	
	public String getVipPageUrl() {
		return vipPageUrl;
	}
	public void setVipPageUrl(String vipPageUrl) {
		this.vipPageUrl = vipPageUrl;
	}

	public float getVipAllBookDiscount() {
		return vipAllBookDiscount;
	}

	public void setVipAllBookDiscount(float vipAllBookDiscount) {
		this.vipAllBookDiscount = vipAllBookDiscount;
	}

    public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getMaxChapters() {
		return maxChapters;
	}

	public void setMaxChapters(int maxChapters) {
		this.maxChapters = maxChapters;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	
    /**
     * Replaces couponsPurchases only when couponsPurchaseInfos is present and not null; otherwise
     * the earlier value is kept, which is null on a new instance. An empty array gives an empty
     * list. This method assigns the public field directly, while setFeeList stores its list
     * through the setter.
     */
    public void setCouponsPurchase(JSONObject jo) throws JSONException {
        if (!jo.isNull("couponsPurchaseInfos")) {
            JSONArray ja = jo.getJSONArray("couponsPurchaseInfos");
            couponsPurchases = new ArrayList<DCCouponsPurchase>();
            int len = ja.length();
            JSONObject jojo = null;
            for (int i = 0; i < len; ++ i) {
                jojo = ja.getJSONObject(i);
                couponsPurchases.add(new DCCouponsPurchase(jojo));
            }
        }
    	
    }

    /**
     * Builds a fresh list with one FeeInfo per array element and stores it through the ArrayList
     * overload of setFeeList, which Java picks by argument type. If getJSONObject finds an element
     * that is not an object, it throws and the old list is kept.
     */
    public void setFeeList(JSONObject jo) throws JSONException {
        if (!jo.isNull("feelist")) {
            JSONArray ja = jo.getJSONArray("feelist");
            ArrayList<FeeInfo> feeList = new ArrayList<FeeInfo>();
            int len = ja.length();
            JSONObject jojo = null;
            for (int i = 0; i < len; i++) {
                jojo = ja.getJSONObject(i);
                FeeInfo info = new FeeInfo(jojo);
                feeList.add(info);
            }
            setFeeList(feeList);
        }
    }

    /**
     * Only the value 1 counts as true. For example, auto = 1 gives true, and 0 or 2 gives false.
     */
    public boolean isAuto() {
        return auto == 1 ? true : false;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the balance
     */
    public String getBalance() {
        return balance;
    }

    /**
     * @param balance the balance to set
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     * @param desc the desc to set
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * @return the href
     */
    public String getHref() {
        return href;
    }

    /**
     * @param href the href to set
     */
    public void setHref(String href) {
        this.href = href;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the feeList
     */
    public List<FeeInfo> getFeeList() {
        // Returns the stored list itself, typed as List, so a caller's changes affect this object.
        // It is null when no feelist was parsed.
        return feelist;
    }

    /**
     * @param feeList the feeList to set
     */
    public void setFeeList(ArrayList<FeeInfo> feeList) {
        this.feelist = feeList;
    }

    /**
     * @return the pname
     */
    public String getPname() {
        return pname;
    }
    
    /**
     * 获取优惠券支付信息
     */
    public ArrayList<DCCouponsPurchase> getCouponsPurchases() {
		return couponsPurchases;
	}  

    @Override
    public int getType() {
        return 20008;
    }

    /**
     * Android calls this to rebuild a DCFeeList from a Parcel through the protected Parcel
     * constructor, and to allocate typed arrays.
     */
    public static final Parcelable.Creator<DCFeeList> CREATOR = new Parcelable.Creator<DCFeeList>() {
        @Override
        public DCFeeList createFromParcel(Parcel source) {
            return new DCFeeList(source);
        }

        @Override
        public DCFeeList[] newArray(int size) {
            return new DCFeeList[size];
        }
    };

    @Override
    public String toString() {
        return "DCFeeList{" +
                "href='" + href + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", balance='" + balance + '\'' +
                ", pname='" + pname + '\'' +
                ", auto=" + auto +
                ", feeList=" + feelist +
                ", bookid=" + bookId +
                ", p=" + p +
                ", bookName=" + bookName +
                ", couponsPurchases=" + couponsPurchases +
                ", isVipBook=" + isVipBook +
                ", isVipUser=" + isVipUser +
                ", vipAllBookDiscount=" + vipAllBookDiscount +
                ", vipPageUrl=" + vipPageUrl +
                '}';
    }

    /**
     * 0 means the written content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor. Adding, removing or
     * reordering a field on one side only shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.href);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.url);
        dest.writeString(this.balance);
        dest.writeString(this.pname);
        dest.writeInt(this.auto);
        // writeList stores a null list as a -1 length, and readArrayList turns it back into null.
        // Each element must be a type Parcel.writeValue accepts, or the write throws at runtime.
        dest.writeList(this.feelist);
        dest.writeList(this.couponsPurchases);
        dest.writeInt(this.bookId);
        dest.writeString(this.p);
        dest.writeInt(this.maxChapters);
        dest.writeString(this.bookName);
        dest.writeInt(this.isVipBook);
        dest.writeInt(this.isVipUser);
        dest.writeString(this.vipPageUrl);
        dest.writeFloat(this.vipAllBookDiscount);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The class loaders let Parcel
     * build FeeInfo and DCCouponsPurchase elements when it reads the lists.
     */
    protected DCFeeList(Parcel in) {
        this.href = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.url = in.readString();
        this.balance = in.readString();
        this.pname = in.readString();
        this.auto = in.readInt();
        this.feelist = in.readArrayList(FeeInfo.class.getClassLoader());
        this.couponsPurchases = in.readArrayList(DCCouponsPurchase.class.getClassLoader());
        this.bookId = in.readInt();
        this.p = in.readString();
        this.maxChapters = in.readInt();
        this.bookName = in.readString();
        this.isVipBook = in.readInt();
        this.isVipUser = in.readInt();
        this.vipPageUrl = in.readString();
        this.vipAllBookDiscount = in.readFloat();
    }

    public static final byte ISABLE_TRUE = 1;
    public static final byte ISABLE_FALSE = 0;
    public static final byte ISSELECTED_TRUE = 1;
    public static final byte ISSELECTED_FALSE = 0;

}
