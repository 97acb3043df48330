/*
 * Shows the bookshelf's banner carousel and opens a banner's target when it is tapped. loadBanners
 * first fills the banners list from JSON cached in SharedPreferences, so banners can appear before
 * the network answers. It then requests fresh banners, caches them and shows them again.
 * dataLoaded limits the request to the first successful load unless a forced load is asked for.
 * Detaching while a request is running cancels it and sets reloadOnAttach, so the next attach
 * repeats the request with force.
 */
package com.norrobex.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norrobex.BaseActivity;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.fragment.BookShelfFragment;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.stat.Statistics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jb.kdbook.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import jb.activity.mbook.ViewFactory.RecomViewFactory;
import jb.activity.mbook.bean.book.ShelfBannerBean;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.ui.widget.NorroBexBanner;
import jb.activity.mbook.utils.LogUtil;

public class BookShelfBannerView extends LinearLayout {

    /**
     * Preference file and key that hold the last banner list, stored as Gson JSON.
     */
    private String prefsName = "sp_bookshelfbannerdata";
    private String bannerKey = "banner_";

    private BookShelfFragment bookshelfFragment;
    private BaseActivity activity = null;
    private Context context = null;
    private SharedPreferences prefs = null;
    /**
     * Set only after a successful fetch. A failed request leaves it false, so the next loadBanners
     * call tries again.
     */
    private boolean dataLoaded = false;
    private NorroBexBanner bannerView;

    private UserRequest userApi;
    private List<ShelfBannerBean> banners = new ArrayList<>();
    private Disposable bannerDisposable;
    private boolean reloadOnAttach = false;

    public BookShelfBannerView(Context context) {
        this(context, null);
    }

    public BookShelfBannerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        userApi = Http.http.createApi(UserRequest.class);
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        inflate(getContext(), R.layout.mb_book_shelf_banner_layout, this);
        bannerView = (NorroBexBanner) findViewById(R.id.gg_banner);
    }

    public void bind(BookFragmentActivity a, BookShelfFragment bf) {
        this.activity = a;
        this.bookshelfFragment = bf;
    }

    public void loadBanners(boolean isForce) {
        // The cache is read only while the list is still empty. Once banners are held,
        // refreshBanners runs instead, and its body is empty.
        if (banners.size() == 0) {
            String json = prefs.getString(bannerKey, "");
            // A missing or empty cache entry skips restoring, and the banner view is left
            // unchanged until the network answers.
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<ShelfBannerBean>>() {
                }.getType();
                List<ShelfBannerBean> datas = gson.fromJson(json, listType);
                banners.clear();
                banners.addAll(datas);
                showBanners();
            }
        } else {
            refreshBanners();
        }


        if (!dataLoaded || isForce) {
            LogUtil.log("load banner+++++++");
            // Any earlier request is disposed before a new one starts, so only the latest response
            // can replace the list.
            if (bannerDisposable != null) {
                bannerDisposable.dispose();
            }
            // Results arrive on the main thread because the callback changes banners and updates
            // the banner view.
            bannerDisposable = userApi.getShelfBanner(RequestImpl.getShelfBanner())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<ShelfBannerBean>>() {
                        @Override
                        public void accept(List<ShelfBannerBean> beanList) throws Exception {
                            LogUtil.log(beanList);
                            dataLoaded = true;

                            Gson gson = new Gson();
                            String jsonString = gson.toJson(beanList);
                            // commit writes the JSON synchronously, so the cache is saved before
                            // the list is replaced and shown.
                            prefs.edit().putString(bannerKey, jsonString).commit();
                            LogUtil.log("setData>>>>" + jsonString);

                            banners.clear();
                            banners.addAll(beanList);

                            showBanners();
                        }
                    }, new Consumer<Throwable>() {
                        // Errors are only logged, and any banners restored from the cache stay on
                        // screen.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.error(throwable);
                        }
                    });
        }
    }

    public void refreshBanners() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (reloadOnAttach) {
            reloadOnAttach = false;
            loadBanners(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The reload flag is set only while a request is still running; a finished or absent
        // request leaves nothing to repeat on reattach.
        if (bannerDisposable != null && !bannerDisposable.isDisposed()) {
            bannerDisposable.dispose();
            reloadOnAttach = true;
        }
        super.onDetachedFromWindow();
    }

    protected void showBanners() {
        // With an empty list the banner view keeps whatever data it already had.
        if (banners == null || banners.size() <= 0)
            return;
        bannerView.setData(banners);
        // Each call installs a new click listener, and the listener reads the banners field at
        // click time.
        bannerView.setListener(new NorroBexBanner.OnBannerClickListener() {
            @Override
            public void onBannerClick(int position, ShelfBannerBean bean) {
                // Copies the banner's type, id, link, image and name into a RecInfo, so the shared
                // factory can open it.
                RecInfo recInfo = new RecInfo();
                recInfo.setrType(bean.getRtype());
                recInfo.setId(bean.getId());
                recInfo.setHref(bean.getHref());
                recInfo.setImgsrc(bean.getImgsrc());
                recInfo.setName(bean.getName());
                RecomViewFactory viewFactory = RecomViewFactory.getInstance();
                viewFactory.openRecInfo(context, recInfo);
                // Clicks are counted only for the first three banners. Each banner is located with
                // indexOf, which uses the bean's equals and returns the first match.
                int index = banners.indexOf(bean);
                if (index == 0) {
                    Statistics.incrementBehaviorCount("bookshelf_banner1");
                }
                if (index == 1) {
                    Statistics.incrementBehaviorCount("bookshelf_banner2");
                }
                if (index == 2) {
                    Statistics.incrementBehaviorCount("bookshelf_banner3");
                }
            }
        });


    }
}
