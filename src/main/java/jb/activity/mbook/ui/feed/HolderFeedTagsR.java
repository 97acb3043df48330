/*
 * Shows up to five tag labels across two lines: labels 1 to 3 sit on the first line and labels 4
 * and 5 on the second. bindData sets visibility and titles from the first five detail items and
 * stores the list in details. onViewClick maps the tapped label back to its item and redirects
 * through RedirectHelper. Items beyond five are not shown.
 */
package jb.activity.mbook.ui.feed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.utils.RedirectHelper;

/**
 * feed流的TAGS区域
 */
public class HolderFeedTagsR extends BaseFeedHolder<FeedDataBean> {
    @BindView(R.id.ll_feed_label_line1)
    View ll_feed_label_line1;
    @BindView(R.id.ll_feed_label_line2)
    View ll_feed_label_line2;
    @BindView(R.id.tv_feed_label1)
    TextView tv_feed_label1;
    @BindView(R.id.tv_feed_label2)
    TextView tv_feed_label2;
    @BindView(R.id.tv_feed_label3)
    TextView tv_feed_label3;
    @BindView(R.id.tv_feed_label4)
    TextView tv_feed_label4;
    @BindView(R.id.tv_feed_label5)
    TextView tv_feed_label5;
    /**
     * Set on each bind and read by onViewClick to find the item behind the tapped label.
     */
    private List<FeedDataBean.DetailDataBean> details;

    public HolderFeedTagsR(Activity activity, View itemView) {
        super(activity, itemView);
    }

    @Override
    public void bindData(FeedDataBean data) {
        details = data.getDetailData();
        // With no items, labels 1 to 3 and the whole second line are hidden. Labels 4 and 5
        // disappear along with their line.
        if (details == null || details.size() == 0) {
            tv_feed_label1.setVisibility(View.GONE);
            tv_feed_label2.setVisibility(View.GONE);
            tv_feed_label3.setVisibility(View.GONE);
            ll_feed_label_line2.setVisibility(View.GONE);
            return;
        }
        // Labels 2 and 3 are hidden first so that a reused holder with fewer items does not keep
        // showing stale titles. For example, binding 1 item after 3 leaves only label 1 visible.
        tv_feed_label2.setVisibility(View.GONE);
        tv_feed_label3.setVisibility(View.GONE);
        tv_feed_label1.setVisibility(View.VISIBLE);
        tv_feed_label1.setText(details.get(0).getTitle());
        if (details.size() >= 2) {
            tv_feed_label2.setVisibility(View.VISIBLE);
            tv_feed_label2.setText(details.get(1).getTitle());
        }
        if (details.size() >= 3) {
            tv_feed_label3.setVisibility(View.VISIBLE);
            tv_feed_label3.setText(details.get(2).getTitle());
        }
        // The second line appears only when there are at least four items. With four items, label
        // 4 is shown and label 5 stays GONE.
        if (details.size() > 3) { //第二行如果有元素
            ll_feed_label_line2.setVisibility(View.VISIBLE);
            // Labels 4 and 5 are reset before being shown again, for the same reuse reason as
            // labels 2 and 3.
            tv_feed_label4.setVisibility(View.GONE);
            tv_feed_label5.setVisibility(View.GONE);
            if (details.size() >= 4) {
                tv_feed_label4.setVisibility(View.VISIBLE);
                tv_feed_label4.setText(details.get(3).getTitle());
            }
            if (details.size() >= 5) {
                tv_feed_label5.setVisibility(View.VISIBLE);
                tv_feed_label5.setText(details.get(4).getTitle());
            }
        } else {
            ll_feed_label_line2.setVisibility(View.GONE);
        }

    }

    @OnClick({R.id.tv_feed_label1, R.id.tv_feed_label2, R.id.tv_feed_label3, R.id.tv_feed_label4, R.id.tv_feed_label5})
    public void onViewClick(View v) {
        FeedDataBean.DetailDataBean detailDataBean;
        // Each label's index matches the one used in bindData. Only visible labels can be tapped,
        // and a label is visible only when its item exists, so the index is in range.
        switch (v.getId()) {
            case R.id.tv_feed_label2:
                detailDataBean = details.get(1);
                break;
            case R.id.tv_feed_label3:
                detailDataBean = details.get(2);
                break;
            case R.id.tv_feed_label4:
                detailDataBean = details.get(3);
                break;
            case R.id.tv_feed_label5:
                detailDataBean = details.get(4);
                break;
            // Any id other than labels 2 to 5 falls back to the first item.
            case R.id.tv_feed_label1:
            default:
                detailDataBean = details.get(0);
                break;
        }

        // The list may contain null elements, and a null item or missing redirect data makes the
        // tap do nothing.
        if (detailDataBean != null) {
            FeedDataBean.RedirectDataBean redirectData = detailDataBean.getRedirectData();
            if (redirectData != null) {
                RedirectHelper.redirect(activity, redirectData.getType(), redirectData.getContent());
            }
        }

    }
}
