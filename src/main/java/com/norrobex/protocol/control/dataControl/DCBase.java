/*
 * Names the JSON keys used to read server responses, and offers typed readers over org.json
 * objects that tolerate missing fields. Parsing code passes one of the key constants and a
 * JSONObject to a getter such as getInt or getString. A missing or JSON-null field then yields a
 * fixed default instead of an exception. The class holds no mutable state: every field is a static
 * final string. Only getBookList needs an instance, and it turns the "blist" array into BookInfo
 * objects. Keys are compared case-sensitively, so constants whose values differ only in case name
 * distinct fields.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every constant here is a compile-time constant, so Java copies its value into each class that
 * uses it. After changing a value, recompile those callers too, or they keep using the old key.
 * Several constants share a value: DETAIL and RDETAIL both hold "detail", so either name reads the
 * same field.
 */
public class DCBase {
	public static final String LINKS="links";
	public static final String SIMILAR="similar";
	public static final String DESCRIPTION="description";
	public static final String KEYWORDS="keywords";
	public static final String TITLE="title";
	public static final String SUMMARY="summary";
	public static final String RCSS="rcss";
	
	public static final String CSSMODIFYTIME="cssmodifytime";
	public static final String CSSCONTENT="csscontent";
	/**
	 * Keys are matched character for character against the response's field names. A key that
	 * differs by one letter reads as absent, and the getters below then quietly return their
	 * default rather than failing.
	 */
	public static final String MARGINLEFT="marginleft";
	public static final String MARGINRIGTH="marginrigth";
	public static final String PADDINGTOP="paddingtop";
	public static final String PADDINGLEFT="paddingleft";
	public static final String PADDINGRIGTH="paddingrigth";
	/**
	 * "isvip" is a different key from ISVIP_ ("isVip") and ISVIPUSER ("isVipUser"), because
	 * org.json lookups are case-sensitive. A field sent under one spelling is not found through
	 * the others.
	 */
	public static final String ISVIP = "isvip";
	/**显示图片*/
	public static final String IMG="img";
	public static final String SRC="src";
	/**显示图片高清页面*/
	public static final String SRCHD="imagemid";
	public static final String SRCHIGH="imagehigh";
	/**
	 * Same value as DETAIL, so the two constants are interchangeable.
	 */
	public static final String RDETAIL="detail";
	/**文本页背景图片*/
	public static final String REURL="reurl";
	public static final String CLICKCOLOR="clickcolor";
	/**日期*/
	public static final String ST="st";
	public static final String FONTSIZE="fontsize";
	public static final String COLOR="color";
	public static final String CSID="csid";
	//  Json中的Name值
	public static final String NAME="name";
//	*************************** Json字段  ******************************//
	public static final String PICSRC = "picsrc";
	public static final String TIPS = "tips";
	/** 图片标签 分享图片需要   **/
	public static final String IMGSRC = "imgsrc";
	public static final String PICID = "picid";
//	使用图片点击url
	public static final String HREF = "href";
//	搜索页 GG跳转地址
	public static final String COMMENDKEY = "commendkey";
//	书架封面图片
	public static final String RIMG = "rimg";
//	搜索提示列表
	public static final String KEYLIST = "keylist";
	/** 地址  */
	public static final String URL = "url";
	/** 大类Id */
	public static final String LARGEID = "largeid";
	public static final String IFREC = "ifrec";
	/** 小类Id */
	public static final String MIDID = "midid";
	/** 标记字段  */
	public static final String FLAG = "flag";
	/** 名称字段 */
	public static final String MENUNAME = "menuname";
	/** menuId字段 */
	public static final String MENUID = "menuid";
	/** funid字段 */
	public static final String FUNID = "funid";
	/**  RECORDLIST */
	public static final String RECORDLIST = "recordlist";
	/**  最新名称 */
	public static final String NEWESTNAME = "newestname";
	/**  最新ID */
	public static final String NEWESTID = "newestid";
	/** 搜索返回数量 */
	public static final String SEARCHCOUNT = "searchcount";
	/** list */
	public static final String LIST = "list";
	/**  总的长度 */
	public static final String TOTALP = "totalp"; 
	/**  总页数  */
	public static final String TOTALPAGE = "totalpage"; 
	public static final String VALUE = "value"; 
	/**  bookname */
	public static final String PNAME = "pname"; 
	/** author  */
	public static final String AUTHOR = "author"; 
	/**
	 * Shares "updatetime" with DIRTIME, but differs from COMIC_UPDATETIME ("updateTime") by case,
	 * so those two read different fields.
	 */
	public static final String UPDATETIME = "updatetime"; 
	/**  checkmsgid */
	public static final String MSGID = "msgid"; 
	public static final String ORDERID = "orderid";
	/**  id */
    public static final String ID = "id"; 
    public static final String NEWEST = "newest"; 
	/**  卡片title */
	public static final String TITLE_COLOR = "titlecolor"; 
	/**  卡片style */
	public static final String STYLE = "style"; 
	/**  卡片 */
	public static final String BANNERLOCAL = "bannerlocal";
	/**  卡片 */
	public static final String INFO = "info";
	/**  卡片 */
	public static final String HOTCOMMENTLIST = "hotcommentlist";
	/**  卡片 */
	public static final String DETAIL = "detail"; 
	/**
	 * Capital T makes this a separate key from UPDATETIME; a response carrying "updatetime" gives
	 * nothing under this constant.
	 */
	public static final String COMIC_UPDATETIME = "updateTime";
	/**是否可以合并，true可合并、false不可合并 */
	public static final String CANMIX = "canmix";
	/** 可排序的小类List */
	public static final String SOFTLIST = "softlist";
	/** logo */
	public static final String ICON = "icon";
	/** confirm */
	public static final String MSG = "msg";
	/** 是否登录 */
	public static final String IFLOGIN = "iflogin";
	/**  登录类型*/
	public static final String LOGINCLASS = "loginclass"; 
	public static final String TORECHARGE = "torecharge"; 
	/**  用户名*/
	public static final String USERNAME = "username"; 
	/**  金额*/
	public static final String MONEY = "money";
	/**  手机号码*/
	public static final String MOBILE = "mobile";
	/**  密码*/
	public static final String PASS = "pass";
	/**   等级intro列表 */
	public static final String USERLEVELINTRO = "uli";
	/**   等级ID */
	public static final String LEVELID = "levelid";
	/**   等级名 */
	public static final String LEVELNAME = "levelname";
	/**  用户等级intro */
	public static final String LEVELTIP = "leveltip";
	/**   分数 */
	public static final String LEVELSCORE = "score";
	/**  用户级别分数  */
	public static final String USEREXP = "experience";
	/**   最高分数 */
	public static final String LEVELMAXSCORE = "maxscore";
	/**   升级分数 */
	public static final String LEVELUPSCORE = "upscore";
	/**  余额信息  */
	public static final String BALANCE = "balance";
	/**  账号信息  */
	public static final String ACCOUNT = "account"; 
	/**  卡片id */
	public static final String ID2 = "ID"; 
	/**  用户账户余额 */
	public static final String CHARGEBALANCE = "chargebalance"; 
	/**  用户赠送账户余额 */
	public static final String GIFTBALANCE = "giftbalance"; 
	/**   FWI值 */
	public static final String FWI = "fwi"; 
	/**  最新MENULIST列表 */
	public static final String MENULIST = "menulist"; 
	/**  CSS*/
	public static final String CSS = "css"; 
	/**  图书ID */
	public static final String SOURCEID = "sourceid"; 
	/**  资源地址  */
	public static final String RESOURCEADDRESS = "resourceAddress"; 
	/** 广告CID */
	public static final String CIMG = "cimg";
	/** 是否加粗 */
	public static final String ISBOLD = "isbold";	
	/** Guide */
	public static final String GUIDE = "guide";	
	/** KEY */
	public static final String KEY = "key";
	public static final String ISBUY = "isbuy";
	/** GGID */
	public static final String GGID = "ggid";
	/** GRAINS */
	public static final String GRAINS = "grains";
	/** visitors*/
	public static final String USERNAME1 = "userName";
	/** visitors*/
	public static final String AVERAGETIME = "averagetime";
	/** visitors*/
	public static final String READALLCOUNT = "readallcount";
	/** visitors*/
	public static final String READBOOK = "readbook";
	/** LCOMMENDKEY */
	public static final String LCOMMENDKEY = "lcommentkey";
	/** 大类 */
	public static final String LARGETYPELIST = "largelist";
	/** 信息 */
	public static final String MSG2 = "Msg";
	/** 账号 */
	public static final String ACCOUNT2= "Account";
	/** 等级 */
	public static final String LEVELINTRO_NAME = "level";
	/** 等级 */
	public static final String LEVELINTRO_R1 = "r1";
	/** 等级 */
	public static final String LEVELINTRO_R2 = "r2";
	/** 等级 */
	public static final String LEVELINTRO_R3 = "r3";
	/** 等级 */
	public static final String LEVELINTRO_R4 = "r4";
	/** INFOURL */
	public static final String INFOURL = "infourl";
//****************************** 搜索页列表总数 *********************//
	public static final String TOTAL = "total";
	public static final String DTYPE = "dtype";
	public static final String AUTO = "auto";
	public static final String ORDERID2 = "orderid2";
	
	/** HEIGHT*/
	public static final String HEIGHT = "height"; 
	/** WIDTH*/
	public static final String WIDTH = "width"; 
	/** GRAVITY*/
	public static final String GRAVITY = "gravity"; 


	public static final String ANIME = "anime";
	/*************************************************
	 **  首页相关 ************************************
	 * ***********************************************/
	public static final String PUBTYPE = "pubType";
	/**
	 * PUBTIME ("pubtime") and PUBTIME1 ("pubTime") differ only in case, so they are two distinct
	 * keys.
	 */
	public static final String PUBTIME ="pubtime";
	public static final String PUBTIME1 = "pubTime";
	/** NEWNUM */
	public static final String NEWNUM = "newnum";
	/** START */
	public static final String START = "start";
	/** END */
	public static final String END = "end";
	/** CHARGEMODE */
	public static final String CHARGEMODE = "chargeMode";
	/** BOOKS */
	public static final String BOOKS = "books";
	public static final String FEETYPE = "feetype";
	public static final String NUM = "num";
	/** GIVEMONEY */
	public static final String GIVEMONEY = "givemoney";
	/** UNITPRICE */
	public static final String UNITPRICE = "unitprice";
	/** FINISHBOOK */
	public static final String FINISHBOOK = "finishbook";
	public static final String IFUSE = "ifuse";
	public static final String LOCALE = "mlocale";
	
	public static final String PID = "pid";
	public static final String TOPICLIST = "topiclist";
	/** 平台 */
	public static final String PLATFORM = "platform";
	public static final String TYPEID = "typeid`";
	public static final String ALLPRICE = "allprice";
	public static final String BOOK_FREE = "bookFree";
	/** 章节列表 */
	public static final String DIRLIST = "dirlist";
	/**
	 * Holds the same "rtype" as RTYPE further down.
	 */
	public static final String REWARDTYPE = "rtype";
	
	public static final String IFBUY = "ifbuy";
	public static final String ORIGINAL = "original";
	public static final String DEFAULTCOLOR = "defaultcolor";
	public static final String FACENAME = "facename";
	public static final String FACEID = "faceid";
	/**
	 * Same value as UPDATETIME, so a lookup through either constant returns the same field.
	 */
	public static final String DIRTIME = "updatetime";
	public static final String COMCOUNT = "comcount";
	public static final String TCOUNT = "tcount";
	public static final String WCOUNT = "wcount";
	public static final String MCOUNT = "mcount";
	public static final String COMMENTTYPE = "commentnewlist";
	public static final String FEELIST = "feelist";
	/**
	 * Distinct from NAME ("name") and SKIN_NAME ("name") because of the capital N.
	 */
	public static final String NAME2 = "Name";
	public static final String CODE = "code";
	public static final String RECLIST = "reclist";
	public static final String QUESTION = "question";
	/**
	 * Same "largelist" value as LARGETYPELIST.
	 */
	public static final String LARGELIST = "largelist";
	public static final String MIDTYPELIST = "midlist";
	public static final String BLIST = "blist";
	public static final String BUYSTAT = "buyStat";
	public static final String HOURMAP = "hourMap";
	public static final String TOKEN = "token";
	public static final String RESIGNABLE = "resignable";
	public static final String RESIGNTIP = "resigntip";
	/**
	 * "Mobile" and MOBILE's "mobile" are separate keys. GENDER's "Gender" equals GENDER2 declared
	 * later.
	 */
	public static final String MOBILE2 = "Mobile";
	public static final String GENDER = "Gender";
	/** SID */
	public static final String SID = "Sid";
	/** ID */
	public static final String ID3 = "id";
	/**  booklist */
	public static final String BOOKLIST = "booklist";
	///////////////////////////////////////////////////////////////////////////
	/// 换肤业务相关
	///////////////////////////////////////////////////////////////////////////
	/**皮肤ID*/
	public static final String SKIN_ID =  ID3;
	/**皮肤名称*/
	public static final String SKIN_NAME =  "name";
	/**皮肤Logo地址*/
	public static final String SKIN_LOGO =  "logo";
	/**皮肤ZIP地址*/
	public static final String SKIN_ZIP =  "zip";
	/**皮肤ZIPMD5*/
	public static final String SKIN_MD5 =  "md5";
	/**皮肤Version*/
	public static final String SKIN_VERSION =  "version";
	/**皮肤Type*/
	public static final String SKIN_TYPE =  "type";
	/**皮肤运行时文件名*/
	public static final String SKIN_FILENAME =  "fileName";

	/** 用户ID */
	public static final String USERID = "userId";
	/** 封面 */
	public static final String IMGID = "imgid";
	public static final String INTRO = "intro";
	/** 书名 */
	public static final String BOOKNAME = "bookname";
	/** UPCOUNT */
	public static final String UPCOUNT = "upCount";
	/**
	 * Returns dvalue when c has no field called name or the field holds JSON null. Otherwise
	 * c.getLong converts the stored value, so a field that is present but not numeric still throws
	 * JSONException. Example: for {"a":null}, getLong("a", c, -1) gives -1; for {"a":"42"}, the
	 * string is parsed and 42 comes back. Passing a null c throws NullPointerException at the
	 * isNull call.
	 */
	public static long getLong(String name,JSONObject c,long dvalue) throws JSONException{
		long value = dvalue;
		// isNull is true both when the key is absent and when its value is JSONObject.NULL, so the
		// default covers both cases.
		if(!c.isNull(name)){
			value = c.getLong(name);
		}
		return value;
	}
	/**
	 * The same as the three-argument getLong with a default of 0. A missing field and an explicit
	 * 0 therefore look alike to the caller; check isNull first where the two must be told apart.
	 */
	public static long getLong(String name,JSONObject c) throws JSONException{
		long value = 0;
		if(!c.isNull(name)){
			value = c.getLong(name);
		}
		return value;
	}
	/**
	 * A missing or null field gives 0. A present value goes through c.getInt, which takes the int
	 * value of a stored number, so {"n":3.9} yields 3. A value that cannot be read as a number
	 * throws JSONException.
	 */
	public static int getInt(String name,JSONObject c) throws JSONException{
		int value = 0;
		if(!c.isNull(name)){
			value = c.getInt(name);
		}
		return value;
	}
	/**
	 * Like the two-argument getInt, but the caller picks the fallback. For example, getInt("page",
	 * c, 1) returns 1 when "page" is absent.
	 */
	public static int getInt(String name,JSONObject c,int dvalue) throws JSONException{
		int value = dvalue;
		if(!c.isNull(name)){
			value = c.getInt(name);
		}
		return value;
	}
	/**
	 * Falls back to 0.0 on a missing or null field. A stored string such as "2.5" is converted by
	 * getDouble, while non-numeric text throws JSONException.
	 */
	public static double getDouble(String name,JSONObject c) throws JSONException{
		double value = 0.0;
		if(!c.isNull(name)){
			value = c.getDouble(name);
		}
		return value;
	}
	/**
	 * Reads the value as a double and narrows it to float. Precision drops to about seven digits,
	 * and a value beyond the float range becomes infinity. A missing or null field gives 0.0f.
	 */
	public static float getFloat(String name,JSONObject c) throws JSONException{
		float value = 0.0f;
		if(!c.isNull(name)){
			value = (float) c.getDouble(name);
		}
		return value;
	}
	/**
	 * Gives an empty string for a missing field. Because isNull is checked first, a JSON null also
	 * becomes "" rather than reaching getString.
	 */
	public static String  getString(String name,JSONObject c) throws JSONException{
		String  value = "";
		if(!c.isNull(name)){
			value = c.getString(name);
		}
		return value;
	}
	/**
	 * A missing or null field reads as false. getBoolean accepts a JSON boolean or the text "true"
	 * or "false" in any case; any other value, such as the number 1, throws JSONException.
	 */
	public static boolean getBoolean(String name,JSONObject c) throws JSONException{
		boolean value = false;
		if(!c.isNull(name)){
			value = c.getBoolean(name);
		}
		return value;
	}
	/**
	 * Unlike the other getters, the fallback here is null, not an empty array, so callers must
	 * check the result before calling length() on it. A field that holds something other than an
	 * array throws JSONException.
	 */
	public static JSONArray getJSONArray(String name,JSONObject c) throws JSONException{
		JSONArray value = null;
		if(!c.isNull(name)){
			value = c.getJSONArray(name);
		}
		return value;	
	}
	/**
	 * No key is looked up here: the whole object c goes to the BCImage constructor. The caller
	 * chooses which object to pass, and any JSONException comes from that constructor.
	 */
	public static BCImage getBCImage(JSONObject c) throws JSONException{
		return new BCImage(c);
	}
	/**
	 * Builds one BookInfo per element of the "blist" array, keeping the array's order. It returns
	 * an empty list, never null, when "blist" is absent or null. It is the only instance method
	 * here, so it is called through a DCBase object or a subclass.
	 */
	public List<BookInfo> getBookList(JSONObject c) throws JSONException{
		List<BookInfo> list = new ArrayList<BookInfo>();
		// Guarding with isNull means a response without a book list yields an empty result instead
		// of a JSONException from getJSONArray.
		if(!c.isNull(DCBase.BLIST)){
			JSONArray array = c.getJSONArray(DCBase.BLIST);
			int len = array.length();
			for(int i=0;i<len;++i){
				// An element that is not a JSON object makes getJSONObject throw JSONException,
				// and the partly filled list is abandoned along with it.
				JSONObject o = array.getJSONObject(i);
				BookInfo b = new BookInfo(o);
				list.add(b);
			}			
		}
		return list;
	}
	// 首页新增
	/**运营图*/
	public static final String ID4 = "_id";
	/** DOT_STYLE */
	public static final String DOT_STYLE = "dotStyle";
	/** DOT_ID */
	public static final String DOT_ID = "dotId";
	/** 消息总数 */
	public static final String SHOWCOUNT = "showcount";
	/** INDEXES */
	public static final String INDEXES = "indexes";
	/** SINGLE_CHOICE */
	public static final String SINGLE_CHOICE = "singleChoice";
	/** ITEMS */
	public static final String ITEMS = "items";
	/** COUPONS_TYPE */
	public static final String COUPONS_TYPE = "couponsType";
	/** COUPONS_TEXT */
	public static final String COUPONS_TEXT = "couponsText";
	/** 保存新手券，用于签到根据时间有序保存显示	 */
	public static final String NEWUSERBAGLIST = "newUserBagList";
	/** TIMETIP */
	public static final String TIMETIP = "timetip";
	/** ADVERTISER */
	public static final String ADVERTISER = "advertiser";
	public static final String TIMES = "times";
	public static final String SHOWTIME = "showtime";
	/** SIGNTITLE */
	public static final String SIGNTITLE = "signtitle";
	/** SIGNTIME */
	public static final String SIGNTIME = "signtime";
	/**
	 * Separate from ISVIP ("isvip") and ISVIP_ ("isVip") because the case differs.
	 */
	public static final String ISVIPUSER = "isVipUser";
	/*用户类型：新用户*/
	public static final String ISNEWUSER = "isNewUser";
	public static final String ISGOOD = "isGood";
	public static final String ISVIPBOOK = "isVipBook";
	public static final String VIPTIPMSG = "vipTipMsg";
	public static final String VIPPAGEURL = "vipPageUrl";
	public static final String NOSIGN = "noSign";
	public static final String ERRORCODE = "errorCode";
	public static final String FLAGURL = "flagurl";
	public static final String SPECNAME = "specname";
	// 应用升级数据中的json字段：buttonText
	public static final String BUTTONTEXT = "buttonText";
	// 应用升级数据中的json字段：buttonMsg
	public static final String BUTTONMESSAGE = "buttonMsg";
	// 应用升级数据中的json字段：buttonAction
	public static final String BUTTONACTION = "buttonAction";
	// 应用升级数据中的json字段：
	public static final String POPUPWINID = "popUpWinId";
	// TAB_DOT
	public static final String TAB_DOT = "tabDot";
	// bindPhone
	public static final String BINDPHONE = "bindphone";
	// qqbind
	public static final String QQBIND = "qqbind";
	public static final String QQNAME = "qqname";
	// VIPWORDSUM
	public static final String VIPWORDSUM = "VipWordSum";
	// 昨日阅读时长ID
	public static final String DATATYPE = "datatype";
	public static final String TODAYREADTIME = "todayReadtime";
	// VIPALLBOOKDISCOUNT
	public static final String VIPALLBOOKDISCOUNT = "vipAllBookDiscount";
	// VIPREDPOINT
	public static final String VIPREDPOINT = "vipRedPoint";
	// 数据列表
	public static final String DATALIST = "datalist";
	// vip
	public static final String ISVIP_ = "isVip";
	// 签到日期
	public static final String SIGNED = "signed";
	// 连续签到天数
	public static final String CONTINUEDAY = "continueday";
	// 今天解锁book返回字段
	public static final String RECBOOK = "recBook";
	// REWARD
	public static final String REWARD = "reward";
	// 领取信息
	public static final String BTNSTATUS = "btnStatus";
	// 条件日期
	public static final String CURRENTDAY = "currentday";
	// 按钮标题
	public static final String BTNTITLE = "btnTitle";
	// 按钮链接
	public static final String BTNURL = "btnUrl";
	public static final String POP_INFO = "popInfo";

	/** IMAGE_SRC */
	public static final String IMAGE_SRC = "image";
	/** IMAGE_ACTION */
	public static final String IMAGE_ACTION = "imageAction";
	/**COMIC_RECOMMENDCOMICS 新接口-推荐如下漫画*/
	public static final String COMIC_RECOMMENDCOMICS = "recommendComics";
	/**COMIC_CHAPTER 新接口-漫画章节*/
	public static final String COMIC_CHAPTER = "chapter";
	/**COMIC_COMICS 新接口-可能喜欢的漫画*/
	public static final String COMIC_COMICS = "comics";
	/**COMMENT_ID 新接口-评论ID*/
	public static final String COMMENT_ID = "commentId";
	/**COMMENTER_AVATAR 新接口-评论人头像*/
	public static final String COMMENTER_AVATAR = "commenterAvatar";
	public static final String COMMENTER_NICKNAME = "commenterNickName";
	/**COMMENT_TIME 新接口-评论时间*/
	public static final String COMMENT_TIME = "commentTime";
	/**PRAISE_NUM 新接口-点赞数*/
	public static final String PRAISE_NUM = "praiseNum";
	/**REPLY_NUM 新接口-回复数*/
	public static final String REPLY_NUM = "replyNum";
	
	/**COMMENTS_NUM 新接口-评论总数*/
	public static final String COMMENTS_NUM = "commentsNum";
	/**COMMENTS_HOT最热*/
	public static final String COMMENTS_HOT = "hotComments";
	/**COMMENTS_LATTEST最新*/
	public static final String COMMENTS_LATTEST = "lattestComments";
	
	/**COMMENT_CONTENT 新接口-评论内容*/
	public static final String COMMENTCONTENT = "commentContent";
	
	public static final String COMIC_NAME = "comicName";
	/**COMIC_COVER 新接口-漫画封面图*/
	public static final String COMIC_COVER = "comicCover";
	/**COMIC_ID 新接口-漫画ID*/
	public static final String COMIC_ID = "comicId";
	/**COMIC_FIRST_CHAPTER_URL 漫画第一章URL*/
	public static final String COMIC_FIRST_CHAPTER_URL = "firstChapterUrl";
	/**
	 * Its value differs from COMIC_FIRST_CHAPTER_URL ("firstChapterUrl"), so it matches only
	 * responses that send the URL under "comicFirstChapterUrl".
	 */
	public static final String COMIC_FIRST_CHATER_URL_REC = "comicFirstChapterUrl";
	/**COMIC_INTRODUCTION 漫画简介*/
	public static final String COMIC_INTRODUCTION = "introduction";	
	/**COMIC_LATTEST_CHAPTER 漫画最新章节*/
	public static final String COMIC_LATTEST_CHAPTER = "lattestChapter";

	public static final String RAMOUNT = "amount";
	/**COMIC_CHAPTERS 新接口-章节列表*/
	public static final String COMIC_CHAPTERS = "chapters"; 
	
	public static final String COMIC_CATEGORY = "comicCategory";
	
	// ####- 优惠券相关字段 -####
	/**优惠券Id*/
	public static final String COUPONS_ID = "couponsId";
	/**优惠券直播*/
	public static final String COUPONS_DIRECTION = "couponsDirection";			
	/**可用书列表*/
	public static final String COUPONS_BOOKS = "couponsBooks";
	/**购买状态*/
	public static final String COUPONS_PURCHASEINFOS = "couponsPurchaseInfos";
	/**剩余张数*/
	public static final String USER_COUPONS_STATUS = "userCouponsStatus";
	
	public static final String UNUSEDCOUPONS = "unusedCoupons";
	/**未使用的优惠券数量*/
	public static final String UNUSEDCOUPONSNUM = "unusedCouponsNum";
	/**已经使用的优惠券*/
	public static final String USEDCOUPONS = "usedCoupons";
	/**过期的优惠券*/
	public static final String EXPIREDCOUPONS = "expiredCoupons";
	/**折扣*/
	public static final String DISCOUNT = "discount";	
	/**优惠券开始使用时间*/
	public static final String EFFICIENT_TIME = "efficientTime";
	/**优惠券过期时间*/
	public static final String EXPIRE_TIME = "expireTime";
	/**过期时间*/
	public static final String EXPIRETIME = "expiretime";
	/**开始使用时间*/
	public static final String STARTIME = "startime";
	
	/**  DOWNCOUNT标识 */
	public static final String DOWNCOUNT = "downCount";
	
	// ####--线下活动KEY值声明--####
	public static final String CURTIME = "curtime";
	/**一分钱购标志*/
	public static final String YFQB = "yiFenQianBuy";
	/**用户头像ID*/
	public static final String HEADIMGID = "headimgid";
	public static final String SPECIALSAVE = "specialsave";
	public static final String LOVETIME = "lovetime";
	public static final String SPECIALPRICE = "specialprice";
	public static final String SPECIALACT = "specialact";
	public static final String BT_TEXT = "bt_text";

	public static final String LINE = "line";
	public static final String WEIGHT = "weight";
	public static final String ISBAG = "isbag";
	public static final String BIG_IMG = "big_img";


	/**
	 * Upper-case value, so a field sent as "par" would not match.
	 */
	public static final String PAR = "PAR";
	public static final String PAR_VALUE = "parValue";
	public static final String MATCHED = "matched";
	
	// ####-新接口声明-####
			/**父评论id*/
			public static final String PARENTID = "parentId";
			/**回复评论阅读*/
			public static final String REPLY_COMMENT_CONTENT = "replyCommentContent";
			
			/**回复评论的评论者昵称*/
			public static final String REPLY_TO_USER_NICKNAME = "replyToUserNickName";
			
			/**回复评论的评论者楼层*/
			public static final String REPLY_TO_USER_STOREY = "replyToUserStorey";
			
			/**评论者楼层*/
			public static final String COMMENTER_STOREY = "commenterStorey";
			
			/**回复评论的评论者等级信息*/
			public static final String REPLY_TO_USER_SCORE_LEVEL = "replyToUserScoreLevel";
			/**评论者等级信息*/
			public static final String COMMENTER_SCORE_LEVEL = "commenterScoreLevel";
			
			/**
			 * Plain "nickname" key, separate from COMMENTER_NICKNAME ("commenterNickName").
			 */
			public static final String NICKNAME = "nickname";
			/**回复评论评论者唯一标识*/
			public static final String COMMENTER_GG = "commenterGg";
			
			/**评论者唯一标识*/
			public static final String COMMENT_USER_POST = "commentUserPost";
			/**推荐书评ggid*/
			public static final String RECOMMEND_COMMENT = "recommendComment";
			
			/**回复*/
			public static final String REPLY_TO = "replyTo";
			
			//限时免费字段标志
			/**限时免费字段标志*/
			public static final String BOOK_ID = "bookId";
			
			public static final String CHOICE_ITEMS = "choiceItems";
			/**
			 * "bookid" is not the same key as BOOK_ID ("bookId"); which constant to use depends on
			 * the casing the response uses.
			 */
			public static final String BOOKID = "bookid";
			public static final String RANKING = "ranking";
			public static final String VOTE_NUM = "voteNum";
			/**总票数*/
			public static final String TOTAL_VOTES = "totalVotes";
			/**是否已投票*/
			public static final String HAS_VOTED = "hasVoted";

			/**
			 * "bookName" and BOOKNAME's "bookname" are distinct keys.
			 */
			public static final String BOOK_NAME = "bookName";
			/**题目*/
			public static final String QUESTION_ID = "questionId";
			/**
			 * Same value as SKIN_TYPE, so both constants read the same "type" field.
			 */
			public static final String TYPE = "type";
			public static final String LAST = "last";
			/**强制刷新*/
			public static final String ISDOWN = "isdown";
			
			/**TIME_OF_LAST_NOTIFY_COMMENT 上次通知时间*/
			public static final String TIME_OF_LAST_NOTIFY_COMMENT = "timeOfLastNotifyComment";
			/**HAS_NEWMSG_NOTIFY 是否有新通知*/
			public static final String HAS_NEWMSG_NOTIFY = "hasNewMsgNotify";
			/**MAXCHAPTERS DMax文章数*/
			public static final String MAXCHAPTERS = "maxChapters";
			public static final String IS_CMBOOK = "is_cmbook";
			
			/**添加时间*/
			public static final String ADDTIME = "addtime";
			
			/**结束时间*/
			public static final String ENDTIME = "endtime";

			public static final String COUNTDOWNTIME = "countdowntime";

			/** SIZE */
			public static final String SIZE = "size";
			/**
			 * "totalPages" differs from TOTALPAGE ("totalpage") both in case and in the trailing
			 * s.
			 */
			public static final String TOTALPAGES = "totalPages";
			public static final String CURRENTPAGE = "currentpage";
			public static final String REWARDID = "rid";
			/** 评论被回复状态  */
			public static final String STATUS = "status";
			/** ROW */
			public static final String ROW = "row";
			/** COL */
			public static final String COL = "col";

			public static final String PACKAGENAME = "packagename";
			public static final String LEFT = "left";
			public static final String TOP = "top";
			public static final String POSITION = "position";
			
			/**
			 * Paging keys. PAGE and PER_PAGE are plain names; their numbers are read through
			 * getInt, so an absent field reads as 0 unless the three-argument form supplies
			 * another default.
			 */
			public static final String PAGE = "page";	
			public static final String PER_PAGE = "perPage";
			public static final String WIN = "win";	
			public static final String RECHARGETIP = "rechargetip";	
			public static final String SHOW_FREQUENCY = "showFrequency";
			public static final String MAX_SHOW_TIMES = "maxShowTimes";
			public static final String MAX_PAGE = "maxPage";
			public static final String LIMIT_COUNT = "limitCount";

			/**
			 * From here to the end of the class, constants are listed in alphabetical order of
			 * name. Before adding one, search the whole class: several values below, such as
			 * "Gender", "newUserBagList", "rtype" and "score", already exist under other names.
			 */
			public static final String ACCOUNTLIST = "accountlist";
			public static final String ACTIONTYPE = "actionType";
			public static final String ADVERTISERS_CONFIG = "advertisersConfig";
			public static final String ALIGN = "align";
			public static final String ATTRIBUTION = "attribution";
			public static final String BACKDAY = "backday";
			public static final String BANNERURL = "bannerurl";
			public static final String BOLD = "bold";
			public static final String BOOK_COVER = "bookCover";
			public static final String BOOK_IDS = "bookids";
			public static final String BUNDLEID = "bundleid";
			public static final String BUYCOUNT = "buycount";
			public static final String CAPACITY = "capacity";
			public static final String CATEGORYMAP = "categoryMap";
			public static final String CLICKCOUNT = "clickcount";
			public static final String CLOSEJUMP = "closejump";
			public static final String COMIC_COMICLATTEST_CHAPTER = "comicLattestChapter";
			public static final String COMIC_PREVIEW_IMAGES = "previewImages";
			public static final String COMMENTCOUNT = "commentCount";
			public static final String COMMENTLIST = "commentlist";
			public static final String COMMENT_REPLY_TOUSER = "commentReplyToUser";
			public static final String CONTENT = "content";
			public static final String DATA = "data";
			public static final String DATESTR = "datestr";
			public static final String DESC = "desc";
			public static final String EDITOR = "editor";
			public static final String ERROR = "error";
			public static final String ERRORMSG = "errorMsg";
			public static final String FACEIDS = "faceids";
			public static final String FLOOR = "floor";
			/**
			 * Same "Gender" value as GENDER.
			 */
			public static final String GENDER2 = "Gender";
			public static final String GG = "gg";
			public static final String GGINFO = "ggInfo";
			public static final String GGNUM = "ggnum";
			public static final String GROUP = "group";
			public static final String ISABLE = "isable";
			public static final String ISAUTO = "isauto";
			public static final String ISFREE = "isfree";
			public static final String ISHTML = "ishtml";
			public static final String ISORDER = "isorder";
			public static final String ISSELECTED = "isselected";
			public static final String ITALIC = "italic";
			public static final String LENGTH = "length";
			public static final String LINK = "link";
			public static final String NEWESTTIME = "newesttime";
			/**
			 * Same value as NEWUSERBAGLIST.
			 */
			public static final String NUGLIST = "newUserBagList";
			public static final String NUMBER = "number";
			public static final String OLDSCORE = "oldscore";
			public static final String PHONE = "phone";
			public static final String PINYIN = "pinyin";
			public static final String PRICE = "price";
			public static final String PV = "pv";
			public static final String READCOUNT = "readcount";
			public static final String READDAY = "readday";
			public static final String READTIME = "readtime";
			public static final String REVIEW = "review";
			public static final String REWARDCOUNT = "rewardcount";
			public static final String REWARDS = "rewards";
			public static final String REWARDSDETAIL = "rewardsdetail";
			/**
			 * Same value as REWARDTYPE.
			 */
			public static final String RTYPE = "rtype";
			/**
			 * Same value as LEVELSCORE; the two constants read the same field.
			 */
			public static final String SCORE = "score";
			public static final String SENT = "sent";
			public static final String SERVERTIME = "servertime";
			public static final String SEX = "sex";
			public static final String SHOW = "show";
			/**
			 * Lower-case "sid" differs from SID ("Sid").
			 */
			public static final String SID1 = "sid";
			public static final String SIGNCONTENT = "signcontent";
			public static final String SIGNRECORD = "signrecord";
			public static final String SIZETYPE = "sizetype";
			public static final String SOURCE = "source";
			public static final String STARTTIME = "starttime";
			public static final String STATE = "state";
			public static final String SUBMITTIME = "submittime";
			public static final String SUBTITLE = "subtitle";
			public static final String TAG = "tag";
			public static final String TIME = "time";
			public static final String TOPICID = "topicId";
			public static final String TURNON = "turnOn";
			public static final String TYPEFACELIST = "typefaceList";
			public static final String TYPELIST = "typelist";
			public static final String UDATA = "udata";
			public static final String USERINFO = "userInfo";
			public static final String USERIP = "userIp";
			public static final String USERS = "users";
			public static final String VALUETYPE = "valuetype";
			public static final String VER = "ver";
			/**
			 * Same value as SKIN_VERSION, and a different key from VER ("ver").
			 */
			public static final String VERSION = "version";
			public static final String VERTICAL = "vertical";
			/**
			 * Differs from VIPWORDSUM ("VipWordSum") in its letters and its case.
			 */
			public static final String WORDSUM = "wordsum";
}
