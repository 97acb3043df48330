/*
 * Keeps the activity passed to the constructor and a payment listener set through setPayInterface;
 * the nested interfaces define one callback for login completion and two for payment, a result and
 * a dialog close carrying its result code.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class HWHelper {
	public static final int REQ_CODE_PAY = 4001;
	private Activity activity;
	
	/**
	 * Null until setPayInterface is called; the constructor does not set it.
	 */
	private HWPayInterface payInterface;

	public void setPayInterface(HWPayInterface payInterface){
		this.payInterface = payInterface;
	}
	
	public static void init(Application application){
	}
	
	public static void login(Context context, HWHelper.HWInterface listener) {
	}
	
	public void connect(){
	}

	public void initHuaweiApi(String gameId) {
	}

	public void HWPay(String signature){
	}
	
	public HWHelper(Activity activity){
		this.activity = activity;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
	public interface HWInterface{
        void onLogin();
    }
	public interface HWPayInterface{
		void onResult();
		void onCloseDialog(int resultCode);
	}
}
