/*
 * Fetches recommendation lists through a protocol request, keeps the accepted ones in a JSON
 * array, and saves that array to local settings when the request finishes. getInstance creates the
 * single instance on first use and calls request on every call, but the requested flag allows only
 * one submission until an error or missing connection clears it. Callers read the lists with
 * saveOrLoad(1), which rebuilds DCRecList objects from the stored string or from a built-in
 * default. Saving and loading both run while holding the instance lock.
 */
package com.norrobex.bookshelf;

import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCRecList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BookshelfRecommend implements ControlCallback{
	private static BookshelfRecommend instance = null;
	/**
	 * Set before submitting and cleared only by notNetConnection or error, so a failed fetch is
	 * retried on the next getInstance or request call.
	 */
	private boolean requested = false;
	private JSONArray recArray = null;

	/**
	 * Fallback data for loadFromCache when nothing has been stored: a JSON array of two list
	 * objects, each with a reclist of four entries.
	 */
	private final String defaultJson = "[{\"type\":20009,\"href\":\"4596\",\"title\":\"其他男生也收藏\",\"style\":4,\"reclist\":[{\"rtype\":1,\"rcss\":5,\"id\":222140,\"name\":\"校园护花高手\",\"author\":\"林间小路\",\"imgsrc\":\"http://cache.covers.example/software/ebook/cover/2014/11/25/222140_mid_11.jpg\",\"bookname\":\"校园护花高手\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":242564,\"name\":\"绝世邪神\",\"author\":\"夜雨书生\",\"imgsrc\":\"http://cache.covers.example/software/ebook/cover/2014/10/01/242564_mid_5.jpg\",\"bookname\":\"绝世邪神\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":209420,\"name\":\"我的贴身校花\",\"author\":\"白石\",\"imgsrc\":\"http://cache.covers.example/software/ebook/cover/2014/10/01/209420_mid_5.jpg\",\"bookname\":\"我的贴身校花\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":212570,\"name\":\"超级狂少\",\"author\":\"长河远山\",\"imgsrc\":\"http://cache.covers.example/software/ebook/cover/2014/10/01/212570_mid_4.jpg\",\"bookname\":\"超级狂少\",\"allprice\":1}]},{\"type\":20009,\"href\":\"4596\",\"title\":\"其他女生也收藏\",\"style\":4,\"reclist\":[{\"rtype\":1,\"rcss\":5,\"id\":307612,\"name\":\"权妃之帝医风华\",\"author\":\"南风\",\"imgsrc\":\"http://cache.covers.example/software/ebook/cover/2014/09/30/307612_mid_4.jpg  \",\"bookname\":\"权妃之帝医风华\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":345152,\"name\":\"王爷绝宠废柴妃\",\"author\":\"青禾\",\"imgsrc\":\"http://cache.covers.example/software/ebook/cover/2014/09/30/345152_mid_5.jpg\",\"bookname\":\"王爷绝宠废柴妃\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":343124,\"name\":\"嫡妃带球萌萌哒\",\"author\":\"竹影\",\"imgsrc\":\"http://cache.covers.example/software/ebook/cover/2014/09/30/343124_mid_6.jpg\",\"bookname\":\"嫡妃带球萌萌哒\",\"allprice\":1},{\"rtype\":1,\"rcss\":5,\"id\":360058,\"name\":\"总裁绝宠千亿孕妻\",\"author\":\"一叶知秋\",\"imgsrc\":\"http://cache.covers.example/software/ebook/cover/2014/09/28/360058_mid_4.jpg\",\"bookname\":\"总裁绝宠千亿孕妻\",\"allprice\":1}]}]";

	
	public static BookshelfRecommend getInstance()
	{
		if(instance == null)
			instance = new BookshelfRecommend();
		
		instance.request();
		return instance;
	}
	
	private BookshelfRecommend()
	{
	}
	
	public void request()
	{
		if(!requested){
			requested = true;
			ProtocolRequest req = new ProtocolRequest(4596);
			req.setListener(this);
			// Starts a fresh empty array for this fetch, so lists gathered by an earlier request
			// are dropped before the new callbacks arrive.
			recArray = new JSONArray();
			req.submit();
		}
		
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void handleData(ProtocolRequest request, IControl control) {
		// 20009: recommendation list control
		if(control != null && control.getType() == 20009){
			DCRecList dcList = (DCRecList) control;
			int style = ((DCRecList)control).getStyle();
			// lists with style 1 or 9 are not cached
			if(style != 1 
					&& style != 9){
				try {
					// Appends at index length(): the first accepted list goes to 0, the second to
					// 1, and so on.
					recArray.put(recArray.length(), dcList.jStringCache);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {
		this.requested = false;
	}

	@Override
	public void error(ProtocolRequest request) {
		notNetConnection(request);
	}

	@Override
	public void finish(ProtocolRequest request) {
		// saveToCache skips an empty array, so a fetch that yields no cacheable lists leaves the
		// previously stored data in place.
		saveOrLoad(0);
	}
	

	/**
	 * 对写入文件进行同步
	 * 
	 * @type 0:存,1:取
	 */
	synchronized public List<DCRecList> saveOrLoad(int type) {
		// A save, any type other than 0 or 1, or a caught exception all return null; only a load
		// returns a list.
		try {
			if (type == 0) {
				saveToCache();
			} else if (type == 1) {
				return loadFromCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void saveToCache(){
		if(null != recArray && recArray.length() > 0){
			LocalSettings.getInstance().putString("bookshelf_add_dialog_data", recArray.toString());
		}
	}

	private List<DCRecList> loadFromCache(){
		List<DCRecList> recList = new ArrayList<DCRecList>();
		String cacheData = LocalSettings.getInstance().getString("bookshelf_add_dialog_data", "");
		if(null == cacheData || cacheData.equals("")){
			// An absent or empty stored value falls back to the built-in default, so a load before
			// any successful fetch still yields lists.
			cacheData = defaultJson;
		}
		try{
			if (null != cacheData && !cacheData.equals("")) {
				JSONArray array = new JSONArray(cacheData);
				for (int i = 0; i < array.length(); i++) {
					// Each element is read as a string and its bytes are passed to the DCRecList
					// constructor; a JSONException ends the loop and returns the lists built so
					// far.
					String data = array.getString(i);
					if (null != data && !data.equals("")) {
						DCRecList dcRecList = new DCRecList(data.getBytes());
						if (null != dcRecList) {
							recList.add(dcRecList);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return recList;
	}

}
