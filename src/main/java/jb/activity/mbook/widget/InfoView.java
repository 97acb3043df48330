package jb.activity.mbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jb.kdbook.R;

/**
 * Covers a page's content while it loads, and shows a retry hint when loading failed; a tap on
 * the hint goes to the OnInfoViewClickListener.
 */
public class InfoView extends FrameLayout {

	public enum Type {
		LOADING, NETFAILURE, GONE
	}

	public interface OnInfoViewClickListener {
		void onRetry();
	}

	private ProgressBar progressBar;
	private TextView failView;
	private OnInfoViewClickListener listener;

	public InfoView(Context context) {
		this(context, null);
	}

	public InfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		failView = new TextView(context);
		failView.setText(R.string.net_state_no_well);
		failView.setGravity(Gravity.CENTER);
		failView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					setType(Type.LOADING);
					listener.onRetry();
				}
			}
		});
		addView(failView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setType(Type.GONE);
	}

	public void setOnInfoViewClickListenerListener(OnInfoViewClickListener listener) {
		this.listener = listener;
	}

	public void setType(Type type) {
		setVisibility(type == Type.GONE ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(type == Type.LOADING ? View.VISIBLE : View.GONE);
		failView.setVisibility(type == Type.NETFAILURE ? View.VISIBLE : View.GONE);
	}
}
