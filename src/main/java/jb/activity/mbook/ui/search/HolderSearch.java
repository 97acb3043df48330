/*
 * Binds one search result record to a book list row. It fills the name, detail, author and
 * category text, shows a word count only when the count string is numeric, and loads the cover
 * through Glide with a placeholder. A row tap opens the book introduction, and a category tap
 * opens the sort list for that category. The tag view is always hidden by bind, but its listener
 * would start a feed search with its own text.
 */
package jb.activity.mbook.ui.search;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.norrobex.introduction.BookIntroductionActivity;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.SearchDataBean;
import jb.activity.mbook.ui.feed.BaseFeedHolder;
import jb.activity.mbook.ui.feed.FeedSearchActivity;
import jb.activity.mbook.ui.sort.BookSortListActivity;
import com.norrobex.util.RegexUtil;

public class HolderSearch extends BaseFeedHolder<SearchDataBean.SearchData> {

    @BindView(R.id.tv_feed_book_name)
    TextView tvBookName;
    @BindView(R.id.tv_feed_book_content)
    TextView tv_feed_book_content;
    @BindView(R.id.tv_feed_book_author)
    TextView tv_feed_book_author;
    @BindView(R.id.tv_feed_book_sort)
    TextView tv_feed_book_sort;
    @BindView(R.id.tv_feed_book_tag)
    TextView tv_feed_book_tag;
    @BindView(R.id.tv_feed_book_wordcount)
    TextView tv_feed_book_wordcount;
    @BindView(R.id.iv_feed_book_cover)
    ImageView iv_feed_book_cover;

    public HolderSearch(Activity activity, View itemView) {
        super(activity, itemView);
    }

    @Override
    public void bind(final SearchDataBean.SearchData data) {
        super.bind(data);
        tvBookName.setText(data.getBookname());
        tv_feed_book_content.setText(data.getDetail());
        tv_feed_book_author.setText(data.getAuthorname());
        tv_feed_book_sort.setText(data.getFtypename());
        // The word count arrives as a string, so it is parsed only when RegexUtil.isNumeric
        // accepts it; otherwise the count view is hidden.
        if (RegexUtil.isNumeric(data.getWordsum())) {
            tv_feed_book_wordcount.setText(formatWordCount(Integer.parseInt(data.getWordsum())));
            tv_feed_book_wordcount.setVisibility(View.VISIBLE);
        } else {
            tv_feed_book_wordcount.setVisibility(View.GONE);
        }
        Glide.with(activity).load(data.getImage()).placeholder(R.drawable.ic_bookcover_default_skin_02).into(iv_feed_book_cover);
        tv_feed_book_tag.setVisibility(View.GONE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A book id that RegexUtil.isNumeric rejects makes the tap do nothing instead of
                // reaching parseInt.
                if (RegexUtil.isNumeric(data.getBookid())) {
                    BookIntroductionActivity.start(activity, Integer.parseInt(data.getBookid()));
                }
            }
        });
        tv_feed_book_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null sub-category id and attribution -1 are both left out of the intent by
                    // start, so the sort list gets only the first-level id and the name. Any
                    // exception here is caught and only printed.
                    BookSortListActivity.start(activity, data.getFtypename(), String.valueOf(data.getFtype()), null, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tv_feed_book_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedSearchActivity.start(tv_feed_book_tag.getText().toString(), activity);
            }
        });
    }


    /**
     * Counts above 10000 are shown in whole units of 10000 (integer division) with the
     * bookintroductionview_11 suffix; for example, 25000 becomes 2 plus that suffix. 10000 itself
     * and smaller counts are shown whole with the bookintroductionview_12 suffix.
     */
    public String formatWordCount(int wordsum) {
        if (wordsum > 10000) {
            return (wordsum / 10000) + activity.getResources().getString(R.string.bookintroductionview_11);
        } else {
            return wordsum + activity.getResources().getString(R.string.bookintroductionview_12);
        }
    }
}
