/*
 * Turns the JSON style list, whether read from disk or returned by the server, into style entries
 * stored in the CssManager singleton. The constructor first passes the list's cssmodifytime and
 * the raw text to CssManager.create, which may replace the singleton and save the text. parseItems
 * then fills the manager that create returned from the csscontent array. Each element becomes a
 * StyleItem, TextItem or ImageItem according to its type value, and unrecognised types are
 * ignored.
 */
package com.jb.css;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CssParser {

	/**
	 * Receives the parsed entries. When create gets a null or empty time, this is the existing
	 * singleton left unchanged, so new entries are merged into its current ones.
	 */
	CssManager manager;

	public CssParser(String result) throws JSONException {

		// Any JSONException from reading the text or from parseItems is printed and rethrown with
		// a fixed message, so callers still see the failure but not the original message.
		try {
			JSONObject jObject = new JSONObject(result);
			if (jObject != null) {
				// Must run before parseItems so that entries go into the new instance rather than
				// into the one being replaced.
				manager = CssManager.create(DCBase.getString("cssmodifytime", jObject), result);
				parseItems(jObject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
		}
	}

	/**
	 * Without a csscontent key nothing is added. An array element that is not an object ends the
	 * loop with a JSONException.
	 */
	public void parseItems(JSONObject jObject) throws JSONException {
		if (!jObject.isNull("csscontent")) {
			JSONArray jArray = jObject.getJSONArray("csscontent");
			int size = jArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = jArray.getJSONObject(i);
				int type = DCBase.getInt("type", obj);
				if (type == CssManager.TYPE_ITEM) {
					// Each entry has its own try block, so a malformed field drops only that entry
					// and the loop continues with the next one.
					try {
						StyleItem item = new StyleItem();

						// A field is set only when its key is present, not JSON null and not an
						// empty string; otherwise it stays null. For example, {type: 10001, name:
						// "h1", size: ""} gives an item named h1 whose size is null.
						if (!obj.isNull("type") && !"".equals(DCBase.getString("type", obj))) {
							item.type = DCBase.getInt("type", obj);
						}

						if (!obj.isNull("name") && !"".equals(DCBase.getString("name", obj))) {
							item.name = DCBase.getString("name", obj);
						}

						if (!obj.isNull("canmix") && !"".equals(DCBase.getString("canmix", obj))) {
							item.canmix = DCBase.getInt("canmix", obj);
						}

						if (!obj.isNull("align") && !"".equals(DCBase.getString("align", obj))) {
							item.align = DCBase.getInt("align", obj);
						}

						if (!obj.isNull("sizetype") && !"".equals(DCBase.getString("sizetype", obj))) {
							item.sizeType = DCBase.getInt("sizetype", obj);
						}

						if (!obj.isNull("size") && !"".equals(DCBase.getString("size", obj))) {
							item.size = DCBase.getFloat("size", obj);
						}

						// Stored under its name, replacing any earlier entry with the same name.
						manager.addItem(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (type == CssManager.TYPE_TEXT) {
					try {
						// Text entries read the six shared fields plus vertical, italic, bold,
						// line, color, margins and paddings.
						TextItem item = new TextItem();

						if (!obj.isNull("type") && !"".equals(DCBase.getString("type", obj))) {
							item.type = DCBase.getInt("type", obj);
						}

						if (!obj.isNull("name") && !"".equals(DCBase.getString("name", obj))) {
							item.name = DCBase.getString("name", obj);
						}

						if (!obj.isNull("canmix") && !"".equals(DCBase.getString("canmix", obj))) {
							item.canmix = DCBase.getInt("canmix", obj);
						}

						if (!obj.isNull("align") && !"".equals(DCBase.getString("align", obj))) {
							item.align = DCBase.getInt("align", obj);
						}

						if (!obj.isNull("sizetype") && !"".equals(DCBase.getString("sizetype", obj))) {
							item.sizeType = DCBase.getInt("sizetype", obj);
						}

						if (!obj.isNull("size") && !"".equals(DCBase.getString("size", obj))) {
							item.size = DCBase.getFloat("size", obj);
						}

						if (!obj.isNull("vertical") && !"".equals(DCBase.getString("vertical", obj))) {
							item.vertical = DCBase.getInt("vertical", obj);
						}

						if (!obj.isNull("italic") && !"".equals(DCBase.getString("italic", obj))) {
							item.italic = DCBase.getInt("italic", obj);
						}

						if (!obj.isNull("bold") && !"".equals(DCBase.getString("bold", obj))) {
							item.bold = DCBase.getInt("bold", obj);
						}

						if (!obj.isNull("line") && !"".equals(DCBase.getString("line", obj))) {
							item.line = DCBase.getInt("line", obj);
						}

						if (!obj.isNull("color") && !"".equals(DCBase.getString("color", obj))) {
							item.color = DCBase.getInt("color", obj);
						}

						if (!obj.isNull("marginleft") && !"".equals(DCBase.getString("marginleft", obj))) {
							item.marginLeft = DCBase.getFloat("marginleft", obj);
						}

						// The keys marginrigth and paddingrigth are read exactly as spelled here,
						// so the data must use that spelling.
						if (!obj.isNull("marginrigth") && !"".equals(DCBase.getString("marginrigth", obj))) {
							item.marginRight = DCBase.getFloat("marginrigth", obj);
						}

						if (!obj.isNull("paddingleft") && !"".equals(DCBase.getString("paddingleft", obj))) {
							item.paddingLeft = DCBase.getFloat("paddingleft", obj);
						}

						if (!obj.isNull("paddingrigth") && !"".equals(DCBase.getString("paddingrigth", obj))) {
							item.paddingRight = DCBase.getFloat("paddingrigth", obj);
						}

						if (!obj.isNull("paddingtop") && !"".equals(DCBase.getString("paddingtop", obj))) {
							item.paddingTop = DCBase.getFloat("paddingtop", obj);
						}

						manager.addItem(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (type == CssManager.TYPE_IMAGE) {
					try {
						// Image entries read the six shared fields plus width, height and gravity.
						ImageItem item = new ImageItem();

						if (!obj.isNull("type") && !"".equals(DCBase.getString("type", obj))) {
							item.type = DCBase.getInt("type", obj);
						}

						if (!obj.isNull("name") && !"".equals(DCBase.getString("name", obj))) {
							item.name = DCBase.getString("name", obj);
						}

						if (!obj.isNull("canmix") && !"".equals(DCBase.getString("canmix", obj))) {
							item.canmix = DCBase.getInt("canmix", obj);
						}

						if (!obj.isNull("align") && !"".equals(DCBase.getString("align", obj))) {
							item.align = DCBase.getInt("align", obj);
						}

						if (!obj.isNull("sizetype") && !"".equals(DCBase.getString("sizetype", obj))) {
							item.sizeType = DCBase.getInt("sizetype", obj);
						}

						if (!obj.isNull("size") && !"".equals(DCBase.getString("size", obj))) {
							item.size = DCBase.getFloat("size", obj);
						}

						if (!obj.isNull("width") && !"".equals(DCBase.getString("width", obj))) {
							item.width = DCBase.getFloat("width", obj);
						}

						if (!obj.isNull("height") && !"".equals(DCBase.getString("height", obj))) {
							item.height = DCBase.getFloat("height", obj);
						}

						if (!obj.isNull("gravity") && !"".equals(DCBase.getString("gravity", obj))) {
							item.gravity = DCBase.getInt("gravity", obj);
						}

						manager.addItem(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
}
