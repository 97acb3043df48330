/*
 * Parses a JSON byte payload describing a paged category listing into paging fields, a list of
 * TypeInfo entries and two id-keyed lookup maps, one of TypeMidInfo and one of TypeLargeInfo. The
 * constructor drives the parse in order: scalar fields, then setTypeList for the typelist array,
 * then the midlist and largelist arrays. TypeInfo entries serve as the image source through
 * getImageCount and getImage, while getMidType and getLargeType resolve ids against the maps. A
 * collection whose array is absent stays null; the count methods then report 0 and the id lookups
 * return null. A private generator can instead fill all three collections with fixed sample data
 * through genType.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControlWithPic;
import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.data.TypeInfo;
import com.norrobex.protocol.data.TypeLargeInfo;
import com.norrobex.protocol.data.TypeMidInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCTypeList implements IControlWithPic {
	
	private String href;					//连接
	private int total;						//总数
	private int totalpage;					//总页数
	private int currentpage;				//当前页
	/**
	 * Null unless the payload carries a non-null typelist or a setter or the sample generator
	 * assigns one.
	 */
	private List<TypeInfo> typelist;		//分类信息
	/**
	 * Null until a midlist array is parsed or setMids is called; keys are the ids reported by each
	 * TypeMidInfo.
	 */
	private Map<Integer,TypeMidInfo> mids;        //中类集合
	private Map<Integer,TypeLargeInfo> larges;    //大类集合 
	
	/**
	 * 获取中类集合
	 * @return
	 */
	public Map<Integer,TypeMidInfo> getMids(){
		return mids;
	}
	
	/**
	 * 获取大类集合
	 * @return
	 */
	public Map<Integer,TypeLargeInfo> getLarges(){
		return larges;
	}
	
	/**
	 * 构造
	 * @param data				字节流
	 * @throws JSONException
	 */
	public DCTypeList(byte[] data) throws JSONException{
		// Decoded with the platform default charset.
		String json = new String(data);
		JSONObject jsonObject;
		try{
			jsonObject = new JSONObject(json);
			if(jsonObject != null) {
				href = DCBase.getString("href", jsonObject);
				total = DCBase.getInt("total", jsonObject);
				totalpage = DCBase.getInt("totalpage", jsonObject);
				currentpage = DCBase.getInt("currentpage", jsonObject);
				// Leaves typelist unchanged when the payload has no usable typelist value.
				setTypeList(jsonObject);
				JSONArray ja = DCBase.getJSONArray("midlist", jsonObject);
				if(ja!=null){
					// If two elements share an id, the later one replaces the earlier, so the map
					// can be smaller than the array; e.g. ids 3, 5, 3 give two entries, with id 3
					// mapped to the third element.
					mids = new HashMap<Integer, TypeMidInfo>();
					int len = ja.length();
					for(int i=0;i<len;i++){
						// Throws JSONException when an element is not an object, which the catch
						// below turns into the fixed-message exception.
						JSONObject job = ja.getJSONObject(i);
						TypeMidInfo tmi = new TypeMidInfo(job);
						mids.put(tmi.getId(), tmi);
					}
				}
				ja = DCBase.getJSONArray("largelist", jsonObject);
				if(ja!=null){
					larges = new HashMap<Integer, TypeLargeInfo>();
					int len = ja.length();
					for(int i=0;i<len;i++){
						JSONObject job = ja.getJSONObject(i);
						TypeLargeInfo tli = new TypeLargeInfo(job);
						larges.put(tli.getId(), tli);
					}
				}
			}
			jsonObject = null;
		}
		catch (JSONException e) {
			// Rethrown with a fixed message; the caught exception is not attached.
			throw new JSONException("!!!!!DCTypeList解释JSON数据异常!!!!!");
 		}

	}
	
	/**
	 * Replaces all three collections with new empty ones before adding fixed sample categories,
	 * because genType reads and writes them and needs them non-null.
	 */
	private void test(){
		typelist = new ArrayList<TypeInfo>();
		mids = new HashMap<Integer, TypeMidInfo>();
		larges = new HashMap<Integer, TypeLargeInfo>();
		genType(0,"",1,"","男生免费",0xff0000ff,1);
		genType(0,"",2,"","女生免费",0xff0000ff,1);
		//男频
		genType(1,"男频",0,"奇幻玄幻","东方玄幻",0xff00b0f9,0);
		genType(1,"男频",0,"奇幻玄幻","西方玄幻",0xff313031,0);
		genType(1,"男频",0,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",0,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",0,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",0,"奇幻玄幻","东方玄幻",0xff313031,0);
		
		genType(1,"男频",1,"奇幻玄幻","东方玄幻",0xff00b0f9,0);
		genType(1,"男频",1,"奇幻玄幻","西方玄幻",0xff313031,0);
		genType(1,"男频",1,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",1,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",1,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",1,"奇幻玄幻","东方玄幻",0xff313031,0);
		
		genType(1,"男频",2,"奇幻玄幻","东方玄幻",0xff00b0f9,0);
		genType(1,"男频",2,"奇幻玄幻","西方玄幻",0xff313031,0);
		genType(1,"男频",2,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",2,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",2,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",2,"奇幻玄幻","东方玄幻",0xff313031,0);
		
		genType(1,"男频",3,"奇幻玄幻","东方玄幻",0xff00b0f9,0);
		genType(1,"男频",3,"奇幻玄幻","西方玄幻",0xff313031,0);
		genType(1,"男频",3,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",3,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",3,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",3,"奇幻玄幻","东方玄幻",0xff313031,0);
		
		genType(1,"男频",4,"奇幻玄幻","东方玄幻",0xff00b0f9,0);
		genType(1,"男频",4,"奇幻玄幻","西方玄幻",0xff313031,0);
		genType(1,"男频",4,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",4,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",4,"奇幻玄幻","东方玄幻",0xff313031,0);
		genType(1,"男频",4,"奇幻玄幻","东方玄幻",0xff313031,0);
		//女频
		genType(2,"女频",5,"爱情宣言","异界传说",0xffff0000,0);
		genType(2,"女频",5,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",5,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",5,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",5,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",5,"爱情宣言","异界传说",0xff313031,0);
		
		genType(2,"女频",6,"爱情宣言","异界传说",0xffff0000,0);
		genType(2,"女频",6,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",6,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",6,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",6,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",6,"爱情宣言","异界传说",0xff313031,0);
		
		genType(2,"女频",7,"爱情宣言","异界传说",0xffff0000,0);
		genType(2,"女频",7,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",7,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",7,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",7,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",7,"爱情宣言","异界传说",0xff313031,0);
		
		genType(2,"女频",8,"爱情宣言","异界传说",0xffff0000,0);
		genType(2,"女频",8,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",8,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",8,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",8,"爱情宣言","异界传说",0xff313031,0);
		genType(2,"女频",8,"爱情宣言","异界传说",0xff313031,0);
		//畅销
		genType(3,"畅销",9,"励志小说","现代玄幻",0xffff00ff,0);
		genType(3,"畅销",9,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",9,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",9,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",9,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",9,"励志小说","现代玄幻",0xff313031,0);

		genType(3,"畅销",10,"励志小说","现代玄幻",0xffff00ff,0);
		genType(3,"畅销",10,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",10,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",10,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",10,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",10,"励志小说","现代玄幻",0xff313031,0);
		
		genType(3,"畅销",11,"励志小说","现代玄幻",0xffff00ff,0);
		genType(3,"畅销",11,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",11,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",11,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",11,"励志小说","现代玄幻",0xff313031,0);
		genType(3,"畅销",11,"励志小说","现代玄幻",0xff313031,0);

		genType(3,"畅销",12,"名家书籍","亡灵异族",0xff0000ff,0);
		genType(3,"畅销",12,"名家书籍","亡灵异族",0xff313031,0);
		genType(3,"畅销",12,"名家书籍","亡灵异族",0xff313031,0);
		genType(3,"畅销",12,"名家书籍","亡灵异族",0xff313031,0);
		genType(3,"畅销",12,"名家书籍","亡灵异族",0xff313031,0);
		genType(3,"畅销",12,"名家书籍","亡灵异族",0xff313031,0);
		
		genType(4,"现言",13,"都市人情","魔法校园",0xff00b0f9,0);
		genType(4,"现言",13,"都市人情","魔法校园",0xff313031,0);
		genType(4,"现言",13,"都市人情","魔法校园",0xff313031,0);
		genType(4,"现言",13,"都市人情","魔法校园",0xff313031,0);
		genType(4,"现言",13,"都市人情","魔法校园",0xff313031,0);
		genType(4,"现言",13,"都市人情","魔法校园",0xff313031,0);
		
		genType(5,"纯爱",14,"校园爱情","纯属暧昧",0xffffff00,0);
		genType(5,"纯爱",14,"校园爱情","纯属暧昧",0xff313031,0);
		genType(5,"纯爱",14,"校园爱情","纯属暧昧",0xff313031,0);
		genType(5,"纯爱",14,"校园爱情","纯属暧昧",0xff313031,0);
		genType(5,"纯爱",14,"校园爱情","纯属暧昧",0xff313031,0);
	}
	
	/**
	 * Appends one TypeInfo and registers its large and middle categories only on first sight of
	 * each id, so the first call for an id fixes that category's name; e.g. the first call with
	 * largeid 1 and midid 0 creates both entries, and later calls with those ids only add TypeInfo
	 * rows.
	 */
	private void genType(int largeid,String largename,int midid,String midname,String name,int color,int css){
		TypeInfo t = new TypeInfo(null);
		t.setName(name);
		t.setColor(color);
		t.setLargeid(largeid);
		t.setMidid(midid);
		t.setCss(css);
		typelist.add(t);
		TypeLargeInfo tlarge = larges.get(largeid);
		if(tlarge==null){
			tlarge = new TypeLargeInfo(null);
			tlarge.setId(largeid);
			tlarge.setName(largename);
			larges.put(largeid, tlarge);
		}
		TypeMidInfo tmid = mids.get(midid);
		if(tmid==null){
			tmid = new TypeMidInfo(null);
			tmid.setId(midid);
			tmid.setName(midname);
			// Each newly created middle category gets a fixed new-count of 1000.
			tmid.setNewnum(1000);
			mids.put(midid, tmid);
		}
	}
	
	/**
	 * 设置分类列表信息
	 * @param jsonObj			JSON对象
	 * @throws JSONException
	 */
	public void setTypeList(JSONObject jsonObj)throws JSONException{
		// isNull is true both for a missing key and for a JSON null, so either case keeps the
		// current list.
		if (!jsonObj.isNull("typelist")) {
			JSONArray typeArray = jsonObj.getJSONArray("typelist");
			// Filled in a local list and assigned only after every element parses, so a failure
			// partway leaves the previous list in place.
			List<TypeInfo> list = new ArrayList<TypeInfo>();
			int len = typeArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject tObj = typeArray.getJSONObject(i);
				TypeInfo typeInfo = new TypeInfo(tObj);
				list.add(typeInfo);
			}
			setTypelist(list);
		}
	}
	
	@Override
	public int getType() {
		// Constant, independent of the parsed content.
		return 20001;
	}
	
	/**
	 * 获取链接
	 * @return
	 */
	public String getHref() {
		return href;
	}
	/**
	 * 设置链接
	 * @param href
	 */
	public void setHref(String href) {
		this.href = href;
	}
	/**
	 * 获取总数
	 * @return
	 */
	public int getTotal() {
		return total;
	}
	/**
	 * 设置总数
	 * @param total
	 */
	public void setTotal(int total) {
		this.total = total;
	}
	/**
	 * 获取总页数
	 * @return
	 */
	public int getTotalpage() {
		return totalpage;
	}
	/**
	 * 设置总页数
	 * @param totalpage
	 */
	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}
	/**
	 * 获取当前页
	 * @return
	 */
	public int getCurrentpage() {
		return currentpage;
	}
	/**
	 * 设置当前页
	 * @param currentpage
	 */
	public void setCurrentpage(int currentpage) {
		this.currentpage = currentpage;
	}
	/**
	 * 获取分类信息
	 * @return
	 */
	public List<TypeInfo> getTypelist() {
		return typelist;
	}
	/**
	 * 设置分类信息
	 * @param typelist
	 */
	public void setTypelist(List<TypeInfo> typelist) {
		this.typelist = typelist;
	}

	@Override
	public int getImageCount() {
		// A null list counts as zero images.
		if(typelist !=null){
			return typelist.size();
		}
		return 0;
	}

	@Override
	public BCImage getImage(int index) {
		// Valid only for 0 <= index < getImageCount(); List.get throws outside that range.
		TypeInfo typeInfo=typelist.get(index);
		return typeInfo.getCover();
	}
	
	/**
	 * 获取中类信息
	 * @param id
	 * @return
	 */
	public TypeMidInfo getMidType(int id){
		// Returns null both before any middle map exists and for an id absent from it.
		if(mids==null)return null;
		return mids.get(id);
	}
	/**
	 * 设置中类信息
	 * @param mids
	 */
	public void setMids(Map<Integer,TypeMidInfo> mids){
		// Stores the given map reference itself, so later changes to that map show through
		// getMidType and getMidTypeCount.
		this.mids = mids;
	}
	/**
	 * 设置大类信息
	 * @param larges
	 */
	public void setLarges(Map<Integer,TypeLargeInfo> larges){
		// Stores the given map reference itself, so later changes to it show through getLargeType
		// and getLargeTypeCount.
		this.larges = larges;
	}

	/**
	 * 获取中类数量
	 * @return
	 */
	public int getMidTypeCount(){
		if(mids==null)return 0;
		return mids.size();
	}
	/**
	 * 获取大类信息
	 * @param id
	 * @return
	 */
	public TypeLargeInfo getLargeType(int id){
		// Returns null both before any large map exists and for an id absent from it.
		if(larges==null)return null;
		return larges.get(id);
	}
	/**
	 * 获取大类数量
	 * @return
	 */
	public int getLargeTypeCount(){
		if(larges==null)return 0;
		return larges.size();
	}
	
}
