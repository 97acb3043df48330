/*
 * Displays shelf banners as a looping, horizontally paged carousel with optional timed
 * auto-advance. setData keeps a new list only if its JSON differs from the current one.
 * loadBanners then filters it on a computation thread and, back on the main thread, buildPageViews
 * creates a doubled page list padded with wrap-around copies, which setupAdapter attaches. The
 * adapter's finishUpdate jumps silently between duplicate pages, so swiping never reaches an end.
 * Page views carry their banner index as a tag for click reporting, and image views carry their
 * URL so onBitmapLoaded can fill every copy of that image.
 */
package jb.activity.mbook.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.norrobex.AppConfig;
import com.norrobex.sign.SignActivity;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.book.ShelfBannerBean;
import jb.activity.mbook.utils.LogUtil;

public class NorroBexBanner extends FrameLayout implements ImageLoader.ImageCallback {
    @Override
    public boolean isRecycle() {
        return false;
    }



    public interface OnBannerClickListener{
        void onBannerClick(int position,ShelfBannerBean bean);
    }

    /**
     * Only pages instantiated while this is non-null get the click handler that reports banners.
     */
    private OnBannerClickListener listener;

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    private NorroBexViewPager viewPager;
    private BannerPagerAdapter adapter;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    View rootView;
    /**
     * Handle of the current auto-scroll interval; stopAutoScroll disposes it.
     */
    private Disposable timerDisposable;
    /**
     * Pages handed to the adapter, rebuilt by buildPageViews and also scanned by onBitmapLoaded to
     * find image views by URL.
     */
    private List<View> pageViews;
    /**
     * Controls whether setupAdapter starts the timer, whether each tick advances, and whether
     * touches pause and resume it.
     */
    private boolean autoPlay = false;

    public View getViewPager() {
        return viewPager;
    }



    /**
     * Number of banners left after filtering; pages are built from it and getRealPosition wraps by
     * it.
     */
    private int bannerCount = 0;//图片总数
    /**
     * Pager index the auto-scroll timer advances from; reset to 1, the first real page, each time
     * an adapter is attached.
     */
    private int currentItem = 0;
    /**
     * Holds the raw list from setData until loadBanners replaces it with the filtered, reordered
     * list.
     */
    private List<ShelfBannerBean> banners;
    private int screenWidth = 0;

    private int innerPadding = 0;
    private int outerPadding = 0;

    public NorroBexBanner(Context context) {
        this(context, null);
    }

    public NorroBexBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        //设置根View
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_shelf_banner, this, true);
        viewPager = (NorroBexViewPager) rootView.findViewById(R.id.gg_viewpager);

        viewPager.setPageTransformer(true,new ScalePageTransformer());
        // Keeps up to five pages on each side of the current one attached to the pager.
        viewPager.setOffscreenPageLimit(5);

        pageViews = new ArrayList<>();
        banners = new ArrayList<>();
        screenWidth = ScreenUtil.getScreenWidthPx(context);
        innerPadding = ScreenUtil.dpToPx(context,40.0F);
        outerPadding = ScreenUtil.dpToPx(context,60.0F);
    }

    private View signViewFirst;
    /**
     * Builds two identical sign pages showing the signed and not-signed counts from the banner,
     * each opening SignActivity on click, and stores them through setSignViews. Each call inflates
     * fresh views that replace the previous pair.
     */
    private void addSignBanner(ShelfBannerBean banner) {
        View signBanner = inflater.inflate(R.layout.layout_banner_sign, null);
        View signBannerClone  = inflater.inflate(R.layout.layout_banner_sign, null);
        TextView tvSigned =  (TextView)signBanner.findViewById(R.id.tv_signed);
        TextView tvSignedClone =  (TextView)signBannerClone.findViewById(R.id.tv_signed);
        TextView tvNoSigned =  (TextView)signBanner.findViewById(R.id.tv_nosigned);
        TextView tvNoSignedClone =  (TextView)signBannerClone.findViewById(R.id.tv_nosigned);

        tvSigned.setText(String.valueOf(banner.getSigned()));
        tvSignedClone.setText(String.valueOf(banner.getSigned()));
        tvNoSigned.setText(String.valueOf(banner.getNoSign()));
        tvNoSignedClone.setText(String.valueOf(banner.getNoSign()));

        signBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("CustomView Onclick>>>>1");
                Intent intent = new Intent(context, SignActivity.class);
                context.startActivity(intent);
            }
        });

        signBannerClone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("CustomView Onclick>>>>2");
                Intent intent = new Intent(context, SignActivity.class);
                context.startActivity(intent);
            }
        });

        setSignViews(signBanner,signBannerClone);
    }

    public void setSignViews(View signView,View signViewClone){
        this.signViewFirst = signView;
        this.signViewSecond = signViewClone;
    }

    private View signViewSecond;
    /**
     * Returns early without rebuilding when the new list serialises to the same JSON as the
     * current one, so repeated calls with equal data keep the current pages and position.
     */
    public void setData(List<ShelfBannerBean> banners){
        Gson gson = new Gson();
        if (!gson.toJson(this.banners).equals(gson.toJson(banners))) {
            this.banners.clear();
            signViewSecond = null;
            signViewSecond = null;
        }else{
            return;
        }

        this.banners.addAll(banners);

        // The cast expects the pager's parent to be a LinearLayout. A single banner gets no side
        // margins, two or more get 30dp on each side, and an empty list leaves the margins
        // unchanged.
        if(this.banners.size() == 1){
            LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            lp.setMargins(0,0,0,0);
            viewPager.setLayoutParams(lp);
        }else if(this.banners.size() > 1){
            LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            int padding = ScreenUtil.dpToPx(context,30.0F);
            lp.setMargins(padding,0,padding,0);
            viewPager.setLayoutParams(lp);
        }

        loadData();
    }

    private void loadBanners(){
        // Copy taken on the calling thread, so the background work never iterates the live list.
        final List<ShelfBannerBean> source = new ArrayList<ShelfBannerBean>(this.banners);
        Observable.create(new ObservableOnSubscribe<List<ShelfBannerBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ShelfBannerBean>> e) throws Exception {
                List<ShelfBannerBean> banners = new ArrayList<ShelfBannerBean>();
                List<ShelfBannerBean> filteredBanners = new ArrayList<ShelfBannerBean>();
                banners.addAll(source);

                for (ShelfBannerBean banner : banners) {
                    // Banners with an empty image URL are dropped unless they are sign banners
                    // (rtype 101). Sign banners are inserted at the front, so with several the
                    // last one found comes first, while the others keep their order. Example: [A
                    // with image, S sign, B with image, C without image] becomes [S, A, B].
                    if (TextUtils.isEmpty(banner.getImgsrc()) || banner.getRtype() == 101) {

                        if (banner.getRtype() == 101){
                            addSignBanner(banner);
                            filteredBanners.add(0,banner);
                        }
                        continue;
                    }else{
                        filteredBanners.add(banner);
                    }
                }

                e.onNext(filteredBanners);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ShelfBannerBean>>() {
            @Override
            public void accept(List<ShelfBannerBean> shelfBannerBeen) throws Exception {
                // Replaces the stored list with the filtered one and sets bannerCount before pages
                // are built from it.
                if (shelfBannerBeen != null) {
                    NorroBexBanner.this.banners.clear();
                    NorroBexBanner.this.banners.addAll(shelfBannerBeen);
                    bannerCount = shelfBannerBeen.size();
                }

                buildPageViews();
                setupAdapter();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.log(throwable.getMessage());
            }
        });
    }

    /**
     * Builds bannerCount*2+2 pages, starting with a copy of the last banner and continuing through
     * the banners with wrap-around. For 3 banners the page indices are [2,0,1,2,0,1,2,0]. With one
     * banner the loop stops after a single page, and with none it builds nothing.
     */
    private void buildPageViews(){
        pageViews.clear();

        for (int i = 0; i <= bannerCount * 2 + 1 && bannerCount != 0; i++) {
            ShelfBannerBean banner = null ;
            int index = 0;
            if(i == 0){
                index = getRealPosition(bannerCount - 1);
                banner = banners.get(index);
            }else if(i == bannerCount + 1){
                index = getRealPosition(0);
                banner = banners.get(0);
            }else{
                index = getRealPosition(i - 1);
                banner = banners.get(index);
            }

            // Each sign page gets a freshly inflated view from addSignBanner, so duplicate sign
            // pages are separate view objects. The tag records the index into banners so a click
            // can report that banner.
            if (banner.getRtype() == 101) {
                addSignBanner(banner);
                signViewFirst.setTag(index);
                pageViews.add(signViewFirst);

                LogUtil.log("setViewData banner item index>>>>"+index);
            } else {
                LogUtil.log("setViewData normal item index>>>>"+index);

                View commonBanner = inflater.inflate(R.layout.item_viewpager_image, null);
                commonBanner.setTag(index);
                ImageView imageView = (ImageView) commonBanner.findViewById(R.id.iv);
                imageView.setImageResource(R.drawable.bg_banner_default);
                //tag the ImageView with its image url so a loaded bitmap can find it
                imageView.setTag(banner.getImgsrc());
                // Only banners whose anime value is 1 load their image; the rest keep the default
                // drawable. A memory-cache hit is shown at once; otherwise this widget is passed
                // as the loader callback, and its onBitmapLoaded matches image views by URL.
                if (banner.getAnime() == 1) {
                    Bitmap bitmap = imageLoader.getFromMemory(banner.getImgsrc());
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageLoader.loadBitmap(AppConfig.coverCacheDir,banner.getImgsrc(), this, true);
                    }
                }
                pageViews.add(commonBanner);
            }

            if(bannerCount == 1){
                break;
            }
        }
    }

    public void setupAdapter(){
        // Index 1 is the first real page, because index 0 is the wrap-around copy of the last
        // banner.
        currentItem = 1;
        adapter = new BannerPagerAdapter(pageViews);
        adapter.attach(viewPager);

        // Swiping is disabled when there is at most one banner.
        if (bannerCount > 1) {
            viewPager.setScrollable(true);
        } else {
            viewPager.setScrollable(false);
        }

        if (autoPlay) {
            startAutoScroll();
        }
    }

    public void loadData() {
        //load shelf banner.
        loadBanners();
    }

    public void stopAutoScroll(){
        if(timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    private void startAutoScroll() {
        // Ticks every five seconds after an initial five-second delay, delivered on the main
        // thread.
        timerDisposable = Observable.interval(5, 5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (bannerCount > 1 && autoPlay) {
                    LogUtil.log("Observable mCurrentItem before>>>>"+currentItem);
                    // Cycles the index 1, 2, ..., bannerCount+1 and back to 1; with 3 banners, 4 %
                    // 4 + 1 = 1. Page bannerCount+1 shows the same banner as page 1, so the return
                    // to 1 is made without animation.
                    currentItem = currentItem % (bannerCount + 1) + 1;
                    LogUtil.log("Observable mCurrentItem after>>>>"+currentItem);
                    if (currentItem == 1) {
                        viewPager.setCurrentItem(currentItem, false);
                    } else {
                        viewPager.setCurrentItem(currentItem, true);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.log(throwable.getMessage());
            }
        });
    }

    /**
     * Wraps any integer into 0..bannerCount-1 and turns Java's negative remainder positive: with 3
     * banners, -1 stays -1 after the remainder and becomes 2. bannerCount must be non-zero, or the
     * remainder throws ArithmeticException.
     */
    public int getRealPosition(int position) {
        int realPosition = position % bannerCount;
        if (realPosition < 0) {
            realPosition = bannerCount + realPosition;
        }
        return realPosition;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //pause auto scroll while the banner is touched
        if (autoPlay) {
            // A down event stops the timer, and up, cancel or outside restart it, so auto-advance
            // pauses while a finger is on the banner. The event is passed on in every case.
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoScroll();
            } else if (action == MotionEvent.ACTION_DOWN) {
                stopAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Serves a fixed list of prebuilt views, copied at construction, so later changes to pageViews
     * do not reach an attached adapter.
     */
    class BannerPagerAdapter extends PagerAdapter {
        private ArrayList<View> views = new ArrayList<>();
        private NorroBexViewPager viewPager;

        BannerPagerAdapter(List<View> views) {
            this.views.addAll(views);
        }

        public void attach(NorroBexViewPager viewPager) {
            this.viewPager = viewPager;
            this.viewPager.setAdapter(this);
            this.viewPager.getAdapter().notifyDataSetChanged();
            // Starts on page 1, the first real banner.
            this.viewPager.setCurrentItem(1);
            this.viewPager.setFocusable(true);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem == getCount() - 2) {
                currentItem -= bannerCount;
                // The range checks skip the jump when the target would fall outside the page list.
                if (currentItem >= 0) {
                    viewPager.setCurrentItem(currentItem, false);
                }
            } else if (currentItem == 1) {
                currentItem += bannerCount;
                if (currentItem < getCount()) {
                    viewPager.setCurrentItem(currentItem, false);
                }
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            if (view == null) {
                return null;
            }
            // The same view objects are reused, so a view is added only when it is not already a
            // child of the container.
            if (container.indexOfChild(view) == -1) {
                container.addView(view);
            }
            // setOnClickListener replaces any earlier handler, including the one on sign pages
            // that opens SignActivity.
            if (listener != null) {
                final View finalView = view;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalView.getTag() != null) {
                            int position = (int) finalView.getTag();

                            // The tag is an index into the filtered banners list and is checked
                            // against the current size before use.
                            if (position < banners.size()) {
                                LogUtil.log("instantiateItem click item index>>>>"+position);
                                LogUtil.log("instantiateItem click item>>>>"+banners.get(position).toString());
                                listener.onBannerClick(position, banners.get(position));
                            }
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap,final String url) {
        Observable.create(new ObservableOnSubscribe<ImageView>() {
            @Override
            public void subscribe(ObservableEmitter<ImageView> e) throws Exception {
                for (View v : pageViews) {
                    View iv = v.findViewById(R.id.iv);
                    if (iv != null && iv instanceof ImageView) {
                        Object tag = iv.getTag();
                        if (tag != null && tag instanceof String) {
                            String tagUrl = (String) tag;
                            if (url.equals(tagUrl)) {
                                e.onNext((ImageView) iv);
                            }
                        }
                    }
                }
                e.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ImageView>() {
            @Override
            public void accept(ImageView imageView) throws Exception {
                imageView.setImageBitmap(bitmap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.log(throwable.getMessage());
            }
        });
    }
}
