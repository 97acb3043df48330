/*
 * Shows a list of feed messages one row at a time and, when there are several, scrolls them upward
 * every three seconds in an endless loop. setFeeds inflates one clickable row per feed into an
 * inner container, adds a copy of the first row at the end, and sizes the container to hold them
 * all. onMeasure fixes the view's own height at one row, so only the row under the current
 * translation shows. A 3-second timer calls scrollToNext, which animates the container up one row
 * and snaps it back to zero once it reaches the duplicate, so the jump is not visible.
 */
package jb.activity.mbook.ui.widget;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.utils.DensityUtils;
import jb.activity.mbook.utils.RedirectHelper;
import jb.activity.mbook.utils.LogUtil;

public class CyclicView extends LinearLayout {

    private Context context;

    /**
     * Copy of the last list passed to setFeeds; it lets setFeeds skip rebuilding when the same
     * messages arrive again.
     */
    private List<FeedDataBean.DetailDataBean> feeds = new ArrayList<>();
    /**
     * Height of one row, 44dp converted to pixels; it sets the measured height, the container
     * height and each scroll step.
     */
    private int itemHeight;
    private LinearLayout container;
    private Disposable scrollSubscription;
    private LayoutInflater inflater;
    /**
     * Number of real feeds, not counting the duplicated first row; scrollToNext uses it to know
     * when to snap back.
     */
    private int itemCount = 1;
    /**
     * Set once any list has been applied; until then even an identical list is rebuilt.
     */
    private boolean hasContent;

    /**
     * True between startScroll and stopScroll, which lets startScroll cancel its own earlier
     * timer.
     */
    boolean scrolling = false;

    public CyclicView(Context context) {
        this(context, null);
    }

    public CyclicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        this.context = context;

        itemHeight = DensityUtils.dpToPx(44);
        inflater = LayoutInflater.from(context);

        container = new LinearLayout(context);
        container.setOrientation(VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(container);
    }

    /**
     * 判断feed内容是否相同，相同返回true，不同返回false
     */
    private boolean isSameFeeds(List<FeedDataBean.DetailDataBean> olds, List<FeedDataBean.DetailDataBean> news) {
        // Compares the messages joined with "-" in order. Null lists, lists of different sizes and
        // two empty lists all count as different, so an empty list is always rebuilt.
        if (olds != null && news != null && olds.size() == news.size() && olds.size() != 0) {
            String strOld = "";
            String strNew = "";
            for (int i = 0; i < olds.size(); i++) {
                FeedDataBean.DetailDataBean feed = olds.get(i);
                strOld += (feed.getMsg() + "-");
            }
            for (int i = 0; i < news.size(); i++) {
                FeedDataBean.DetailDataBean feed = news.get(i);
                strNew += (feed.getMsg() + "-");
            }
            LogUtil.log("strOld=>" + strOld);
            LogUtil.log("strNew=>" + strNew);
            return strOld.equals(strNew);
        }

        return false;

    }

    public void setFeeds(List<FeedDataBean.DetailDataBean> feeds) {
        // The view is expected to hold only the inner container added in the constructor.
        if (getChildCount() != 1) {
            LogUtil.log("error getChildCount=" + getChildCount());
            return;
        }

        if (container == null) {
            LogUtil.log("llContainer == null");
            return;
        }

        // 如果是一模一样的feed列表则不重复加载
        if (isSameFeeds(this.feeds, feeds) && hasContent) {
            // Same content: the rows are kept, and a stopped timer is restarted only when there is
            // more than one row.
            if (container.getChildCount() > 1 && scrollSubscription != null && scrollSubscription.isDisposed()) {
                startScroll();
            }
        } else {
            hasContent = true;

            // 清空
            if (container.getChildCount() > 0) {
                container.removeAllViews();
                // Resets the scroll offset so the new first row is in view.
                container.setTranslationY(0);
            }
            stopScroll();

            // 初始化数据
            this.feeds = new ArrayList<>();
            this.feeds.addAll(feeds);
            this.itemCount = this.feeds.size();

            if (this.feeds != null && this.feeds.size() > 0) {
                this.itemCount = this.feeds.size();

                // 当且只有一个明细内容时，取消轮播，固定显示;
                ViewGroup.LayoutParams params = container.getLayoutParams();
                // Three feeds make the container 4 × itemHeight tall; a single feed gets one row
                // and no duplicate.
                params.height = itemCount == 1 ? itemHeight : (this.feeds.size() + 1) * itemHeight;
                container.setLayoutParams(params);

                for (int i = 0; i < this.feeds.size() + 1; i++) { // 末尾多添加一条首项，使轮播首尾衔接
                    // item添加
                    final FeedDataBean.DetailDataBean item = i < this.feeds.size() ? this.feeds.get(i) : this.feeds.get(0);
                    addItemView(item);

                    if (itemCount == 1) { // 没有滚动内容
                        break;
                    }
                }
            }

            //如果当前内容多于1条，开启轮播
            if (this.itemCount > 1) {
                startScroll();
            }
        }
    }

    private void addItemView(final FeedDataBean.DetailDataBean item) {
        // Each row is inflated without a parent and then added to the container; a click opens the
        // feed's redirect data.
        View itemView = inflater.inflate(R.layout.mvp_layout_feed_text, null);
        itemView.setBackgroundResource(R.drawable.selector_ripple_bg_white);
        TextView tv = (TextView) itemView.findViewById(R.id.tv_feed_text_content);
        tv.setText(item.getMsg());

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectHelper.redirect(context, item.getRedirectData());
            }
        });
        container.addView(itemView);
    }

    public void startScroll() {
        // Cancelling an active timer first means repeated calls never leave two timers moving the
        // container.
        if (this.scrolling) {
            stopScroll();
        }
        this.scrolling = true;
        LogUtil.log("to startScroll");
        scrollSubscription = Observable.interval(3, 3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        LogUtil.log("startScroll");
                        scrollToNext();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    public void stopScroll() {
        this.scrolling = false;
        LogUtil.log("stopScroll");
        if (scrollSubscription != null && !scrollSubscription.isDisposed()) {
            scrollSubscription.dispose();
        }
    }

    private void scrollToNext() {
        // Animates from the current offset one row further up over 500 ms, well inside the
        // 3-second tick.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationY", container.getTranslationY(), container.getTranslationY() - itemHeight);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // With 3 feeds the offsets run 0, -h, -2h, -3h. At -3h the duplicate first row is
                // showing, so jumping to 0 shows the same text and the cycle restarts.
                if (container.getTranslationY() <= -1 * itemHeight * itemCount) {
                    container.setTranslationY(0);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced with exactly one row, so the taller container is
        // clipped to the current row.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);// 重新测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
