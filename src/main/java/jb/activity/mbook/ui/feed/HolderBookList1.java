/*
 * Renders one feed section as a title above a vertical stack of book rows, one inflated row per
 * book, each showing name, summary, author, category, word count and cover. Tapping a row opens
 * the book's introduction and tapping the category opens the category listing. bind keeps the list
 * it last drew in bookList, so a rebind with equal books leaves the rows as they are.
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
import jb.activity.mbook.ui.sort.BookSortListActivity;
import jb.activity.mbook.utils.LogUtil;

public class HolderBookList1 extends BaseFeedHolder<FeedDataBean> {

    @BindView(R.id.tv_feed_item_title)
    TextView tv_feed_item_title;
    @BindView(R.id.ll_feed_item_booklist1_content)
    LinearLayout ll_feed_item_booklist1_content;


    List<GGFullBookInfo> bookList = new ArrayList<>();

    LayoutInflater inflater = LayoutInflater.from(activity);
    public HolderBookList1(Activity context, View itemView) {
        super(context, itemView);

    }
    /**
     * True only when both lists are non-null, the same size and equal element by element through
     * List.equals.
     */
    public boolean isSameBooks(List<GGFullBookInfo> bookList) {
        if( this.bookList == null || bookList == null || this.bookList.size() != bookList.size()) return false;
        return bookList.equals(this.bookList);
    }
    @Override
    public void bind(FeedDataBean feedData) {
        tv_feed_item_title.setText(feedData.getName());
        List<GGFullBookInfo> books = feedData.getBookData();
        // An empty or missing list clears the rows but leaves bookList as it was; the next bind
        // still rebuilds because no rows remain.
        if(books == null || books.size() == 0) {
            ll_feed_item_booklist1_content.removeAllViews();
            return;
        }
        // Existing rows are kept only when the new books equal the ones drawn; otherwise they are
        // removed before inflating again, so rows never pile up.
        if(ll_feed_item_booklist1_content.getChildCount() > 0 ) {
            if(isSameBooks(books)) return;
            ll_feed_item_booklist1_content.removeAllViews();
        }
        this.bookList = books;

        for(int i = 0; i< books.size(); i++) {
            final GGFullBookInfo book = books.get(i);
            // Inflated without a parent, so the root's XML layout params are not applied when the
            // row is added.
            View item = inflater.inflate(R.layout.mvp_layout_feed_book_item1, null);
            final TextView book_name =  item.findViewById(R.id.tv_feed_book_name);
            TextView book_content =  item.findViewById(R.id.tv_feed_book_content);
            TextView book_author = item.findViewById(R.id.tv_feed_book_author);
            TextView book_sort = item.findViewById(R.id.tv_feed_book_sort);
            final TextView book_tag = item.findViewById(R.id.tv_feed_book_tag);
            TextView book_wordcount = item.findViewById(R.id.tv_feed_book_wordcount);
            ImageView book_cover = item.findViewById(R.id.iv_feed_book_cover);

            book_name.setText(book.getBookName());
            book_content.setText(book.getDetail());
            book_author.setText(book.getAuthor());
            book_sort.setText(book.getType());
            book_wordcount.setText(formatWordCount(book.getWordsum()));
            Glide.with(activity).load(book.getImageSrc()).placeholder(R.drawable.ic_bookcover_default_skin_02).into(book_cover);

            // The tag view is always hidden here.
            book_tag.setVisibility(View.GONE);
            LogUtil.log("bind book list=>"+i);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookIntroductionActivity.start(activity, (int) book.getBookId());
                }
            });
            book_sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Errors from opening the category screen are printed and swallowed, so the
                    // click does nothing instead of crashing.
                    try {
                        BookSortListActivity.start(activity, book.getType(), String.valueOf(book.getTypeId()), null, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            book_tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedSearchActivity.start(book_tag.getText().toString(),activity);
                }
            });

            ll_feed_item_booklist1_content.addView(item);
        }



    }


    /**
     * Shows counts above 10000 in units of ten thousand using integer division, and smaller counts
     * as they are, each followed by its string resource. For example, 25300 gives 2 plus
     * bookintroductionview_11, while 10000 gives 10000 plus bookintroductionview_12.
     */
    public String formatWordCount(int wordCount) {
        if(wordCount > 10000) {
            return wordCount/10000+activity.getResources().getString(R.string.bookintroductionview_11);
        } else {
            return wordCount+activity.getResources().getString(R.string.bookintroductionview_12);
        }
    }
}
