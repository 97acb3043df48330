/*
 * Renders one feed section as a horizontally scrolling strip of pages, each one screen wide and
 * holding up to three books in fixed slots. An indicator marks the page nearest the scroll
 * position. bind rebuilds all pages on each call, and every visible slot stores its book id as its
 * tag and shares the holder as click listener. onClick then opens the introduction for whichever
 * slot was tapped.
 */
package jb.activity.mbook.ui.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import jb.activity.mbook.ui.widget.GGHorizontalScrollView;
import jb.activity.mbook.ui.widget.indicator.Indicator;
import jb.activity.mbook.utils.DensityUtils;
import com.norrobex.util.ScreenUtil;
import jb.activity.mbook.utils.LogUtil;

public class HolderBookList3H extends BaseFeedHolder<FeedDataBean> {

    @BindView(R.id.tv_feed_item3h_title)
    TextView tv_feed_item3h_title;
    @BindView(R.id.feed_book_h_scroll_view)
    GGHorizontalScrollView feed_book_h_scroll_view;
    @BindView(R.id.ll_book_h_content)
    LinearLayout ll_book_h_content;
    @BindView(R.id.feed_book_indicator)
    Indicator feed_book_indicator;
    private List<GGFullBookInfo> books = new ArrayList<>();
    private LayoutInflater inflater = LayoutInflater.from(activity);

    /**
     * Page width, taken once from the screen width in pixels; it is also the divisor for the page
     * index while scrolling.
     */
    private int itemWidth;

    public HolderBookList3H(Activity context, View itemView) {
        super(context, itemView);
        itemWidth = ScreenUtil.getScreenWidthPx(context);
    }

    @Override
    public void bind(FeedDataBean feedData) {
        tv_feed_item3h_title.setText(feedData.getName());
        List<GGFullBookInfo> books = feedData.getBookData();
        // Pages are always removed first, so a rebind never stacks old pages with new ones.
        if(ll_book_h_content.getChildCount() >0 ) {
            ll_book_h_content.removeAllViews();
        }
        // With no books the strip is empty and the indicator shows no pages.
        if(books == null || books.size() == 0) {
            feed_book_indicator.setCount(0);
            return;
        }
        List<List<GGFullBookInfo>> pageList = new ArrayList<>();
        int bookSize = books.size();
        // remainder and fullPages are only logged; size below drives the loop.
        int remainder = books.size() % 3;
        int fullPages = books.size() / 3;
        // one page per three books, rounded up
        int size = (books.size() / 3)+(books.size() % 3 == 0?0:1);
        LogUtil.log("book pager size=>"+size);
        LogUtil.log("book pager bookSize=>"+bookSize);
        LogUtil.log("book pager a1=>"+remainder);
        LogUtil.log("book pager a2=>"+fullPages);
        // The strip is fixed at 175dp tall, creating params if the view has none.
        ViewGroup.LayoutParams root_params = feed_book_h_scroll_view.getLayoutParams();
        if(root_params == null) {
            root_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtils.dpToPx(175));
        } else {
            root_params.height = DensityUtils.dpToPx(175);
        }
        feed_book_h_scroll_view.setLayoutParams(root_params);
        for(int i = 0; i< size; i++) {
            // Inflated without a parent, so its layout params are normally null and the first
            // branch builds the width and height from scratch.
            View item = inflater.inflate(R.layout.mvp_layout_feed_booklist_3_h_item, null);
            ViewGroup.LayoutParams params = item.getLayoutParams();
            if(params == null) {
                params = new ViewGroup.LayoutParams(itemWidth,DensityUtils.dpToPx(175));
            } else {
                params.height = DensityUtils.dpToPx(175);
                params.width = itemWidth;
            }
            item.setLayoutParams(params);




            View ll_book_1 = item.findViewById(R.id.ll_book_1);
            View ll_book_2 = item.findViewById(R.id.ll_book_2);
            View ll_book_3 = item.findViewById(R.id.ll_book_3);
            // Page i covers books 3i, 3i+1 and 3i+2, and a slot past the end of the list is
            // hidden. With 7 books, size is 2 + 1 = 3 and the last page shows book 6 in its first
            // slot only.
            if(i*3 < bookSize) {
                GGFullBookInfo book1 = books.get(i*3);
                ll_book_1.setVisibility(View.VISIBLE);
                // The id is boxed as an Integer tag for onClick to read back.
                ll_book_1.setTag((int)book1.getBookId());
                ll_book_1.setOnClickListener(this);
                ImageView iv_feed_book_cover1 = item.findViewById(R.id.iv_feed_book_cover1);
                TextView tv_feed_book_name1 = item.findViewById(R.id.tv_feed_book_name1);
                TextView tv_feed_book_content1 = item.findViewById(R.id.tv_feed_book_content1);

                Glide.with(activity).load(book1.getImageSrc()).placeholder(R.drawable.ic_bookcover_default_skin_02).into(iv_feed_book_cover1);
                tv_feed_book_content1.setText(book1.getAuthor());
                tv_feed_book_name1.setText(book1.getBookName());
            } else {
                ll_book_1.setVisibility(View.GONE);
            }
            if(i*3+1 < bookSize) {
                GGFullBookInfo book2 = books.get(i * 3+1);
                ll_book_2.setTag((int)book2.getBookId());
                ll_book_2.setOnClickListener(this);
                ImageView iv_feed_book_cover2 = item.findViewById(R.id.iv_feed_book_cover2);
                TextView tv_feed_book_name2 = item.findViewById(R.id.tv_feed_book_name2);
                TextView tv_feed_book_content2 = item.findViewById(R.id.tv_feed_book_content2);

                Glide.with(activity).load(book2.getImageSrc()).placeholder(R.drawable.ic_bookcover_default_skin_02).into(iv_feed_book_cover2);
                tv_feed_book_content2.setText(book2.getAuthor());
                tv_feed_book_name2.setText(book2.getBookName());
                ll_book_2.setVisibility(View.VISIBLE);

            } else {
                ll_book_2.setVisibility(View.GONE);
            }

            if(i*3+2 < bookSize) {
                GGFullBookInfo book3 = books.get(i * 3+2);
                ll_book_3.setTag((int)book3.getBookId());
                ll_book_3.setOnClickListener(this);
                ImageView iv_feed_book_cover3 = item.findViewById(R.id.iv_feed_book_cover3);
                TextView tv_feed_book_name3 = item.findViewById(R.id.tv_feed_book_name3);
                TextView tv_feed_book_content3 = item.findViewById(R.id.tv_feed_book_content3);

                Glide.with(activity).load(book3.getImageSrc()).placeholder(R.drawable.ic_bookcover_default_skin_02).into(iv_feed_book_cover3);
                tv_feed_book_content3.setText(book3.getAuthor());
                tv_feed_book_name3.setText(book3.getBookName());
                ll_book_3.setVisibility(View.VISIBLE);

            } else {
                ll_book_3.setVisibility(View.GONE);
            }
            ll_book_h_content.addView(item);

        }

        // One indicator mark per page added above.
        feed_book_indicator.setCount(ll_book_h_content.getChildCount());
        feed_book_h_scroll_view.setScrollViewListener(new GGHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(GGHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Rounds to the nearest page: with itemWidth 1080, x 500 gives (540+500)/1080 = 0
                // and x 600 gives 1140/1080 = 1.
                int index = (itemWidth/2+x)/itemWidth;
                LogUtil.log("x=>"+x);
                LogUtil.log("index=>"+index);
                feed_book_indicator.setIndex(index);
            }
        });

    }
    /**
     * Reads the book id put on the slot's tag in bind; a view without a tag does nothing.
     */
    @Override
    public void onClick(View v) {
        Integer bookId = (Integer)v.getTag();
        if(bookId != null ) {
                BookIntroductionActivity.start(activity, (int) bookId);
        }
    }

}
