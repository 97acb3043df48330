package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;

import java.util.List;

/**
 * 公告卡片型，带阅读人数，点击人数
 */
public class BookAnnouncementCRCountView extends LinearLayout implements RecomItemView {

    /**
     * Holds the announcement items stacked vertically, one per recommendation, with a gap view
     * between neighbours. `setData` rebuilds the children only when handed a different non-null
     * `DCRecList` instance. `getItemType` reports the list's style, or 0 before any data is set.
     */
    private Context context;
    private DCRecList data;
    private List<RecInfo> list;

    public BookAnnouncementCRCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        this.context = context;
        // `AbsListView` layout params let this view be returned as a row of a `ListView`.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Drops any old children and then adds each item followed by a style-1 gap, except after the
     * last. Three items give five children (item, gap, item, gap, item); an empty list leaves no
     * children.
     */
    private void populate(List<RecInfo> recInfos) {
        // 清空已有的view
        if (getChildCount() > 0)
            this.removeAllViews();

        if (recInfos.size() > 0) {
            for(int i = 0; i < recInfos.size(); i++) {
                BookAnnouncementCRCountItemView itemView = new BookAnnouncementCRCountItemView(context, null);
                itemView.bind(recInfos.get(i));
                addView(itemView);

                if(i < recInfos.size() - 1) {
                    BookRecomGapView gap = new BookRecomGapView(context, null);
                    gap.setGapStyle(1);
                    addView(gap);
                }
            }
        }
    }

    @Override
    public void setData(DCRecList data) {
        // The check is by reference, so passing the same `DCRecList` object again, even with
        // changed contents, does not rebuild.
        if(null != data && data != this.data) {
            this.data = data;
            this.list = data.getRecList();
            populate(this.list);
        }
    }

    public DCRecList getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return data == null ? 0 : data.getStyle();
    }

    @Override
    public void refresh() {
    }

    public List<RecInfo> getList() {
        return list;
    }
}
