/*
 * Copies six string fields of a typeface entry from JSON into public fields that start as empty
 * strings.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class TypefaceInfo{
	
	public String name = "";
	
	public String imgsrc = "";
	
	public String description = "";
	
	public String url = "";
	
	public String reurl = "";
	
	public String id = "";
	
	public TypefaceInfo(JSONObject object){
		
		// If a read throws, the fields after the failing key keep their empty-string defaults.
		try{
			id = DCBase.getString("id", object);
			name = DCBase.getString("name", object);
			imgsrc = DCBase.getString("imgsrc", object);
			description = DCBase.getString("description", object);
			url = DCBase.getString("url", object);
			reurl = DCBase.getString("reurl", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
