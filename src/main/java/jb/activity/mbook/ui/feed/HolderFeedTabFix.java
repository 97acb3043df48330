/*
 * Shows a feed entry as two fixed image tiles, left and right, loaded with Glide from the first
 * two detail items. The list bound in bindData is kept in details so that onViewClick can map the
 * tapped tile back to its item and redirect through RedirectHelper. Extra detail items beyond two
 * are ignored.
 */
package jb.activity.mbook.ui.feed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.utils.RedirectHelper;

/**
 * feed流 : 固定两个格子
 */
public class HolderFeedTabFix extends BaseFeedHolder<FeedDataBean> {
    @BindView(R.id.iv_tab_fix_2_left)
    ImageView ivLeft;
    @BindView(R.id.iv_tab_fix_2_right)
    ImageView ivRight;
    /**
     * Set on every bindData and read by onViewClick. It stays null until the first bind.
     */
    List<FeedDataBean.DetailDataBean> details;

    public HolderFeedTabFix(Activity activity, View itemView) {
        super(activity, itemView);
    }

    @Override
    public void bindData(FeedDataBean data) {
        details = data.getDetailData();
        // Clearing both images keeps a reused holder from showing tiles left over from an earlier
        // bind.
        if (details == null || details.size() == 0) {
            Glide.clear(ivLeft);
            Glide.clear(ivRight);
            return;
        }
        if (details.size() >= 1) {
            FeedDataBean.DetailDataBean detailDataBean = details.get(0);
            Glide.with(activity)
                    .load(detailDataBean.getImageUrl())
                    .into(ivLeft);
        }
        if (details.size() >= 2) {
            FeedDataBean.DetailDataBean detailDataBean = details.get(1);
            Glide.with(activity)
                    .load(detailDataBean.getImageUrl())
                    .into(ivRight);
        } else {
            // With only one detail item, the right tile is cleared rather than left showing an
            // older image.
            Glide.clear(ivRight);
        }
    }

    @OnClick({R.id.iv_tab_fix_2_left, R.id.iv_tab_fix_2_right})
    public void onViewClick(View v) {
        // A click before any bind, or after a bind whose data had no detail list, does nothing.
        if (details == null) {
            return;
        }
        FeedDataBean.DetailDataBean detailDataBean = null;
        switch (v.getId()) {
            case R.id.iv_tab_fix_2_left:
                // The size guards mean that tapping the right tile with a single item does
                // nothing.
                if (details.size() > 0)
                    detailDataBean = details.get(0);
                break;
            case R.id.iv_tab_fix_2_right:
                if (details.size() > 1)
                    detailDataBean = details.get(1);
                break;
        }
        if (detailDataBean != null) {
            FeedDataBean.RedirectDataBean redirectData = detailDataBean.getRedirectData();
            // Items without redirect data are not clickable in effect: the tap is ignored.
            if (redirectData != null) {
                RedirectHelper.redirect(activity, redirectData.getType(), redirectData.getContent());
            }
        }
    }
}
