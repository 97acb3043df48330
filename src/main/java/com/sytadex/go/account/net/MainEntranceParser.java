/*
 * Turns a JSON response into a MainEntranceData and, as a side effect, pushes user values into the
 * shared AccountControl instance and static StoragePaths fields. The first object in "gores2"
 * fills the main grid and the optional second one fills the program grid; status 4 items supply
 * the recharge url instead. Values from "user" are then copied into account state and the returned
 * data. Every exception is caught and printed, so callers get a partly filled result rather than
 * an error.
 */
package com.sytadex.go.account.net;

import android.content.Context;

import com.sytadex.go.account.AccountControl;
import com.sytadex.go.account.data.GridItem;
import com.sytadex.go.account.data.MainEntranceData;
import com.sytadex.go.account.data.StoragePaths;
import com.sytadex.go.account.util.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainEntranceParser {
	/**
	 * Always returns a new MainEntranceData, never null; a null object gives an empty one, and an
	 * exception midway leaves only what was set before it.
	 */
	public MainEntranceData parseMainEntrance(Context context, JSONObject object) {
		MainEntranceData mainEntranceData = new MainEntranceData();
		try {
			if (object != null) {
				JSONArray arrGores2 = object.optJSONArray("gores2");
				if (arrGores2 != null) {
					JSONArray arrItems = null;
					// optJSONObject returns null when index 0 is missing or not an object, which
					// skips the main grid but still lets the second group below be read.
					JSONObject coresObject = arrGores2.optJSONObject(0);
					if (coresObject != null) {
						arrItems = coresObject.optJSONArray("items");
						JSONObject item = null;
						if (arrItems != null && arrItems.length() > 0) {
							for (int i = 0; i < arrItems.length(); i++) {
								item = arrItems.optJSONObject(i);
								GridItem gridItem = new GridItem();
								// Items whose parse returns false are dropped silently, so a null
								// entry from optJSONObject never reaches either list.
								if (gridItem.parse(context, item)) {
									// Items of status 4 carry the recharge url instead of a grid entry
									if (gridItem.getStatus() == 4) {
										mainEntranceData.setCNRechargeUrl(gridItem.getUrl());
										AccountControl.getInstance(context).setRechargeUrl(gridItem.getUrl());
									} else {
										mainEntranceData.addMainGridData(gridItem);
									}
								}
							}
						}
					}
					// The second group is optional; when present its items go to the program grid
					// rather than the main grid.
					if (arrGores2.length() > 1) {
						arrItems = null;
						coresObject = arrGores2.optJSONObject(1);
						if (coresObject != null) {
							arrItems = coresObject.optJSONArray("items");
						}
						JSONObject item = null;
						if (arrItems != null && arrItems.length() > 0) {
							for (int i = 0; i < arrItems.length(); i++) {
								item = arrItems.optJSONObject(i);
								GridItem gridItem = new GridItem();
								if (gridItem.parse(context, item)) {
									// Unlike the first group, a status 4 item here updates only
									// the returned data, not AccountControl, and if both groups
									// carry one the later url wins on the returned data.
									if (gridItem.getStatus() == 4) {
										mainEntranceData.setCNRechargeUrl(gridItem.getUrl());
									} else {
										mainEntranceData.addProgramGridData(gridItem);
									}
								}
							}
						}
					}
				}

				// Values in this block are written to the shared AccountControl instance, so
				// parsing changes stored account state even if the caller discards the result.
				JSONObject user = object.optJSONObject("user");
				if (user != null) {
					AccountControl.getInstance(context).updateHeadIcon(user.optString("portraiturl"));
					AccountControl.getInstance(context).updateAccountSex(user.optInt("sex"));
					AccountControl.getInstance(context).updateAccountCity(user.optString("city"));
					AccountControl.getInstance(context).updateAccountBirthday(user.optString("birthday"));
					AccountControl.getInstance(context).updateAccountConstalltion(user.optInt("constellation"));
					AccountControl.getInstance(context).updateSignInScore(user.optInt("todayscore"));
					mainEntranceData.setMhasoutdatecoin(user.optInt("hasoutdatecoin"));

					AccountControl.getInstance(context).updateOpenIdType(user.optInt("type"));
					AccountControl.getInstance(context).updateOpenidPetname(user.optString("openid_petname"));
					AccountControl.getInstance(context).updateBindPhoneStatus(user.optInt("isbindmobile"));
					AccountControl.getInstance(context).updateNickName(user.optString("petname"));
					AccountControl.getInstance(context).updateHasnewrecord(user.optInt("hasnewrecord"));
					AccountControl.getInstance(context).updateJifen(user.optInt("score"));
					AccountControl.getInstance(context).updateUserName(user.optString("username"));
					AccountControl.getInstance(context).updateFirstLoginGoldStatus(user.optInt("isfirstlogin"));
					AccountControl.getInstance(context).updateMainentranceBackground(user.optString("background"));

					int coin = user.optInt("coin");
					int score = user.optInt("score");
					mainEntranceData.setCoin(coin);
					mainEntranceData.setmScore(score);

					int isbindscore = 0;
					try {
						isbindscore = user.optInt("isbindsore");
					} catch (Exception e) {
						e.printStackTrace();
					}
					mainEntranceData.setmIsBindScore(isbindscore);

					// These static fields are shared across the process and overwritten by every
					// parse that has a user object; optString gives a non-null string, so trim
					// cannot fail here.
					StoragePaths.cacheDir = user.optString("smess").trim();
					StoragePaths.tempDir = user.optString("emess").trim();
					StoragePaths.downloadDir = user.optString("order_mes").trim();
					StoragePaths.imageDir = user.optString("order_secess_num").trim();
					// True when either "pstatus" or "bind" counts as enabled by
					// JsonHelper.isEnabled.
					StoragePaths.debugMode = (JsonHelper.isEnabled(user.optInt("pstatus")) || JsonHelper
							.isEnabled(user.optInt("bind")));

					int openidType = 0;
					try {
						openidType = user.optInt("type");
					} catch (Exception e) {
						e.printStackTrace();
					}
					mainEntranceData.setOpenIdType(openidType);

					int fBindPhone = 0;
					try {
						// Example: an enabled pstatus gives 1 whatever bind holds; otherwise the
						// raw bind number passes through, so bind 0 gives 0.
						fBindPhone = JsonHelper
								.isEnabled(user.optInt("pstatus")) ? 1 : user
								.optInt("bind");
					} catch (Exception e) {
						e.printStackTrace();
					}
					mainEntranceData.setmBindPhone(fBindPhone);

					String strPetName = "";
					try {
						strPetName = user.optString("petname");
					} catch (Exception e) {
						e.printStackTrace();
					}
					mainEntranceData.setPetName(strPetName);

					String strPhoneNum = "";
					try {
						strPhoneNum = user.optString("userbangingnum");
					} catch (Exception e) {
						e.printStackTrace();
					}
					mainEntranceData.setmPhoneNum(strPhoneNum);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mainEntranceData;
	}
}
