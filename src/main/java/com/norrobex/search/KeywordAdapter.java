/*
 * Backs the suggestion list under the search box: updateKeywords copies the keyword text of each
 * SearchSuggestion into keywords, each row shows one string, and a click puts that string into the
 * search input of SearchRecomActivity and searches for it.
 */
package com.norrobex.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrobex.util.ToastUtils;
import com.jb.kdbook.R;

import java.util.ArrayList;

public class KeywordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    class ViewHolder {
        TextView label;
    }

    ArrayList<String> keywords = null;
    private LayoutInflater inflater = null;
    private SearchRecomActivity activity;

    public KeywordAdapter(SearchRecomActivity ac) {
        keywords = new ArrayList<String>();
        inflater = LayoutInflater.from(ac);
        this.activity = ac;
    }

    /**
     * 检索提示框适配
     */
    public void updateKeywords(ArrayList<SearchSuggestion> hotWords) {
        // A null list clears the rows; in both cases the list view is told to redraw.
        if (keywords != null)
            keywords.clear();
        else
            keywords = new ArrayList<String>();
        if (hotWords == null) {
            notifyDataSetChanged();
        }
        // 检索提示
        else {
            for (int i = 0; i < hotWords.size(); i++) {
                SearchSuggestion keyword = hotWords.get(i);
                keywords.add(keyword.getKeyword());
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return keywords != null ? keywords.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (keywords != null && position < keywords.size() && position >= 0) {
            return keywords.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String label = (String) getItem(position);

        ViewHolder holder = null;
        // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
        // inflated and tagged.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mb_keywordref_layout, null);
            holder.label = (TextView) convertView.findViewById(R.id.textview1);
            convertView.setTag(holder);
        }

        holder.label.setText(label);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String keyword = (String) getItem(position);
        // The input is filled before the empty check, so an empty keyword still lands in the box
        // and then shows a toast instead of searching; after a search the suggestion list is
        // hidden and the cursor moved to the end.
        activity.fillSearchInput(keyword, 0);
        if (keyword.equals(""))
            ToastUtils.showShortToast(activity, R.string.searchbookview_1);
        else {
            activity.searchByText(keyword);
            activity.getSuggestListView().setVisibility(View.GONE);
            activity.moveCursorToEnd();
        }
    }
}
