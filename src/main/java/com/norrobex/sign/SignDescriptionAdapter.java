/*
 * Adapter that shows two matching string arrays as list rows: row i binds question[i] and
 * answer[i]. The row count comes from the question array alone, and row views are reused through a
 * ViewHolder stored in each view's tag.
 */
package com.norrobex.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.kdbook.R;

public class SignDescriptionAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private String[] question;
	private String[] answer;
	
	public SignDescriptionAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Does not notify the list, so call it before the adapter is attached or call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(String[] question,String[] answer) {
		this.question = question;
		this.answer = answer;
	}
	
	@Override
	public int getCount() {
		// With no data set, the count is zero.
		return question == null ? 0 : question.length;
	}

	@Override
	public Object getItem(int position) {
		return question == null ? null : question[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
    	// A new row is inflated only when there is no view to reuse; reused rows get their holder
    	// back from the tag.
    	if (convertView == null) {
    		holder = new ViewHolder();
    		convertView = inflater.inflate(R.layout.item_sign_description_layout, null);
    		holder.question = (TextView) convertView.findViewById(R.id.sign_question);
    		holder.answer = (TextView) convertView.findViewById(R.id.sign_answer);
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	holder.question.setText(question[position]);
    	// The answer array needs at least as many entries as the question array, or this index
    	// runs past its end.
    	holder.answer.setText(answer[position]);
		return convertView;
	}
	class ViewHolder{
		TextView question;
        TextView answer;
	}
}
