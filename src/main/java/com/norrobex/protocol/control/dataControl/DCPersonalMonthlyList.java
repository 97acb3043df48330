package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.PersonalMonthlyData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one page of the user's own monthly packages; getType reports 20022.
 */
public class DCPersonalMonthlyList implements IControl {
	private int totalPage;
	private int currentPage;
	private List<PersonalMonthlyData> datalist = new ArrayList<PersonalMonthlyData>();

	public DCPersonalMonthlyList(byte[] pcb) throws JSONException {
		String jasonStr = new String(pcb);
		try {
			JSONObject jo = new JSONObject(jasonStr);
			totalPage = DCBase.getInt("totalpage", jo);
			currentPage = DCBase.getInt("currentpage", jo);
			JSONArray ja = DCBase.getJSONArray("list", jo);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					datalist.add(new PersonalMonthlyData(ja.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCPersonalMonthlyList解释JSON数据异常!!!!!");
		}
	}

	@Override
	public int getType() {
		return 20022;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public List<PersonalMonthlyData> getDatalist() {
		return datalist;
	}
}
