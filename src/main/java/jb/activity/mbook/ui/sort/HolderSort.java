/*
 * Binds one category book record to a book list row: name, detail, author and category text, a
 * formatted word count shown only when positive, and a Glide-loaded cover with a placeholder. The
 * tag view is always hidden, and a row tap opens the book introduction only when the book id
 * string is numeric.
 */
package jb.activity.mbook.ui.sort;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.norrobex.introduction.BookIntroductionActivity;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.book.GGSimpleBookSortInfo;
import jb.activity.mbook.ui.feed.BaseFeedHolder;
import com.norrobex.util.RegexUtil;

public class HolderSort extends BaseFeedHolder<GGSimpleBookSortInfo> {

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

    public HolderSort(Activity activity, View itemView) {
        super(activity, itemView);
    }

    @Override
    public void bind(final GGSimpleBookSortInfo info) {
        super.bind(info);
        tvBookName.setText(info.getBook_name());
        tv_feed_book_content.setText(info.getDetail());
        tv_feed_book_author.setText(info.getAuthor_name());
        tv_feed_book_sort.setText(info.getFtype_name());
        // The count arrives as a number here, so zero or a negative value hides the view instead
        // of showing 0.
        if (info.getWordsum() > 0) {
            tv_feed_book_wordcount.setText(formatWordCount(info.getWordsum()));
            tv_feed_book_wordcount.setVisibility(View.VISIBLE);
        } else {
            tv_feed_book_wordcount.setVisibility(View.GONE);
        }
        Glide.with(activity).load(info.getWebface()).placeholder(R.drawable.ic_bookcover_default_skin_02).into(iv_feed_book_cover);
        tv_feed_book_tag.setVisibility(View.GONE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RegexUtil.isNumeric(info.getBook_id())) {
                    BookIntroductionActivity.start(activity, Integer.parseInt(info.getBook_id()));
                }
            }
        });
    }


    /**
     * Takes a long. Above 10000 it shows whole units of 10000 with the bookintroductionview_11
     * suffix; for example, 123456 gives 12 plus that suffix. 10000 and below are shown whole with
     * the _12 suffix.
     */
    public String formatWordCount(long wordsum) {
        if (wordsum > 10000) {
            return (wordsum / 10000) + activity.getResources().getString(R.string.bookintroductionview_11);
        } else {
            return wordsum + activity.getResources().getString(R.string.bookintroductionview_12);
        }
    }
}
