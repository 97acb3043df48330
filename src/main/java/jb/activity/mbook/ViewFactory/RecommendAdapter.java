package jb.activity.mbook.ViewFactory;

import android.content.Context;

/**
 * 换一换书单的一格：封面和书名（不显示标签）。
 */
public class RecommendAdapter extends FlagBookAdapter {

    public RecommendAdapter(Context context) {
        super(context);
        showTag = false;
    }
}
