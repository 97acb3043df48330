/*
 * Shows the category screen. Each resume first renders any JSON cached under "gg_feed_home_sort",
 * then requests fresh data from the server until one request has succeeded. The response is
 * written back to that cache on the emitting thread and rendered on the main thread. Rendering
 * clears the container and adds one section per non-empty list, boy, girl and order, in that
 * order; HolderSortMainItem fills each one with type 1, 2 or 0. The request's Disposable is kept
 * in a field so that onPause, or a newer request, can cancel it.
 */
package jb.activity.mbook.ui.main.feedsort;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.norrobex.util.ToastUtils;
import com.google.gson.Gson;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import jb.activity.mbook.R;
import jb.activity.mbook.bean.main.FeedSortDataBean;
import jb.activity.mbook.bean.rxbus.ShelfSwitchEvent;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.cache.CacheHelper;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.ui.main.BaseFragment;
import jb.activity.mbook.ui.widget.GGTopView;
import jb.activity.mbook.utils.LogUtil;

/**
 * 分类页面
 */

public class FeedSortFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in initViews, and showSortLists inflates every section with it, so rendering has to
     * come after initViews.
     */
    LayoutInflater inflater;

    @BindView(R.id.ll_sort_content)
    LinearLayout ll_sort_content;

    /**
     * Latest category data, from the cache or from the server; showSortLists reads its three lists
     * and expects it to be non-null.
     */
    FeedSortDataBean sortData;

    /**
     * Set only after a successful network response. From then on, resumes render from the cache
     * alone and make no request; a failed request leaves it false so the next resume tries again.
     */
    boolean loaded = false;

    /**
     * The in-flight request, if any. It is disposed before a new request starts and on pause, so
     * only one subscriber can write sortData and rebuild views at a time.
     */
    Disposable sortDisposable;

    @BindView(R.id.topview)
    GGTopView mTopview;


    @Override
    protected int getLayoutId() {
        return R.layout.mvp_layout_feed_sort;
    }

    @Override
    protected void initViews() {

        // Arguments can be absent, and then showBack stays false.
        Bundle data = getArguments();
        boolean showBack = false;
        if (data!=null){
            showBack = data.getBoolean("showBack");
        }
        //设置标题
        mTopview.setCenterTitle(getString(R.string.mb_tab_bottom_view_3));
        mTopview.setLeftTitle(R.string.mb_tab_bottom_view_0);
        mTopview.setCenterTitleVisibility(View.VISIBLE);
        mTopview.setSettingVisbility(View.GONE);

        mTopview.setBaseActivity(activity);
        mTopview.setSelcetorVisibility(View.VISIBLE);
        mTopview.setSearchVisibility(View.VISIBLE);

        // The left view only switches the shelf when no back button was asked for, because only
        // then does it get this listener.
        if (!showBack){
            mTopview.getViewLeftCustom().setOnClickListener(this);
        }

        mTopview.getCenterTitle().setOnClickListener(this);
        mTopview.applySkin(SkinResources.getToolbarBackground(activity),
                SkinHelper.getTopTextColor(activity));


        inflater = LayoutInflater.from(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back to the fragment re-renders from the cache
        // and retries the request if none has succeeded yet.
        loadSort();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing here keeps the callbacks from touching views or showing a toast while paused.
        // Nulling the field tells loadSort that no request is pending.
        if (sortDisposable != null) {
            sortDisposable.dispose();
            sortDisposable = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fl_left_custom:
                // The event is posted only when the bus has subscribers, so with none the click
                // does nothing.
                if (rxBus.hasSubscribers()){
                    rxBus.post(new ShelfSwitchEvent());
                }

                break;
        }
    }

    /**
     * 加载分类界面
     */
    public void loadSort(){

        // A missing or empty cached string skips straight to the network step.
        String data = CacheHelper.getInstance(activity).getString("gg_feed_home_sort");

        if(!TextUtils.isEmpty(data)){
            FeedSortDataBean sortData = new Gson().fromJson(data,FeedSortDataBean.class);
            // A parse that yields null leaves the previous sortData and views unchanged.
            if (sortData != null) {
                this.sortData = sortData;
                showSortLists();
            }
        }


        // With a cache present, a first visit renders twice: once from the cache right away, and
        // again when the response arrives.
        if (!loaded){
            if (sortDisposable != null) {
                // Cancels an earlier request so that two responses cannot both overwrite sortData
                // and rebuild the list.
                sortDisposable.dispose();
            }
            sortDisposable = Http.http.createApi(UserRequest.class)
                    .loadHomeSort(RequestImpl.buildSort())
                    .doOnNext(new Consumer<FeedSortDataBean>() {
                        @Override
                        public void accept(FeedSortDataBean sortDataBeen) throws Exception {
                            // doOnNext comes before observeOn, so the cache is written on the
                            // thread the API emits on, before the main-thread subscriber sees the
                            // data.
                            String data = new Gson().toJson(sortDataBeen);
                            LogUtil.log("feed cache=>"+data);
                            CacheHelper.getInstance(activity).put("gg_feed_home_sort",data,false);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FeedSortDataBean>() {
                        @Override
                        public void accept(FeedSortDataBean sortListBeen) throws Exception {
                            LogUtil.log("list size=>"+sortListBeen);

                            // observeOn has moved this callback to the main thread, so replacing
                            // sortData and rebuilding views here is allowed.
                            sortData = sortListBeen;

                            showSortLists();
                            // Marked only after the views are rebuilt, so later resumes skip the
                            // request.
                            loaded = true;
                        }
                    }, new Consumer<Throwable>(){

                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the screen keeps whatever the cache rendered, and loaded
                            // stays false.
                            LogUtil.error(throwable);
                            ToastUtils.showShortToast(activity,"推荐失败，请稍后重试");
                        }
                    });
        }

    }


    /**
     * 加载分类列表数据
     */
    private void showSortLists(){

        //先移除所有的子view
        if (ll_sort_content.getChildCount()>0){
            // Clearing before rebuilding keeps repeated renders, cached then fresh or one per
            // resume, from stacking duplicate sections.
            ll_sort_content.removeAllViews();
        }

        // Any of these lists may be null or empty, and such a list gets no section.
        List<FeedSortDataBean.SortListBean> man = sortData.getBoylist();
        List<FeedSortDataBean.SortListBean> woman = sortData.getGirllist();
        List<FeedSortDataBean.SortListBean> publish = sortData.getOrderlist();

        // 类型: 1 男频, 2 女频, 0 出版
        if (man!=null && man.size()>0){
            // The section is attached first and then handed to the holder, which looks up its
            // title and row container inside this view.
            ViewGroup viewItem = (ViewGroup) inflater.inflate(R.layout.mvp_layout_sort_main_item,null);
            ll_sort_content.addView(viewItem);
            // The type code picks the section title and is passed on unchanged to the list screen
            // when a label is clicked.
            HolderSortMainItem holderSortMainItem = new HolderSortMainItem(man, 1,viewItem,activity);
            holderSortMainItem.bind();
        }
        if (woman!=null && woman.size()>0){
            ViewGroup viewItem = (ViewGroup) inflater.inflate(R.layout.mvp_layout_sort_main_item,null);
            ll_sort_content.addView(viewItem);
            HolderSortMainItem holderSortMainItem = new HolderSortMainItem(woman, 2,viewItem,activity);
            holderSortMainItem.bind();
        }
        if (publish!=null && publish.size()>0){
            ViewGroup viewItem = (ViewGroup) inflater.inflate(R.layout.mvp_layout_sort_main_item,null);
            ll_sort_content.addView(viewItem);
            HolderSortMainItem holderSortMainItem = new HolderSortMainItem(publish, 0,viewItem,activity);
            holderSortMainItem.bind();
        }

    }




}
