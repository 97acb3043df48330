/*
 * Generic tip or confirm dialog. The constructor stores the texts, tags and an optional custom
 * view, then buildView inflates the layout and fills the title plus either the custom view or the
 * message. Each button appears only when its label is non-empty. Clicks are reported to
 * BaseDialog's listener through onSmsReceived, with the tip type, a button code and the matching
 * tag. A night-mode mask is added after the first layout, and show() refreshes its visibility.
 */
package com.norrobex.view.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;

public class TipDialog extends BaseDialog implements OnClickListener {
	
	private int tipType;
	private String message;
	private View customView;
	private String title;
	private String confirmText;
	private String confirmTag;
	private String cancelText;
	private String cancelTag;
	private Context context;
	
	private int rootWidth;
	private int rootHeight;
	private ViewGroup rootLayout;
	private View maskView;
	
	public TipDialog(Context context, SmsCodeListener l,int tipType,View customView ,String message,String title,String confirmText,String cancelText,String confirmTag,String cancelTag) {
		super(context, R.style.dialog_tran, l);
		// setParams fills the fields that buildView reads, so it runs first.
		setParams(tipType, customView, message, title, confirmText, cancelText, confirmTag, cancelTag);
		buildView(context);
	}
	
	private void setParams(int tipType,View customView ,String message,String title,String confirmText,String cancelText,String confirmTag,String cancelTag){
		this.tipType = tipType;
		this.customView = customView;
		this.message = message;
		this.title = title;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		this.confirmTag = confirmTag;
		this.cancelTag = cancelTag;
	}
	
	@Override
	protected void buildView(final Context context) {
		// With no listener, or with neither a custom view nor a message, nothing is inflated.
		// context and maskView stay null, and show() then skips the mask.
		if(listener==null || (customView==null&&message==null)){
			return ;
		}
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.mb_tip_dialog, null);
		LinearLayout bglayout = (LinearLayout)contentView.findViewById(R.id.bglayout);
		ViewGroup container = (ViewGroup)contentView.findViewById(R.id.container);
		View divLine = contentView.findViewById(R.id.divider);
		rootLayout = (ViewGroup)contentView.findViewById(R.id.root_layout);
		
		int orientation = context.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			int screenWidth = (int)ScreenUtil.screenWidth;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			bglayout.setLayoutParams(params);
		}
		
		bindText(title, contentView, R.id.title,false);
		// Hiding either button also hides the divider between the two buttons.
		if(confirmText!=null && confirmText.length() > 0){
			bindText(confirmText, contentView, R.id.button_ok,true);
			// A skin drawable, when one is available, replaces the confirm button's background.
			Drawable drawable = SkinResources.getImportScanButtonBackground(context);
	    	if(drawable != null){
	    		View v = contentView.findViewById(R.id.button_ok);
	    		v.setBackgroundDrawable(drawable);
	    	}
		} else {
			TextView btn = (TextView)contentView.findViewById(R.id.button_ok);
			btn.setVisibility(View.GONE);
			divLine.setVisibility(View.GONE);
		}
		
		if(cancelText!=null && cancelText.length() > 0){
			bindText(cancelText, contentView, R.id.button_cancel,true);
		} else {
			TextView btn = (TextView)contentView.findViewById(R.id.button_cancel);
			btn.setVisibility(View.GONE);
			divLine.setVisibility(View.GONE);
		}
		
		// A custom view takes precedence; in that case the message TextView is neither bound nor
		// made visible.
		if(customView!=null){
			container.addView(customView);
		} else {
			bindText(message, contentView, R.id.text ,false);  
		}
		// The feature request must happen before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentView);
		LayoutParams p = getWindow().getAttributes();
		p.width = LayoutParams.MATCH_PARENT;
		p.height = LayoutParams.WRAP_CONTENT;

		// Posting waits for layout, so the mask gets the root's real measured height.
		rootLayout.post(new Runnable() {
            @Override
            public void run() {
                rootWidth = rootLayout.getMeasuredWidth();
                rootHeight = rootLayout.getMeasuredHeight();

                if (maskView == null) {
                    maskView = new View(context);
                    maskView.setBackgroundColor(context.getResources().getColor(R.color._B5000000));
                    if (OverlayUtils.isNightModeOn(context)) {
                        maskView.setVisibility(View.VISIBLE);
                    } else {
                        maskView.setVisibility(View.GONE);
                    }
                }

                rootLayout.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight));
            }
		});
	}
	
	/**
	 * bindText always makes the view visible but sets text only when the value is non-null and
	 * non-empty; otherwise the layout's default text remains. Only the two buttons get this dialog
	 * as their click listener.
	 */
	private void bindText(Object object,View v,int id,boolean bind_event){
		TextView textView = (TextView)v.findViewById(id);
		textView.setVisibility(View.VISIBLE);
		if(object!=null&&object.toString().length() > 0){
			textView.setText(object.toString());
		}
		if(bind_event){
			textView.setOnClickListener(this);
		}
		// For tip type -3043, only the message view is restyled to 15 and left gravity.
		if(tipType==-3043&&id==R.id.text){
			textView.setTextSize(15);
			textView.setGravity(Gravity.LEFT);
		}
	}
	  

	@Override
	public void onClick(View v) {
		if(listener!=null){
			int id = v.getId();
			// Code 1 is confirm with confirmTag, 2 is cancel with cancelTag, and any other view
			// leaves 0 with a null tag.
			int buttonType = 0;
			String tag = null;
			if(id == R.id.button_ok){
				buttonType = 1;
				tag = confirmTag;
			} else if(id == R.id.button_cancel){
				buttonType = 2;
				tag = cancelTag;
			}
			// The dialog does not dismiss itself here; closing it is left to the listener.
			listener.onSmsReceived(this, tipType,buttonType,tag);
		}
	}

	public int getTipType() {
		return tipType;
	}

	@Override
	public void show() {
		super.show();
		// maskView is null until the post in buildView has run, and it stays null when buildView
		// returned early.
		if (maskView != null) {
			if (OverlayUtils.isNightModeOn(context)) {
				maskView.setVisibility(View.VISIBLE);
			} else {
				maskView.setVisibility(View.GONE);
			}
		}
	}

}
