package jb.activity.mbook.ui.widget.xrecyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带上拉加载更多（和可选的下拉刷新）的 RecyclerView。
 * 滚动停在最后一项时回调 onLoadMore，直到 loadMoreComplete 前不再重复回调；setNoMore(true) 后不再加载。
 * 下拉刷新打开时，列表在顶部下拉超过一定距离松手回调 onRefresh；每次下拉松手都回调 onRelease。
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();

        void onRelease();
    }

    private static final int REFRESH_DISTANCE_DP = 60;

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingData = false;
    private boolean noMore = false;
    private float downY = -1;
    private boolean pulling = false;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
        if (!enabled) {
            loadingData = false;
        }
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        this.loadingData = false;
    }

    public void loadMoreComplete() {
        loadingData = false;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        loadingData = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || loadingData || noMore) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager) || layoutManager.getItemCount() == 0) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (lastVisible >= layoutManager.getItemCount() - 1) {
            loadingData = true;
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = e.getRawY();
                }
                if (pullRefreshEnabled && !canScrollVertically(-1) && e.getRawY() > downY) {
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && loadingListener != null) {
                    float distance = e.getRawY() - downY;
                    if (e.getActionMasked() == MotionEvent.ACTION_UP
                            && distance > REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                        noMore = false;
                        loadingListener.onRefresh();
                    }
                    loadingListener.onRelease();
                }
                pulling = false;
                downY = -1;
                break;
        }
        return super.onTouchEvent(e);
    }
}
