/*
 * Lays out up to nine feed items as randomly placed, tinted circles with short titles, grows them
 * out from the centre, and opens an item's link when its circle is tapped. setDatas queues the
 * items in allData, and layoutCircles sizes the radii and places the first circle at the centre.
 * Each later centre comes from getXY, and each placed item is removed from the queue. getXY keeps
 * trying random points until one is far enough from the existing bubbles, sharing the
 * searchAttempts counter with that loop. When placement ends, startAnimation drives animProgress,
 * which onDraw uses to move and scale each bubble.
 */
package jb.activity.mbook.ui.widget;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.utils.DensityUtils;
import com.norrobex.util.ScreenUtil;
import jb.activity.mbook.utils.RedirectHelper;
import jb.activity.mbook.utils.LogUtil;

/**
 * 随机泡泡放置
 */
public class RandomCircleView extends View {

    /**
     * Set from the screen width and a fixed 250dp height, not from the measured view size, and
     * used for all placement and room calculations.
     */
    private int viewWidth;
    private int viewHeight;

    private Paint fillPaint;
    private Paint textPaint;

    /**
     * Radius range in px, overwritten in each layout according to how many items are queued.
     */
    private int minRadius;
    private int maxRadius;

    /**
     * Gap kept between a bubble's edge and the view border.
     */
    private int padding;

    /**
     * Allowed range for bubble centres, padding plus minRadius in from each edge. Since minX +
     * maxX equals viewWidth, their midpoint is the horizontal centre that onDraw uses.
     */
    private int minX;
    private int maxX;

    private int minY;
    private int maxY;
    /**
     * Queue of items still to show; each placed item is removed, so the next layout shows the
     * following ones. sourceData keeps the last list given to setDatas and refills the queue.
     */
    private List<FeedDataBean.DetailDataBean> allData;
    private List<FeedDataBean.DetailDataBean> sourceData;


    /**
     * Palette refilled in each layout; a colour is removed once used, so up to nine bubbles get
     * distinct colours.
     */
    private List<Integer> colors = new ArrayList<>();
    /**
     * Bubbles of the current layout in placement order; onDraw paints them in this order and
     * onTouchEvent checks them in reverse.
     */
    private List<Bubble> bubbles = new ArrayList<>();

    // 四个象限的点
    private List<Quadrant> quadrants = new ArrayList<>();

    // 现存点
    private List<Bubble> usedPoints = new ArrayList<>();

    // 四个象限
    Quadrant topLeft = new Quadrant();
    /**
     * Bounds are reset in each layout, but hit counts never are, so they build up across layouts.
     */
    Quadrant bottomLeft = new Quadrant();
    Quadrant topRight = new Quadrant();
    Quadrant bottomRight = new Quadrant();

    /**
     * Used by getXY; layoutCircles uses its own local Random for radii and colours.
     */
    Random random = new Random();

    // 一个点轮询了 100 次还是没找到的话，直接退出
    int searchAttempts = 0;

    /**
     * Current animation value: 0 before the first animation, it briefly passes 1 with the
     * overshoot and ends at 1.
     */
    private float animProgress = 0;

    public RandomCircleView(Context context) {
        this(context, null);
    }

    public RandomCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        viewWidth = ScreenUtil.getScreenWidthPx(context);
        viewHeight = DensityUtils.dpToPx(250.0F);

        // Initial values only; layoutCircles sets the radii again before placing anything.
        minRadius = DensityUtils.dpToPx(35.0F);
        maxRadius = DensityUtils.dpToPx(50.0F);

        padding = DensityUtils.dpToPx(10.0F);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtils.dpToPx(13.0F));
        textPaint.setColor(Color.WHITE);


        // 四个象限
        quadrants.add(topLeft);
        quadrants.add(bottomLeft);
        quadrants.add(topRight);
        quadrants.add(bottomRight);

        allData = new ArrayList<>();
    }

    /**
     * Appends to the queue instead of replacing what is left, then lays out at once; data must be
     * non-null because addAll reads it.
     */
    public void setDatas(List<FeedDataBean.DetailDataBean> data) {
        this.sourceData = data;
        allData.addAll(this.sourceData);
        layoutCircles();
    }

    public void layoutCircles() {
        LogUtil.log("refresh=>" + allData.size());
        // Without a source list nothing is laid out and the previous bubbles stay on screen.
        if (sourceData == null || sourceData.size() == 0) {

            return;
        }


        // An empty queue is refilled; a queue under nine gets another full copy only if the source
        // has nine or more, e.g. 3 left of a 12-item source becomes 15. A smaller source shows
        // only its leftovers.
        if (allData == null || allData.size() == 0) {//init
            allData.addAll(sourceData);
        } else {
            if (allData.size() < 9) {
                if (sourceData.size() >= 9) {
                    allData.addAll(sourceData);
                }
            }
        }

        // Both schedulers are the main thread, so placement runs on the UI thread and the
        // animation starts right after it.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Object> e) throws Exception {
                try {
                    bubbles.clear();
                    colors.clear();

                    colors.add(0xe91f5d);
                    colors.add(0x8547ee);
                    colors.add(0xf4c945);
                    colors.add(0x6ecaf7);
                    colors.add(0x77f7ad);
                    colors.add(0xf48636);
                    colors.add(0x5386ec);
                    colors.add(0xf03ee1);
                    colors.add(0x31b3f4);
                    // Fewer items get larger circles: five or fewer use 35–55dp, more use 30–45dp.
                    if (allData.size() <= 5) {

                        minRadius = DensityUtils.dpToPx(35.0F);

                        maxRadius = DensityUtils.dpToPx(55.0F);
                    } else {
                        minRadius = DensityUtils.dpToPx(30.0F);

                        maxRadius = DensityUtils.dpToPx(45.0F);
                    }

                    // Example with width 360, padding 10 and minRadius 30: centres range over x
                    // 40..320.
                    minX = padding + minRadius;
                    maxX = viewWidth - padding - minRadius;

                    minY = padding + minRadius;
                    maxY = viewHeight - padding - minRadius;

                    // The four quadrants split this centre range in half on each axis.
                    int horizontalSpace = maxX - minX;
                    int verticalSpace = maxY - minY;

                    topLeft.label = "左上角象限";
                    topLeft.left = minX;
                    topLeft.right = minX + horizontalSpace / 2;
                    topLeft.top = minY;
                    topLeft.bottom = minY + verticalSpace / 2;

                    bottomLeft.label = "左下角象限";
                    bottomLeft.left = minX;
                    bottomLeft.right = minX + horizontalSpace / 2;
                    bottomLeft.top = minY + verticalSpace / 2;
                    bottomLeft.bottom = minY + verticalSpace;

                    topRight.label = "右上角象限";
                    topRight.left = minX + horizontalSpace / 2;
                    topRight.right = minX + horizontalSpace;
                    topRight.top = minY;
                    topRight.bottom = minY + verticalSpace / 2;

                    bottomRight.label = "右下角象限";
                    bottomRight.left = minX + horizontalSpace / 2;
                    bottomRight.right = horizontalSpace + minX;
                    bottomRight.top = minY + verticalSpace / 2;
                    bottomRight.bottom = verticalSpace + minY;

                    Random random = new Random();

                    LogUtil.log("mMaxX=>" + maxX);
                    LogUtil.log("mMinX=>" + minX);
                    LogUtil.log("mMaxY=>" + maxY);
                    LogUtil.log("mMinY=>" + minY);

                    int verticalRoom, horizontalRoom;
                    // Local copy shadowing the field, used as the per-bubble cap.
                    int maxRadius;
                    int i = 0;
                    for (Iterator<FeedDataBean.DetailDataBean> iterator = allData.iterator();
                         iterator.hasNext(); ) {
                        FeedDataBean.DetailDataBean bean = iterator.next();
                        // Each item gets its own budget of 99 random tries in getXY.
                        searchAttempts = 0;
                        int x = 0, y = 0;

                        if (i == 0) {//第一个默认中间
                            x = viewWidth / 2;
                            y = viewHeight / 2;
                        } else {
                            int[] coordinates = getXY();
                            // When getXY gives up, the item is skipped but stays queued, and i is
                            // not advanced.
                            if (coordinates == null) continue;

                            x = coordinates[0];
                            y = coordinates[1];
                        }
                        i++;
                        maxRadius = RandomCircleView.this.maxRadius;

                        // Room is the distance from the centre to the nearer edge minus minRadius
                        // and padding. Example 360x250, padding 10, minRadius 30, centre (100,80):
                        // vertical 40, horizontal 60.
                        verticalRoom = y < viewHeight / 2 ?
                                y - minRadius - padding
                                : viewHeight - y - minRadius - padding;
                        horizontalRoom = x < viewWidth / 2 ?
                                x - minRadius - padding
                                : viewWidth - x - minRadius - padding;

                        // If room is zero or less, radius becomes maxRadius; otherwise minRadius
                        // plus a random value below room. Continuing: room 40 gives 30..69, capped
                        // to 45 below.
                        int available = RandomCircleView.this.maxRadius;
                        int roomRadius = Math.min(verticalRoom, horizontalRoom);
                        if (roomRadius > 0) {
                            available = minRadius + random.nextInt(roomRadius);
                        }

                        int radius = Math.min(maxRadius, available);

                        // The palette values carry no alpha byte, so OR-ing 0xae000000 gives every
                        // bubble the same partial opacity.
                        Integer pickedColor = colors.get(random.nextInt(colors.size()));
                        int color = 0xae000000 | pickedColor;

                        // pickedColor is an Integer, so this removes that value, not an index.
                        colors.remove(pickedColor);

                        Bubble bubble = new Bubble();
                        bubble.centerX = x;
                        bubble.centerY = y;
                        bubble.radius = (radius);
                        bubble.color = (color);
                        // Square around the circle, used only for tap detection.
                        bubble.bounds = new Rect(x - radius, y - radius, x + radius, y + radius);
                        FeedDataBean.RedirectDataBean redirectData = bean.getRedirectData();
                        // Without redirect data the link fields stay 0 and null.
                        if (redirectData != null) {
                            bubble.linkType = redirectData.getType();
                            bubble.linkContent = redirectData.getContent();
                        }


                        String title = bean.getTitle();

                        // Titles over five characters keep four plus "..", e.g. "ABCDEFG" becomes
                        // "ABCD..". An empty title leaves title null, and onDraw then skips the
                        // bubble.
                        if (!TextUtils.isEmpty(title)) {
                            title = title.length() > 5 ? title.substring(0, 4) + ".." : title;
                            bubble.title = title;
                        }
                        // Radii below the midpoint of the range get 11dp text, e.g. with 30 and 45
                        // the midpoint is 37, so 36 gets 11 and 37 keeps 13.
                        if (radius < (minRadius + RandomCircleView.this.maxRadius) / 2) {
                            bubble.textSize = 11;
                        }

                        bubbles.add(bubble);
                        iterator.remove();//放置一个就删除
                        // Nine matches the palette size, so the colour list never runs empty
                        // during the loop.
                        if (bubbles.size() == 9) {
                            break;//最多显示9个
                        }
                    }

                    // A single emission starts the animation; an exception goes to onError, is
                    // logged, and no animation runs.
                    e.onNext("");
                } catch (Exception e1) {
                    e.onError(e1);
                }

                e.onComplete();
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        LogUtil.log("mCoordinates");
                        LogUtil.log(quadrants);
                        startAnimation();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.error(throwable);
                    }
                });

    }

    /**
     * Returns a random centre clear of the placed bubbles, or null once searchAttempts reaches
     * 100; each rejection recurses and shares the counter, so recursion is at most 100 deep.
     */
    public int[] getXY() {

        int[] coordinates = null;
        searchAttempts++;
        if (searchAttempts < 100) {
            coordinates = new int[2];
            int mMinX = this.minX;
            int mMaxX = this.maxX;
            int mMinY = this.minY;
            int mMaxY = this.maxY;


            // Picks the quadrant with the fewest hits, taking a zero-hit quadrant at once; only
            // this choice and the logging read the counts.
            Quadrant q = null;
            for (Quadrant quadrant : quadrants) {
                if (q == null) {

                    if (quadrant.hits == 0) {
                        q = quadrant;
                        break;
                    }
                    q = quadrant;
                } else if (q.hits > quadrant.hits) {
                    q = quadrant;
                }
            }

            // nextInt needs maxX above minX, otherwise it throws and layoutCircles reports it
            // through onError.
            int x = random.nextInt(mMaxX - mMinX) + mMinX;
            int y = mMinY + random.nextInt(mMaxY - mMinY);

            Bubble bubble = new Bubble();
            bubble.centerX = x;
            bubble.centerY = y;
            usedPoints.add(bubble);

            if (bubbles != null && bubbles.size() > 0) {
                for (int i = 0; i < bubbles.size(); i++) {

                    Bubble b = bubbles.get(i);
                    // Rejects a candidate within 10px of a centre on either axis, or within
                    // maxRadius*4/3 in straight distance (integer math, 45 gives 60).
                    if (Math.abs(b.centerX - x) < 10 || Math.abs(b.centerY - y) < 10) {
                        return getXY();
                    }
                    double distance = Math.sqrt(Math.pow(b.centerX - x, 2) + Math.pow(b.centerY - y, 2));

                    if (distance <= maxRadius * 4 / 3) {
                        return getXY();
                    }
                }
            }

            // Only an accepted point adds a hit.
            if (q != null) {
                q.hits++;
                LogUtil.log(q);
            }

            coordinates[0] = x;
            coordinates[1] = y;
        } else {
            LogUtil.log("not found suitable point exception=>");
        }
        return coordinates;
    }

    /**
     * Returns true for every event, so the view keeps receiving the gesture through ACTION_UP;
     * only a release inside a bubble redirects.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.log("onTouchEvent=>" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                if (bubbles != null && bubbles.size() > 0) {
                    // Checked last to first so the bubble painted last, on top, wins where squares
                    // overlap.
                    for (int i = bubbles.size() - 1; i >= 0; i--) {

                        Bubble b = bubbles.get(i);
                        // Uses the square bounds, so taps in a circle's corners also count.
                        if (b.bounds.contains((int) x, (int) y)) {
                            RedirectHelper.redirect(getContext(), b.linkType, b.linkContent);
                            return true;
                        }
                    }
                }


                break;
        }
        // 消耗掉事件
        return true;
    }

    /**
     * Runs 0 to 1 over 500ms, storing each value and redrawing.
     */
    private void startAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        // Overshoot carries progress past 1 before it settles, so bubbles briefly grow beyond
        // their final size and position.
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < bubbles.size(); i++) {
            Bubble b = bubbles.get(i);
            if (!TextUtils.isEmpty(b.title)) {
                // Equals the view centre, since minX + maxX equals viewWidth and similarly for
                // height.
                int centerX = (maxX + minX) / 2;
                int centerY = (maxY + minY) / 2;

                fillPaint.setColor(b.color);
                // Position and radius are interpolated from the centre: at progress 0 all circles
                // sit there with radius 0, e.g. centre 180, bubble x 100, progress 0.5 draws at
                // 140.
                canvas.drawCircle(centerX + (b.centerX - centerX) * animProgress, centerY + (b.centerY - centerY) * animProgress,
                        b.radius * animProgress, fillPaint);
                // textSize is in dp and scales with the circle.
                textPaint.setTextSize(DensityUtils.dpToPx(b.textSize) * animProgress);
                // The 10px offset lowers the baseline so the text sits nearer the vertical middle
                // of the circle.
                canvas.drawText(b.title, centerX + (b.centerX - centerX) * animProgress
                        , centerY + (b.centerY + 10 - centerY) * animProgress, textPaint);
            }

        }
    }

    static class Bubble {
        public int centerX;
        public int centerY;
        public int radius;
        public int color;
        public Rect bounds;
        public String title;

        /**
         * Text size in dp; layoutCircles lowers it to 11 for small bubbles.
         */
        public int textSize = 13;
        public int linkType;
        public String linkContent;

        @Override
        public String toString() {
            return "x:" + centerX + " y:" + centerY + " radius=>" + radius;
        }
    }

    static class Quadrant {
        public String label;
        public int left;
        public int top;
        public int right;
        public int bottom;
        /**
         * Number of accepted points counted against this quadrant.
         */
        public int hits;

        @Override
        public String toString() {
            return label + ":" + hits;
        }
    }
}
