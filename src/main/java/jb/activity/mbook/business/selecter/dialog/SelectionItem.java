/*
 * One selectable filter option, an integer id plus a display name, set directly or read from a
 * JSON object's "id" and "name" keys.
 */
package jb.activity.mbook.business.selecter.dialog;

import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.protocol.data.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子分类 
 *
 */
public class SelectionItem implements DataInfo {

	private int id;
	private String name;
	
	
	  public SelectionItem(){}
	  
		/**从JSON数据构造对像
		 * @param obj
		 */
		public SelectionItem(JSONObject obj){
			if(obj!=null){
				try {
					// A read failure is only logged; fields not yet read keep their defaults, id 0
					// and a null name.
					this.id = DCBase.getInt("id",obj);
					this.name = DCBase.getString("name",obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
}
