/*
 * Shows a DCRecList's title, description and subtitle as plain text in three text views from
 * layout_topic_view. setData keeps the list for getData and getList, and a null argument leaves
 * the previous binding in place.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;

import java.util.List;

import jb.activity.mbook.R;

public class BookTopicItemView extends FrameLayout implements RecomItemView{
	
	private DCRecList data;
	
	private View rootView;
	
	private TextView titleView, descriptionView, issueView;

	public BookTopicItemView(Context context) {
		super(context);
		initView(context);
	}

	public BookTopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	
	/**
	 * 初始化主题布局
	 * @param context 上下文
	 */
	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_topic_view, this);
		titleView = (TextView) rootView.findViewById(R.id.mTextViewTitle);
		descriptionView = (TextView) rootView.findViewById(R.id.mTextViewDescription);
		issueView = (TextView) rootView.findViewById(R.id.mTextViewIssue);
	}
	
	@Override
	public void setData(DCRecList dcRecInfo) {
		if(dcRecInfo != null){
			data = dcRecInfo;
			// Concatenating with an empty string turns a null field into the text "null" rather
			// than clearing the view.
			titleView.setText("" + data.getTitle());
			descriptionView.setText("" + data.getDescription());
			issueView.setText("" + data.getSubtitle());
		}
	}

	public DCRecList getData(){
		return data;
	}

	@Override
	public int getItemType() {
		// Always reports type 0, whatever style the bound list has.
		return 0;
	}

	@Override
	public void refresh() {
	}

	public List<RecInfo> getList() {
		// Reads through data, so setData with a non-null list must have run first.
		return data.getRecList();
	}
}
