/*
 * Builds a horizontal book list: it inflates a layout, binds a title and a LinearLayout container,
 * then fills the container with one row for every three books. Each slot in a row shows a cover, a
 * name and an author. bindBooks skips the rebuild when the container already has rows and the new
 * list equals the last one bound; otherwise it clears the rows and rebuilds them. Each filled slot
 * stores the book id as an Integer tag and uses this object as its click listener, and onClick
 * reads that tag to open BookIntroductionActivity.
 */
package jb.activity.mbook.ui.feed.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.norrobex.introduction.BookIntroductionActivity;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.book.GGSimpleBookInfo;
import jb.activity.mbook.utils.LogUtil;

public class HolderBookList3HView implements View.OnClickListener {
    View rootView;
    Activity activity;
    LayoutInflater inflater;
    @BindView(R.id.tv_feed_item3h_list_title)
    TextView tv_feed_item3h_title;
    @BindView(R.id.ll_book_content)
    LinearLayout ll_book_content;
    /**
     * Starts empty; bindBooks replaces it with the caller's list object, and isSameBooks compares
     * against it.
     */
    List<GGSimpleBookInfo> bookList = new ArrayList<>();

    /**
     * The layout is inflated without a parent, so the caller must add getView() to a container
     * itself. The binding runs here, so the title and container fields are set before any
     * bindBooks call.
     */
    public HolderBookList3HView(Activity activity, int resId) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        rootView = inflater.inflate(resId, null);
        ButterKnife.bind(this, rootView);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Returns true only when both lists are non-null, have the same size and List.equals holds,
     * which compares the elements in order with their own equals; a null on either side gives
     * false.
     */
    public boolean isSameBooks(List<GGSimpleBookInfo> books) {
        if (bookList != null) {
            if (books != null) {
                if (bookList.size() == books.size()) {
                    return books.equals(bookList);
                }
            }
        }
        return false;
    }

    /**
     * The title is always set. A null or empty list returns after that and leaves the rows already
     * built untouched.
     */
    public void bindBooks(String title, List<GGSimpleBookInfo> books) {

        tv_feed_item3h_title.setText(title);
        if (books != null && books.size() != 0) {
            // The equality check runs only when rows already exist, so the first call with books
            // always builds them.
            if (ll_book_content.getChildCount() > 0) {
                if (isSameBooks(books)) {
                    return;
                }
                ll_book_content.removeAllViews();
            }
            bookList = books;
            //书籍数量
            int bookSize = books.size();
            //每页3本，计算页数
            int remainder = bookSize % 3;
            int fullPages = bookSize / 3;
            // Ceiling division by three. For 7 books, fullPages is 2 and remainder is 1, so pager
            // is 3, and the rows hold indexes 0–2, 3–5 and 6.
            int pager = fullPages + (remainder == 0 ? 0 : 1);
            LogUtil.log("book pager size=>" + pager);
            LogUtil.log("book pager bookSize=>" + bookSize);
            LogUtil.log("book pager a1=>" + remainder);
            LogUtil.log("book pager a2=>" + fullPages);
            // Row i covers indexes i*3, i*3+1 and i*3+2, and any slot past bookSize is set to
            // GONE. With 7 books, row 2 fills only the left slot with index 6 and hides the center
            // and right slots.
            for (int i = 0; i < pager; i++) {
                //显示每页底部3本书籍数据
                View view = inflater.inflate(R.layout.mvp_layout_feed_booklist_3_h_item, null);
                View v_book_left = view.findViewById(R.id.ll_book_1);
                View v_book_center = view.findViewById(R.id.ll_book_2);
                View v_book_right = view.findViewById(R.id.ll_book_3);
                if (i * 3 < bookSize) {
                    GGSimpleBookInfo item = books.get(i * 3);
                    v_book_left.setVisibility(View.VISIBLE);
                    // onClick reads this tag back as an Integer, so the tag type here and the cast
                    // there must match.
                    v_book_left.setTag(Integer.valueOf(item.getBookId()));
                    v_book_left.setOnClickListener(this);
                    //显示相应的数据
                    ImageView iv_feed_book_cover1 = (ImageView) view.findViewById(R.id.iv_feed_book_cover1);
                    TextView tv_feed_book_name1 = (TextView) view.findViewById(R.id.tv_feed_book_name1);
                    TextView tv_feed_book_content1 = (TextView) view.findViewById(R.id.tv_feed_book_content1);
                    // Glide shows the default cover drawable until the image at getImageSrc loads.
                    Glide.with(activity).load(item.getImageSrc())
                            .placeholder(R.drawable.ic_bookcover_default_skin_02)
                            .into(iv_feed_book_cover1);
                    tv_feed_book_content1.setText(item.getAuthor());
                    tv_feed_book_name1.setText(item.getBookName());
                } else {
                    v_book_left.setVisibility(View.GONE);
                }
                if (i * 3 + 1 < bookSize) {
                    GGSimpleBookInfo item = books.get(i * 3 + 1);
                    v_book_center.setTag(Integer.valueOf(item.getBookId()));
                    v_book_center.setOnClickListener(this);
                    //显示相应的数据
                    ImageView iv_feed_book_cover2 = (ImageView) view.findViewById(R.id.iv_feed_book_cover2);
                    TextView tv_feed_book_name2 = (TextView) view.findViewById(R.id.tv_feed_book_name2);
                    TextView tv_feed_book_content2 = (TextView) view.findViewById(R.id.tv_feed_book_content2);
                    Glide.with(activity).load(item.getImageSrc())
                            .placeholder(R.drawable.ic_bookcover_default_skin_02)
                            .into(iv_feed_book_cover2);
                    tv_feed_book_content2.setText(item.getAuthor());
                    tv_feed_book_name2.setText(item.getBookName());
                    v_book_center.setVisibility(View.VISIBLE);
                } else {
                    v_book_center.setVisibility(View.GONE);
                }
                if (i * 3 + 2 < bookSize) {
                    GGSimpleBookInfo item = books.get(i * 3 + 2);
                    v_book_right.setTag(Integer.valueOf(item.getBookId()));
                    v_book_right.setOnClickListener(this);
                    //显示相应的数据
                    ImageView iv_feed_book_cover3 = (ImageView) view.findViewById(R.id.iv_feed_book_cover3);
                    TextView tv_feed_book_name3 = (TextView) view.findViewById(R.id.tv_feed_book_name3);
                    TextView tv_feed_book_content3 = (TextView) view.findViewById(R.id.tv_feed_book_content3);
                    Glide.with(activity).load(item.getImageSrc())
                            .placeholder(R.drawable.ic_bookcover_default_skin_02)
                            .into(iv_feed_book_cover3);
                    tv_feed_book_content3.setText(item.getAuthor());
                    tv_feed_book_name3.setText(item.getBookName());
                    v_book_right.setVisibility(View.VISIBLE);
                } else {
                    v_book_right.setVisibility(View.GONE);
                }
                //将Item添加到Layout容器中
                ll_book_content.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only filled slots get this listener and a tag; the null check covers any other view
        // passed in. The cast throws if the tag is not an Integer.
        Integer tag = (Integer) v.getTag();
        if (tag != null) {
            BookIntroductionActivity.start(activity, tag.intValue());
        }
    }
}
