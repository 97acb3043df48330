/*
 * Phone-number entry screen for registration, built by inflating a layout into this vertical
 * LinearLayout. The OK button hides the keyboard and accepts only an 11-character, digits-only
 * entry, which it passes to the activity's showPhoneView; anything else shows an error toast. As a
 * ControlCallback, the view also handles an SmsInfo reply. A reply containing "200" leads to
 * showPhoneView with the current field text, and any other reply becomes a dialog. handleData and
 * finish both switch to the UI thread through runOnUiThread before they touch views.
 */
package com.norrobex.user;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.otherControl.SmsInfo;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.TextUtil;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

public class PhoneRegisterView extends LinearLayout implements ControlCallback {
    private PhoneRegisterActivity activity;
    private EditText phoneEdit = null;
    private Button okButton  = null;
    
	private LayoutInflater inflater =null;
	private LoadingView loadingView;
    
    public PhoneRegisterView(PhoneRegisterActivity activity){
        super(activity);
        this.activity = activity;
        initView();
    }
    
	private void initView(){
        setBackgroundColor(getResources().getColor(R.color.sys_view_bg));
        inflater = LayoutInflater.from(activity);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as the root attaches the layout directly to the view, so the lookups
        // below search the inflated children.
        View rootView = inflater.inflate(R.layout.mb_phone_register_layout, this);
        phoneEdit = (EditText)rootView.findViewById(R.id.phone_edit);
        okButton = (Button)rootView.findViewById(R.id.ok_button);
        loadingView = (LoadingView)rootView.findViewById(R.id.progressbarview);
        TopView topView = (TopView)rootView.findViewById(R.id.topview);
        
        topView.setSelcetorVisibility(View.GONE);
        topView.setSearchVisibility(View.GONE);
        topView.setBacktTitle(R.string.userphone_register);
        topView.getBackView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goBack();
            }
        });
        
        okButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
               SystemUtils.hideKeyboard(activity);
               String strPhone = phoneEdit.getText().toString().trim();
               int length = strPhone.length();
               // The trimmed text must be exactly 11 characters and all digits. For example,
               // "12345678901" passes, while "1234567890" (10 chars) or "1234567890a" shows the
               // error toast and stops here.
               if (!RegexUtil.isDigitsOnly(strPhone) || length != 11) {
                   ToastUtils.showToast(activity, R.string.error_phone_tip, Toast.LENGTH_LONG);
                   return;
               }
               activity.showPhoneView(strPhone);
            
            }
        });
    }
	
	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {
		
	}
	
	@Override
	public void error(ProtocolRequest request) {
		
	}
	
	@Override
	public void handleData(ProtocolRequest request, IControl control) {
	    activity.runOnUiThread(new Runnable() {
            
            public void run() {
                String strPhone = ((SmsInfo)control).getResultString();
                int nOk = -1;
                // Success is detected only by "200" appearing anywhere in the result string; no
                // field is parsed.
                nOk = strPhone.indexOf("200");
                if (nOk == -1) {
                    // 取最后一个冒号之后的错误信息
                    int nIndex = strPhone.lastIndexOf(':');
                    if (nIndex != -1) {
                        // Keeps the text after the last colon, drops the final character and turns
                        // quotes into spaces. For example, {"msg":"bad"} becomes " bad ". With no
                        // colon, the whole string is kept.
                        strPhone = strPhone.substring(nIndex + 1, strPhone.length() - 1).replace('"', ' ');
                    }
                    char[] charArray = strPhone.toCharArray();
                    strPhone = TextUtil.toText(charArray, 0, charArray.length);
                    activity.showShareDialog(-2097,null,strPhone, activity.getString(R.string.tip_title),
                            activity.getString(R.string.sure),activity.getString(R.string.cancel),"","");
                } else {
                    // The number is re-read from the field rather than taken from the reply, so
                    // the field's current text is what gets passed on.
                    strPhone = phoneEdit.getText().toString().trim();
                    activity.showPhoneView(strPhone);
                }
            }
        });
	}
	
	@Override
	public void finish(ProtocolRequest request) {
	    activity.runOnUiThread(new Runnable() {
            
            public void run() {
                // The loading indicator is hidden here on the UI thread, separately from
                // handleData.
                loadingView.setVisibility(View.GONE);
            }
        });
	}

}
