/*
 * Shows a title, a subtitle and a button text taken from the first detail item of a feed entry.
 * Tapping the button redirects through RedirectHelper, using that item's redirect data.
 */
package jb.activity.mbook.ui.feed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.utils.RedirectHelper;

/**
 * FEED流的  文字按钮类型
 */
public class HolderFeedTextWithButton extends BaseFeedHolder<FeedDataBean> {
    @BindView(R.id.title_main)
    TextView tvTitle;
    @BindView(R.id.title_sub)
    TextView tvSubTitle;
    @BindView(R.id.button)
    TextView tvSubmit;

    public HolderFeedTextWithButton(Activity activity, View itemView) {
        super(activity, itemView);
    }

    @Override
    public void bindData(FeedDataBean data) {
        if (data == null) {
            return;
        }
        // On missing data, the early returns keep the texts and button listener from any earlier
        // bind.
        if (data.getDetailData() == null || data.getDetailData().size() == 0) {
            return;
        }
        // Only the first detail item is used. Any others are ignored.
        final FeedDataBean.DetailDataBean detail = data.getDetailData().get(0);
        tvTitle.setText(detail.getTitle());
        tvSubTitle.setText(detail.getSubtitle());
        tvSubmit.setText(detail.getText());
        tvSubmit.setOnClickListener(this);
        // A new listener is attached on every bind and captures the current detail, so a reused
        // holder redirects for the latest item.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedDataBean.RedirectDataBean redirectData = detail.getRedirectData();
                if (redirectData != null) {
                    RedirectHelper.redirect(activity, redirectData.getType(), redirectData.getContent());
                }
            }
        });
    }
}
