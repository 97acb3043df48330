/*
 * Keeps the SDK's shared state in static fields behind one entry object. init stores the
 * properties and the application context, resume reloads properties, user and token from storage,
 * and the setters save user and token changes so they can be read back later. Request methods pack
 * their arguments into a Bundle or map and hand them to request classes, together with the
 * application context and the caller's Handler, and those classes report results through that
 * Handler. The URL and POST-parameter builders read the client ID and token from the same state,
 * so init or resume and setAccessToken must run before them. loadLocalBook creates a reader whose
 * callbacks become Handler messages, and the getLocal methods drive that reader afterwards.
 */
package com.obletec.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.obletec.sdk.session.SessionStore;
import com.obletec.sdk.reader.LocalBookLoader;
import com.obletec.sdk.reader.TokenSyncTask;
import com.obletec.sdk.reader.listener.BookLoadListener;
import com.obletec.sdk.request.ChapterInfoRequest;
import com.obletec.sdk.request.ChapterListRequest;
import com.obletec.sdk.request.ContentAckRequest;
import com.obletec.sdk.request.ContentInfoRequest;
import com.obletec.sdk.request.AccessTokenRequest;
import com.obletec.sdk.request.DownloadRequest;
import com.obletec.sdk.request.config.ServiceRequest;
import com.obletec.sdk.download.data.DownloadData;
import com.obletec.sdk.httpservice.api.request.CheckAgentOrderRequest;
import com.obletec.sdk.httpservice.api.request.CheckBindPayRequest;
import com.obletec.sdk.httpservice.engine.type.HttpRequestType;
import com.obletec.sdk.model.ChapterInfo;
import com.obletec.sdk.model.SDKProperties;
import com.obletec.sdk.model.TokenInfo;
import com.obletec.sdk.model.UserInfo;
import com.obletec.sdk.model.VolumeInfo;
import com.obletec.sdk.util.ReaderUtil;
import com.obletec.sdk.util.SdkInitializer;
import com.obletec.sdk.util.SessionCleaner;
import com.obletec.sdk.util.SignUtil;
import com.obletec.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * obletec sdk的入口
 */
public class ObleTec {
    
    public static final String TAG = "ObleTec";
    
    /**
     * app的全局上下文
     */
    private static Context         appContext    = null;
    
    /**
     * 本地书加载器
     */
    private static LocalBookLoader localBookLoader     = null;
    /**
     * Listener for the book currently loaded; each loadLocalBook call with a non-null path
     * replaces it.
     */
    private static BookLoadListener bookLoadListener       = null;
    
    public static enum SERVER_TYPE{
        FORMAL (),      //正式环境
        CO_DEBUG(),      //联调测试环境
        TEST(),          //测试环境
        SELF_BUILT;      //自建
    }
    
    /**
     * Static and final with the value FORMAL, so the other constants are never selected through
     * this field.
     */
    public static final SERVER_TYPE mServerType      = SERVER_TYPE.FORMAL;
    /**
     * All three start as null, so every getter below returns null until init, resume or a setter
     * fills them.
     */
    private static SDKProperties sdkProperties = null;
    private static UserInfo userInfo        = null;
    private static TokenInfo tokenInfo    = null;
    
    /**
     * Unlike the fields above, this path is kept only in memory and is not saved. loadLocalBook
     * reads it when it creates the reader, so set it before loading a book.
     */
    private static String localCertPath    = null;
    
    //动阅读的SDK入口类是一个单例
    private ObleTec(){}
    
    /**
     * Holder-class idiom: the instance is created on the first call, and class initialization
     * makes this thread-safe. All state is static, so every caller shares it whichever instance it
     * holds.
     */
    public static ObleTec getInstance() {
        return SingletonHolder.instance;
    }
    private static class SingletonHolder {
        static final ObleTec instance = new ObleTec();
    }
    
    /**
     * 恢复数据内容
     * @param curContext
     */
    public void resume(Context curContext){
        // Reads each object back from storage by its class. Unlike init, this does not set
        // appContext, so methods that use appContext still need init to have run in this process.
        sdkProperties = SDKProperties.readObject(curContext.getApplicationContext(), SDKProperties.class);
        userInfo = UserInfo.readObject(curContext.getApplicationContext(), UserInfo.class);
        tokenInfo = TokenInfo.readObject(curContext.getApplicationContext(), TokenInfo.class);
    }
    
    /**
     * CMRead实例初始化，在使用之前必须完成信息填写
     * @param curContext Android的上下文
     * @param sdkProperties SDK参数，详见类{@link SDKProperties}
     */
    public void init(@NonNull Context curContext, @NonNull SDKProperties sdkProperties){
        // @NonNull is not enforced at run time, so these explicit checks are what reject null.
        if(curContext == null){
            throw new NullPointerException("app context can not be null");
        }
        
        if(sdkProperties == null){
            throw new NullPointerException("sdk properties can not be null");
        }
        
        // Stores the application context rather than the caller's, so an Activity passed in is not
        // held by this static field.
        appContext = curContext.getApplicationContext();
        
        SdkInitializer.setProperties(sdkProperties);
        
        ObleTec.sdkProperties = sdkProperties;
        
        SdkInitializer.init(appContext);
        
        //把相关信息保持到存储中
        SDKProperties.saveObject(curContext, sdkProperties);
    }
    
    /**
     * 获取app的全局上下文
     */
    public Context getAppContext(){
        return appContext;
    }
    
    /**
     * 获取SDK的Client Id
     * @return Client ID
     */
    public String getClientID(){
        return sdkProperties != null ? sdkProperties.getClientID() : null;
    }
    
    /**
     * 获取SDK的Client Secret
     * @return Client Secret
     */
    public String getClientSecret(){
        return sdkProperties != null ? sdkProperties.getClientSecret() : null;
    }
    
    public String getRedirectUri(){
        return sdkProperties != null ? sdkProperties.getRedirectUri() : null;
    }
    
    /**
     * 获取SDK的渠道号
     * @return 渠道号
     */
    public String getChannelCode(){
        return sdkProperties != null ? sdkProperties.getChannelCode() : null;
    }
    
    /**
     * 触发申请后台接口去取用户的Access Token
     * @param handler 返回取回来的接口返回的结果
     */
    public void getAccessToken(Handler handler){
        // send(null) passes no extra parameters, and the result arrives through handler.
        new AccessTokenRequest(appContext, handler).send(null);
    }
    
    /**
     * 清空由SDK保存的用户Access Token和用户信息
     */
    public void clearUser(){
        
        // Each object is removed from storage only if it is cached. SessionCleaner runs in every
        // case, even when nothing was cached.
        if(userInfo != null){
            UserInfo.clearObject(appContext, userInfo);
            userInfo = null;
        }
        
        if(tokenInfo != null){
            TokenInfo.clearObject(appContext, tokenInfo);
            tokenInfo = null;
        }
        SessionCleaner.clear(appContext);
    }
    
    /**
     * 清空SSO验证的Access Token和用户信息
     */
    public void clearSSOAuthenticationInfo(){
        
        // Unlike clearUser, this keeps the user info and removes only the token and the session
        // data.
        if(tokenInfo != null){
            TokenInfo.clearObject(appContext, tokenInfo);
            tokenInfo = null;
        }
        SessionCleaner.clear(appContext);
    }
    
    /**
     * 设置内置应用Access Token，调用完此函数后请调用<code>getTokenID()</code>来获取访问令牌
     * 
     * @param tokenid
     *            tokenid
     * @param expires_in
     *            过期时间
     * @param token_type
     *            token类型
     * @param token_state
     *            token状态
     */
    public void setAccessToken(String tokenid, String expires_in, String token_type, String token_state, String ext_uid) {
        // The object is created before validation. A call that throws therefore still leaves a
        // non-null, possibly empty tokenInfo in memory, but saves nothing.
        if (tokenInfo == null) {
            tokenInfo = new TokenInfo();
        }
        
        if(TextUtils.isEmpty(tokenid)){
            throw new NullPointerException("token can not be empty!!!");
        }
        
        if(TextUtils.isEmpty(ext_uid)){
            throw new NullPointerException("ext_uid can not be null!!!");
        }
        
        // These fields are overwritten in memory before the save below. token_type, token_state
        // and expires_in are not checked and may be null or empty.
        tokenInfo.tokenid = tokenid;
        tokenInfo.token_type = token_type;
        tokenInfo.token_state = token_state;
        tokenInfo.expires_in = expires_in;
        // Compares with the previous ext_uid without regard to case. A different account clears
        // session data, but a change only in letter case does not. For example, a previous "Ab"
        // and a new "aB" keep the session.
        if(!ext_uid.equalsIgnoreCase(tokenInfo.ext_uid)){
            SessionCleaner.clear(getAppContext());
        }
        tokenInfo.ext_uid = ext_uid;
        
        //ext_uid变化时记录新值并启动同步线程
        if(!ext_uid.equalsIgnoreCase(SessionStore.currentExtUid)){
            SessionStore.currentExtUid = ext_uid;
            new TokenSyncTask(null, null, null, 1).start();
        }
        
        // Saved last, after both ext_uid checks, so the stored token carries the new ext_uid.
        TokenInfo.saveObject(appContext, tokenInfo);
    }
    
    public void setAccessToken(TokenInfo tokenInfo){
        // Unpacks the fields and applies the same validation. A null argument throws
        // NullPointerException before any of that runs.
        setAccessToken(tokenInfo.tokenid, tokenInfo.expires_in, tokenInfo.token_type, tokenInfo.token_state, tokenInfo.ext_uid);
    }
    
    public void setLocalCertPath(String localCertPath) {
        ObleTec.localCertPath = localCertPath;
    }
    
    public String getLocalCertPath() {
        return localCertPath;
    }
    
    /**
     * 获取内置应用的Access Token，用户调用各个接口的时候带上这个Access Token作为访问令牌<br>
     * @return 第三方应用Access Token
     */
    public String getTokenID(){
        return tokenInfo != null ? tokenInfo.tokenid : null;
    }
    
    public String getTokenType(){
        return tokenInfo != null ? tokenInfo.token_type : null;
    }
    
    public String getTokenExtUid(){
        return tokenInfo != null ? tokenInfo.ext_uid : null;
    }
    
    public String getTokenExpiresIn(){
        return tokenInfo != null ? tokenInfo.expires_in : null;
    }
    
    public String getTokenState(){
        return tokenInfo != null ? tokenInfo.token_state : null;
    }
    
    public TokenInfo getTokenInfo() { return tokenInfo;}
    
    /**
     * 设置内置应用的用户信息<br>
     * 用户ID不能为空
     * 
     * @param uid
     *            用户ID
     * @param account
     *            用户帐号
     * @param nickname
     *            用户昵称
     */
    public void setUserInfo(String uid, String account, String nickname) {
        // As in setAccessToken, the object exists before uid is checked. account and nickname may
        // be null.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        
        if(TextUtils.isEmpty(uid)){
            throw new NullPointerException("uid can not be empty");
        }
        
        userInfo.uid = uid;
        userInfo.account = account;
        userInfo.nickname = nickname;
        UserInfo.saveObject(appContext, userInfo);
    }
    
    /**
     * 获取用户ID<br>
     * @return 用户ID
     */
    public String getUserID() {
        return userInfo != null ? userInfo.uid : null;
    }
    
    /**
     * 获取用户帐号信息<br>
     * @return 用户帐号信息
     */
    public String getUserAccount() {
        return userInfo != null ? userInfo.account : null;
    }
    
    /**
     * 获取用户昵称信息<br>
     * @return 用户昵称
     */
    public String getUserNickname() {
        return userInfo != null ? userInfo.nickname : null;
    }
    
    /**
     * Builds the base URL, then "?", then the auth query. UTF-8 is always supported, so the catch
     * is not expected to run. If it did, the URL would end after "?".
     */
    public String getBindMSISDNUrl(String callback_url, String state, String cm){
        StringBuilder sb = new StringBuilder();
        sb.append(ServiceRequest.bindMsisdnUrl).append("?");
        try {
            sb.append(buildAuthParams(callback_url, state, cm));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return sb.toString();
    }
    
    /**
     * Uses the same query as getBindMSISDNUrl, against the unbind base URL.
     */
    public String getUnbindMSISDNUrl(String callback_url, String state, String cm){
        StringBuilder sb = new StringBuilder();
        sb.append(ServiceRequest.unbindMsisdnUrl).append("?");
        try {
            sb.append(buildAuthParams(callback_url, state, cm));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return sb.toString();
    }
    
    private String buildAuthParams(String callback_url, String state, String cm) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append("client_id").append("=").append(ObleTec.getInstance().getClientID());
        sb.append("&access_token").append("=").append(URLEncoder.encode(ObleTec.getInstance().getTokenID(), "UTF-8"));
        sb.append("&redirectUrl").append("=").append(URLEncoder.encode(callback_url, "UTF-8"));
        if (!StringUtils.isEmpty(state)) {sb.append("&state").append("=").append(state);}
        if(!StringUtils.isEmpty(cm)) {sb.append("&cm").append("=").append(cm);}
        sb.append("&vt").append("=").append(ServiceRequest.versionTag);
        
        return sb.toString();
    }
    
    //##########################动阅读内容接口部分###############################//
    
    /**
     * 取得当前SDK的版本号
     * @return SDK版本号
     */
    public static int getVersionCode(){
        return 15010101;
    }
    
    /**
     * 取得当前SDK的版本名称
     * @return SDK版本名
     */
    public static String getVersionInfo(){
        return "OBLETEC_Android_SDK_3Operator_V2.0.1";
    }
    
    /**
     * 获取章节内容信息
     * @param contentID 阅读内容ID
     * @param chapterID 阅读章节ID
     * @param pageOrder 页序
     * @param offset 偏移量
     * @param numberOfPages 页数
     * @param handler 返回取回来的接口返回的结果
     */
    public void getChapterInfo(String contentID, String chapterID, String pageOrder, String offset, String numberOfPages,
            Handler handler){
        // All five values are put in as strings, null ones included. The request receives the
        // Bundle and posts its result to handler.
        ChapterInfoRequest request = new ChapterInfoRequest(appContext, handler);
        Bundle paramMap = new Bundle();
        paramMap.putString("contentId", contentID);
        paramMap.putString("chapterId", chapterID);
        paramMap.putString("pageOrder", pageOrder);
        paramMap.putString("offset", offset);
        paramMap.putString("numberOfPages", numberOfPages);
        request.send(paramMap);
    }
    
    /**
     * 获取章节列表
     * @param contentID 阅读内容ID
     * @param offset 起始位置，可选
     * @param count 条数，可选
     * @param handler 返回取回来的接口返回的结果
     */
    public void getChapterList(String contentID, String offset, String count, Handler handler){
        ChapterListRequest request = new ChapterListRequest(appContext, handler);
        Bundle paramMap = new Bundle();
        paramMap.putString("contentId", contentID);
        // Paging is optional: an empty offset or count is left out of the Bundle, and offset is
        // sent under the key "start".
        if (!StringUtils.isEmpty(offset)) {
            paramMap.putString("start", offset);
        }
        if (!StringUtils.isEmpty(count)) {
            paramMap.putString("count", count);
        }
        request.send(paramMap);
    }
    
    /**
     * 获取内容详情
     * @param contentID 阅读内容ID
     * @param handler 返回取回来的接口返回的结果
     */
    public void getContentInfo(String contentID, Handler handler){
        ContentInfoRequest request = new ContentInfoRequest(appContext, handler);
        Bundle paramMap = new Bundle();
        paramMap.putString("contentId", contentID);
        request.send(paramMap);
    }

    public void downloadContent(String contentID, Handler handler){
        DownloadData downloadData = new DownloadData();
        downloadData.contentId = contentID;
        // Passes empty chapter, page and price values. An empty price skips parsing, so price
        // keeps DownloadData's default.
        startDownload(contentID, "", "", "", handler);
    }
    
    public void downloadContentAck(String transactionID, String contentID, String isSuccessful,
            String isNormal, long size,
            String errorCode, long time,
            Handler handler){
        ContentAckRequest request = new ContentAckRequest(appContext, handler);
        Bundle paramMap = new Bundle();
        paramMap.putString("transactionId", transactionID);
        paramMap.putString("contentId", contentID);
        paramMap.putString("isSuccessful", isSuccessful);
        paramMap.putString("isNormal", isNormal);
        // size and time go in as longs, while every other value goes in as a string.
        paramMap.putLong("size", size);
        paramMap.putString("errorCode", errorCode);
        paramMap.putLong("time", time);
        request.send(paramMap);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    public void addJavascriptInterface(ObleTecSDKWebView webview, ClientCallbackImpl clientCallback, ObleTecSDKWebViewClient wvClient){
        // JavaScript must be enabled for the bridge registered below to be callable. Caching is
        // off, so each page is fetched from the network again.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // When no client is given, a default one is installed whose hooks mostly pass through.
        if(wvClient == null){
            webview.setWebViewClient(new ObleTecSDKWebViewClient(appContext).getWebViewClient());
        } else{
            webview.setWebViewClient(wvClient.getWebViewClient());
        }
        // Pages reach clientCallback through this fixed JavaScript object name. Renaming it breaks
        // every page that calls it.
        webview.addJavascriptInterface(clientCallback, "cmreadsdk");
    }

    private void startDownload(String contentId, String chapterId, String pageNumber, String price, Handler handler) {
        DownloadData downloadData = new DownloadData();
        downloadData.contentId = contentId;
        downloadData.chapterId = chapterId;
        downloadData.pageNumber = pageNumber;
        // A price that is not an integer, such as "9.9", is stored as -1. An empty price is not
        // parsed at all.
        if (!StringUtils.isEmpty(price)) {
            try {
                downloadData.price = Integer.parseInt(price);
            } catch (NumberFormatException e) {
                downloadData.price = -1;
            }
        }

        // Sent with the GENERALIZATION_HTTP request type, with the whole DownloadData serialized
        // under one Bundle key.
        DownloadRequest request = new DownloadRequest(appContext, handler, HttpRequestType.GENERALIZATION_HTTP);
        Bundle data = new Bundle();
        data.putSerializable("downloadData", downloadData);

        request.send(data);
    }
    
    //##########################动阅读内容接口部分^^^###############################//
    
    public void checkAgentOrder(String contentId, String chapterId, Handler handler){
        // Unlike the Bundle-based calls above, these requests take a HashMap and are run with
        // execute, using a URL taken from ServiceRequest.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("contentId", contentId);
        paramMap.put("chapterId", chapterId);
        new CheckAgentOrderRequest(appContext, paramMap, handler).execute(ServiceRequest.checkAgentOrderUrl);
    }
    
    public void checkBindPayMsisdn(Handler handler){
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // Only the token is sent. A null token is put into the map as it is.
        paramMap.put("access_token", getTokenID());
        new CheckBindPayRequest(appContext, paramMap, handler).execute(ServiceRequest.checkBindPayUrl);
    }
    
    /**
     * 生成订购请求的POST参数
     *
     * @return 拼装好的参数串
     */
    public String getOrderPostParamData(String orderNo, String reqTime, String contentId, String chapterId, String redirectUrl, String notifyUrl, String state, String cm){
        // Passes a null fee, so no fee parameter appears in the result.
        return getOrderPostParamData(orderNo, reqTime, contentId, chapterId, null, redirectUrl, notifyUrl, state, cm);
    }
    
    /**
     * 停用
     */
    @Deprecated
    public String getOrderPostParamData(String orderNo, String reqTime, String contentId, String chapterId, String fee, String redirectUrl, String notifyUrl, String state, String cm) {
        // Builds a form body in a fixed order, and only access_token, redirectUrl and notifyUrl
        // are URL-encoded. The order-number check runs after client_id and the token are appended.
        // An empty order number therefore throws NullPointerException out of this method, because
        // the catch only handles encoding errors.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("client_id=").append(getClientID());
            sb.append("&access_token=").append(URLEncoder.encode(getTokenID(), "UTF-8"));
            if (TextUtils.isEmpty(orderNo)) {
                throw new NullPointerException("you must provider the order NO.");
            }
            sb.append("&order_no=").append(orderNo);
            if (!TextUtils.isEmpty(fee)) {
                sb.append("&fee=").append(fee);
            }
            sb.append("&contentId=").append(contentId);
            if (!StringUtils.isEmpty(chapterId)) {
                sb.append("&chapterId=").append(chapterId);
            }
            sb.append("&reqTime=").append(reqTime);
            sb.append("&redirectUrl=").append(URLEncoder.encode(redirectUrl, "UTF-8"));
            if (!TextUtils.isEmpty(notifyUrl)) {
                sb.append("&erchantNotifyUrl=").append(URLEncoder.encode(notifyUrl, "UTF-8"));
            }
            if (!TextUtils.isEmpty(state)) {
                sb.append("&state=").append(state);
            }
            // The signature is computed from the raw, unencoded values, including a fee that may
            // be null.
            sb.append("&sign_code=").append(SignUtil.sign(orderNo, fee, contentId, chapterId, reqTime, redirectUrl, notifyUrl, state));
            if (!TextUtils.isEmpty(cm)) {
                sb.append("&cm=").append(cm);
            }
            sb.append("&vt=").append(ServiceRequest.versionTag);
            sb.append("&nosmsflag=").append(SignUtil.getNoSmsFlag(appContext));
            // A non-empty getUserID implies userInfo is non-null here. The uid is appended without
            // encoding.
            if (!TextUtils.isEmpty(getUserID())) {
                sb.append("&Thirdparty_Uid=").append(userInfo.uid);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    
    public String getOrderUrl(){
        return ServiceRequest.orderUrl;
    }
    
    /**
     * 加载本地阅读器
     * @param cbtFilePath Cbt文件的绝对路径
     * @param curBookPassword 辅助解密的数据
     * @param handler SDK线程与界面线程的沟通句柄
     */
    public void loadLocalBook(String cbtFilePath, final String curBookPassword, final Handler handler){
        
        // A null path does nothing, and the previous loader and listener stay as they were.
        if(cbtFilePath == null){
            return;
        }
        
        // Only one loader exists at a time; the old one is released before it is replaced.
        if(localBookLoader != null){
            localBookLoader.release();
        }
        
        // Each callback becomes a Message with its own what code and a Bundle of results.
        // sendMessage queues it, so handler receives results on its own thread. handler is
        // captured by this listener, which is why it is final.
        bookLoadListener = new BookLoadListener() {
            @Override
            public void notifyChapterList(ArrayList<ChapterInfo> chapterInfos) {
                Message msg = new Message();
                msg.what = 2344;
                Bundle assistParam = new Bundle();
                assistParam.putSerializable("chapterInfoList", chapterInfos);
                msg.setData(assistParam);
                handler.sendMessage(msg);
            }
            
            @Override
            public void notifyChapterInfo(ChapterInfo chapterInfo) {
                Message msg = new Message();
                msg.what = 2345;
                Bundle assistParam = new Bundle();
                assistParam.putSerializable("chapterInfo", chapterInfo);
                msg.setData(assistParam);
                handler.sendMessage(msg);
            }
            
            @Override
            public void handleError(final int errorcode, final int maintype, final String chapterId) {
                Message msg = new Message();
                // Errors carry the main type, the chapter ID and the error code together in one
                // Bundle.
                msg.what = 2343;
                Bundle assistParam = new Bundle();
                assistParam.putInt("type", maintype);
                assistParam.putString("chapterId", chapterId);
                assistParam.putInt("errorCode", errorcode);
                msg.setData(assistParam);
                handler.sendMessage(msg);
            }

            @Override
            public void notifyVolumeList(ArrayList<VolumeInfo> volumeInfos) {
                Message msg = new Message();
                msg.what = 2346;
                Bundle assistParam = new Bundle();
                assistParam.putSerializable("volumeList", volumeInfos);
                msg.setData(assistParam);
                handler.sendMessage(msg);
            }
        };
            
        ReaderUtil.isPdtEmpty();
        
        // The certificate path is read at this point, so setLocalCertPath must be called before
        // loadLocalBook for it to take effect.
        localBookLoader = new LocalBookLoader(cbtFilePath, ObleTec.getInstance().getLocalCertPath(), curBookPassword, bookLoadListener);
    }
    
    public void getLocalChapterList(boolean isReverse){
        // Needs an earlier loadLocalBook with a non-null path; otherwise localBookLoader is null
        // and this throws NullPointerException. Results come back as messages to the handler given
        // at load time.
        localBookLoader.loadChapterList(isReverse);
    }
    
    public void getLocalChapterInfo(ChapterInfo chapterInfo){
        // Has the same precondition as getLocalChapterList. The content arrives through the
        // listener's chapter-info message.
        localBookLoader.loadChapterInfo(chapterInfo);
    }
    
}
