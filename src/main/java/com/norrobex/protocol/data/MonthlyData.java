/*
 * Holds one monthly bundle product: id, title, original and current price, user count, status,
 * info link and icon identifiers. The JSON constructor runs one setter per key. Each setter
 * assigns only when the key is present and non-null, so missing keys keep the field initializers
 * (0 or an empty string). writeToParcel and CREATOR.createFromParcel must list the fields in the
 * same order. getOptimaSrc hands both icon paths to ImagePathResolver to choose between.
 */
package com.norrobex.protocol.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.util.ImagePathResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包月产品数据
 * 
 */
public class MonthlyData implements Parcelable,DataInfo {

	/** 产品包id */
	private int bundleid = 0;
	
	/** 产品标题 */
	private String title = "";
	
	/** 原价 */
	private int original = 0;
	
	/** 现价 */
	private double price = 0;
	
	/** 订购人数*/
	private int users = 0;
	
	/**产品包状态*/
	private int status = 0;
	
	/**产品包信息url*/
	private String infourl = "";
	
	private String imgid = "";
	
	/**产品包图标Src*/
	private String imgSrc = "";
	
	/**产品包图标Src*/
	private String imgSrc_hd = "";
	
	/**
	 * JSON keys read by the constructor; the high-resolution icon comes from the key "imagemid",
	 * not from a name built on imgsrc.
	 */
	private static final String BUNDLEID = "bundleid";
	private static final String TITLE = "title";
	private static final String ORIGINAL = "original";
	private static final String PRICE = "price";
	private static final String USERS = "users";
	private static final String INFOURL = "infourl";
	private static final String STATUS = "status";
	private static final String IMGID = "imgid";
	private static final String IMGSRC = "imgsrc";
	private static final String IMGSRCHD = "imagemid";
	
	
	/**构造函数*/
	public MonthlyData() {
		
	}
	
	public MonthlyData(JSONObject jo) {
		if (jo != null) {
			// The setters run in this order. The first one whose getInt, getDouble or getString
			// throws JSONException, for example on a non-numeric value, ends the chain, and later
			// fields keep their initial values.
			try {
				this.setBundleid(jo);
				this.setTitle(jo);
				this.setORiginal(jo);
				this.setPrice(jo);
				this.setUsers(jo);
				this.setinfourl(jo);
				this.setstatus(jo);
				this.setImgid(jo);
				this.setImgSrc(jo);
				this.setImgSrcHD(jo);	

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setImgSrcHD(JSONObject jo) throws JSONException {
		// JSONObject.isNull is true both for a missing key and for an explicit JSON null, so
		// either case leaves the field untouched.
		if(!jo.isNull(IMGSRCHD)){
		   setImgSrcHD(jo.getString(IMGSRCHD));
		}
	}

	public void setBundleid(JSONObject jo) throws JSONException {
		if(!jo.isNull(BUNDLEID)){
		   this.bundleid = jo.getInt(BUNDLEID);
		}
	}
	
	public void setTitle(JSONObject jo) throws JSONException {
		if(!jo.isNull(TITLE)){
		   this.title = jo.getString(TITLE);
		}
	}
	
	public void setORiginal(JSONObject jo) throws JSONException {
		if(!jo.isNull(ORIGINAL)){
		    this.original = jo.getInt(ORIGINAL);
		}
	}
	
	/**
	 * Reads a double, so a fractional price such as 9.9 is kept.
	 */
	public void setPrice(JSONObject jo) throws JSONException {
		if(!jo.isNull(PRICE)){
		   this.price = jo.getDouble(PRICE);
		}
	}
	
	public void setUsers(JSONObject jo) throws JSONException {
		if(!jo.isNull(USERS)){
		    this.users = jo.getInt(USERS);
		}
	}
	
	public void setinfourl(JSONObject jo) throws JSONException {
		if(!jo.isNull(INFOURL)){
			setInfourl(jo.getString(INFOURL));
		}
	}
	
	public void setstatus(JSONObject jo) throws JSONException {
		if(!jo.isNull(STATUS)){
		   setStatus(jo.getInt(STATUS));
		}
	}	
	
	public void setImgid(JSONObject jo) throws JSONException {
		if(!jo.isNull(IMGID)){
		   setImgid(jo.getString(IMGID));
		}
	}	
	
	public void setImgSrc(JSONObject jo) throws JSONException {
		if(!jo.isNull(IMGSRC)){
			setImgSrc(jo.getString(IMGSRC));
		}
	}	
	/**
	 * Assigns status directly, with the same effect as setStatus.
	 */
	public void setstatus(int i){
		this.status=i;
	}
	
	public int getBundleid() {
		return bundleid;
	}
	
	public void setBundleid(int mBundleid) {
		bundleid = mBundleid;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String mTitle) {
		title = mTitle;
	}

	public int getOriginal() {
		return original;
	}

	public void setOriginal(int mOriginal) {
		this.original = mOriginal;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(int mPrice) {
		price = mPrice;
	}

	
	public int getUsers() {
		return users;
	}

	public void setUsers(int mUsers) {
		users = mUsers;
	}

	public String getInfourl() {
		return infourl;
	}

	public void setInfourl(String mInfourl) {
		this.infourl = mInfourl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int mStatus) {
		this.status = mStatus;
	}

	public String getImgid() {
		return imgid;
	}

	public void setImgid(String mImgid) {
		this.imgid = mImgid;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}
	public void setImgSrcHD(String imgSrc) {
		this.imgSrc_hd = imgSrc;
	}

	
	public String getImgSrc_hd() {
		return imgSrc_hd;
	}

	/**
	 * Passes the high-resolution path first and the standard one second;
	 * ImagePathResolver.pickPath decides which is returned, using the Context.
	 */
	public String getOptimaSrc(Context c){
		return ImagePathResolver.pickPath(c, imgSrc_hd, imgSrc);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is bundleid, title, original, price, users, status, infourl, imgid, imgSrc,
		// imgSrc_hd. createFromParcel reads in the same order, so any change must be made in both.
		dest.writeInt(this.bundleid);
		dest.writeString(this.title);
		dest.writeInt(this.original);
		dest.writeDouble(this.price);
		dest.writeInt(this.users);
		dest.writeInt(this.status);
		dest.writeString(this.infourl);
		dest.writeString(this.imgid);
		dest.writeString(this.imgSrc);
		dest.writeString(this.imgSrc_hd);
	}

	public static final Parcelable.Creator<MonthlyData> CREATOR = new Parcelable.Creator<MonthlyData>() {

		@Override
		public MonthlyData createFromParcel(Parcel source) {
			
			// Builds through the no-argument constructor and then assigns the private fields
			// directly, bypassing the JSON setters.
			MonthlyData fa = new MonthlyData();
			fa.bundleid = source.readInt();
			fa.title = source.readString();
			fa.original = source.readInt();
			fa.price = source.readDouble();
			fa.users = source.readInt();
			fa.status = source.readInt();
			fa.infourl = source.readString();
			fa.imgid = source.readString();
			fa.imgSrc = source.readString();
			fa.imgSrc_hd = source.readString();
			
			return fa;
		}

		@Override
		public MonthlyData[] newArray(int size) {
			return new MonthlyData[size];
		}
	};

}
