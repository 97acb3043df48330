/*
 * Decodes a byte array as JSON text and keeps two results from the top-level object: the href
 * string and a UserAccountInfo built from that same whole object. A parse failure surfaces as a
 * JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.UserAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DCUserInfo implements IControl {

	private String href;
	private UserAccountInfo userInfo;
	
	/**
	 * The bytes are decoded with the platform default charset. Any JSONException, whether from
	 * parsing or from building UserAccountInfo, is replaced by one carrying a fixed message.
	 */
	public DCUserInfo(byte[] mdata) throws JSONException {
		long start = System.currentTimeMillis();
		String datastr = new String(mdata);
		try{
			JSONObject json = new JSONObject(datastr);
			if(json!=null){
				href = DCBase.getString("href",json);
				setUserInfo(json);
			}
		}catch(JSONException e){
			throw new JSONException("!!!!!DCUserInfo解释JSON数据异常!!!!!");
		}finally{
			long end = System.currentTimeMillis();
		}
	}
	
	/**
	 * Passes the whole object rather than a nested key, so UserAccountInfo reads from the same
	 * level as href.
	 */
	public void setUserInfo(JSONObject json) throws JSONException{
		setUserInfo(new UserAccountInfo(json));
	}
	
	@Override
	public int getType() {
		return 20010;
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

	public UserAccountInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserAccountInfo userInfo) {
		this.userInfo = userInfo;
	}

}
