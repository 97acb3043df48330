/*
 * Loads one category's book list page by page and shows it in an XRecyclerView with load-more on
 * and pull-to-refresh off. newInstance stores the category ids, sort order and attribution as
 * arguments. initData turns them into the request parameter map, builds the API client and loads
 * the first page. Each later load-more event calls loadNextPage, which bumps the page counter,
 * requests that page and applies the result on the main thread. page, hasMore, params, request and
 * adapter are shared between these steps, so initData must run before any load.
 */
package jb.activity.mbook.ui.sort;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.norrobex.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.book.GGSimpleBookSortInfo;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.ui.feed.BaseFeedAdapter;
import jb.activity.mbook.ui.main.BaseFragment;
import jb.activity.mbook.ui.widget.xrecyclerview.XRecyclerView;
import jb.activity.mbook.utils.LogUtil;

public class BookSortListChildFragment extends BaseFragment {

    @BindView(R.id.rv_book_list)
    XRecyclerView rv_book_list;

    /**
     * page holds the last page requested; it starts at 0 so the first loadNextPage asks for page
     * 1.
     */
    int page = 0;
    boolean hasMore = true;
    SortAdapter adapter;
    HashMap<String, Object> params;
    UserRequest request;

    /**
     * ftypeId is always stored as a string, while stypeId is stored only when non-empty, so
     * initData reads null for it otherwise.
     */
    public static BookSortListChildFragment newInstance(int ftypeId, String stypeId, String order, int attribution) {
        BookSortListChildFragment fragment = new BookSortListChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ftype", String.valueOf(ftypeId));
        if (!TextUtils.isEmpty(stypeId)) {
            bundle.putString("stype", stypeId);
        }
        bundle.putString("order", order);
        bundle.putInt("attr", attribution);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mvp_layout_sort_list_child;
    }

    public void loadNextPage() {
        // The counter is raised before the request and written into the shared params map, which
        // every request reuses, so pn carries the page being loaded.
        page++;
        params.put("pn", page);
        request.loadSortList(RequestImpl.buildSortList(params)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GGSimpleBookSortInfo>>() {
                    @Override
                    public void accept(List<GGSimpleBookSortInfo> sortInfos) throws Exception {
                        rv_book_list.loadMoreComplete();
                        // Fewer than 10 results, or a null list, is read as the last page: hasMore
                        // turns false and the list stops offering load-more. Ten or more keeps it
                        // open.
                        if (sortInfos == null || sortInfos.size() < 10) {
                            hasMore = false;
                            rv_book_list.setNoMore(true);
                        } else {
                            hasMore = true;
                        }
                        // Page 1 replaces the adapter made in initData with a fresh one, while
                        // later pages append to the existing data and refresh the whole list.
                        if (page == 1) {
                            adapter = new SortAdapter(activity);
                            rv_book_list.setAdapter(adapter);
                            adapter.setData(sortInfos);
                        } else {
                            if (sortInfos != null) {
                                adapter.getData().addAll(sortInfos);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Rolling the counter back on failure makes the next load-more retry the
                        // same page rather than skip it.
                        page--;
                        rv_book_list.loadMoreComplete();
                        ToastUtils.showShortToast(activity, "没搜索到相关书籍");
                    }
                });
    }

    static class SortAdapter extends BaseFeedAdapter<GGSimpleBookSortInfo> {

        private LayoutInflater inflater;
        private Activity activity;

        public SortAdapter(FragmentActivity activity) {
            super(activity);
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.mvp_layout_feed_book_item1, parent, false);
            return new HolderSort(activity, view);
        }

        @Override
        protected void bindItemHolder(RecyclerView.ViewHolder viewHolder, GGSimpleBookSortInfo sortInfo, int position) {
            ((HolderSort) viewHolder).bind(sortInfo);
        }
    }

    @Override
    protected void initData() {
        params = new HashMap<>();
        String ftypeId = getArguments().getString("ftype");
        String stypeId = getArguments().getString("stype");
        String order = getArguments().getString("order");
        // A missing attr reads as -1, and only values above 0 reach the request, so attribution 0
        // from the activity sends no attribution parameter.
        int attr = getArguments().getInt("attr", -1);

        // is_vip is always sent as 1, whatever the arguments.
        params.put("is_vip", 1);//vip
        if (!TextUtils.isEmpty(ftypeId))
            params.put("ftype_id", ftypeId);
        if (!TextUtils.isEmpty(stypeId))
            params.put("stype_id", stypeId);
        if (!TextUtils.isEmpty(order))
            params.put("order", order);
        if (attr > 0)
            params.put("attribution", attr);
        LogUtil.log(params);
        request = Http.http.createApi(UserRequest.class);

        rv_book_list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SortAdapter(activity);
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
                loadNextPage();
            }

            @Override
            public void onRelease() {
                LogUtil.log("onRelease2=>");
            }
        });
        rv_book_list.setAdapter(adapter);
        loadNextPage();
    }
}
