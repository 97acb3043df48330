/*
 * Declares getType, the one method every control implements, and the shared integer codes that
 * getType returns. The codes fall into bands. Base controls use 10001–10007, data controls sit
 * between DC_TYPE_MIN and DC_TYPE_MAX, and page-level controls sit between OC_MIN and OC_MAX.
 * Separate request and message codes lie outside those bands, and alignment values 1–3 close the
 * list.
 */
package com.norrobex.protocol.control;

public interface IControl {
	/**
	 * Each class in this package returns a fixed constant here; RawControl returns 0, which lies
	 * in none of the bands.
	 */
	public int getType();

	// 控件类型
	public static final int DC_TYPE_MIN = 20000;// 以上是DataControlType
	public static final int DC_TYPE_LIST = 20001;
	public static final int DC_BOOK_LIST = 20002;
	public static final int DC_COMMENT_LIST = 20003;
	public static final int DC_DIR_LIST = 20004;
	public static final int DC_TOPIC_LIST = 20005;
	public static final int DC_BOOK_SUMMARY = 20006;
	public static final int DC_BOOK_CONTENT = 20007;
	public static final int DC_FEE_LIST = 20008;
	public static final int DC_REC_LIST = 20009;
	public static final int DC_USER_INFO = 20010;
	public static final int DC_RECORD_LIST = 20011;
	public static final int DC_Order_Number = 20012;
	public static final int DC_Get_Guli_Auth_Data = 20013;
	public static final int DC_APPLICATION_RECOMMEND = 20015;
	public static final int DC_BOOK_BAG_LIST = 20017;
	public static final int DC_MESSAGE_LIST = 20018;
	public static final int DC_BOOKSHELF_NEWEST = 20019;//书架-最新一期拓展看版块
	public static final int DC_ACCOUNT_SELECT_LIST = 20020;//账户选择登录
	public static final int DC_MONTHLY_LIST = 20021;
	public static final int DC_PERSONAL_MONTHLY_LIST = 20022;
	public static final int DC_MONTHLY_BOOK_LIST = 20023;
	public static final int DC_USER_AVATAR = 20024;//用户头像及描述
	public static final int DC_ACTION_RESULT = 20025;//操作之后回调
	public static final int DC_BOOKSHELF_BANNER = 20027;//书架-底部BANNER展示
	public static final int DC_STARTDISPLAY_ATTIME = 20028;//开屏广告（指定时间段，指定时间间隔）
	public static final int DC_TYPEFACE_LIST = 20029; //字体分组列表
	public static final int DC_SGLBUY_DATA = 20032;
	public static final int DC_CHAPTER_DOWNLOAD = 20033; //章节下载结果回调
	public static final int DC_USER_LEVEL_SCORE = 20034; //用户等级积分
	public static final int DC_SIGN_HISTORY_LIST = 20036; //签到历史记录
	public static final int DC_REC_AND_BOOK_LIST = 20037; // 赏书页面
	public static final int DC_COMMENT_LISTNEW = 20038;  //评论默认加载，上下拉加载数据
	public static final int DC_REC_ITEM_LIST = 20039; // 赏书页面
	public static final int DC_CUSTOM_BUG = 20040; // 自定义错误
	public static final int DC_USER_BAG = 20041; // 用户钱包
	/**
	 * Shares 20023 with DC_MONTHLY_BOOK_LIST, so the two cannot both appear as case labels in one
	 * switch.
	 */
	public static final int DC_MONTHLY_DETAIL = 20023;//作品列表的月票信息
	public static final int DC_LEVEL_GUIDE = 20035;
	/**
	 * New DC_ codes must stay at or below 29999 so they do not run into the OC_ band starting at
	 * 30000.
	 */
	public static final int DC_TYPE_MAX = 29999;// 注意不能超过
	
	// 控件类型
	public static final int OC_MIN = 30000;
	public static final int OC_TOAST = 30001;
	public static final int OC_POPUP_PAGE = 30002;// 弹出页面
	public static final int OC_COMMON_PAGE = 30003; // 普通页面
	public static final int OC_MAX = 39999;

	/**
	 * Base-control codes; BCText, BCHyperlink, BCImage, BCButton, BCTypeset and BCCountdown each
	 * return one of these from getType.
	 */
	public static final int BC_TEXT = 10001;
	public static final int BC_HYPERLINK = 10002;
	public static final int BC_IMAGE = 10003;
	public static final int BC_BUTTON = 10004;
	public static final int BC_TYPESET = 10005;
	public static final int BC_INPUT_BOX = 10006;
	public static final int BC_COUNT_DOWN = 10007;
	

	// 起始数据
	public static final int START_GET_DATA = -1;

	public static final int BOOK_UPDATE = 22;			// 书籍更新类型
	public static final int IMAGE = 26;					// 书籍封面图片
	public static final int VERSION_VALIDATION = 11;	// 启动更新

	public static final int MSG_COUNT = 4478;			// 新消息
	public static final int AUTO_LOGIN_DATA = 4476;	 // 免登陆认证
	public static final int GET_COVER_IMGID = 4479;

	/**
	 * These three sit at 80001–80003, above the OC_ band, so they fall in none of the control
	 * bands.
	 */
	public static final int VERIFICATION_CODE = 80001;// 获取验证码
	public static final int SMS_DOWN_CODE = 80002; // 验证码下发
	public static final int QQ_LOGIN_CHECK = 80003;//QQ资料效验

	// 控制布局
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_CENTER = 2;
	public static final int ALIGN_RIGHT = 3;

}
