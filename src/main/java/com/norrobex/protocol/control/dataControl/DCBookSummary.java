/*
 * Parses a JSON reply from raw bytes and keeps only its "href" value. Any parse error is rethrown
 * as a JSONException with a fixed message, and getType returns the fixed code 20006.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;

import org.json.JSONException;
import org.json.JSONObject;

public class DCBookSummary implements IControl {
	private String href;

	public DCBookSummary(byte[] pcb) throws JSONException {
		String jasonStr = new String(pcb);
		try {
			JSONObject jo = new JSONObject(jasonStr);
			if (jo != null) {
				href = DCBase.getString("href", jo);
			}
			return;
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCBookSummary解释JSON数据异常!!!!!");
		}
	}

	@Override
	public int getType() {
		return 20006;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

}
