/*
 * Collects integer codes for network requests, local-book loading results, token fetch and order
 * checks as interface constants, which are implicitly public, static and final whether declared so
 * or not.
 */
package com.obletec.sdk.util;

public interface MessageDef {
	int GET_CONTENTINFO = 76; // 书籍大目录
	int GET_CHAPTERINFO = 2; // 卷目录
	int GET_CHAPTERLIST = 67; // 章节目录
		
	int DOWNLOAD_CONTENT = 20;// 资源包下载请求
	int DOWNLOAD_CONTENT_ACK = 21;// 资源包下载应答

    public static final int TAG_LOAD_LOCALBOOK_ERROR = 2343;
    public static final int TAG_LOAD_LOCALBOOK_CHAPTERLIST = 2344;
    public static final int TAG_LOAD_LOCALBOOK_CHAPTERINFO = 2345;
    public static final int TAG_LOAD_LOCALBOOK_VOLUMELIST = 2346;

    public static final int GET_TOKEN = 1010;// 获取token
   
    public static final int CHECK_AGENT_ORDER = 3071;    
    public static final int CHECK_BIND_PAYMSISDN = 3072;
}
