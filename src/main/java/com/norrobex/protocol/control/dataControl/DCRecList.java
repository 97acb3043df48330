/*
 * Models one recommendation block: its display style code, title texts, link, icon, dot markers,
 * and a nested list of RecInfo items from "reclist". Three constructors read the same fields, from
 * bytes, from a string, or from an already parsed object. The byte form also keeps the raw text in
 * jStringCache. The object form prints and swallows JSON errors, while the other two rethrow them
 * as JSONException. As an IControlWithPic it exposes each RecInfo's cover, so callers can walk the
 * covers by index.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControlWithPic;
import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.protocol.data.VoteBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表返回数据类
 */

public class DCRecList implements IControlWithPic{
	/**
	 * These codes are compared against the int read from "style". They are sparse: 0 to 13, then
	 * 100 to 131, plus 1000 and 10001.
	 */
	public static final int STYLE_BLANK_HEAD = 0;// 空白占位符区域
	public static final int STYLE_IMG = 1;// 图片
	public static final int STYLE_YIDIAN = 4;//说说
	public static final int STYLE_LIKE = 5;//喜欢
	public static final int STYLE_ZAIKAN = 6;//正在看
	public static final int STYLE_LINK = 7;//链接
	public static final int STYLE_STAR = 8;//星级
	public static final int STYLE_TAB = 9;
	public static final int STYLE_BANNER = 10;//轮播
	//style	"100":双列轮播图 "101"画廊轮播图  "102" 图形 "103"区域带图片标题 "104"礼品兑换区域返回带图片 "105"简单标题 "106"集合标题  "107"列表项目 "108"文本链接项目 "109"分界线 "110"刷新项目 "111"全乡留言
	public static final int STYLE_LUMP = 11;// 框

	public static final int STYLE_FREEBOOKS = 12;
	public static final int STYLE_SPECIALBOOK = 13;
	public static final int STYLE_DOUBLE_BANNER = 100;	//双列轮播图
	public static final int STYLE_GALLERY_BANNER = 101;	//画廊轮播图
	public static final int STYLE_PUZZLE = 102;	//图形
	public static final int STYLE_LABEL_ITEM = 103;	//区域带图片标题
	public static final int STYLE_GIFTS_ITEM = 104;	//礼品兑换区域返回带图片
	public static final int STYLE_SIMPLE_LABEL = 105;	//简单标题
	public static final int STYLE_TITLE_ITEM = 106;	//集合标题
	public static final int STYLE_LIST_ITEM = 107;	//列表项目
	public static final int STYLE_TEXT_LINK = 108;	//文本链接项目
	public static final int STYLE_GAP = 109;	//分界线
	public static final int STYLE_REFRESH_TABLE = 110;	//刷新项目
	public static final int STYLE_SINGLE_COMMENT = 111;	//单人留言项目
	public static final int STYLE_HEADICON_COMMENT = 112;	//向上的刷新
	public static final int STYLE_TWO_ANNUNCIATION = 113;//ViewFlipper形式滚动的2行
	public static final int STYLE_FOUR_ANNUNCIATION = 114;//ViewFlipper形式滚动的4行
	public static final int STYLE_GUESS_YOU_LIKE = 115;    //添加猜你喜欢列表
	
	public static final int STYLE_LARGE_IMAGE_BANNER_VIEW = 116;	//大图列表广告
	
	public static final int STYLE_ITEM_TAB_VIEW = 117;	//标签按钮，已经是榜单了，但是好像跟首页的标签分类不是一样的
	public static final int STYLE_SEARCH_INPUT_DEFAULT = 118;	//搜索默认输入框
	public static final int STYLE_SEARCH_KEYWORDS = 119;//搜索关键词
	public static final int STYLE_SEARCH_BOOK_LIST = 120;//搜索结果
	public static final int STYLE_SEARCH_SELECT = 121; //搜索筛选
	public static final int STYLE_BOOK_CATEGORY_VIEW  = 122;//书籍介绍上面的标签分类
	
	public static final int REMIND_DOT_CONFIG = 123;    //引导页面
	public final static int STYLE_BOOK_TICKET_BTN = 124;//赠送月票
	public final static int STYLE_BOOK_HTML_TEXT_VIEW = 125;
	public final static int STYLE_BOOK_FIT_SIZE_RECOM_BANNER = 126;//大小型推荐
	public static final int STYLE_TOPIC_ITEM_VIEW = 127;    //专题Item
	public static final int STYLE_OPTION_VOTE_VIEW = 128;   //投票有选项
	public static final int STYLE_SUPPORT_VOTE_VIEW = 129;  //支持投票
	public static final int STYLE_TOPIC_ENTRANCE = 130;  //专题入口
	public static final int STYLE_NEW_USER_PACK = 131;  //新手福利包

	public static final int STYLE_FUNCTION_RANK_CATEGORY = 1000;    //筛选分类	
	public static final int STYLE_FUNCTION_RANK_LIST = 10001;    //筛选分类
	
	/**
	 * Null until a "reclist" array is parsed or setRecList(List) is called. getImageCount treats
	 * null as zero items.
	 */
	private List<RecInfo> recList;
	//样式
	private int style;
	//标题
	private String title;
	//更新时间
	private String updatetime;
	//说明
	private String description;
	//图标
	private String icon;
	//默认颜色值
	private String defaultcolor;
	//标题下的副标题
	private String subtitle;
	//超链接
	private String href;
	
	private String dotId;
	//dot样式
	private String dotStyle;
	//dot标签的位置
	private String tabDot;
	
	/**
	 * Raw JSON text, set only by the byte-array constructor and only after every field has parsed.
	 * The String and JSONObject constructors leave it null.
	 */
	public String jStringCache ;
	
	/**
	 * 解释JSON数据
	 * 
	 * @param jsbyte
	 *            JSON数据
	 * @throws JSONException
	 */
	public DCRecList(byte[] jsbyte) throws JSONException {
		// Decoded with the platform default charset.
		String jstring = new String(jsbyte);
		try {
			JSONObject json = new JSONObject(jstring);
			if (json != null) {
				this.href = DCBase.getString("href", json);
				this.title = DCBase.getString("title", json);
				this.style = DCBase.getInt("style", json);
				this.updatetime=DCBase.getString("updatetime",json);
				this.description = DCBase.getString("description", json);
				this.icon = DCBase.getString("icon", json);
				this.defaultcolor = DCBase.getString("defaultcolor", json);
				this.subtitle = DCBase.getString("subtitle", json);
				
				this.dotId = DCBase.getString("dotId", json);  
				this.dotStyle = DCBase.getString("dotStyle", json); 
				this.tabDot = DCBase.getString("tabDot", json);
				
				// Nested items are parsed after the block's own fields. A malformed reclist entry
				// throws out of this constructor, so no block is produced.
				setRecList(json);
			}
			// Assigned only once parsing has succeeded, so a cached string always matches a fully
			// built object.
			jStringCache = jstring;
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCRecList解释JSON数据异常!!!!!");
		}
	}
	
	public String getUpdatetime(){
		return updatetime;
	}

	/**
	 * Leaves every field null or 0; such an instance is filled only through the setters.
	 */
	public DCRecList() {
	}

	/**
	 * 解释JSON数据
	 * 
	 * @param jstring
	 *            JSON数据
	 * @throws JSONException
	 */
	public DCRecList(String jstring) throws JSONException {
		try {
			JSONObject json = new JSONObject(jstring);
			if (json != null) {
				this.href = DCBase.getString("href", json);
				this.title = DCBase.getString("title", json);
				this.style = DCBase.getInt("style", json);
				this.updatetime=DCBase.getString("updatetime",json);
				this.description = DCBase.getString("description", json);
				this.icon = DCBase.getString("icon", json);
				this.defaultcolor = DCBase.getString("defaultcolor", json);
				this.subtitle = DCBase.getString("subtitle", json);
				
				this.dotId = DCBase.getString("dotId", json);  
				this.dotStyle = DCBase.getString("dotStyle", json); 
				this.tabDot = DCBase.getString("tabDot", json);
				
				setRecList(json);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCRecList解释JSON数据异常!!!!!");
		}
	}

	/**
	 * Errors are printed and swallowed here, so the block keeps whatever fields were read before
	 * the failing call. DCRecItemList builds its items through this constructor.
	 */
	public DCRecList(JSONObject json) {
		if (json != null) {
			try {
				this.href = DCBase.getString("href", json);
				this.title = DCBase.getString("title", json);
				this.style = DCBase.getInt("style", json);
				this.updatetime=DCBase.getString("updatetime",json);
				this.description = DCBase.getString("description", json);
				this.icon = DCBase.getString("icon", json);
				this.defaultcolor = DCBase.getString("defaultcolor", json);
				this.subtitle = DCBase.getString("subtitle", json);
				this.dotId = DCBase.getString("dotId", json);  
				this.dotStyle = DCBase.getString("dotStyle", json); 
				this.tabDot = DCBase.getString("tabDot", json);
				
				setRecList(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回数据类型
	 */
	@Override
	public int getType() {
		return 20009;
	}

	/**
	 * 返回样式
	 * 
	 * @return style
	 */
	public int getStyle() {
		return style;
	}

	/**
	 * 设置样式类型
	 * 
	 * @param style
	 *            样式类型
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * 设置二级列表数据
	 * 
	 * @param json
	 *            JSON数据
	 * @throws JSONException
	 */
	public void setRecList(JSONObject json) throws JSONException {
		// isNull covers both an absent key and JSON null, and either leaves recList unchanged. An
		// array replaces recList with a new list in server order, one RecInfo per element.
		if (!json.isNull("reclist")) {
			JSONArray json_reclist = json.getJSONArray("reclist");
			List<RecInfo> list = new ArrayList<RecInfo>();
			int size = json_reclist.length();
			for (int i = 0; i < size; i++) {
				JSONObject js = json_reclist.getJSONObject(i);
				RecInfo info = new RecInfo(js);
				list.add(info);
			}
			// Delegates to the list overload, so recList refers to the freshly built list.
			setRecList(list);
		}
	}

	/**
	 * 返回访问地址
	 * 
	 * @return href
	 */
	public String getHref() {
		return href;
	}

	/**
	 * 设置访问地址
	 * 
	 * @param href
	 *            访问地址
	 */
	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * 返回一级列表标题
	 * 
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置一级列表标题
	 * 
	 * @param title
	 *            一级列表标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 返回说明
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 设置说明
	 * 
	 * @param description
	 *            说明
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 获取图标
	 * 
	 * @return String
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * 设置图标
	 * 
	 * @param icon
	 *            图标
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 返回默认颜色
	 * 
	 * @return String
	 */
	public String getDefaultcolor() {
		return defaultcolor;
	}

	/**
	 * 设置默认颜色
	 * 
	 * @param defaultcolor
	 *            颜色值
	 */
	public void setDefaultcolor(String defaultcolor) {
		this.defaultcolor = defaultcolor;
	}

	/**
	 * 返回子标题
	 * 
	 * @return String
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * 设置子标题
	 * 
	 * @param subtitle
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * 返回二级列表数据
	 * 
	 * @return recList
	 */
	public List<RecInfo> getRecList() {
		return recList;
	}

	/**
	 * 设置二级列表数据
	 * 
	 * @param recList
	 *            二级列表数据
	 */
	public void setRecList(List<RecInfo> recList) {
		// Stores the caller's list reference as is, so later changes to that list show through
		// getRecList and getImageCount.
		this.recList = recList;
	}

	@Override
	public int getImageCount() {
		// The null-safe size also bounds the valid indices for getImage.
		return recList != null ? recList.size() : 0;
	}

	@Override
	public BCImage getImage(int index) {
		// Not null-checked: recList must be set and index must be below getImageCount().
		return recList.get(index).getCover();
	}

	/**
	* 风云榜-----ID，代表一级标题的id
	 */
	public String getDotId() {
		return dotId;
	}

	/**
	 * 风云榜-----id(int类型),代表一级标题的id；类型；作用对象：个人书架、风云榜分类
	 * 个人书架：用于判断个人书架中是否删除 风云榜分类：用于判断风云榜是否类型更新
	 * 
	 * @param dotId
	 */
	public void setDotId(String dotId) {
		this.dotId = dotId;
	}

	public String getDotStyle() {
		return dotStyle;
	}

	public void setDotStyle(String dotStyle) {
		this.dotStyle = dotStyle;
	}

	public String getTabDot() { 
		return tabDot;
	}

	public void setTabDot(String tabDot) {
		this.tabDot = tabDot;
	} 
	
	/**
	 * No constructor fills this from JSON; only setVoteBean sets it.
	 */
	private VoteBean voteBean;

	public void setVoteBean(VoteBean voteBean){
		this.voteBean = voteBean;
	}
	public VoteBean getVoteBean(){
		return this.voteBean;
	}
}
