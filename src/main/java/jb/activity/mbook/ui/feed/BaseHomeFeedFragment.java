/*
 * Shows the home recommendation feed as a fragment, with a top bar whose left area can request a
 * shelf switch. Each onResume calls loadFeed(false), which always repaints from the cached copy.
 * It only asks the server again when nothing has loaded yet, when the app's user id differs from
 * the stored one, or when refresh forces it. A successful response is cached if it is non-empty,
 * then the old adapter is released and a new one is attached with the fresh list. onPause pauses
 * the current adapter, and setupTopBar lays out the bar differently for one specific package name.
 */
package jb.activity.mbook.ui.feed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.norrobex.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.bean.rxbus.ShelfSwitchEvent;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.cache.CacheHelper;
import com.norrobex.AppConfig;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.ui.main.BaseFragment;
import jb.activity.mbook.ui.widget.GGTopView;
import jb.activity.mbook.utils.LogUtil;

public class BaseHomeFeedFragment extends BaseFragment implements View.OnClickListener {
    FeedAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * The user id recorded at initViews or at the last forced reload; a different current id
     * triggers a new request.
     */
    String currentGgid;
    /**
     * Set only after a successful response, so a failed request is retried on the next resume.
     */
    boolean loaded;
    /**
     * feed列表
     */
    @BindView(R.id.lv_feed_content)
    RecyclerView rListView;
    @BindView(R.id.topview)
    GGTopView mTopview;
    List<FeedDataBean> feedList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();

        loadFeed(false);
    }

    /**
     * Bypasses the loaded and user-id checks and records the current user id before requesting.
     */
    public void refresh(){
        loadFeed(true);
    }

    public void loadFeed(boolean forceReload) {
        // The cached copy is shown on every call, even when the network step below is skipped.
        String cache = CacheHelper.getInstance(activity).getString("gg_feed_home_recom");
        if (!TextUtils.isEmpty(cache)) {
            Type type = new TypeToken<List<FeedDataBean>>() {
            }.getType();
            List<FeedDataBean> list = new Gson().fromJson(cache, type);
            if (list != null && list.size() > 0) {
                feedList.clear();
                feedList.addAll(list);
                adapter.setData(feedList);
            }
        }

        String ggid = AppConfig.getBuglyUid();
        LogUtil.log("old ggid = >" + currentGgid);
        LogUtil.log("new ggid = >" + ggid);
        // Example: the first resume, with loaded false, always sends a request. Once a response
        // has arrived, a later resume with the same user id and forceReload false returns here
        // after showing the cache.
        boolean change = !ggid.equals(currentGgid);
        if (loaded && !change && !forceReload)
            return;

        if(forceReload){
            currentGgid = AppConfig.getBuglyUid();
        }
        LogUtil.log("new getCategory = >" + getCategory());
        Http.http.createApi(UserRequest.class)
                .loadHomeFeed(getCategory(), 1, AppConfig.getFeedParam(), RequestImpl.buildFeed())
                .doOnNext(new Consumer<List<FeedDataBean>>() {
                    @Override
                    public void accept(List<FeedDataBean> feedDataBeans) throws Exception {
                        // Null or empty responses are not cached, so the last non-empty list
                        // survives.
                        if (feedDataBeans != null && feedDataBeans.size() > 0) {
                            String json = new Gson().toJson(feedDataBeans);
                            LogUtil.log("feed cache=>" + json);
                            CacheHelper.getInstance(activity).put("gg_feed_home_recom", json, false);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FeedDataBean>>() {
                    @Override
                    public void accept(List<FeedDataBean> feedDataBeans) throws Exception {
                        LogUtil.log("list size=>" + feedDataBeans.size());

                        // The old adapter is released and replaced rather than refilled, so each
                        // successful load starts with a fresh FeedAdapter.
                        adapter.release();

                        feedList = feedDataBeans;
                        adapter = new FeedAdapter(activity);
                        adapter.setData(feedDataBeans);
                        rListView.setAdapter(adapter);
                        loaded = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.error(throwable);
                        ToastUtils.showShortToast(activity,"推荐失败，请稍后重试");
                    }
                });

    }

    @Override
    protected void initViews() {
        // Seeds the id compared in loadFeed, so the first resume sends a request only because
        // loaded is still false.
        currentGgid = AppConfig.getBuglyUid();
        // 设置标题
        mTopview.setCenterTitle(getTitleText());
        mTopview.setLeftTitle(R.string.mb_tab_bottom_view_0);
        mTopview.setCenterTitleVisibility(View.VISIBLE);
        mTopview.setSettingVisbility(View.GONE);
        mTopview.setBaseActivity(activity);
        mTopview.getBackView().setOnClickListener(this);
        mTopview.getCenterTitle().setOnClickListener(this);
        mTopview.setSearchVisibility(View.VISIBLE);
        mTopview.setSelcetorVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(activity);
        rListView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(activity);
        adapter.setData(feedList);
        rListView.setAdapter(adapter);
        mTopview.applySkin(SkinResources.getToolbarBackground(activity), SkinHelper.getTopTextColor(activity));
        setupTopBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log("onPause");
        // adapter is null until initViews runs.
        if(adapter != null){
            adapter.pause();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.mvp_layout_home_feed;
    }

    private void setupTopBar() {
        // Under this package name the centered title and the back icon are hidden and the title
        // appears in the back slot instead. Under any other name the left area gets this fragment
        // as its click listener, which is the click onClick handles.
        if ("com.jb.kdbook".equals(activity.getPackageName())) {
            mTopview.setCenterTitle("");
            mTopview.setBackIconVisibility(View.GONE);
            mTopview.setBacktTitle(getTitleText());
        } else {
            mTopview.getViewLeftCustom().setOnClickListener(this);
        }
    }

    protected int getCategory() {
        return 1;
    }

    protected String getTitleText() {
        return "书城";
    }

    private String sampleFeedJson = "{\n" +
            "            \"blockId\": \"71\",\n" +
            "            \"name\": \"543\",\n" +
            "            \"materialType\": \"2\",\n" +
            "            \"detailData\": [\n" +
            "                {\n" +
            "                    \"msg\": \"新版会员1\",\n" +
            "                    \"redirectData\": {\n" +
            "                        \"type\": 104,\n" +
            "                        \"content\": \"http://feed.example/webApp/vip/testindex.html\"\n" +
            "                    }\n" +
            "                },\n" +
            "                {\n" +
            "                    \"msg\": \"书籍\",\n" +
            "                    \"redirectData\": {\n" +
            "                        \"type\": 1,\n" +
            "                        \"content\": \"473998\"\n" +
            "                    }\n" +
            "                }\n" +
            "            ],\n" +
            "            \"itemId\": \"368\"\n" +
            "        }";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_left_custom:
                // Posts the switch only when something is subscribed to rxBus; otherwise the click
                // has no effect.
                if(rxBus.hasSubscribers()){
                    rxBus.post(new ShelfSwitchEvent());
                }
                break;
        }
    }
}
