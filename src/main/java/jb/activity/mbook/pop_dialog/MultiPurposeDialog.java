/*
 * Runs a pop-up promotion as an activity. onCreate reads a bundle extra holding image bytes and a
 * MultiPurposeDialogInfo, decodes the picture, and initViews fills the buttons and slides the
 * content in. Any click marks the dialog as no longer to be shown and saves it. A click that
 * carries a link then posts click statistics and hands the link to ProtocolPageTool. Links
 * containing "rtype=20" also start a coupon collection whose outcome arrives in onCollected. The
 * four click flags are set in onClick and read, then cleared, by sendStatistics.
 */
package jb.activity.mbook.pop_dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.net.ApiRequest;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.data.RecInfo;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookcoupons.CouponCache;
import jb.activity.mbook.business.bookcoupons.CouponCollector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiPurposeDialog  extends BaseActivity implements View.OnClickListener, CouponCache.CollectListener {

	private RelativeLayout contentLayout;
	private ImageView picView;
	private Button closeButton;
	private Button leftButton;
	private Button rightButton;
	private MultiPurposeDialogInfo dialogInfo;
	private Bitmap pictureBitmap;
	/**
	 * Click flags hold 0 or 1. Each onClick sets at most one of them, and sendStatistics sends all
	 * four and resets them.
	 */
	private int clickPic=0;
	private int clickBtn1=0;
	private int clickBtn2=0;
	private int clickClose=0;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.layout_pop_dialog);
		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		// The intent must carry a bundle under "MultiPurposeDialog" with "imageBytes" and
		// "MultiPurposeDialogInfo". A missing bundle or byte array throws a NullPointerException
		// here.
		Bundle bundle=getIntent().getBundleExtra("MultiPurposeDialog");
		byte []imageBytes=bundle.getByteArray("imageBytes");
		// decodeByteArray returns null for bytes it cannot decode, so the default drawable is used
		// instead and picView always gets a bitmap.
		pictureBitmap=BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		if(pictureBitmap==null){
			pictureBitmap=BitmapFactory.decodeResource(this.getResources(), R.drawable.adview_default);
		}
		dialogInfo=((MultiPurposeDialogInfo)bundle.getParcelable("MultiPurposeDialogInfo"));
		initViews();

	}
	private void initViews(){
		contentLayout=(RelativeLayout)findViewById(R.id.llyt_pop_dialog_content);
		picView=(ImageView)findViewById(R.id.iv_pop_dialog_pic);
		closeButton=(Button)findViewById(R.id.btn_pop_dialog_close);
		leftButton=(Button)findViewById(R.id.btn_pop_dialog_left);
		rightButton=(Button)findViewById(R.id.btn_pop_dialog_right);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		picView.setOnClickListener(this);
		// A button is shown only when its href is non-empty, and its label comes from the matching
		// text field. The left button relies on the layout's own visibility, while the right one
		// is set visible explicitly.
		if(!TextUtils.isEmpty(dialogInfo.getLeftHref())){
			leftButton.setText(dialogInfo.getLeftText());
		}else{
			leftButton.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(dialogInfo.getRightHref())){
			rightButton.setText(dialogInfo.getRightText());
			rightButton.setVisibility(View.VISIBLE);
		}else{
			rightButton.setVisibility(View.GONE);
		}
		picView.setImageBitmap(pictureBitmap);
		startAnimations();
		// The raised show count lives only in dialogInfo until a click saves it through
		// BookDatabase.
		dialogInfo.setShowCount(dialogInfo.getShowCount()+1);
	}
	private void startAnimations(){
		// The close button starts one parent height below its place (from-y delta 1 relative to
		// parent) and slides up over 900 ms. fillAfter holds it at the end position.
		TranslateAnimation buttonAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,0.0f,
				Animation.RELATIVE_TO_PARENT,1, Animation.RELATIVE_TO_PARENT, 0.0f);
		buttonAnim.setDuration(900);
		buttonAnim.setInterpolator(this,android.R.anim.accelerate_decelerate_interpolator);
		buttonAnim.setFillAfter(true);
		closeButton.startAnimation(buttonAnim);
		// The content starts one parent height above and slides down over 800 ms, landing 100 ms
		// before the close button.
		TranslateAnimation contentAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,0.0f,
				Animation.RELATIVE_TO_PARENT,-1, Animation.RELATIVE_TO_PARENT, 0.0f);
		contentAnim.setDuration(800);
		contentAnim.setInterpolator(this,android.R.anim.accelerate_decelerate_interpolator);
		contentAnim.setFillAfter(true);
		contentLayout.startAnimation(contentAnim);
	}
	@Override
	public void onClick(View v) {
		String href="";
		// This runs before the branch on the clicked view, so even a click that finds no link
		// stores the no-longer-display flag.
		dialogInfo.setNoLongerDisplay(1);
		BookDatabase.getInstance().saveMultiPurposeDialog(dialogInfo);

		// finish() does not return here. The method goes on with href still "", sends statistics
		// with clickClose set to 1, and takes the else branch below.
		if(v==closeButton){
			clickClose=1;
			MultiPurposeDialog.this.finish();
		}else if(v==leftButton){	
			clickBtn1=1;
			href=dialogInfo.getLeftHref();;
			// An empty link returns before sendStatistics, so this click is not reported, but its
			// flag stays 1 and is sent with the next reported click.
			if(TextUtils.isEmpty(href)){
				return;
			}		
		}else if(v==rightButton){
			clickBtn2=1;
			href=dialogInfo.getRightHref();
			if(TextUtils.isEmpty(href)){
				return;
			}
		}else if(v==picView){
			clickPic=1;
			href=dialogInfo.getPicHref();
			if(TextUtils.isEmpty(href))
				return;
		}
		BookDatabase.getInstance().saveMultiPurposeDialog(dialogInfo);
		sendStatistics();
		RecInfo rInfo = new RecInfo();
		rInfo.setHref(href);
		// For a href ending in "rtype=20&id=57", the text after the last '=' gives signId 57. A
		// non-numeric tail throws NumberFormatException, which the catch turns into an error toast
		// and closes the dialog.
		if(href.contains("rtype=20")){
			try{
				int signId =  Integer.parseInt(href.substring(href.lastIndexOf('=')+1));
				// The listener is registered before collect so the result reaches onCollected. On
				// this path the dialog stays open until that callback.
				CouponCollector.getInstance().registerListener(signId, this);
				CouponCollector.getInstance().collect(this, signId);
				ProtocolPageTool.handleServerOrder(this, null, href, 0);
			}catch(Exception e){
				e.printStackTrace();
				ToastUtils.showToast(MultiPurposeDialog.this, "出错了", Toast.LENGTH_SHORT);
				MultiPurposeDialog.this.finish();
			}
		}else{
			ProtocolPageTool.handleServerOrder(this, null, href, 0);
			MultiPurposeDialog.this.finish();
		}
	}
	@Override
	public void onCollected(CouponCache.CollectResult result) {
		// "SUCCESS" and "COLLECTED" both mean the coupon is held and close the dialog. Any other
		// non-empty code shows the no-qualification toast and leaves it open. An empty or null
		// code does nothing.
		String code = result.getCode();
		if(!TextUtils.isEmpty(code)){
			if(code.equals("SUCCESS") || code.equals("COLLECTED")){
				ToastUtils.showToast(MultiPurposeDialog.this, getResources().getString(R.string.coupons_collected), Toast.LENGTH_SHORT);
				MultiPurposeDialog.this.finish();
			}else{
				ToastUtils.showToast(MultiPurposeDialog.this, getResources().getString(R.string.coupons_no_qualification), Toast.LENGTH_SHORT);

			}
		}
	}
	//发送统计 
	public  void sendStatistics(){

		// Builds a one-element JSON array holding the dialog id, type and the four click flags,
		// then posts it as "data".
		JSONArray statisticsData=new JSONArray();
		try{
			JSONObject data=new JSONObject();
			data.put("pop_id", dialogInfo.getDialogId());
			data.put("pop_type",dialogInfo.getType());
			data.put("pop_click_pic", clickPic);
			data.put("pop_click_btn1", clickBtn1);
			data.put("pop_click_btn2", clickBtn2);
			data.put("pop_click_close", clickClose);
			statisticsData.put(data);			

		}catch (Exception e){
			e.printStackTrace();
		}
		// The flags are cleared before the request is built, so each report carries only the
		// clicks made since the last send.
		clickPic=0;
		clickBtn1=0;
		clickBtn2=0;
		clickClose=0;
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setUrl( AppConfig.serverHost + "/book60/rest/func/popupWinStatistics");
		apiRequest.setMethod(ApiRequest.HttpMethod.POST);
		apiRequest.setContentType("application/json;charset=utf-8");
		apiRequest.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
		apiRequest.addJsonParam("data", statisticsData);
		apiRequest.submit();
	}

}
