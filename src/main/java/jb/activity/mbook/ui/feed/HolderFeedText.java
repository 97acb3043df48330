/*
 * Hands the detail items of a feed entry to a CyclicView that cycles through text lines, and lets
 * the owner stop that cycling through stopCycling.
 */
package jb.activity.mbook.ui.feed;

import android.app.Activity;
import android.view.View;

import butterknife.BindView;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.ui.widget.CyclicView;

/**
 * 轮播文字类型
 */
public class HolderFeedText extends BaseFeedHolder<FeedDataBean> {
    @BindView(R.id.cv_feed_text)
    CyclicView cvFeedText;

    public HolderFeedText(Activity activity, View itemView) {
        super(activity, itemView);
    }

    @Override
    public void bindData(FeedDataBean data) {
        if (data == null) {
            return;
        }
        // Missing or empty detail data leaves the view with whatever feeds it was given earlier.
        if (data.getDetailData() == null || data.getDetailData().size() == 0) {
            return;
        }
        cvFeedText.setFeeds(data.getDetailData());
    }

    public void stopCycling() {
        // The null check allows stopCycling to be called after unbind has cleared the field.
        if (cvFeedText != null) {
            cvFeedText.stopScroll();
        }
    }
}
