/*
 * Holds one coupon parsed from a JSON object, together with the books it applies to as BookInfo
 * entries that carry only an id and a name. The values are exposed through getters.
 */
package jb.activity.mbook.business.bookcoupons;

import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 优惠券对象
 */
public class Coupon {
    private int couponId;
    private String name; //优惠券名称
    private String type; //优惠券类型
    private String efficientTime; //生效时间
    private String expireTime; //结束时间
    private int discount; //优惠券优惠折扣
    private int parValue; // 仅 PAR 类型读取
    private List<BookInfo> books;

    public Coupon() {}

    /**
     * Reads each field through DCBase. parValue is read only when type equals "PAR" exactly;
     * otherwise it stays 0. books is always non-null after this constructor and is empty when
     * "couponsBooks" is absent. The no-argument constructor leaves books null.
     */
    public Coupon(JSONObject json) throws JSONException {
        this.couponId = DCBase.getInt("couponsId", json);
        this.name = DCBase.getString("name", json);
        this.type = DCBase.getString("type", json);
        this.efficientTime = DCBase.getString("efficientTime", json);
        this.expireTime = DCBase.getString("expireTime", json);
        this.discount = DCBase.getInt("discount", json);
        if("PAR".equals(type)) {
            this.parValue = DCBase.getInt("parValue", json);
        }
        
        JSONArray couponsBooks = DCBase.getJSONArray("couponsBooks", json);
        if(books == null) {
        	books = new ArrayList<BookInfo>();
        }
        if (couponsBooks != null) {
            for (int i = 0; i < couponsBooks.length(); i++) {
                // The json parameter is reused for each book element, since the coupon object is
                // no longer needed. A malformed element throws out of the constructor, so
                // bindCouponList's catch drops the whole coupon.
                json = couponsBooks.getJSONObject(i);
                int bookId = DCBase.getInt("bookId", json);
                String bookName = DCBase.getString("bookName", json);
                BookInfo bookInfo = new BookInfo();
                bookInfo.setBookId(bookId);
                bookInfo.setBookName(bookName);
                books.add(bookInfo);
            }
        }
    }


	public int getDiscount() {
		return discount;
	}


	public List<BookInfo> getBooks() {
		return books;
	}

    public String getName(){
        return name;
    }

    public String getType(){
        return type;
    }

    public String getEfficientTime(){
        return efficientTime;
    }

    public String getExpireTime(){
        return expireTime;
    }

    public int getParValue(){
        return parValue;
    }
}
