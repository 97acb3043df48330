package jb.activity.mbook.ui.feed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.main.FeedDataBean;

/**
 * 书城首页的区块列表。每个区块按 materialType 选样式：
 * "1" 竖排书单，"2" 轮播文字，"3" 横向滑动书单，"4" 三本一行的书单，
 * "5" 随机圆形标签，"6" 两行标签，"7" 两张图片入口，"8" 标题加按钮；其它类型不显示。
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_BOOK_LIST_1 = 1;
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_BOOK_LIST_3H = 3;
    private static final int TYPE_BOOK_LIST_3H_LIST = 4;
    private static final int TYPE_TAGS_C = 5;
    private static final int TYPE_TAGS_R = 6;
    private static final int TYPE_TAB_FIX = 7;
    private static final int TYPE_TEXT_WITH_BUTTON = 8;

    private Activity activity;
    private LayoutInflater inflater;
    private List<FeedDataBean> data = new ArrayList<>();
    /**
     * 轮播文字的 holder，暂停或释放时停止轮播
     */
    private List<HolderFeedText> textHolders = new ArrayList<>();

    public FeedAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setData(List<FeedDataBean> data) {
        this.data = data == null ? new ArrayList<FeedDataBean>() : data;
        notifyDataSetChanged();
    }

    public void pause() {
        for (HolderFeedText holder : textHolders) {
            holder.stopCycling();
        }
    }

    public void release() {
        pause();
        textHolders.clear();
    }

    @Override
    public int getItemViewType(int position) {
        String materialType = data.get(position).getMaterialType();
        if (materialType == null) {
            return TYPE_UNKNOWN;
        }
        switch (materialType.trim()) {
            case "1":
                return TYPE_BOOK_LIST_1;
            case "2":
                return TYPE_TEXT;
            case "3":
                return TYPE_BOOK_LIST_3H;
            case "4":
                return TYPE_BOOK_LIST_3H_LIST;
            case "5":
                return TYPE_TAGS_C;
            case "6":
                return TYPE_TAGS_R;
            case "7":
                return TYPE_TAB_FIX;
            case "8":
                return TYPE_TEXT_WITH_BUTTON;
            default:
                return TYPE_UNKNOWN;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BOOK_LIST_1:
                return new HolderBookList1(activity, inflater.inflate(R.layout.mvp_layout_feed_booklist_1, parent, false));
            case TYPE_TEXT:
                HolderFeedText textHolder = new HolderFeedText(activity, inflater.inflate(R.layout.mvp_layout_feed_cyclic_text, parent, false));
                textHolders.add(textHolder);
                return textHolder;
            case TYPE_BOOK_LIST_3H:
                return new HolderBookList3H(activity, inflater.inflate(R.layout.mvp_layout_feed_booklist_3_h, parent, false));
            case TYPE_BOOK_LIST_3H_LIST:
                return new HolderFeedList3HList(activity, inflater.inflate(R.layout.mvp_layout_feed_list_3_h_list, parent, false));
            case TYPE_TAGS_C:
                return new HolderFeedTagsC(activity, inflater.inflate(R.layout.mvp_layout_feed_tags_c, parent, false));
            case TYPE_TAGS_R:
                return new HolderFeedTagsR(activity, inflater.inflate(R.layout.mvp_layout_feed_tags_r, parent, false));
            case TYPE_TAB_FIX:
                return new HolderFeedTabFix(activity, inflater.inflate(R.layout.mvp_layout_feed_tab_fix, parent, false));
            case TYPE_TEXT_WITH_BUTTON:
                return new HolderFeedTextWithButton(activity, inflater.inflate(R.layout.mvp_layout_feed_text_with_button, parent, false));
            default:
                View empty = new View(activity);
                empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new RecyclerView.ViewHolder(empty) {
                };
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseFeedHolder) {
            ((BaseFeedHolder<FeedDataBean>) holder).bind(data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
