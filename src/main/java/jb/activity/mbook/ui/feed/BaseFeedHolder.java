package jb.activity.mbook.ui.feed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

/**
 * 列表项的基类：构造时绑定 ButterKnife，bind 交给 bindData 填充数据。
 */
public abstract class BaseFeedHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected Activity activity;

    public BaseFeedHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        ButterKnife.bind(this, itemView);
    }

    public void bind(T data) {
        bindData(data);
    }

    protected void bindData(T data) {
    }

    @Override
    public void onClick(View v) {
    }
}
