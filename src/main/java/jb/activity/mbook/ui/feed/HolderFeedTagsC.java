/*
 * Shows tags in a RandomCircleView and lets a refresh icon re-run its circle layout. The data is
 * handed over only once per holder. After that, bindData returns early, so later data never
 * reaches the circle view.
 */
package jb.activity.mbook.ui.feed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.ui.widget.RandomCircleView;

/**
 * feed流的TAGS区域
 */
public class HolderFeedTagsC extends BaseFeedHolder<FeedDataBean> {
    @BindView(R.id.circle_view)
    RandomCircleView circleView;
    @BindView(R.id.iv_refresh)
    ImageView iv_refresh;
    /**
     * Becomes true after the first non-empty bind and is never reset. It blocks every later
     * setDatas call on this holder.
     */
    private boolean bound = false;

    public HolderFeedTagsC(Activity activity, View itemView) {
        super(activity, itemView);
    }

    @Override
    public void bindData(FeedDataBean data) {
        if (data == null) {
            return;
        }
        // Empty or missing detail data leaves bound false, so a later non-empty bind can still
        // populate the view.
        if (data.getDetailData() == null || data.getDetailData().size() == 0) {
            return;
        }
        if (bound) {
            return;
        }
        data.getDetailData();
        circleView.setDatas(data.getDetailData());
        bound = true;
        // The refresh listener is attached only once data is present. Before that, the icon does
        // not respond.
        iv_refresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh:
                // This only re-runs the circle layout. The data set passed earlier stays the same.
                circleView.layoutCircles();
                break;
        }
    }
}
