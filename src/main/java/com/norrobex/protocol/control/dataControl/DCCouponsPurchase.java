/*
 * Describes one coupon usable for a purchase, built from explicit values, from JSON or from an
 * Android Parcel. It implements Parcelable, so writeToParcel and the Parcel constructor must keep
 * the same field order. The isAble flag is separate state that only its setter changes.
 */
package com.norrobex.protocol.control.dataControl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DCCouponsPurchase implements Parcelable {

    /**
     * Known values for the type field; nothing in this class checks type against them.
     */
    public static final String TYPE_PAR = "PAR";
    public static final String TYPE_DISCOUNT = "DISCOUNT";

    private int couponsID;
    private String name;
    private String type;
    private int balance;
    private int discount;

    public boolean isAble() {
        return isAble;
    }

    public void setAble(boolean able) {
        isAble = able;
    }

    /**
     * Not read from JSON, not written to the parcel and not part of toString, so a copy rebuilt
     * from a Parcel has it false.
     */
    private boolean isAble;


    public DCCouponsPurchase(int couponsID, String name, String type, int balance, int discount) {
        this.couponsID = couponsID;
        this.name = name;
        this.type = type;
        this.balance = balance;
        this.discount = discount;
    }

    public DCCouponsPurchase(JSONObject jo) {
        if (jo != null) {
            // A JSONException is only printed, so fields read before the failing key keep their
            // values and the rest stay 0 or null.
            try {
                couponsID = DCBase.getInt("couponsId", jo);
                name = DCBase.getString("name", jo);
                type = DCBase.getString("type", jo);
                balance = DCBase.getInt("balance", jo);
                discount = DCBase.getInt("discount", jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getCouponsID() {
        return couponsID;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getBalance() {
        return balance;
    }

    public int getDiscount() {
        return discount;
    }

    @Override
    public String toString() {
        return "DCCouponsPurchase{" +
                "couponsID=" + couponsID +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", balance=" + balance +
                ", discount=" + discount +
                '}';
    }

    protected DCCouponsPurchase(Parcel in) {
        // Must read in exactly the order writeToParcel writes, which is int, string, string, int,
        // int; any mismatch shifts every later field.
        couponsID = in.readInt();
        name = in.readString();
        type = in.readString();
        balance = in.readInt();
        discount = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(couponsID);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeInt(balance);
        dest.writeInt(discount);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DCCouponsPurchase> CREATOR = new Parcelable.Creator<DCCouponsPurchase>() {
        @Override
        public DCCouponsPurchase createFromParcel(Parcel in) {
            return new DCCouponsPurchase(in);
        }

        @Override
        public DCCouponsPurchase[] newArray(int size) {
            return new DCCouponsPurchase[size];
        }
    };
}
