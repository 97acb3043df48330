/*
 * Holds one top-level filter category: an attribution code, a display name and the SelectionItem
 * sub-options under it. It is filled either through the setters and addItem, or from a JSON object
 * whose "largelist" array supplies the sub-options.
 */
package jb.activity.mbook.business.selecter.dialog;

import com.norrobex.protocol.control.dataControl.DCBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息:包含一个大类的信息，内含本类下面小类
 *
 */
public class SelectionCategory {

	private int attribution = 0 ;
	private String name = "";
	private ArrayList<SelectionItem> items = new ArrayList<SelectionItem>();
	
	
	public SelectionCategory(){
		
	}
	

	/**从JSON数据构造对像
	 * @param obj
	 * @throws JSONException 
	 */
	
	public SelectionCategory(JSONObject obj) throws JSONException {

		if(obj!=null){
			try{
				this.attribution = DCBase.getInt("attribution",obj);
				this.name = DCBase.getString("name",obj);
				parseLargeList(obj);
			}catch(JSONException e)
			{
				// Any parse failure, including one from a malformed "largelist" entry, surfaces
				// with this fixed message, and the original exception is not attached.
				throw new JSONException("!!!!!DCFeeList解释JSON数据异常!!!!!");
			}
		}
	}
	
	
	/**
	 * 解析中等分类列表
	 * @param obj
	 * @throws JSONException 
	 */
	private void parseLargeList(JSONObject obj) throws JSONException {
		// isNull is true for a missing key and for an explicit JSON null, so such categories keep
		// an empty list.
		if(obj.isNull("largelist"))
			return;
			JSONArray array = obj.getJSONArray("largelist");
			int count = array.length();
			for(int i=0;i<count;i++)
			{
				JSONObject object = array.getJSONObject(i);
				SelectionItem item = new SelectionItem(object);
				items.add(item);
			}
	}
	
	
	public void setAttribution(int attribution) {
		this.attribution = attribution;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	public void addItem(SelectionItem item){
		if(items!=null){
			items.add(item);
		}
	}
	
	
	
	public int getAttribution() {
		return attribution;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list, so callers that insert into it, such as SelectionDialog prepending
	 * its "all" option, change this category.
	 */
	public ArrayList<SelectionItem> getItems() {
		return items;
	}

	
}
