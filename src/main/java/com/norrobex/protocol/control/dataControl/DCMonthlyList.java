package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.MonthlyData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one page of the monthly packages with the list's header; getType reports 20021.
 */
public class DCMonthlyList implements IControl {
	private String title;
	private String intro;
	private String imgSrc;
	private int totalPage;
	private int currentPage;
	private List<MonthlyData> datalist = new ArrayList<MonthlyData>();

	public DCMonthlyList(byte[] pcb) throws JSONException {
		String jasonStr = new String(pcb);
		try {
			JSONObject jo = new JSONObject(jasonStr);
			title = DCBase.getString("title", jo);
			intro = DCBase.getString("intro", jo);
			imgSrc = DCBase.getString("imgsrc", jo);
			totalPage = DCBase.getInt("totalpage", jo);
			currentPage = DCBase.getInt("currentpage", jo);
			JSONArray ja = DCBase.getJSONArray("list", jo);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					datalist.add(new MonthlyData(ja.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCMonthlyList解释JSON数据异常!!!!!");
		}
	}

	@Override
	public int getType() {
		return 20021;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public List<MonthlyData> getDatalist() {
		return datalist;
	}
}
