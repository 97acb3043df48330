/*
 * Shows the paged list of subjects; start opens it with no extras. initViews sets up the top bar
 * and the list and loads the first page, and the list's load-more callback loads the rest.
 * loadData asks for page pageNum + 1 and advances pageNum only when the response arrives, so a
 * failed request leaves the page count unchanged. On page 1 each response replaces the adapter,
 * and on later pages it is appended. The end of the list is marked when a page is short or the
 * loaded count reaches the total the server reports.
 */
package jb.activity.mbook.ui.subject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.SubjectListBean;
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

public class SubjectListActivity extends GGBaseActivity {
    @BindView(R.id.topview)
    GGTopView mTopView;
    @BindView(R.id.rv_book_list)
    XRecyclerView rv_book_list;

    SubjectListAdapter adapter;

    /**
     * Only "pn" is ever put here, and each call overwrites it.
     */
    HashMap<String, Object> params;
    /**
     * Number of pages loaded successfully; only the success callback raises it.
     */
    int pageNum = 0;
    /**
     * Cleared once a page has fewer than 10 items, after which loadData sends no request.
     */
    boolean hasMore = true;

    UserRequest userRequest;
    Disposable disposable;

    @Override
    public int getLayoutId() {
        return R.layout.mvp_layout_sort_list_1;
    }


    public static void start(Context context) {
        Intent starter = new Intent(context, SubjectListActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void initViews() {
        TopViewUtil.setup(this, mTopView);
        getIntent();
        params = new HashMap<>();
        mTopView.setBacktTitle("专题");
        mTopView.setBaseActivity(this);
        mTopView.applySkin(SkinResources.getToolbarBackground(this), SkinHelper.getTopTextColor(this));
        userRequest = Http.http.createApi(UserRequest.class);

        rv_book_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubjectListAdapter(this);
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
        loadData();
    }

    private void loadData() {
        showLoadingDialog();
        // The next page is requested without changing pageNum. For example, after 2 pages have
        // loaded, pn is 3; if that request fails, pageNum stays 2 and the next load-more sends 3
        // again.
        params.put("pn", pageNum + 1);
        if (hasMore) {
            disposable = userRequest.loadSubjectList(RequestImpl.buildSubjectList(params)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SubjectListBean>() {
                @Override
                public void accept(SubjectListBean bean) throws Exception {
                    // pageNum advances only here, so pageNum == 1 below means the first page has
                    // just arrived.
                    pageNum++;
                    dismissLoadingDialog();
                    rv_book_list.loadMoreComplete();
                    final List<SubjectListBean.SubjectBean> list = bean.getList();
                    // a page of fewer than 10 items is the last one
                    if (list == null || list.size() < 10) {
                        hasMore = false;
                        rv_book_list.setNoMore(true);
                    } else {
                        hasMore = true;
                    }
                    // The first page installs a fresh adapter; later pages add to the current data
                    // and redraw the list.
                    if (pageNum == 1) {
                        adapter = new SubjectListAdapter(SubjectListActivity.this);
                        rv_book_list.setAdapter(adapter);
                        adapter.setData(list);
                    } else {
                        if (list != null)
                            adapter.getData().addAll(list);
                        adapter.notifyDataSetChanged();
                    }

                    // A second end-of-list check, against the total sent as a string: with total
                    // "20" and two full pages of 10, no-more is set after page 2 even though
                    // hasMore is still true.
                    if (adapter.getData().size() >= Integer.parseInt(bean.getTotal())) {
                        rv_book_list.setNoMore(true);
                    }

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    dismissLoadingDialog();
                    rv_book_list.loadMoreComplete();
                    ToastUtils.showShortToast(SubjectListActivity.this, "没找到相关内容");
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        // Disposing stops a pending response from updating views of a destroyed activity.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Adapter for subject rows: each row inflates the subject item layout and is bound through
     * HolderSubject.
     */
    static class SubjectListAdapter extends BaseFeedAdapter<SubjectListBean.SubjectBean> {
        private LayoutInflater inflater;
        private Activity activity;

        public SubjectListAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            this.activity = fragmentActivity;
            inflater = LayoutInflater.from(fragmentActivity);
        }

        @Override
        protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.mvp_layout_subject_item, parent, false);
            return new HolderSubject(activity, view);
        }

        @Override
        protected void bindItemHolder(RecyclerView.ViewHolder holder, SubjectListBean.SubjectBean subject, int position) {
            ((HolderSubject) holder).bind(subject);
        }

    }
}
