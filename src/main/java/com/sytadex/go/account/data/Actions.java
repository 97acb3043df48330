/*
 * Collects the string constants that name account events, such as login, logout, service start,
 * message pull, purchase and recharge results, info changes and token refresh or invalidation. A
 * sender and a receiver match only when both use the same constant. The values use several
 * different prefixes, so a value must be copied exactly and never rebuilt from a prefix. Changing
 * any value stops it matching code that still uses the old text.
 */
package com.sytadex.go.account.data;

/**
 * 
 * <br>类描述:相关动作
 */
public class Actions {
	/** 登录 */
	public static final String LOGOIN = "com.sytadex.account.action.LOGIN";
	/** 注销 */
	public static final String LOGOUT = "com.sytadex.account.action.LOGOUT";
	/** 开始服务通知 */
	public static final String START_SERVICE = "com.sytadex.go.START_ACCOUNT";
	/** 退出账户进程 */
	public static final String EXIT_ACCOUNT_PROCESS = "com.sytadex.account.EXIT_PROCESS";
	/** 拉去消息 */
	public static final String PULL_MESSAGE = "com.sytadex.go.PULL_MESSAGE";
	/** 购买成功 */
	public static final String BILLING_PURCHASE_RESULT = "com.sytadex.go.BILLING_PURCHASED";
	/** 信息被修改 */
	public static final String INFO_CHANGED = "com.sytadex.account.INFO_CHANGED";

	/** 充值结束 */
	public static final String RECHARGE_FINISH = "com.sytadex.go.account.RECHARGE_FINISH";
	/** 关闭信息提示 */
	public static final String CLOSE_WAIT_DIALOG = "com.sytadex.go.account.CLOSE_WAIT_DIALOG";
	/** 购买结束 */
	public static final String PURCHASE_FINISH = "com.sytadex.go.account.PURCHASE_FINISH";
	/** GO账户加载数据成功 */
	public static final String LOAD_DATA_SUCCESS = "com.sytadex.account.action.LOAD_DATA_SUCCESS";
	/** 刷新TOKEN**/
	public static final String REFRESH_TOKEN ="com.sytadex.go.account.REFRESH_TOKEN";
	/** 积分转移 */
	public static final String ACTION_SENDTO_GOACCOUNT = "com.sytadex.account.action.SEND_TOGOACCOUNT_SYSSCORE";
	
	public static final String TOKEN_INVALID = "com.sytadex.account.TOKEN_INVALID";
}
