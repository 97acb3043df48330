/*
 * Parses a typeface list response into TypefaceInfo objects and keeps the raw JSON string for
 * getJsonStr. The byte constructor decodes with the platform default charset and hands the text to
 * the string constructor.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.TypefaceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCTypeFaceList implements IControl {
	
	@Override
	public int getType() {
		return 20029;
	}
	
	private List<TypefaceInfo> typefaceInfos = null;
	private String jsonStr = null;
	
	public List<TypefaceInfo> getTypefaceInfos() {
		return typefaceInfos;
	}
	
	public String getJsonStr() {
		return jsonStr;
	} 
	
	public DCTypeFaceList(byte[] jsondata) throws JSONException {
		this(new String(jsondata));
	}

	public DCTypeFaceList(String json) throws JSONException {
		// Stored before parsing, so it holds the input text even when the response has no typeface
		// list.
		this.jsonStr = json;
		try{
			JSONObject JSON = new JSONObject(json);
			if(JSON!=null){
				setTypefaceList(JSON);
			}
		}catch(Exception e){
			// Every exception, including any thrown by TypefaceInfo, is rethrown as JSONException.
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		}
	}
	
	/**
	 * 字体列表
	 * @param jsonObject
	 * @throws JSONException
	 */
	protected void setTypefaceList(JSONObject jsonObject) throws JSONException{
		// The list is created on first use and then appended to, so a second call adds to the
		// earlier entries. With no typefaceList key it stays null.
		if (!jsonObject.isNull("typefaceList")) {
			JSONArray typefaceArray = jsonObject.getJSONArray("typefaceList");
			if (typefaceInfos == null) {
				typefaceInfos = new ArrayList<TypefaceInfo>();
			}
			int l = typefaceArray.length();
			for (int i = 0; i < l; i++) {
				JSONObject obj = typefaceArray.getJSONObject(i);
				TypefaceInfo typefaceInfo = new TypefaceInfo(obj);
				typefaceInfos.add(typefaceInfo);
			}
		}
	}

}
