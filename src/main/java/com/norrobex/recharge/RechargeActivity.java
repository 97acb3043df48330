package com.norrobex.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.util.UrlParams;
import com.norrobex.webView.X5WebViewActivity;

/**
 * The recharge page, and the other web pages of the account (VIP, help, tasks): a web view on
 * EXTRA_URL, or on the recharge address of the start data when none is given. EXTRA_OUTX is
 * passed on to the page as its "outx" parameter.
 */
public class RechargeActivity extends X5WebViewActivity {
	public static final String EXTRA_URL = "recharge_url";
	public static final String EXTRA_OUTX = "recharge_outx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		String url = it.getStringExtra(EXTRA_URL);
		if (TextUtils.isEmpty(url) && AppConfig.startGetDataTask != null) {
			url = RechargeUrlBuilder.buildRechargeUrl(AppConfig.startGetDataTask.getNewEpayUrl(), "", "", this);
		}
		String outx = it.getStringExtra(EXTRA_OUTX);
		if (url != null && !TextUtils.isEmpty(outx)) {
			url = UrlParams.appendParam(url, "outx", outx);
		}
		it.putExtra("url", url);
		super.onCreate(savedInstanceState);
	}
}
