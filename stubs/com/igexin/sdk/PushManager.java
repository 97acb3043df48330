// Stand-in for the Getui (igexin) push SDK's PushManager (not served by a package registry).
// Plain service: it remembers its settings; with no push server there is no client id and no alias.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static PushManager instance;

    private Class<?> serviceClass;
    private Class<?> intentServiceClass;
    private boolean pushOn;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> serviceClass) {
        this.serviceClass = serviceClass;
        pushOn = true;
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
    }

    public boolean bindAlias(Context context, String alias) {
        return false;
    }

    public void stopService(Context context) {
        pushOn = false;
    }

    public String getClientid(Context context) {
        return null;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }
}
