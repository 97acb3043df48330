/*
 * Adapts the platform WebViewClient into a class whose methods can be overridden. A private
 * WebViewClient forwards each hook to the matching public method on delegate, which is this
 * object, so a subclass changes behavior by overriding those methods. Most default methods do
 * nothing or give the platform's neutral answer, but form resubmission is answered with "don't
 * resend" and HTTP auth and SSL errors are cancelled. getWebViewClient hands out the inner client
 * so it can be installed on a WebView.
 */
package com.obletec.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.sdk.util.Logger;

public class ObleTecSDKWebViewClient {
	/**
	 * This is always this instance. Forwarding through it lets a subclass's overrides take effect.
	 */
	ObleTecSDKWebViewClient delegate = this;
    
    
    /**
     * Constructs a new instance of <tt>ObleTecSDKWebViewClient</tt>.
     * 
     * @param context The application context.
     */
    public ObleTecSDKWebViewClient(Context context) {
    }
    
    /**
     * Package-private; ObleTec.addJavascriptInterface installs the client it returns.
     */
    WebViewClient getWebViewClient(){
        // Returns the same inner client on every call.
        return webViewClient;
    }
    
    //把WebView的回调转发给delegate
	private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
        		boolean isReload) {
        	delegate.doUpdateVisitedHistory(view, url, isReload);
        }


        @Override
        public void onFormResubmission(WebView view, @NonNull Message dontResend,
        		Message resend) {
        	delegate.onFormResubmission(view, dontResend, resend);
        }


        @Override
        public void onLoadResource(WebView view, String url) {
        	// Four hooks (resource, page finished, page started and the visited-history update
        	// that never calls it) differ here: this one and the two page hooks also call the
        	// platform implementation after the delegate. The other hooks, such as errors and
        	// auth, call only the delegate, so the platform default never runs for them.
        	delegate.onLoadResource(view, url);
        	super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	delegate.onPageFinished(view, url);
        	super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	delegate.onPageStarted(view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
        		String description, String failingUrl) {
        	delegate.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,@NonNull HttpAuthHandler handler,
        		String host, String realm) {
        	delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @SuppressLint("NewApi")
		@Override
        public void onReceivedLoginRequest(WebView view, String realm,
        		String account, String args) {
        	delegate.onReceivedLoginRequest(view, realm, account, args);
        }

        // The default hook cancels the handler. A subclass decides whether to call
        // proceed or cancel.
        @Override
        public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler,
        		SslError error) {
        	delegate.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
        	delegate.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onUnhandledKeyEvent(@NonNull WebView view, @NonNull KeyEvent event) {
        	delegate.onUnhandledKeyEvent(view, event);
        }

        @SuppressLint("NewApi")
		@Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
        		String url) {
        	return delegate.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        	return delegate.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Every URL is logged at debug level before the delegate decides how to handle it.
        	Logger.debug("ObleTecSDKWebViewClient", "url = " + url);

        	return delegate.shouldOverrideUrlLoading(view, url);
        }
	};
	
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload){}
    /**
     * Sends the dontResend message, which answers the resubmission prompt with no.
     */
    public void onFormResubmission(WebView view, Message dontResend,Message resend){dontResend.sendToTarget();}
    public void onLoadResource(WebView view, String url){}
    public void onPageFinished(WebView view, String url){}
    public void onPageStarted(WebView view, String url, Bitmap favicon){}
    public void onReceivedError(WebView view, int errorCode,String description, String failingUrl){}
    /**
     * Cancels the authentication request by default.
     */
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,String host, String realm){handler.cancel();}
    public void onReceivedLoginRequest(WebView view, String realm,String account, String args){}
    public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error){handler.cancel();}
    public void onScaleChanged(WebView view, float oldScale, float newScale){}
    public void onUnhandledKeyEvent(WebView view, KeyEvent event){}
    /**
     * Returning null lets the WebView load the resource itself.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view,String url){return null;}
    /**
     * Returning false lets the WebView handle the key itself.
     */
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event){return false;}
    /**
     * Returning false lets the WebView load the URL itself instead of the app handling it.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url){return false;}
	

}
