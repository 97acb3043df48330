/*
 * Extends the common page with left and right labels, their action strings and a function id, read
 * from either a binary stream or JSON after the parent has parsed the shared page fields. getType
 * reports 30002 instead of the parent's 30003.
 */
package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBase;

import java.io.DataInputStream;
import java.io.IOException;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出层组件
 */
public class OCPopupPage extends OCCommonPage implements IControl {
	/**左域显示的字符串**/
	private String lstr;
	/**左域点击的action动作**/
	private String laction;
	/**右域显示的字符串**/
	private String rstr;
	/**右域点击的action**/
	private String raction;
	/**
	 * Stays 0 when the JSON constructor gets a null object; the stream path always overwrites it.
	 */
	private int funid = 0;//响应点击按钮的id
	private int type;

	/**
	 * super(in) consumes the whole common page first, so these reads start right after the
	 * parent's last child string: four UTF strings, then one int, in that order. Only IOExceptions
	 * from these reads get this class's message; the parent's exceptions already carry their own.
	 */
	public OCPopupPage(DataInputStream in) throws IOException{
		super(in);
		try {
			/*左域显示的字符串*/
			String lstr = in.readUTF();
			setLstr(lstr);
			/*左域点击的action动作*/
			String laction = in.readUTF();
			setLaction(laction);
			/*右域显示的字符串*/
			String rstr = in.readUTF();
			setRstr(rstr);
			/*右域点击的action*/
			String raction = in.readUTF();
			setRaction(raction);
			funid = in.readInt();
			LogUtil.log("OCPopupPage,lstr = "+lstr+",laction = "+laction+",rstr = "+rstr+",raction = "+raction+",funid:"+funid);
		} catch (IOException e) {
			throw new IOException("!!!!!OCPopupPage解释异常!!!!!");
		}
	}

	/**
	 * The parent first reads title, cache type, colour and list from the same object, and its
	 * JSONException passes through unwrapped. A null json leaves the four strings null and funid
	 * at 0. Any exception in the block below is printed and rethrown as a JSONException with a
	 * fixed prefix followed by the exception text.
	 */
	public OCPopupPage(JSONObject json) throws JSONException{
		super(json);
		if(json!=null){
			try {
				lstr = DCBase.getString("lstr", json);
				laction = DCBase.getString("laction", json);
				rstr = DCBase.getString("rstr", json);
				raction = DCBase.getString("raction", json);
				funid = DCBase.getInt("funid", json);
				type = DCBase.getInt("type", json);
			} catch (Exception e) {
				e.printStackTrace();
				throw new JSONException("!!!!!OCPopupPage解释异常!!!!! " + e);
			}
		}
	}
	@Override
	public int getType() {
		return 30002;
	}

	public String getLstr() {
		return lstr;
	}

	public void setLstr(String lstr) {
		this.lstr = lstr;
	}

	public String getLaction() {
		return laction;
	}

	public void setLaction(String laction) {
		this.laction = laction;
	}

	public String getRstr() {
		return rstr;
	}

	public void setRstr(String rstr) {
		this.rstr = rstr;
	}

	public String getRaction() {
		return raction;
	}
	public void setRaction(String raction) {
		this.raction = raction;
	}
	public int getFunid(){
		return this.funid;
	}
	
}
