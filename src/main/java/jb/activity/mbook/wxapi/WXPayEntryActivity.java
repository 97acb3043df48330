package jb.activity.mbook.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norrobex.BaseActivity;
import com.norrobex.ImageType;
import com.norrobex.view.dialog.DialogListener;
import com.jb.kdbook.R;
import com.tencent.a.b.g.b_2;
import com.tencent.a.b.g.c;

public class WXPayEntryActivity extends BaseActivity implements DialogListener, b_2 {

	private com.tencent.a.b.g.a_2 api;
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int id, int checkedId,
			String editTexted) {
		super.onClick(dialog, id, checkedId, editTexted);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = c.a(this, ImageType.appConfig.getWxAppId());
		api.a(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.a(intent, this);
	}

	@Override
	public void onReq(com.tencent.a.b.d.a_2 req) {}

	@Override
	public void onResp(com.tencent.a.b.d.b_2 resp) {
		if (resp.a() == 5) {
			String tipSubTitle = getString(R.string.epaywebviewclient_5);
			if (resp.a != 0)
				tipSubTitle = getString(R.string.epaywebviewclient_6);

			showShareDialog(-2082, null,
				tipSubTitle, getString(R.string.tip_title), getString(R.string.sure), null, "", "");
		}
	}

}
