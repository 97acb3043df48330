/*
 * Opens the feed screen for a category given as a string, passing the parsed category and a
 * matching title as intent extras. initViews reads the extras before the base setup, so the
 * overridden getCategory, getTitleText and setupTopView use them.
 */
package jb.activity.mbook.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norrobex.util.RegexUtil;

public class FeedCustomActivity extends BaseFeedActivity {
    private int category;
    private String title;

    public static void start(String category, Context context) {
        Intent it = new Intent(context, FeedCustomActivity.class);
        int cat;
        String title = "";
        // Empty or non-numeric input falls back to 1. For example "3" becomes 3 with its matching
        // title, while "abc" becomes 1. Values outside 1 to 5 keep an empty title.
        if (TextUtils.isEmpty(category) || !RegexUtil.isNumeric(category)) {
            cat = 1;
        } else {
            cat = Integer.parseInt(category);
        }
        switch (cat) {
            case 1:
                title = "精选";
                break;
            case 2:
                title = "男生";
                break;
            case 3:
                title = "女生";
                break;
            case 4:
                title = "精选";
                break;
            case 5:
                title = "搜索";
                break;
            default:
                break;
        }
        it.putExtra("category", cat);
        it.putExtra("title", title);
        context.startActivity(it);
    }

    @Override
    protected int getCategory() {
        return category;
    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    protected void setupTopView() {
        // Shows the title in the back slot only; unlike the base version, no click listeners are
        // registered here.
        mTopview.setBacktTitle(title);
        mTopview.setBaseActivity(this);
    }

    @Override
    public void initViews() {
        // Must run before super.initViews, which calls setupTopView with this title.
        category = getIntent().getIntExtra("category", 1);
        title = getIntent().getStringExtra("title");
        super.initViews();
    }
}
