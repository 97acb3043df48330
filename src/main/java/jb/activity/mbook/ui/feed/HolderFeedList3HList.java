/*
 * Renders a feed entry as a title plus a vertical stack of rows, each inflated from a layout that
 * holds up to three book slots. bindData splits the book list into groups of three and fills one
 * row per group with cover, name and author. It skips rebuilding when the same list is already
 * shown. Each filled slot carries its book id as a tag, and onClick reads that tag to open the
 * book introduction screen.
 */
package jb.activity.mbook.ui.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.norrobex.introduction.BookIntroductionActivity;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.book.GGFullBookInfo;
import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.utils.LogUtil;

/**
 * 三本一组的书籍列表
 */
public class HolderFeedList3HList extends jb.activity.mbook.ui.feed.BaseFeedHolder<FeedDataBean> {
    @BindView(R.id.tv_feed_item3h_list_title)
    TextView tv_feed_item3h_title;
    @BindView(R.id.ll_book_content)
    LinearLayout ll_book_content;

    /**
     * Holds the list that was last rendered, which the next bindData compares against. It starts
     * as an empty list rather than null.
     */
    private List<GGFullBookInfo> bookList = new ArrayList<>();

    private LayoutInflater inflater;

    public HolderFeedList3HList(Activity context, View itemView) {
        super(context, itemView);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns false when either list is null or the sizes differ. Otherwise it relies on
     * List.equals, which compares the elements pairwise in order.
     */
    public boolean isSameBookList(List<GGFullBookInfo> temBookList) {
        if (bookList == null || temBookList == null || bookList.size() != temBookList.size()) {
            return false;
        }
        return temBookList.equals(bookList);
    }

    @Override
    public void bindData(FeedDataBean data) {
        tv_feed_item3h_title.setText(data.getName());
        List<GGFullBookInfo> temBookList = data.getBookData();
        // An empty or missing list clears the rows and returns without resetting bookList. The
        // empty container then forces a full rebuild on the next non-empty bind.
        if (temBookList == null || temBookList.size() == 0) {
            ll_book_content.removeAllViews();
            return;
        }
        //局部优化渲染效率
        if (ll_book_content.getChildCount() > 0) {
            if (isSameBookList(temBookList)) {
                return;
            } else {
                ll_book_content.removeAllViews();
            }
        }
        // Recorded before the rows are built so that the next bind can detect an unchanged list.
        bookList = temBookList;
        View layout;
        GGFullBookInfo bookInfo;
        int bookSize = temBookList.size();
        int remainder = temBookList.size() % 3;
        int fullPages = temBookList.size() / 3;
        // This is a ceiling division by three. For example, 7 books give remainder 1 and fullPages
        // 2, so size is 3 rows, and the third row shows only book 6.
        int size = fullPages + (remainder == 0 ? 0 : 1);
        LogUtil.log("book pager size=>" + size);
        LogUtil.log("book pager bookSize=>" + bookSize);
        LogUtil.log("book pager a1=>" + remainder);
        LogUtil.log("book pager a2=>" + fullPages);
        ImageView iv_feed_book_cover1;
        TextView tv_feed_book_name1;
        TextView tv_feed_book_content1;
        ImageView iv_feed_book_cover2;
        TextView tv_feed_book_name2;
        TextView tv_feed_book_content2;
        ImageView iv_feed_book_cover3;
        TextView tv_feed_book_name3;
        TextView tv_feed_book_content3;
        for (int i = 0; i < size; i++) {
            // Inflated with no parent. The row is attached afterwards by addView at the end of the
            // loop.
            layout = inflater.inflate(R.layout.mvp_layout_feed_booklist_3_h_item, null);
            View ll_book_1 = layout.findViewById(R.id.ll_book_1);
            View ll_book_2 = layout.findViewById(R.id.ll_book_2);
            View ll_book_3 = layout.findViewById(R.id.ll_book_3);
            // Slot 1 of row i shows book 3i. In a partial last row, any slot past the end of the
            // list is set to GONE.
            if (3 * i < bookSize) {
                bookInfo = temBookList.get(3 * i);
                ll_book_1.setVisibility(View.VISIBLE);
                // The id is cast to int and boxed, so that onClick can read the tag back as an
                // Integer.
                ll_book_1.setTag(((int) bookInfo.getBookId()));
                ll_book_1.setOnClickListener(this);
                iv_feed_book_cover1 = (ImageView) layout.findViewById(R.id.iv_feed_book_cover1);
                tv_feed_book_name1 = (TextView) layout.findViewById(R.id.tv_feed_book_name1);
                tv_feed_book_content1 = (TextView) layout.findViewById(R.id.tv_feed_book_content1);
                Glide.with(activity)
                        .load(bookInfo.getImageSrc())
                        .placeholder(R.drawable.ic_bookcover_default_skin_02)
                        .into(iv_feed_book_cover1);
                tv_feed_book_content1.setText(bookInfo.getAuthor());
                tv_feed_book_name1.setText(bookInfo.getBookName());
            } else {
                ll_book_1.setVisibility(View.GONE);
            }

            // Slot 2 maps to index 3i+1. With 7 books, row 2 checks index 7, finds it out of
            // range, and hides this slot.
            if (3 * i + 1 < bookSize) {
                bookInfo = temBookList.get(3 * i + 1);
                ll_book_2.setTag(((int) bookInfo.getBookId()));
                ll_book_2.setOnClickListener(this);
                iv_feed_book_cover2 = (ImageView) layout.findViewById(R.id.iv_feed_book_cover2);
                tv_feed_book_name2 = (TextView) layout.findViewById(R.id.tv_feed_book_name2);
                tv_feed_book_content2 = (TextView) layout.findViewById(R.id.tv_feed_book_content2);
                Glide.with(activity)
                        .load(bookInfo.getImageSrc())
                        .placeholder(R.drawable.ic_bookcover_default_skin_02)
                        .into(iv_feed_book_cover2);
                tv_feed_book_content2.setText(bookInfo.getAuthor());
                tv_feed_book_name2.setText(bookInfo.getBookName());
                ll_book_2.setVisibility(View.VISIBLE);
            } else {
                ll_book_2.setVisibility(View.GONE);
            }
            // Slot 3 maps to index 3i+2. It is hidden whenever the list length is not a multiple
            // of three and this is the last row.
            if (3 * i + 2 < bookSize) {
                bookInfo = temBookList.get(3 * i + 2);
                ll_book_3.setTag(((int) bookInfo.getBookId()));
                ll_book_3.setOnClickListener(this);
                iv_feed_book_cover3 = (ImageView) layout.findViewById(R.id.iv_feed_book_cover3);
                tv_feed_book_name3 = (TextView) layout.findViewById(R.id.tv_feed_book_name3);
                tv_feed_book_content3 = (TextView) layout.findViewById(R.id.tv_feed_book_content3);
                Glide.with(activity)
                        .load(bookInfo.getImageSrc())
                        .placeholder(R.drawable.ic_bookcover_default_skin_02)
                        .into(iv_feed_book_cover3);
                tv_feed_book_content3.setText(bookInfo.getAuthor());
                tv_feed_book_name3.setText(bookInfo.getBookName());
                ll_book_3.setVisibility(View.VISIBLE);
            } else {
                ll_book_3.setVisibility(View.GONE);
            }
            ll_book_content.addView(layout);
        }
    }

    @Override
    public void onClick(View v) {
        // Only filled slots get this listener, and they always carry an Integer tag. The null
        // check covers any other view routed here.
        Integer tag = (Integer) v.getTag();
        if (tag != null)
            BookIntroductionActivity.start(activity, tag);
    }
}
