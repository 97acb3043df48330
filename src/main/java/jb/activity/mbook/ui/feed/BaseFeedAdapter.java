package jb.activity.mbook.ui.feed;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：保存数据，子类创建并填充各项的 ViewHolder。
 */
public abstract class BaseFeedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected FragmentActivity activity;
    private List<T> data = new ArrayList<>();

    public BaseFeedAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    protected abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemHolder(RecyclerView.ViewHolder holder, T item, int position);

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
