package com.obletec.sdk.model;

import android.support.annotation.NonNull;

import com.obletec.sdk.entity.base.BaseModel;

import java.io.Serializable;

/**
 * SDK属性配置
 */

public class SDKProperties extends BaseModel implements Serializable {
    private static final long serialVersionUID = 9030125863642467931L;
    
    private String clientID;
    
    private String clientSecret;
    
    private String channelCode;
    
    /**
     * 重定向域名
     */
    private String redirectUri;
    
    public SDKProperties(@NonNull String clientID, @NonNull String clientSecret, @NonNull String channelCode, @NonNull String redirectUri) {
        this.clientID = clientID;
        this.clientSecret = clientSecret;
        this.channelCode = channelCode;
        this.redirectUri = redirectUri;
    }
    
    public String getChannelCode() {
        return channelCode;
    }
    
    public String getClientID() {
        return clientID;
    }
    
    public String getClientSecret() {
        return clientSecret;
    }
    
    public String getRedirectUri() {
        return redirectUri;
    }
    
    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }
    
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }
    
    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }
    
    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
}
