/*
 * Parses a JSON byte payload into a source type, a funid and a list of UserAvatar objects, one per
 * element of the datalist array. The list stays null when datalist is missing or JSON null.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.UserAvatar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCUserAvatar implements IControl{
	
	private int type;										//头像来源类型
	private int funid;										//查询UserAvatar的类型标识ID
	private List<UserAvatar> avatarlist = null;       //UserAvatar集合

	public DCUserAvatar(byte[] data) throws JSONException{
		// Decoded with the platform default charset.
		String json = new String(data);
		try{
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject != null) {
				type = DCBase.getInt("type", jsonObject);
				funid = DCBase.getInt("funid", jsonObject);
				setAvatarList(jsonObject);
			}
		}
		catch (JSONException e) {
			// Any parse failure surfaces as this fixed-message exception without the caught one
			// attached.
			throw new JSONException("!!!!!DCTypeList解释JSON数据异常!!!!!");
 		}
	}

	private void setAvatarList(JSONObject jsonObj) throws JSONException {
		if (!jsonObj.isNull("datalist")) {
			JSONArray array = jsonObj.getJSONArray("datalist");
			// Assigned to the field only after every element parses, so a failure partway leaves
			// the field unchanged.
			List<UserAvatar> list = new ArrayList<UserAvatar>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject tObj = array.getJSONObject(i);
				UserAvatar tmp = new UserAvatar(tObj);
				list.add(tmp);
			}
			this.avatarlist = list;
		}
	}
	
	@Override
	public int getType() {
		// Constant, independent of the parsed content.
		return 20024;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获取头像类型ID
	 * @return
	 */
	public int getFunid() {
		return funid;
	}

	public void setFunid(int funid) {
		this.funid = funid;
	}
	
	/**
	 * 获取列表
	 * @return
	 */
	public List<UserAvatar> getAvatarlist() {
		return avatarlist;
	}

	public void setAvatarlist(List<UserAvatar> avatarlist) {
		this.avatarlist = avatarlist;
	}

}
