package com.norrobex.search;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关键字对象
 */
public class SearchKeyword extends SearchSuggestion {

	/**关键字Flag*/
	private int flag;
	/**关键字权重*/
	private int weight;
	/**关键字繁简体拼音*/
	private String pinyin;

	public SearchKeyword(String name,int flag, int weight,int initial,String pinyin){
		super();
		this.keyword = name;
		this.flag = flag;
		this.weight = weight;
		this.initial = initial;
		this.pinyin = pinyin;
	}
	
	/**
	 * initial becomes the char code of the uppercased pinyin's first letter. With missing or
	 * empty pinyin it stays 0 and the pinyin is kept as read. A JSONException partway leaves the
	 * later fields at their defaults.
	 */
	public SearchKeyword(JSONObject pJSONObjectBook) {
		if(pJSONObjectBook!=null){
			//解析内容信息
			try {
				
				// 关键字名称
				keyword = DCBase.getString("name", pJSONObjectBook);
				// 关键字flag
				flag = DCBase.getInt("flag", pJSONObjectBook);
				// 关键字权重
				this.weight = DCBase.getInt("weight", pJSONObjectBook);
				// 繁简体拼音
				pinyin = DCBase.getString("pinyin", pJSONObjectBook);
				if (pinyin != null && !pinyin.equals("")) {
                    pinyin = pinyin.toUpperCase();
                    this.initial = pinyin.charAt(0);
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}		
	}

    @Override
    public int getInitial() {
        return initial;
    }
    
    /**
     * Returns the pinyin that searchSuggestions uses for prefix matching.
     */
    @Override
	public String getPinyin(){
		return pinyin;
	}
    
    @Override
    public String getKeyword() {
        return keyword;
    }

    public int getFlag() {
        return flag;
    }

    public int getWeight() {
        return weight;
    }

}
