package jb.activity.mbook.widget.supergridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以在表格前面加入头部格子的GridView: 头部视图各占一格, 排在适配器的条目之前.
 * getAdapter() 返回使用者设置的适配器, 条目位置减去 getFristWrappedAdapterItemPosition() 即为适配器中的位置.
 */
public class HeaderFooterGridView extends GridView {

    private final List<View> headerViews = new ArrayList<View>();

    private ListAdapter wrappedAdapter;

    private HeaderAdapter headerAdapter;

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 第一个适配器条目在表格中的位置(即头部格子的个数)
     */
    public int getFristWrappedAdapterItemPosition() {
        return headerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrappedAdapter != null && headerAdapter != null) {
            headerAdapter.release();
        }
        wrappedAdapter = adapter;
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    public ListAdapter getAdapter() {
        return wrappedAdapter;
    }

    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return headerViews.size() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headers = headerViews.size();
            return position < headers ? null : adapter.getItem(position - headers);
        }

        @Override
        public long getItemId(int position) {
            int headers = headerViews.size();
            return position < headers ? -1 : adapter.getItemId(position - headers);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int headers = headerViews.size();
            if (position < headers) {
                return IGNORE_ITEM_VIEW_TYPE;
            }
            int type = adapter.getItemViewType(position - headers);
            return type < 0 ? type : type + 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headers = headerViews.size();
            return position >= headers && adapter.isEnabled(position - headers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headers = headerViews.size();
            if (position < headers) {
                return headerViews.get(position);
            }
            return adapter.getView(position - headers, convertView, parent);
        }
    }
}
