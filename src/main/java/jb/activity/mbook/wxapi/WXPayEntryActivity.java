/*
 * Receives WeChat SDK callbacks: onCreate builds the API client from the app id in AppConfig and
 * hands it the launching intent, and onNewIntent hands over later intents. The SDK then calls
 * onResp, which shows a result dialog for responses of type 5, and cancelling that dialog closes
 * the activity.
 */
package jb.activity.mbook.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.view.dialog.SmsCodeListener;
import com.jb.kdbook.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements SmsCodeListener, IWXAPIEventHandler {

	private IWXAPI api;
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		// Closing the activity along with the dialog keeps the transparent entry screen from
		// staying open.
		finish();
	}

	@Override
	public void onSmsReceived(DialogInterface dialog, int id, int checkedId,
			String editTexted) {
		super.onSmsReceived(dialog, id, checkedId, editTexted);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, AppConfig.startGetDataTask.getWxAppId());
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the latest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) {
			String tipSubTitle = getString(R.string.epaywebviewclient_5);
			// Any nonzero errCode swaps in the second message; only 0 keeps the first.
			if (resp.errCode != 0)
				tipSubTitle = getString(R.string.epaywebviewclient_6);

			showShareDialog(-2082, null,
				tipSubTitle, getString(R.string.tip_title), getString(R.string.sure), null, "", "");
		}
	}

}
