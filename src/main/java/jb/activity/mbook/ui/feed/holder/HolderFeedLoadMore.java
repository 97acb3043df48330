/*
 * Footer row for loading more items. Normally it shows a spinner with loading text. While the
 * static loadFailed flag is set, it hides the spinner and turns the text into a retry control.
 * Tapping retry clears the flag, restores the loading look, and calls the OnRetryListener if one
 * is set.
 */
package jb.activity.mbook.ui.feed.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.feed.BaseFeedHolder;

public class HolderFeedLoadMore extends BaseFeedHolder {

    /**
     * Static, so every instance shares it, and setting it changes how each footer looks on its
     * next bind.
     */
    public static boolean loadFailed = false;
    @BindView(R.id.pb_loading)
    View pb_loading;
    @BindView(R.id.tv_load_more_content)
    TextView tv_load_more_content;

    private OnRetryListener retryListener;

    @Override
    public void bind(Object item) {
        if (loadFailed) {
            pb_loading.setVisibility(View.GONE);
            tv_load_more_content.setText("加载失败，点击重试");
            tv_load_more_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is cleared before the listener runs, so a bind that happens during
                    // the retry shows the loading state.
                    HolderFeedLoadMore.loadFailed = false;
                    pb_loading.setVisibility(View.VISIBLE);
                    tv_load_more_content.setText("正在加载");
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                }
            });
        } else {
            pb_loading.setVisibility(View.VISIBLE);
            tv_load_more_content.setText("正在加载");
        }
    }

    protected HolderFeedLoadMore() {
        super(null, null);
    }

    /**
     * 重试监听器
     */
    public interface OnRetryListener {
        void onRetry();
    }
}
