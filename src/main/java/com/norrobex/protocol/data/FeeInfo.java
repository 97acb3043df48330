/*
 * Holds one fee or price option, filled from a JSON object, from an Android Parcel, or field by
 * field through setters. The JSON constructor reads the raw fields and then calls analyzeValue,
 * which derives the original price and the discount from the underscore-separated value string.
 * writeToParcel and the Parcel constructor must keep the same field order, because CREATOR relies
 * on it to rebuild instances. Instances can be shallow-copied with clone.
 */
package com.norrobex.protocol.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeInfo implements Parcelable, DataInfo, Cloneable {
    private String msg;
    private float money;
    private int isAble;
    private int isSelected;//是否选中
    private String value;
    private float ollMoney;//原价

    private float discount;//折扣
    private String orderid;
    private String priceStr; //价格Str
    /**
     * Not read from JSON, so a JSON-built instance keeps true until setCanBuy is called.
     */
    private boolean isCanBuy = true;// 可否购买
    private String buyStat; //购买状态
    private int buycount;// 购买书籍数量。

    /**
     * Set only by the int constructor or setItemType; neither the JSON nor the parcel carries it,
     * so instances from the other constructors hold 0. TYPECUSTOM marks a custom entry.
     */
    private int itemType;
    public static final int TYPECUSTOM = -1; //自定义的

    public FeeInfo() {

    }

    public FeeInfo(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: buycount comes before buyStat,
     * and the boolean is stored as one byte where any nonzero value means true.
     */
    protected FeeInfo(Parcel in) {
        msg = in.readString();
        money = in.readFloat();
        isAble = in.readInt();
        isSelected = in.readInt();
        value = in.readString();
        ollMoney = in.readFloat();
        discount = in.readFloat();
        orderid = in.readString();
        priceStr = in.readString();
        isCanBuy = in.readByte() != 0;
        buycount = in.readInt();
        buyStat = in.readString();
    }

    public FeeInfo(JSONObject jo) {
        // A null object leaves every field at its default. If a DCBase read throws JSONException,
        // the fields after it stay unset and analyzeValue is not run.
        if (jo != null) {
            try {
                this.msg = DCBase.getString("msg", jo);
                this.money = DCBase.getFloat("money", jo);
                this.isAble = DCBase.getInt("isable", jo);
                this.isSelected = DCBase.getInt("isselected", jo);
                this.value = DCBase.getString("value", jo);
                this.orderid = DCBase.getString("orderid", jo);
                this.buycount = DCBase.getInt("buycount", jo);
                this.buyStat = DCBase.getString("buyStat", jo);
                // ollMoney and discount are not separate JSON keys; they come only from parsing
                // value.
                analyzeValue(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getBuyStat() {
        return buyStat;
    }

    public void setBuyStat(String buyStat) {
        this.buyStat = buyStat;
    }

    public String getOrderid() {
        return orderid;
    }

    public int getBuycount() {
        return buycount;
    }

    public void setBuycount(int buycount) {
        this.buycount = buycount;
    }

    public float getOllMoney() {
        return ollMoney;
    }

    public void setOllMoney(float ollMoney) {
        this.ollMoney = ollMoney;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public int getIsAble() {
        return isAble;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setIsAble(int isAble) {
        this.isAble = isAble;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPirceStr(String str) {
        this.priceStr = str;
    }

    public boolean isCanBuy() {
        return isCanBuy;
    }

    public void setCanBuy(boolean isCanBuy) {
        this.isCanBuy = isCanBuy;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    // 从以"_"分隔的value中解析原价和折扣
    public void analyzeValue(String value) {
        // Skips null or empty input, leaving ollMoney and discount unchanged. Position 4 is the
        // discount and position 5 the original price; for example "a_b_c_d_0.8_30" splits into six
        // parts, giving discount 0.8 and ollMoney 30.0, while a five-part string sets only
        // discount. A part that is not a number makes Float.parseFloat throw
        // NumberFormatException, which the JSON constructor's catch does not handle.
        if (!"".equals(value) && value != null) {
            String[] values = value.split("_");
            if (values.length > 5)
                this.ollMoney = Float.parseFloat(indexOfArray(values, 5)); //原价
            if (values.length > 4)
                this.discount = Float.parseFloat(indexOfArray(values, 4));// 折扣
        }
    }

    /**
     * Returns the element at ind, or an empty string when ind is outside the array, because the
     * index exception is swallowed.
     */
    public static String indexOfArray(String[] values, int ind) {
        String tmpStr = "";
        try {
            tmpStr = values[ind];
        } catch (Exception e) {
        }
        return tmpStr;
    }

    /**
     * Object.clone gives a shallow copy; every field is a primitive or a String, so the copy
     * shares no mutable state.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

    @Override
    public String toString() {
        return "FeeInfo [msg=" + msg + ", money=" + money + ", isAble="
                + isAble + ", isSelected=" + isSelected + ", value=" + value + ", ollMoney=" + ollMoney + ", discount=" + discount
                + ", orderid=" + orderid + ", priceStr=" + priceStr + ", buyStat=" + buyStat + ",, buycount=" + buycount + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeFloat(money);
        dest.writeInt(isAble);
        dest.writeInt(isSelected);
        dest.writeString(value);
        dest.writeFloat(ollMoney);
        dest.writeFloat(discount);
        dest.writeString(orderid);
        dest.writeString(priceStr);
        // The boolean is written as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isCanBuy ? 1 : 0));
        dest.writeInt(buycount);
        dest.writeString(buyStat);
    }

    public static final Parcelable.Creator<FeeInfo> CREATOR = new Parcelable.Creator<FeeInfo>() {
        public FeeInfo createFromParcel(Parcel in) {
            return new FeeInfo(in);
        }

        public FeeInfo[] newArray(int size) {
            return new FeeInfo[size];
        }
    };

}
