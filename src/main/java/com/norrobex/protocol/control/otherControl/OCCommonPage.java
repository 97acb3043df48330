/*
 * Builds a page model from either a binary DataInputStream record or a JSONObject. The model holds
 * a title, cache type, background colour and image, and an ordered list of child controls. In both
 * paths, each child's numeric type code selects one of seven BC classes built from that child's
 * JSON, and an unknown code leaves a null entry. Only the stream path also records each child's
 * raw JSON string and the child count. Several IBCInterface methods are answered with fixed
 * values.
 */
package com.norrobex.protocol.control.otherControl;

import android.graphics.drawable.Drawable;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.baseControl.BCButton;
import com.norrobex.protocol.control.baseControl.BCCountdown;
import com.norrobex.protocol.control.baseControl.BCHyperlink;
import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.control.baseControl.BCInputbox;
import com.norrobex.protocol.control.baseControl.BCText;
import com.norrobex.protocol.control.baseControl.BCTypeset;
import com.norrobex.protocol.control.baseControl.IBCInterface;
import com.norrobex.protocol.control.dataControl.DCBase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCCommonPage implements IControl,IBCInterface{
	/**
	 * Key holding each child's type code, used by both parsing paths.
	 */
	private static final String TYPE = "type";//解析JSON使用
	public int contentHeight;// 内容的高度
	public int maxWidth;
	public int maxHeight;
	
	/**
	 * cacheType is stored exactly as read and is not compared against these three values.
	 */
	public static final int CACHETYPE_NO = 0;//不需要cache化。
	public static final int CACHETYPE_CONSULATION = 1;//协商cache化。
	public static final int CACHETYPE_GLOBAL = 2;//全局cache化。
	
	public Drawable mBgColorDrawable;
	
	/**标题**/
	private String title;
	/**页面缓存类型**/
	private int cacheType;
	/**页面背景色**/
	private long bgColor;
	/**页面背景图**/
	private BCImage bgImage;
	
	/**组件数目**/
	private int componentNum;
	/**组件**/
	private List<IControl> controls;
	
	public boolean isDecorate = false;
	public boolean isLayout = false;
	
	
	private String[] contents;
	
	/**
	 * Reads fields in a fixed order that must match the writer: an int page type (read and
	 * discarded so that later fields line up), then UTF title, int cache type, long colour, UTF
	 * image id, UTF image url, int isDown, int child count, and finally that many UTF strings,
	 * each holding one child's JSON. Any IOException or JSONException is replaced by an
	 * IOException with a fixed message, so callers see only one exception type.
	 */
	public OCCommonPage(DataInputStream in) throws IOException{
		try {
			/*页面类型*/
			@SuppressWarnings("unused")
			int type = in.readInt();
			/*标题*/
			String title = in.readUTF();
			setTitle(title);
			/*页面缓存类型*/
			int cacheType = in.readInt();
			setCacheType(cacheType);
			/*页面背景色*/
			long bgcolor = in.readLong();
			setBgColor(bgcolor);
			
			/*页面背景图*/
			String imgid = in.readUTF();
			String imgurl = in.readUTF();
			int isDown = in.readInt();
			setBgImage(new BCImage(imgid, imgurl, isDown));
			
			/*组件数目*/
			int num = in.readInt();
			// A negative count is rejected before any child is read. A count of zero gives empty
			// contents and controls.
			if(num < 0){
				throw new IOException("!!!!!OCCommonPage解释异常!!!!!");
			}
			setComponentNum(num);
			/*组件*/
			List<String> contentList = new ArrayList<String>();
			List<IControl> controls = new ArrayList<IControl>();
			for(int i=0;i<num;i++){
				String content = in.readUTF();
				contentList.add(content);
				LogUtil.log("json:"+content);
				// A child string that is not valid JSON aborts the whole page, not just that
				// child.
				JSONObject json = new JSONObject(content);
				IControl control = null;
				if(!json.isNull(TYPE)){
					int t = json.getInt(TYPE);
					switch (t) {
					case 10001:
						control = new BCText(json);
						break;
					case 10002:
						control = new BCHyperlink(json);
						break;
					case 10003:
						control = new BCImage(json);
						break;
					case 10004:
						control = new BCButton(json);
						break;
					case 10005:
						control = new BCTypeset(json);
						break;
					case 10006:
						control = new BCInputbox(json);
						break;
					case 10007:
						control = new BCCountdown(json);
						break;
				
					default:
						break;
					}
				}
				// A missing or unknown type still adds a null, so controls and contents stay the
				// same length and index i in one matches index i in the other. For example, types
				// 10001, 99 and 10003 give BCText, null and BCImage.
				controls.add(control);
			}
			setContents(contentList.toArray(new String[contentList.size()]));
			setControls(controls);
			
			LogUtil.log("OCCommonPage,title:"+title+",cacheType:"+cacheType+",bgcolor:"+bgcolor
					+",imgId:"+imgid+",imgsrc:"+imgurl+",isDown:"+isDown+",num:"+num);
		} catch (IOException e) {
			throw new IOException("!!!!!OCCommonPage解释异常!!!!!");
		}catch(JSONException e){
			throw new IOException("!!!!!OCCommonPage解释异常!!!!!");
		}
	}
	/**
	 * A null json leaves every field at its default. Any exception, including a runtime one from a
	 * child constructor, is printed and rethrown as a JSONException whose message is the
	 * exception's string form. bgImage, componentNum and contents are not filled in this path.
	 */
	public OCCommonPage(JSONObject json) throws JSONException{
		if(json!=null){
			try {
				title = DCBase.getString("title", json);
				cacheType = DCBase.getInt("cacheType", json);
				bgColor = DCBase.getLong("bgColor", json);
				setList(json);
			} catch (Exception e) {
				e.printStackTrace();
				throw new JSONException(String.valueOf(e));
			}
		}
	}
	/**
	 * Unlike the stream path, an element with no type key, or a JSON null type, is skipped
	 * entirely, while an unknown code still adds a null. So elements with types 10002, none and 42
	 * give the list BCHyperlink, null. A missing list key leaves controls untouched, which is null
	 * on construction.
	 */
	private void setList(JSONObject json) throws JSONException {
		if(!json.isNull("list")){
			JSONArray jsonarr = json.getJSONArray("list");
			List<IControl> dcs = new ArrayList<IControl>();
			IControl control = null;
			for (int i = 0; i < jsonarr.length(); i++) {
				JSONObject jbase = jsonarr.getJSONObject(i);
				control = null;
				if(!jbase.isNull(TYPE)){
					// optInt gives 0 for a value that cannot be read as a number, and 0 matches no
					// case, so such an element becomes a null entry.
					int type = jbase.optInt(TYPE);
					switch (type) {
					case 10001:
						control = new BCText(jbase);
						break;
					case 10002:
						control = new BCHyperlink(jbase);
						break;
					case 10003:
						control = new BCImage(jbase);
						break;
					case 10004:
						control = new BCButton(jbase);
						break;
					case 10005:
						control = new BCTypeset(jbase);
						break;
					case 10006:
						control = new BCInputbox(jbase);
						break;
					case 10007:
						control = new BCCountdown(jbase);
						break;
					default:
						break;
					}
					dcs.add(control);
				}
			}
			setControls(dcs);
		}
	}
	@Override
	public int getType() {
		return 30003;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getCacheType() {
		return cacheType;
	}
	public void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}
	public long getBgColor() {
		return bgColor;
	}
	public void setBgColor(long bgColor) {
		this.bgColor = bgColor;
	}
	public BCImage getBgImage() {
		return bgImage;
	}
	public void setBgImage(BCImage bgImage) {
		this.bgImage = bgImage;
	}
	public int getComponentNum() {
		return componentNum;
	}
	public void setComponentNum(int componentNum) {
		this.componentNum = componentNum;
	}
	public String[] getContents() {
		return contents;
	}
	public void setContents(String[] contents) {
		this.contents = contents;
	}
	public List<IControl> getControls() {
		return controls;
	}
	public void setControls(List<IControl> controls) {
		this.controls = controls;
	}
	
	//以下在该组件上不起作用。
	public int getImageCount() {
		return 1;
	}
	/**
	 * Returns the background image whatever idx is, consistent with getImageCount reporting
	 * exactly one image.
	 */
	public BCImage getImage(int idx) {
		return bgImage;
	}
	@Override
	public int getX() {
		return 0;
	}
	@Override
	public void setX(int x) {
	}
	@Override
	public void setY(int y) {
	}
	@Override
	public int getAlign() {
		return 0;
	}
	@Override
	public boolean isSelected(int x, int y) {
		return false;
	}
	@Override
	public String getHref() {
		return null;
	}
}
