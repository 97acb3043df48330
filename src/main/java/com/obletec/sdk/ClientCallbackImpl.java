package com.obletec.sdk;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obletec.sdk.util.Logger;
import com.obletec.sdk.util.NetworkUtils;
import com.obletec.sdk.util.SimCardUtils;
import com.obletec.sdk.util.SmsSender;
import com.obletec.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK向页面提供的操作统一入口实现类
 */

public abstract class ClientCallbackImpl {
    // 客户端对内部调用的接口定义
    private enum JSInternalActions {
        sendSMSWithResponse, notifyToast, isDeviceHasSIMCard, isNetworkConnected
    }

    // 客户端向js提供的接口定义
    public enum JSActions {
        subscribeContent, bindMsisdn, unbindMsisdn, continueTaskForRecharge, sessionTimeOut
    }
    
    private HashMap<String, String> params = new HashMap<String, String>();

    /**
     * 页面操作具体实现，由子类实现
     * 
     * @param action
     *            方法名
     * @param params
     *            参数
     * @return 返回值
     */
    public abstract String onCallBack(JSActions action,
            HashMap<String, String> params);

    private String showToast(HashMap<String, String> params) {
        String content = params.get("content");
        Toast.makeText(ObleTec.getInstance().getAppContext(), content, Toast.LENGTH_SHORT).show();
        return "";
    }
    
    @JavascriptInterface
    public String callClient(String action, String paramsStr) {
        Logger.info("ClientCallbackImpl", "JS入口参数：action = " + action + ", params = " + paramsStr);
        String callbackStr = "";
        params.clear();
        if (!StringUtils.isEmpty(action)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(paramsStr);
                for (Iterator<String> it = jsonObj.keys(); it.hasNext();) {
                    String key = it.next();
                    params.put(key, jsonObj.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String trimmedAction = action.trim();
                if (trimmedAction.equalsIgnoreCase(JSInternalActions.sendSMSWithResponse.toString())) {
                    callbackStr = new SmsSender(ObleTec.getInstance().getAppContext()).send(params);
                } else if (trimmedAction.equalsIgnoreCase(JSInternalActions.notifyToast.toString())){
                    callbackStr = showToast(params);
                } else if (trimmedAction.equalsIgnoreCase(JSInternalActions.isDeviceHasSIMCard.toString())){
                    callbackStr = "{\"result\":\"" + SimCardUtils.hasSimCard(params)
                            + "\"}";
                } else if (trimmedAction.equalsIgnoreCase(JSInternalActions.isNetworkConnected.toString())){
                    if (NetworkUtils.isConnected(ObleTec.getInstance().getAppContext())) {
                        callbackStr = "true";
                    } else {
                        callbackStr = "false";
                    }
                } else {
                    //统一请求入口
                    callbackStr = onCallBack(JSActions.valueOf(action), params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackStr = "";
            }
            
            Logger.verbose("ClientCallbackImpl", "JS返回参数：" + callbackStr);
        }
        return callbackStr;
    }
}
