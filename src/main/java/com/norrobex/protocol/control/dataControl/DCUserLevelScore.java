/*
 * Parses a JSON byte payload into a flat set of level and score values, plus an optional list of
 * UserReward entries. Every value is read once, in the constructor, from top-level keys.
 * Afterwards the class exposes only getters, so its state is fixed once parsing ends.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.UserReward;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCUserLevelScore implements IControl {
	
	private int score;
	private int oldscore;
	private String gg;
	private int levelid;
	private String href;
	private int upscore;
	private int maxscore;
	private String levelname;
	private String rewardsdetail;
	private List<UserReward> rewards;

	/**
	 * Bytes are decoded with the platform default charset. A malformed document, a rewards value
	 * that is not an array, or an element that is not an object each raises a JSONException, which
	 * is replaced by one carrying a fixed message.
	 */
	public DCUserLevelScore(byte[] mdata) throws JSONException {
		String datastr = new String(mdata);
		try{
			JSONObject json = new JSONObject(datastr);
			if(json!=null){
				href = DCBase.getString("href",json);
				gg = DCBase.getString("gg", json);
				levelid = DCBase.getInt("levelid", json);
				score = DCBase.getInt("score", json);
				oldscore = DCBase.getInt("oldscore", json);
				upscore = DCBase.getInt("upscore", json);
				maxscore = DCBase.getInt("maxscore", json);
				levelname = DCBase.getString("levelname", json);
				rewardsdetail = DCBase.getString("rewardsdetail", json);
				// rewards stays null rather than empty when the key is missing or JSON null, so
				// readers of getRewards must check for null. Otherwise the list keeps array order:
				// a three-element array gives entries at indexes 0 to 2.
				if(!json.isNull("rewards")){
					JSONArray jsonarr = json.getJSONArray("rewards");
					rewards = new ArrayList<UserReward>();
					int len = jsonarr.length();
					for (int i = 0; i < len; i++) {
						JSONObject jb=jsonarr.getJSONObject(i);
						UserReward userReward = new UserReward(jb);
						rewards.add(userReward);
					}
				}
			}
		}catch(JSONException e){
			throw new JSONException("!!!!!DCLevelGuide解释JSON数据异常!!!!!");
		}
	}

	@Override
	public int getType() {
		return 20035;
	}
	
	/**
	 * @return the href
	 */
	public String getHref() {
		return href;
	}

	public String getGg() {
		return gg;
	}

	public int getLevelid() {
		return levelid;
	}

	public int getScore() {
		return score;
	}

	public int getUpscore() {
		return upscore;
	}

	public String getLevelname() {
		return levelname;
	}

	public String getRewardsdetail() {
		return rewardsdetail;
	}

	public int getMaxscore() {
		return maxscore;
	}

	public List<UserReward> getRewards() {
		return rewards;
	}

	public int getOldscore() {
		return oldscore;
	}
}
