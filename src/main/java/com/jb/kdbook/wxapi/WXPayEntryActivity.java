/*
 * Activity that receives WeChat SDK callbacks and shows a payment result in a dialog. onCreate and
 * onNewIntent both hand the current intent to the SDK, which calls onResp. Responses of type 5
 * pick the success or failure message by errCode and show it through BaseActivity's
 * showShareDialog. Cancelling the dialog finishes the activity.
 */
package com.jb.kdbook.wxapi;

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

public class WXPayEntryActivity extends BaseActivity implements SmsCodeListener, IWXAPIEventHandler{

    private IWXAPI wxApi;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finish();
    }

    @Override
    public void onSmsReceived(DialogInterface dlg, int destination,
                              int fee, String smsContent) {
        super.onSmsReceived(dlg, destination, fee, smsContent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.startGetDataTask.getWxAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, which is then dispatched
        // the same way as in onCreate.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付回调
        if (resp.getType() == 5) {
            String smsContent = getString(R.string.epaywebviewclient_5);
            // Any nonzero errCode uses the failure text, while 0 keeps the success text. Responses
            // of other types show nothing.
            if (resp.errCode != 0) {
                // 微信支付失败
                smsContent = getString(R.string.epaywebviewclient_6);
            }
            showShareDialog(-2082, null,
                    smsContent,
                    getString(R.string.tip_title),
                    getString(R.string.sure),
                    null, "", "");
        }
    }
}
