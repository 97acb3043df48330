/*
 * Shows a vertical feed list for one category, first from a locally cached JSON copy and then from
 * a fresh network response. initViews sets up the top bar, the list and the adapter. Every
 * onResume calls loadFeed, which fills the adapter from the cache keyed by category, cancels any
 * pending request and fetches the category's first page. The response is cached before being
 * passed to the main thread and shown; on failure a toast appears and the cached list stays
 * visible. Subclasses change the category and title by overriding getCategory, getTitleText and
 * setupTopView.
 */
package jb.activity.mbook.ui.feed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.cache.CacheHelper;
import com.norrobex.AppConfig;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.ui.GGBaseActivity;
import jb.activity.mbook.ui.widget.GGTopView;
import jb.activity.mbook.utils.LogUtil;

public class BaseFeedActivity extends GGBaseActivity {
    FeedAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * feed列表
     */
    @BindView(R.id.lv_feed_content)
    RecyclerView rListView;

    @BindView(R.id.topview)
    GGTopView mTopview;
    /**
     * Holds the items currently shown: loadFeed refills it in place from the cache but replaces it
     * with the network list on success.
     */
    List<FeedDataBean> feedList = new ArrayList<>();
    /**
     * Handle of the running feed request, kept so a new load or onDestroy can cancel it.
     */
    Disposable feedDisposable;

    @Override
    public void onResume() {
        super.onResume();
        loadFeed();
    }


    /**
     * Uses adapter, which initViews creates.
     */
    public void loadFeed() {
        // The key is "gg_feed_base" plus the category, so category 2 reads "gg_feed_base2" and
        // each category keeps its own cache.
        String cache = CacheHelper.getInstance(this).getString("gg_feed_base" + getCategory());
        if (!TextUtils.isEmpty(cache)) {
            Type type = new TypeToken<List<FeedDataBean>>() {
            }.getType();
            List<FeedDataBean> list = new Gson().fromJson(cache, type);
            // An empty cached list leaves the current items untouched.
            if (list != null && list.size() > 0) {
                feedList.clear();
                feedList.addAll(list);
                adapter.setData(feedList);
            }
        }

        // Disposing the previous request stops an older response from overwriting a newer one when
        // onResume fires repeatedly.
        if (feedDisposable != null) {
            feedDisposable.dispose();
        }
        feedDisposable = Http.http.createApi(UserRequest.class)
                .loadHomeFeed(getCategory(), 1, AppConfig.getFeedParam(), RequestImpl.buildFeed())
                .doOnNext(new Consumer<List<FeedDataBean>>() {
                    @Override
                    public void accept(List<FeedDataBean> feedDataBeans) throws Exception {
                        String json = new Gson().toJson(feedDataBeans);
                        LogUtil.log("feed cache=>" + json);
                        CacheHelper.getInstance(BaseFeedActivity.this).put("gg_feed_base" + getCategory(), json, false);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FeedDataBean>>() {
                    @Override
                    public void accept(List<FeedDataBean> feedDataBeans) throws Exception {
                        LogUtil.log("list size=>" + feedDataBeans.size());
                        feedList = feedDataBeans;
                        adapter.setData(feedDataBeans);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.error(throwable);
                        ToastUtils.showShortToast(BaseFeedActivity.this,"推荐失败，请稍后重试");
                    }
                });

    }

    protected int getCategory() {
        return 1;
    }

    protected String getTitleText() {
        return "书城";
    }


    @Override
    public void initViews() {
        setupTopView();
        layoutManager = new LinearLayoutManager(this);
        rListView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(this);
        adapter.setData(feedList);
        rListView.setAdapter(adapter);
        mTopview.applySkin(SkinResources.getToolbarBackground(this), SkinHelper.getTopTextColor(this));
        // Hides the soft keyboard on any touch of the list; returning false lets the RecyclerView
        // still handle the gesture for scrolling.
        rListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SystemUtils.hideKeyboard(BaseFeedActivity.this);
                return false;
            }
        });
    }


    protected void setupTopView() {
        mTopview.setCenterTitle(getTitleText());
        // 设置左栏目
        mTopview.setLeftTitle(R.string.mb_tab_bottom_view_0);
        mTopview.setCenterTitleVisibility(View.VISIBLE);
        mTopview.setSettingVisbility(View.GONE);
        mTopview.setBaseActivity(this);
        // Clicks on the left area, the back view and the title go to this activity's onClick.
        mTopview.getViewLeftCustom().setOnClickListener(this);
        mTopview.getBackView().setOnClickListener(this);
        mTopview.getCenterTitle().setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps a late response from touching the adapter of a destroyed activity.
        if (feedDisposable != null) {
            feedDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.mvp_layout_home_feed;
    }
}
