/*
 * Shows a centered two-button dialog whose button texts come from the resource ids passed to the
 * constructor. Each tap is forwarded to an UpdateCallback. If no callback has been set when a
 * button is tapped, a default is created on the spot: its confirm runs
 * PluginUpdater.installLatestPlugin and its cancel does nothing.
 */
package com.norrobex.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.jb.kdbook.R;

public class UpdateDialog extends Dialog{
	private int cancelTextRes;
	private int okTextRes;
	private UpdateCallback listener;
	
	public UpdateDialog(Context context, int cancelTextRes, int okTextRes) {
		super(context);
		this.cancelTextRes = cancelTextRes;
		this.okTextRes = okTextRes;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_go_update_layout, null);
		
		((TextView)view.findViewById(R.id.button_cancel)).setText(getContext().getResources().getString(cancelTextRes));
		view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creates the default callback lazily, so a tap never hits a null listener.
				if(listener==null)setDefaultListener();
				listener.onCancel();
			}
		});
		
		((TextView)view.findViewById(R.id.button_ok)).setText(getContext().getResources().getString(okTextRes));
		view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener==null)setDefaultListener();
				listener.onConfirm();
			}
		});
		
		// The window feature must be requested before content is set, which is why this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setContentView(view);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	public void setListener(UpdateCallback listener){
		// A null argument is ignored, so once a callback is set, this method cannot clear it.
		if(listener != null)this.listener = listener;
	}
	
	public void setDefaultListener(){
		listener = new UpdateCallback() {
			
			@Override
			public void onConfirm() {
				PluginUpdater updater = new PluginUpdater();
				updater.installLatestPlugin(getContext());
			}
			
			@Override
			public void onCancel() {
					
			}
		};
	}
	
	public interface UpdateCallback{
		void onConfirm();
		void onCancel();
	}
}
