/*
 * Builds, sends and parses one protocol request on a RequestManager worker thread, with an
 * optional on-disk response cache keyed by the MD5 of the final URL. run adds the shared
 * parameters and builds the URL. When saveRes is set, it first replays any cached copy through the
 * parser, then checks connectivity, sends the request and hands a 200 response to handleResponse.
 * handleResponse may save the bytes and feeds them to parseResponse. Results reach the listener
 * through notifyControl and notifyParsed, which dispatch by the callback interfaces the listener
 * implements. The listener is held through a WeakReference, and every callback is skipped once it
 * is collected or reports itself recycled.
 */
package com.norrobex.net;

import android.os.Environment;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.protocol.ParserControl;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.util.Md5Util;
import com.norrobex.util.NetLogger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.business.config.SharedConfig;
import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.utils.LogUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ProtocolRequest implements Runnable {
    private String url;
    /**
     * Optional strong reference, set only by setListenerRef with hold true, that keeps the
     * listener alive as long as this request is. Callbacks still go through lsnrRef.
     */
    private RequestListener lsnr = null;
    private WeakReference<RequestListener> lsnrRef = null;
    private int funId = 0;
    private SharedConfig appSets;
    /**
     * URL query parameters, which buildUrl appends unless rawUrl is set.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Form-body parameters. When this map is non-empty, createRequest sends POST instead of GET.
     */
    private Map<String, String> postParams = new HashMap<>();
    /**
     * When true, responses are written to the cache directory and replayed from it before the
     * network request.
     */
    private boolean saveRes = false;
    private ProtocolParserType parserType = null;
    private boolean running = false;
    private String contentType;
    private String pathSuffix = "";
    private HttpResponse response = null;
    /**
     * When true, buildUrl uses url exactly as set and appends neither '?' nor the params.
     */
    private boolean rawUrl = false;
    /**
     * Counts performRequest calls on this object and drives the switch to the backup host.
     */
    private int retryCnt = 0;
    private boolean parsing = false;
    private boolean success = false;
    private String tag;
    private String originalUrl = null;

    public ProtocolRequest() {
        appSets = SharedConfig.getInstance();
    }

    /**
     * Keeps only the query after the first '?' as URL parameters. The part before it is not
     * stored, so buildUrl falls back to the server host unless setUrl or a subclass supplies a
     * URL. Example: "x?funid=12&a=1=2&b=" gives funid=12, a=1 and b="", and funId becomes 12. A
     * non-numeric funid is printed and leaves funId at 0.
     */
    public ProtocolRequest(String urlParams) {
        LogUtil.log("urlParams:" + urlParams);
        String[] urlParts = urlParams.split("\\?");
        if (urlParts.length > 1) {
            String[] pairs = urlParts[1].split("&");
            for (String nv : pairs) {
                try {
                    String[] p = nv.split("=");
                    String name = "";
                    String value = "";
                    if (p.length > 0) {
                        name = p[0];
                    }
                    if (p.length > 1) {
                        value = p[1];
                    }
                    putParam(name, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                if (params.containsKey("funid")) {
                    funId = Integer.parseInt(params.get("funid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores funid both in the field and as a URL parameter.
     */
    public ProtocolRequest(int funid) {
        this.funId = funid;
        putParam("funid", Integer.toString(funid));
        appSets = SharedConfig.getInstance();
    }

    public void SetSaveRes(boolean saveRes) {
        this.saveRes = saveRes;
    }

    public void putParam(String name, String value) {
        params.put(name, value);
    }

    public void putIntParam(String pName, int pValue) {
        params.put(pName, Integer.toString(pValue));
    }


    public void putPostParam(String name, String value) {
        postParams.put(name, value);
    }

    protected Map<String, String> getPostParams() {
        return postParams;
    }

    protected Map<String, String> getUrlParams() {
        return params;
    }

    public void setContentType(String ctype) {
        this.contentType = ctype;
    }

    /**
     * A post parameter wins over a URL parameter of the same name.
     */
    public Object getParam(String name) {
        Object ob = postParams.get(name);
        if (ob == null) {
            return params.get(name);
        }
        return ob;
    }

    public void setParserType(ProtocolParserType parserType) {
        this.parserType = parserType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(RequestListener $lsnr) {
        this.setListenerRef($lsnr, false);
    }

    /**
     * The weak reference lets the listener be collected while the request is in flight. Pass hold
     * true to keep it alive for as long as this request object is reachable.
     */
    public void setListenerRef(RequestListener $lsnr, boolean hold) {
        lsnrRef = new WeakReference<RequestListener>($lsnr);
        if (hold) lsnr = $lsnr;
    }

    private com.norrobex.net.RequestListener getListener() {
        if (lsnrRef != null && lsnrRef.get() != null) {
            return lsnrRef.get();
        }
        return null;
    }

    public void setPathSuffix(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }

    public void submit() {
        RequestManager.getInstance().execute(this);
    }

    protected void addHeaders(AbstractHttpMessage message, String contentType) {
        message.addHeader("Accept", "application/json;charset=utf-8, application/octet-stream, application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, application/json, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
        message.addHeader("Accept-Encoding", "gbk, utf-8, utf-16, iso-8859-1;q=0.6, identity;q=0.1");
        message.addHeader("Content-Type", contentType);
    }

    /**
     * Example with url and pathSuffix both empty: serverHost + "/book60/auto?" + "a=1&b=2". With
     * url set and rawUrl false, the result is url + "?" + params. Pairs are joined in HashMap
     * iteration order, and values are not URL-encoded.
     */
    public String buildUrl() {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(url)) {
            sb.append(AppConfig.serverHost);
            if (!TextUtils.isEmpty(pathSuffix)) {
                sb.append(AppConfig.restApiPath).append(pathSuffix);
            } else {
                sb.append("/book60/auto?");
            }
        } else {
            sb.append(url);
            if (!rawUrl) sb.append("?");
        }
        if (params.size() > 0 && !rawUrl) {
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                String pName = pair.getKey();
                String pValue = pair.getValue();
                sb.append(pName).append("=").append(pValue);
                if (it.hasNext()) {
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    private List<NameValuePair> toNameValuePairs() {
        List<NameValuePair> list = new ArrayList<>();
        for (Map.Entry<String, String> e : postParams.entrySet()) {
            String pName = e.getKey();
            String pValue = e.getValue();
            list.add(new BasicNameValuePair(pName, pValue));
        }
        return list;
    }

    /**
     * pver and mlocale go into the URL, and the rest go into the POST body. Because csid is always
     * added, postParams is non-empty afterwards, so createRequest picks POST. Keys whose source is
     * empty or zero are skipped, which leaves any value already stored for them. Calling this
     * again rewrites the same keys.
     */
    public void addCommonParams() {
        putParam("pver", "5");
        putPostParam("sid", AppConfig.sid);
        putPostParam("gg", AppConfig.getBuglyUid());
        putPostParam("acnt", AppConfig.loginAccount);
        putPostParam("vps", AppInfo.userAgent);
        putPostParam("channel", AppInfo.channel);
        putPostParam("mac", AppConfig.macAddress);
        if (AppConfig.getProductType() != null && AppConfig.getProductType().length() != 0) {
            putPostParam("prdtype", AppConfig.getProductType());
        }
        if (AppConfig.productName != null && AppConfig.productName.length() != 0) {
            putPostParam("imsi", AppConfig.productName);
        }
        if (AppConfig.qrCodeUrl != null && AppConfig.qrCodeUrl.length() != 0) {
            putPostParam("imei", AppConfig.qrCodeUrl);
        }
        putPostParam("versioncode", AppConfig.versionCode);
        putPostParam("csid", "1");
        if (AppConfig.lastPassportMessage != null && AppConfig.lastPassportMessage.length() != 0) {
            putPostParam("goid", AppConfig.lastPassportMessage);
        }
        if (AppConfig.lastSyncTime != 0) {
            putPostParam("goaccount", AppConfig.lastSyncTime + "");
        }
        if (AppConfig.isHtmlEnabled()) {
            putPostParam("ishtml", "1");
        }
        // Three-letter ISO country code of the default locale.
        String ubcCountry = Locale.getDefault().getISO3Country();
        putPostParam("mcountry", ubcCountry);
        putPostParam("token", AppConfig.userToken);

        putParam("mlocale", NorroBexApplicationLike.getLanguage());
    }

    public int getFunId() {
        return funId;
    }


    @Override
    public void run() {
        // running stays true for the whole of run, including the cache replay and all callbacks.
        running = true;
        success = false;
        addCommonParams();
        // The cache key computed next is the MD5 of this space-stripped URL.
        String url = buildUrl();
        url = url.replace(" ", "");
        LogUtil.log("request,,run:" + url);
        // With saveRes set, a cached copy is parsed and delivered before the network request
        // starts. The listener can therefore get a cached result followed by a fresh one.
        String fileHash = readCache(url);
        DefaultHttpClient client = null;

        client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();

        LogUtil.log("request->" + url);

        // A value of -1 from NetworkUtil means no connection. In that case notNetConnection and
        // finish are the only callbacks.
        if (NetworkUtil.getNetworkType(RequestManager.getInstance().getContext()) == -1) {
            //无网络链接
            if (hasLiveListener()) {
                getListener().notNetConnection(ProtocolRequest.this);
            }
        } else {
            httpParams.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
            httpParams.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; Desire_A8181 Build/FRF91) AppleWebKit/533.1 (KHTML, like" + "Gecko) Version/4.0 Mobile Safari/533.1 ");
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 20);
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1000 * 20);
            performRequest(url, client, fileHash);
        }

        // finish is sent on both branches, after any error or parsing callbacks.
        if (hasLiveListener()) {
            getListener().finish(ProtocolRequest.this);
        }
        running = false;
    }

    /**
     * success is set only for status 200 and is cleared again if sending or handleResponse throws.
     * Non-200 codes and exceptions therefore both end in listener.error. The client's connection
     * manager is shut down in every case.
     */
    private void performRequest(String url, DefaultHttpClient client, String fileHash) {
        if (TextUtils.isEmpty(url) || client == null)
            return;
        try {

            // Trace: calls on a fresh object give retryCnt 1, 2 and 3. Only the call that makes it
            // exactly 3 swaps serverHost for backupServerHost, keeping the unswapped URL in
            // originalUrl. handleResponse sets the counter back to 1, so the count restarts after
            // a handled 200.
            retryCnt++;
            //第三次请求时切换到备用服务器
            if (retryCnt == 3) {
                originalUrl = url;
                url = url.replace(AppConfig.serverHost, AppConfig.backupServerHost);
            }

            HttpUriRequest req = createRequest(url);
            response = client.execute(req);
            if (response.getStatusLine().getStatusCode() == 200) {
                success = true;
                handleResponse(fileHash, response);
            }

        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            success = false;
            onRequestError(e, url);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            success = false;
            onRequestError(e, url);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            onRequestError(e, url);
        } finally {
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        if (!success) {
            if (hasLiveListener()) {
                getListener().error(ProtocolRequest.this);
            }
        }
    }

    private void onRequestError(Exception error, String url) {
    }

    /**
     * The body is read fully into memory. With saveRes, a listener implementing DataCallback may
     * store the bytes itself and return false to block parsing. The bytes are still written to the
     * cache, and a fresh stream is made over the same array before parsing.
     */
    private void handleResponse(String fileHash, HttpResponse httpResponse) throws Exception {
        if (httpResponse != null) {
            int retCode = httpResponse.getStatusLine().getStatusCode();
            NetLogger.getInstance().write("request", url + ";" + retCode);
            boolean saveGood = true;
            HttpEntity httpEntity = httpResponse.getEntity();
            DataInputStream dataInput = null;
            if (httpEntity != null) {
                byte[] byteArr = EntityUtils.toByteArray(httpEntity);
                if (byteArr != null) {
                    dataInput = new DataInputStream(new ByteArrayInputStream(byteArr));
                }
                if (saveRes && saveGood) {
                    if (hasLiveListener() && lsnrRef.get() instanceof DataCallback) {
                        DataCallback dcb = (DataCallback) lsnrRef.get();
                        saveGood = dcb.saveBytes(AppConfig.cacheDir, fileHash, byteArr);
                    }
                    writeCache(AppConfig.cacheDir, fileHash, byteArr);
                    if (byteArr != null) {
                        dataInput = new DataInputStream(new ByteArrayInputStream(byteArr));
                    }
                }
            }

            if (saveGood && dataInput != null) {//数据正确
                StreamResponse streamResponse = new StreamResponse(dataInput, false);
                parseResponse(streamResponse, ProtocolRequest.this);
            }

            retryCnt = 1;
            parsing = false;
        }
    }

    /**
     * Default content types are form-urlencoded UTF-8 for POST and application/xml for GET, each
     * replaced by contentType when it is set. Only postParams go into the body, because URL
     * parameters are already part of url.
     */
    protected HttpUriRequest createRequest(String url) throws UnsupportedEncodingException {
        HttpUriRequest req = null;
        if (postParams != null && postParams.size() > 0) {//POST方法
            req = new HttpPost(url);
            String ctype = TextUtils.isEmpty(contentType) ? "application/x-www-form-urlencoded; charset=UTF-8" : contentType;
            addHeaders((HttpPost) req, ctype);
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(toNameValuePairs(), "UTF-8");
            ((HttpPost) req).setEntity(ent);
        } else { //GET
            req = new HttpGet(url);
            String ctype = TextUtils.isEmpty(contentType) ? "application/xml" : contentType;
            addHeaders((HttpGet) req, ctype);
        }
        return req;
    }

    /**
     * Always returns the MD5 hex of url. It reads nothing unless saveRes is set and external
     * storage is mounted. If the cache directory does not exist, it is created and nothing is
     * read. A file that is found is parsed with the StreamResponse flag set to true, while network
     * data uses false. Parse errors are printed and swallowed, and an OutOfMemoryError only
     * triggers System.gc, so run goes on to the network either way.
     */
    private String readCache(String url) {
        String fileHash = Md5Util.getInstance().md5Hex(url);
        if (saveRes) {
            try {
                if (readCacheEnabled && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File dirFile = new File(AppConfig.cacheDir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    } else {//存在目录
                        // The path is a plain concatenation of cacheDir and the hash, matching
                        // writeCache and isCached.
                        File targFile = new File(AppConfig.cacheDir + fileHash);
                        if (targFile.exists()) {//文件存在
                            FileInputStream input = null;
                            try {
                                input = new FileInputStream(targFile);
                                DataInputStream dataInput = new DataInputStream(input);
                                StreamResponse resp = new StreamResponse(dataInput, true);
                                parseResponse(resp, ProtocolRequest.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (input != null) {
                                    input.close();
                                }
                            }
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileHash;
    }

    /**
     * True only while a listener is set, not yet collected and not recycled.
     */
    private boolean hasLiveListener() {
        return lsnrRef != null && lsnrRef.get() != null && !lsnrRef.get().isRecycle();
    }


    /**
     * With no parserType, ParserControl's default parser is used. NOTPARSER skips parsing and
     * passes the raw stream to a StreamCallback listener. Any other type is passed on to
     * ParserControl.
     */
    protected void parseResponse(StreamResponse streamResps, ProtocolRequest req) throws Exception {
        if (streamResps != null) {
            if (parserType == null) {
                ParserControl.parser(streamResps, this);
            } else if (parserType == ProtocolParserType.NOTPARSER) {
                notifyParsed(streamResps);
            } else {
                ParserControl.parser(streamResps, this, parserType);
            }
        }
    }


    /**
     * Writes nothing when external storage is not mounted. An existing file with the same hash is
     * overwritten, and I/O errors are printed and dropped.
     */
    protected void writeCache(String destDir, String fileHash, byte[] data) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dirFile = new File(destDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File targFile = new File(destDir + fileHash);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(targFile);
                fos.write(data);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the common parameters and builds the URL the same way run does, so it changes this
     * request's parameter maps. It only reports whether a file for that hash exists, not whether
     * that file parses.
     */
    public boolean isCached() {
        addCommonParams();
        String url = buildUrl();
        String fileHash = Md5Util.getInstance().md5Hex(url);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File targFile = new File(AppConfig.cacheDir + fileHash);
            if (targFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 until a response has been received. After that it returns the code of the last
     * response, even a non-200 one.
     */
    public int getStatusCode() {
        if (response != null) {
            return response.getStatusLine().getStatusCode();
        }
        return -1;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isListenerGone() {
        return getListener() == null;
    }

    /**
     * A listener implementing both ControlCallback and DataCallback receives both calls,
     * handleData first.
     */
    public void notifyControl(IControl ctrl, boolean fromCache) {
        RequestListener l = getListener();
        if (isListenerGone()) return;
        if (l instanceof ControlCallback) {
            ControlCallback dl = (ControlCallback) l;
            dl.handleData(this, ctrl);
        }
        if (l instanceof DataCallback) {
            DataCallback dl = (DataCallback) l;
            dl.onResult(this, fromCache, ctrl);
        }
    }

    /**
     * Listeners that do not implement StreamCallback get nothing here.
     */
    public void notifyParsed(StreamResponse streamResps) {
        RequestListener l = getListener();
        if (isListenerGone()) return;
        if (l instanceof StreamCallback) {
            StreamCallback dl = (StreamCallback) l;
            dl.onStream(this, streamResps);
        }

    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    private boolean readCacheEnabled = true;

    public void setRawUrl(boolean enabled) {
        rawUrl = enabled;
    }
}
