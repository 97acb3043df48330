/*
 * Shows a paged list of books that match filter values passed in the starting intent, and loads
 * more pages as the user scrolls. initViews sets up the top bar and the list, reads the five
 * filter extras and asks for the first page; each later page comes from the list's load-more
 * callback. loadData keeps pageNum, hasMore and params across calls: it advances the page, puts
 * the filters into params and subscribes to the sort-list request. On page 1 the result replaces
 * the adapter, and on later pages it is appended; onDestroy disposes the latest subscription.
 */
package jb.activity.mbook.ui.sort;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.book.GGSimpleBookSortInfo;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.ui.GGBaseActivity;
import jb.activity.mbook.ui.feed.BaseFeedAdapter;
import jb.activity.mbook.ui.widget.GGTopView;
import jb.activity.mbook.ui.widget.xrecyclerview.XRecyclerView;
import jb.activity.mbook.utils.TopViewUtil;
import jb.activity.mbook.utils.LogUtil;
import com.norrobex.util.ToastUtils;

public class SortResultActivity extends GGBaseActivity {
    @BindView(R.id.topview)
    GGTopView mTopView;

    /**
     * Filter values read from the intent extras named in the trailing comments; null or empty
     * values are left out of the request.
     */
    String attribution; //l
    String ftypeId; //m
    String wordSum; //w
    String tag; //t
    String statusFilter; //o
    @BindView(R.id.rv_book_list)
    XRecyclerView rv_book_list;
    SortResultAdapter adapter;

    /**
     * Reused for every page: "pn" changes on each call, and the filter keys are put again with the
     * same values.
     */
    HashMap<String, Object> params;
    /**
     * Last page number requested; it starts at 0 so the first loadData asks for page 1.
     */
    int pageNum = 0;
    /**
     * Cleared when a page comes back short; after that loadData sends no more requests.
     */
    boolean hasMore = true;

    UserRequest userRequest;
    /**
     * Subscription of the most recent request, the one onDestroy disposes.
     */
    Disposable disposable;

    @Override
    public int getLayoutId() {
        return R.layout.mvp_layout_sort_list_1;
    }


    @Override
    public void initViews() {
        TopViewUtil.setup(this, mTopView);
        Intent intent = getIntent();
        params = new HashMap<>();
        mTopView.setBacktTitle("筛选结果");
        mTopView.setBaseActivity(this);
        mTopView.applySkin(SkinResources.getToolbarBackground(this), SkinHelper.getTopTextColor(this));
        userRequest = Http.http.createApi(UserRequest.class);

        rv_book_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SortResultAdapter(this);
        // Pull-to-refresh is off, so onRefresh only logs, and paging happens only through
        // onLoadMore.
        rv_book_list.setPullRefreshEnabled(false);
        rv_book_list.setLoadingMoreEnabled(true);
        rv_book_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LogUtil.log("onRefresh=>");
            }

            @Override
            public void onLoadMore() {
                LogUtil.log("load More=>");
                loadData();
            }

            @Override
            public void onRelease() {
                LogUtil.log("onRelease2=>");
            }
        });
        rv_book_list.setAdapter(adapter);
        // The extras must be in the fields before the loadData call below, because loadData builds
        // its filters from them.
        attribution = intent.getStringExtra("l");
        ftypeId = intent.getStringExtra("m");
        wordSum = intent.getStringExtra("w");
        tag = intent.getStringExtra("t");
        statusFilter = intent.getStringExtra("o");
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending result from reaching callbacks that touch this activity's
        // views.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    private void loadData() {
        showLoadingDialog();
        // The page advances before the request is sent, and the error handler steps it back.
        pageNum++;
        params.put("pn", pageNum);
        if (hasMore) {
            if (!TextUtils.isEmpty(attribution)) {
                params.put("attribution", attribution);
            }
            if (!TextUtils.isEmpty(ftypeId)) {
                params.put("ftype_id", ftypeId);
            }
            if (!TextUtils.isEmpty(wordSum)) {
                params.put("wordsum", this.wordSum);
            }
            if (!TextUtils.isEmpty(statusFilter)) {
                // "0" adds is_vip=0 and "1" adds book_status=2; any other value adds no status
                // filter.
                if ("0".equals(statusFilter)) { //免费
                    params.put("is_vip", 0);
                } else if ("1".equals(statusFilter)) {
                    params.put("book_status", 2);
                }
            }
            // Results are observed on the main thread because both callbacks update the list and
            // the adapter.
            disposable = Http.http.createApi(UserRequest.class).loadSortList(RequestImpl.buildSortList(params)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<GGSimpleBookSortInfo>>() {
                @Override
                public void accept(final List<GGSimpleBookSortInfo> list) throws Exception {
                    LogUtil.log(list);
                    dismissLoadingDialog();
                    rv_book_list.loadMoreComplete();
                    // a page of fewer than 10 items is the last one
                    if (list == null || list.size() < 10) {
                        hasMore = false;
                        rv_book_list.setNoMore(true);
                    } else {
                        hasMore = true;
                    }
                    // Page 1 installs a fresh adapter and drops any earlier rows; later pages add
                    // to the current data and redraw the whole list.
                    if (pageNum == 1) {
                        adapter = new SortResultAdapter(SortResultActivity.this);
                        rv_book_list.setAdapter(adapter);
                        adapter.setData(list);
                    } else {
                        // A null page adds nothing here, but the check above has already marked it
                        // as the last page.
                        if (list != null)
                            adapter.getData().addAll(list);
                        adapter.notifyDataSetChanged();
                    }

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtil.error(throwable);
                    // Undoes the earlier increment so the next load-more asks for the same page
                    // again, e.g. if page 3 fails, pageNum goes back to 2 and the retry sends
                    // pn=3.
                    pageNum--;
                    dismissLoadingDialog();
                    rv_book_list.loadMoreComplete();
                    ToastUtils.showShortToast(SortResultActivity.this, "没找到相关内容");
                }
            });
        }
    }


    /**
     * Adapter for result rows: each row inflates the book item layout and is bound through
     * HolderSort.
     */
    static class SortResultAdapter extends BaseFeedAdapter<GGSimpleBookSortInfo> {
        private LayoutInflater inflater;
        private Activity activity;

        public SortResultAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            this.activity = fragmentActivity;
            inflater = LayoutInflater.from(fragmentActivity);
        }

        @Override
        protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.mvp_layout_feed_book_item1, parent, false);
            return new HolderSort(activity, view);
        }

        @Override
        protected void bindItemHolder(RecyclerView.ViewHolder holder, GGSimpleBookSortInfo norroBexSortInfo, int position) {
            ((HolderSort) holder).bind(norroBexSortInfo);
        }

    }
}
