/*
 * Turns a sign-in server response into fields read through getters: flags, counters, reward and
 * tip texts, banner info, an optional recommended book and a popup list. The constructor fills
 * everything in one pass and ends by calling builtMap, which folds the current day and the signed
 * and resignable day lists into one day-to-state map. A parsing failure of any kind surfaces as a
 * JSONException from the constructor. getMonth derives the month from the date string each time it
 * is called.
 */
package com.norrobex.protocol.control.dataControl;

import android.text.TextUtils;

import com.norrobex.protocol.data.BookInfo;
import com.norrobex.util.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jb.activity.mbook.business.push.PopupWindowInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCSignData extends DCBase {
	private boolean show = false; // 是否是签到活动能否进行签到
	private String dateStr = ""; // 时间
	private int currentday = 0; // 在在签到的时间
	private int times = 0; // 可以签到次数
	private ArrayList<Integer> signed = new ArrayList<Integer>(); // 已经签到成功的日期
	private ArrayList<Integer> resignable = new ArrayList<Integer>(); // 可以补签的日期
	private int backday = 0; // 补签几号
	private int backstate = BACK_STATE_FAILURE; // 0:失败;1:成功;2:未登陆

	private int continueday = 0; // 连续签到次数
	private int total = 0; // 累计签到次数

	private String reward = "";// 连续签到奖励信息

	private String reSignTip = "";//重签说明

	private String bannerUrl = "";
	private String bannerLocal = "";

	private String tips = "";

	private int bindphone = 0;

	private int torecharge = 0;
	private BookInfo recBook = null;

	private List<PopupWindowInfo> popInfos = null;

	public static int BACK_STATE_SUCCESS = 1; // 成功
	public static int BACK_STATE_FAILURE = 0; // 失败
	public static int BACK_STATE_UNLOGIN = 2; // 未登陆

	/**
	 * Maps a day number to one of the SIGNTYPE_ codes; builtMap fills it, and it has no entry, not
	 * even SIGNTYPE_DEFAULT, for a day found in none of its three sources.
	 */
	private Map<Integer, Integer> sigTypeMap;
	public static int SIGNTYPE_DEFAULT = 0; // 不可签 默认
	public static int SIGNTYPE_SIGNED = 1; // 已经签到的日期
	public static int SIGNTYPE_RESIGNABLE = 2; // 可以补签 不能签到的日期
	public static int SIGNTYPE_SIGNING = 3; // 当时在进行签到的日期

	public static String FORMAT = "yyyy-MM-dd";
	public static SimpleDateFormat formatter = new SimpleDateFormat(FORMAT);

	public DCSignData(byte[] data) throws JSONException {
		// The bytes are decoded with the platform default charset.
		String r = new String(data);
		DebugLog.logError("Sign", r);
		try {
			JSONObject JSON = new JSONObject(r);
			if (JSON != null) {
				// Only the value 1 turns show on; any other value leaves it false.
				if (getInt("show", JSON) == 1)
					show = true;
				dateStr = getString("datestr", JSON);
				currentday = getInt("currentday", JSON);
				times = getInt("times", JSON);

				continueday = getInt("continueday", JSON);
				total = getInt("total", JSON);

				backday = getInt("backday", JSON);
				backstate = getInt("state", JSON);

				reward = getString("reward", JSON);
				reSignTip = getString("resigntip", JSON);
				bannerUrl = getString("bannerurl", JSON);
				bannerLocal = getString("bannerlocal", JSON);
				tips = getString("tips", JSON);
				bindphone = getInt("bindphone", JSON);

				torecharge = getInt("torecharge", JSON);
				// recBook arrives as JSON text inside a string field and is parsed a second time;
				// when that text is empty, recBook stays null.
				String recBookJson = getString("recBook", JSON);
				if (!TextUtils.isEmpty(recBookJson)) {
					recBook = new BookInfo(new JSONObject(recBookJson));
				}
				// popInfo is also JSON array text; popInfos stays null when the text is empty, but
				// an empty array gives an empty list.
				String popInfo = getString("popInfo", JSON);
				if (!TextUtils.isEmpty(popInfo)) {
					popInfos = new ArrayList<PopupWindowInfo>();
					JSONArray JSONArrayObj = new JSONArray(popInfo);
					for (int i = 0; i < JSONArrayObj.length(); i++) {
						JSONObject obj = JSONArrayObj.getJSONObject(i);
						popInfos.add(new PopupWindowInfo(obj));
					}
				}
				// Both lists must be filled before builtMap runs, because the map is built from
				// them.
				getArray(signed, "signed", JSON);
				getArray(resignable, "resignable", JSON);

				builtMap();
			}
		} catch (Exception e) {
			// Every exception, including one thrown by BookInfo or PopupWindowInfo, is rethrown as
			// JSONException, so no partly built object leaves the constructor.
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		}
	}

	public String getReSignTip() {
		return reSignTip;
	}

	public String getReward() {
		return reward;
	}

	public int getContinueDay() {
		return continueday;
	}

	public int getTotal() {
		return total;
	}

	public String getTips() {
		return tips;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getBannerLocal() {
		return bannerLocal;
	}

	/**
	 * Replaces the list contents with the integers under key. A missing key leaves the list
	 * untouched. A non-integer element stops the loop, prints the exception and keeps the elements
	 * read before it.
	 */
	private void getArray(ArrayList<Integer> list, String key,
			JSONObject jsonObject) {
		if (jsonObject.has(key)) {
			JSONArray array;
			try {
				array = jsonObject.getJSONArray(key);
				list.clear();
				int l = array.length();
				for (int i = 0; i < l; i++) {
					list.add(array.getInt(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public Map<Integer, Integer> getSigTypeMap() {
		return sigTypeMap;
	}

	/**
	 * Later puts overwrite earlier ones, so resignable wins over signed, and signed wins over
	 * signing. For example, currentday 5, signed [3, 5] and resignable [2] give SIGNED for 5 and 3
	 * and RESIGNABLE for 2, so day 5 loses SIGNING.
	 */
	private void builtMap() {
		sigTypeMap = new HashMap<Integer, Integer>();
		sigTypeMap.put(currentday, SIGNTYPE_SIGNING);
		if (null != signed && signed.size() > 0) {
			for (Integer i : signed) {
				sigTypeMap.put(i, SIGNTYPE_SIGNED);
			}
		}
		if (null != resignable && resignable.size() > 0) {
			for (Integer i : resignable) {
				sigTypeMap.put(i, SIGNTYPE_RESIGNABLE);
			}
		}
	}

	public boolean isShow() {
		return show;
	}

	public String getDate() {
		return dateStr;
	}

	public int getCurrentday() {
		return currentday;
	}

	public int getTimes() {
		return times;
	}

	/**
	 * Parses dateStr as yyyy-MM-dd and adds 1 to the zero-based month from Date.getMonth, so a
	 * March date yields 2 and then 3. Returns 0 when dateStr is null, empty or unparsable.
	 */
	public int getMonth() {
		if (dateStr != null && !dateStr.equals("")) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(FORMAT);
				return formatter.parse(dateStr).getMonth() + 1;
			} catch (ParseException e) {

				e.printStackTrace();
			}
		}
		return 0;
	}

	public int getBackday() {
		return backday;
	}

	public int getBackstate() {
		return backstate;
	}

	public int getTorecharge() {
		return torecharge;
	}

	public BookInfo getRecBook() {
		return recBook;
	}

	public List<PopupWindowInfo> getPopInfos() {
		return popInfos;
	}

	public int getBindphone() {
		return bindphone;
	}
}
