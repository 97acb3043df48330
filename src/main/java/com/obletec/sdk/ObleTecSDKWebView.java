/*
 * Adds the current user ID as a Thirdparty_Uid value to each URL load and POST this view makes: as
 * a request header on URL loads and as a form field appended to POST bodies. Both paths read the
 * ID from the SDK entry object at call time. They skip it when no user is set or when the caller
 * already supplied one.
 */
package com.obletec.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ObleTecSDKWebView extends WebView {

    public ObleTecSDKWebView(Context context) {
        super(context);
    }

    public ObleTecSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObleTecSDKWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public ObleTecSDKWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    /**
     * A null map is replaced with a new one, while a map from the caller is modified in place and
     * returned.
     */
    private Map<String, String> appendThirdpartyUid(Map<String, String> additionalHttpHeaders){
        if(additionalHttpHeaders == null){
            additionalHttpHeaders = new HashMap<>();
        }
        if (!additionalHttpHeaders.containsKey("Thirdparty_Uid") && !TextUtils.isEmpty(ObleTec.getInstance().getUserID())) {
            additionalHttpHeaders.put("Thirdparty_Uid", ObleTec.getInstance().getUserID());
        }

        return additionalHttpHeaders;
    }

    @Override
    public void loadUrl(String url) {
        // Goes through the two-argument overload so the header is added here as well.
        this.loadUrl(url, null);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, appendThirdpartyUid(additionalHttpHeaders));
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        // The body is decoded with the platform charset and re-encoded as UTF-8. The uid is
        // appended form-encoded, and not at all if the text already contains "Thirdparty_Uid"
        // anywhere. A null postData throws here.
        String postDataStr = new String(postData);

        if (!postDataStr.contains("Thirdparty_Uid")
                && !TextUtils.isEmpty(ObleTec.getInstance().getUserID())) {
            try {
                postDataStr += "&Thirdparty_Uid=" + URLEncoder.encode(ObleTec.getInstance().getUserID(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        try {
            // UTF-8 is always available, so this catch is not expected to run.
            postData = postDataStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        super.postUrl(url, postData);
    }
}
