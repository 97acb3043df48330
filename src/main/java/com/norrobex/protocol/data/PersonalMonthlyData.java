/*
 * Holds a monthly bundle record with price, capacity, remaining count ("left"), status, info link,
 * icon fields and an href, filled from JSON or from a Parcel. The JSON reads go through DCBase
 * helpers, and writeToParcel and createFromParcel share one field order. A Bitmap cache field sits
 * beside the data but is not parceled.
 */
package com.norrobex.protocol.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMonthlyData  implements Parcelable ,DataInfo{
	private int bundleid;
	private String title;
	private double price;
	private int capacity;
	private int left;
	private String infourl;
	private int status;
	/**
	 * Public and never written to the parcel, so an instance rebuilt by CREATOR has it null;
	 * callers set it directly.
	 */
	public Bitmap bmCache = null;
	private String imgid = "";
	private String imgSrc = "";
	private String href = "";

	/**
	 * 构造函数
	 */
	public PersonalMonthlyData() {

	}

	public PersonalMonthlyData(JSONObject jo) {
		// Fields are read in order, and a JSONException from any DCBase call leaves that field and
		// the ones after it unset. title and infourl then stay null, numbers stay 0, and imgid,
		// imgSrc and href keep their empty strings.
		if (jo != null) {
			try {
				this.bundleid = DCBase.getInt("bundleid", jo);
				this.title = DCBase.getString("title", jo);
				this.price=DCBase.getDouble("price", jo);
				this.capacity=DCBase.getInt("capacity", jo);
				this.left=DCBase.getInt("left", jo);
				this.infourl=DCBase.getString("infourl", jo);
				this.status=DCBase.getInt("status", jo);
				this.imgid = DCBase.getString("imgid", jo);
				this.href = DCBase.getString("href", jo);
				this.imgSrc=DCBase.getString("imgsrc",jo);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getHref() {return href;
	}

	public int getBundleid() {
		return bundleid;
	}

	public int getStatus() {
		return status;
	}

	public String getImgid() {
		return imgid;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setBundleid(int bundleid) {
		this.bundleid = bundleid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(int mPrice) {
		price = mPrice;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public String getInfourl() {
		return infourl;
	}

	public void setStatus(int status){
		this.status=status;
	}

	public void setInfourl(String mInfourl) {
		this.infourl = mInfourl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is bundleid, title, price, capacity, left, infourl, status, imgid, imgSrc,
		// href; createFromParcel must read in the same order.
		dest.writeInt(this.bundleid);
		dest.writeString(this.title);
		dest.writeDouble(this.price);
		dest.writeInt(this.capacity);
		dest.writeInt(this.left);
		dest.writeString(this.infourl);
		dest.writeInt(this.status);
		dest.writeString(this.imgid);
		dest.writeString(this.imgSrc);
		dest.writeString(this.href);
	}

	public static final Creator<PersonalMonthlyData> CREATOR=new Creator<PersonalMonthlyData>() {

		@Override
		public PersonalMonthlyData createFromParcel(Parcel source) {
			// Uses the no-argument constructor, so every field read here overrides the
			// empty-string defaults.
			PersonalMonthlyData fa=new PersonalMonthlyData();
			fa.bundleid=source.readInt();
			fa.title=source.readString();
			fa.price=source.readDouble();
			fa.capacity=source.readInt();
			fa.left=source.readInt();
			fa.infourl=source.readString();
			fa.status=source.readInt();
			fa.imgid=source.readString();
			fa.imgSrc=source.readString();
			fa.href=source.readString();
			return fa;
		}

		@Override
		public PersonalMonthlyData[] newArray(int size) {
			return new PersonalMonthlyData[size];
		}

	} ;

}
