/*
 * Shows the header of a monthly bundle's detail page: cover, title, current price, struck-through
 * old price, buyer count, and a buy button whose label and enabled state follow the bundle's price
 * and status. bindDetail stores the DCMonthlyDetail and pushes each field through the setters.
 * Because it touches views it must run on the UI thread, which is why MonthlyDetailRequest posts
 * it. The cover comes from the ImageLoader memory cache when it is there; otherwise a default
 * image shows until the loader calls onBitmapLoaded.
 */
package com.norrobex.monthly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCMonthlyDetail;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.jb.kdbook.R;

public class MonthlyDetailHeadView extends LinearLayout implements ImageLoader.ImageCallback {

	
	
	ImageView coverView = null;
	TextView titleView = null;
	TextView oldPriceView = null;
	TextView priceView = null;
	TextView buyCountView = null;
	Button buyButton = null;
	
	private ImageLoader imageLoader = null;
	
	private DCMonthlyDetail detailInfo = null;
	
	public MonthlyDetailHeadView(Context context) {
		super(context);
		init();
	}

	/**
	 * Every setter writes to views found here, so this must run before any of them; the
	 * constructor calls it. The strike-through flag is set once on the old-price paint and stays
	 * for later setText calls.
	 */
	protected void init()
	{
		inflate(getContext(), R.layout.mb_monthlydetail_head, this);
		imageLoader = ImageLoader.getInstance();
		coverView = (ImageView)findViewById(R.id.ivBookCover);
		buyCountView = (TextView)findViewById(R.id.tvbuyCount);
		oldPriceView = (TextView)findViewById(R.id.tvOldPrice);
		priceView = (TextView)findViewById(R.id.tvPrice);
		titleView = (TextView)findViewById(R.id.tvTitle);
		oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		buyButton = (Button)findViewById(R.id.ok);
	
		
	}
	
	public void bindDetail(DCMonthlyDetail detail)
	{
		this.detailInfo = detail;
		setTitle(detail.getTitle());
		setPrice(detail.getPrice());
		setOldPrice(detail.getOriginal());
		setBuyCount(detail.getUsers());
		updateBuyButton(detail.getPrice() ,detail.getStatus());
		setCover(detail.getImgSrc());
	}

	public DCMonthlyDetail getMonthlyDetialInfo() {
		return detailInfo;
	}

	/**
	 * 
	 * @param price 价格
	 * @param status 订购状态
	 */
	public void updateBuyButton(double price ,int status){
		// Zero price: statuses 0 and 1 enable the button and statuses 2 and 4 disable it. Any
		// other status, 3 included, leaves the button as it was.
		if(price == 0){//免费
			if(status == 0 || status == 1){
				buyButton.setText(R.string.monthlydetailheadview_10);
				buyButton.setClickable(true);
				buyButton.setEnabled(true);
				buyButton.setBackgroundResource(R.drawable.mb_personcenter_chongzhibutton_selector);
			}else if(status == 2 || status == 4){

				buyButton.setText(R.string.monthlydetailheadview_3);
				buyButton.setClickable(false);
				buyButton.setEnabled(false);
				buyButton.setBackgroundResource(R.drawable.mb_back_button_cannot_sel);
			}
		}else{//收费
			// Non-zero price: 0 and 1/4 enable the button with different labels, 2 and 3 disable
			// it with different labels, and any other value leaves it unchanged.
			if(status == 0){
				buyButton.setText(R.string.monthlydetailheadview_1);
				buyButton.setClickable(true);
				buyButton.setEnabled(true);
				buyButton.setBackgroundResource(R.drawable.mb_personcenter_chongzhibutton_selector);
			}else if(status == 1 || status == 4){
				buyButton.setText(R.string.monthlydetailheadview_2);
				buyButton.setClickable(true);
				buyButton.setEnabled(true);
				buyButton.setBackgroundResource(R.drawable.mb_personcenter_chongzhibutton_selector);
			}else if(status == 2){
				buyButton.setText(R.string.monthlydetailheadview_3);
				buyButton.setClickable(false);
				buyButton.setEnabled(false);
				buyButton.setBackgroundResource(R.drawable.mb_back_button_cannot_sel);
			}else if(status == 3){
				buyButton.setText(R.string.monthlydetailheadview_4);
				buyButton.setClickable(false);
				buyButton.setEnabled(false);
				buyButton.setBackgroundResource(R.drawable.mb_back_button_cannot_sel);
			}
			
		}
			
	
	}
	public void setTitle(String title)
	{
		titleView.setText(title);
	}
	
	/**
	 * The old price is an int and prints without decimals, while setPrice prints a double. So 30
	 * and 15 show as "￥30" and "￥15.0", each followed by the same unit string.
	 */
	public void setOldPrice(int oldPrice)
	{
		oldPriceView.setText("￥"+oldPrice+getResources().getString(R.string.monthlydetailheadview_5));
	}
	
	public void setPrice(double price)
	{
		
		priceView.setText("￥"+price+getResources().getString(R.string.monthlydetailheadview_5));
	}
	
	public void setBuyCount(int count)
	{
		buyCountView.setText(getResources().getString(R.string.monthlydetailheadview_6)+count+getResources().getString(R.string.monthlydetailheadview_7));
	}
	
	public void setConver(Bitmap bitmap)
	{
		coverView.setImageBitmap(bitmap);
	}
	
	public void setBuyOnclickListener(View.OnClickListener l)
	{
		buyButton.setOnClickListener(l);
	}
	
	
	public void setCover(String url)
	{
		// A memory-cache hit is shown at once. On a miss the default cover shows, and the loader
		// fetches the image into AppConfig.coverCacheDir and reports back to onBitmapLoaded.
		Bitmap bitmap = imageLoader.getFromMemory(url);
        if(bitmap!=null)
        {
        	coverView.setImageBitmap(bitmap);
        }
        else
        {
        	coverView.setImageResource(R.drawable.ic_bookcover_default_skin_02);
        	imageLoader.loadBitmap(AppConfig.coverCacheDir, url, this);
        }
	}
	
	/**
	 * A null bitmap keeps the default cover; a loaded one fades in through AnimationHelper.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		if(bitmap!=null)
			AnimationHelper.fadeInImage(coverView, bitmap);
	}
	
	
	@Override
	public boolean isRecycle() {
		return false;
	}
	
	
	

}
