/*
 * A broadcast receiver that, on any broadcast it receives, registers the configured WeChat app id
 * with the WeChat SDK.
 */
package com.jb.kdbook.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import jb.activity.mbook.utils.SocialConfig;

/**
 * 
 * @description 微信注册广播
 * 
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(SocialConfig.getWxAppId());
	}
}
