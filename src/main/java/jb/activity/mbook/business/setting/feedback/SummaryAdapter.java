/*
 * Binds question-and-answer pairs to list rows and reuses inflated rows through a view holder kept
 * in each row's tag.
 */
package jb.activity.mbook.business.setting.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class SummaryAdapter extends BaseAdapter {

    private Context                          context   = null;
    private LayoutInflater                   inflater  = null;
    /**
     * Starts null, so setSummaries must be called before the list queries the adapter, because
     * getCount reads this list directly.
     */
    private ArrayList<ProblemSummaryActivity.SummaryItem> summaries = null;

    public SummaryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSummaries(ArrayList<ProblemSummaryActivity.SummaryItem> summaries) {
        this.summaries = summaries;
    }

    @Override
    public int getCount() {
        return summaries.size();
    }

    @Override
    public Object getItem(int position) {
        return summaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SummaryViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_setting_feedback_summarys, null);
            holder = new SummaryViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.qtitle);
            holder.answerText = (TextView) convertView.findViewById(R.id.qanswer);
            convertView.setTag(holder);
        } else {
            holder = (SummaryViewHolder) convertView.getTag();
        }

        // Numbers titles from 1: the item at position 0 is shown as "1.<title>". The list's header
        // view lies outside the adapter's positions, so it does not shift the numbering.
        holder.titleText.setText(position + 1 + "." + summaries.get(position).getTitle());
        holder.answerText.setText(summaries.get(position).getAnswer());

        return convertView;
    }

    class SummaryViewHolder {
        TextView titleText  = null;
        TextView answerText = null;
    }

}
