/*
 * Backs one rank list page. It holds the books appended page by page and draws each one as a row
 * with cover, name, author, category, read count, latest-chapter text and badges. A tap on a row
 * opens that book's introduction screen. RankBookLoader calls appendBooks and then
 * notifyDataSetChanged as pages arrive, and the activity sets this same adapter as the list's item
 * click listener. Covers go through the inherited loadImage with a default drawable until the
 * image is available.
 */
package com.norrobex.rank;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.protocol.data.BookInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;

public class RankBookAdapter extends CachedImageAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater = null;
    /**
     * This stays null until the first appendBooks call, and getCount and getItem treat null as an
     * empty list.
     */
    private ArrayList<BookInfo> books = null;

    /**
     * Holds a row's child views and is stored on the row with setTag, so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout itemLayout;
        TextView hotTag;
        ImageView coverImage;
        TextView nameView;
        TextView authorView;
        TextView categoryView;
        TextView readCountView;
        TextView updateTimeView;
        TextView endTag;

        ViewHolder() {
        }
    }

    public RankBookAdapter(Context context) {
        // context is an inherited field, and onItemClick also uses it to start the next activity.
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void appendBooks(DCBookList dcBooklist) {
        if (this.books == null) {
            this.books = new ArrayList();
        }
        // Books are appended in arrival order, so rows follow page order, and no duplicate check
        // is made.
        this.books.addAll(dcBooklist.getBookList());
    }

    @Override
    public int getCount() {
        return this.books != null ? this.books.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.books != null ? this.books.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // books is non-null here because ListView only asks for positions below getCount, which
        // stays 0 until books exist.
        BookInfo bookInfo = this.books.get(position);
        View view;
        // A recycled view without a holder tag is not reused, and a new row is inflated in its
        // place.
        if ((convertView == null) || (convertView.getTag() == null)) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.mb_book_rank_listview_item_layout, null);
            RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.rank_listview_item);
            holder.itemLayout = itemLayout;
            holder.hotTag = ((TextView) itemLayout.findViewById(R.id.bookcover_hot_tv));
            holder.coverImage = ((ImageView) itemLayout.findViewById(R.id.bookcover));
            holder.nameView = ((TextView) itemLayout.findViewById(R.id.bookname));
            holder.authorView = ((TextView) itemLayout.findViewById(R.id.bookauthor));
            holder.categoryView = ((TextView) itemLayout.findViewById(R.id.bookcategory));
            holder.readCountView = ((TextView) itemLayout.findViewById(R.id.read_count_tv));
            holder.updateTimeView = ((TextView) itemLayout.findViewById(R.id.rank_newest_time_tv));
            holder.endTag = ((TextView) itemLayout.findViewById(R.id.end_tv));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Positions 0 to 9 get a badge, "No.1" through "No.10". Positions 0 and 1 have their own
        // backgrounds, and 2 to 9 share the third. Rows are recycled,
        // so the else branch must hide the badge.
        if ((position >= 0) && (position <= 9)) {
            holder.hotTag.setText("No." + (position + 1));
            holder.hotTag.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.hotTag.setBackgroundResource(R.drawable.mb_no1);
            } else if (position == 1) {
                holder.hotTag.setBackgroundResource(R.drawable.mb_no2);
            } else {
                holder.hotTag.setBackgroundResource(R.drawable.mb_no3);
            }
        } else {
            holder.hotTag.setVisibility(View.GONE);
        }
        holder.itemLayout.setBackgroundResource(R.drawable.mb_book_list_item_selector);
        String countStr = "" + bookInfo.getReadAllCount();
        try {
            // counts of 10000 and more are shown in units of 10000
            int count = bookInfo.getReadAllCount() / 10000;
            // Integer division truncates. For example, 25000 gives 2 plus the unit string, 19999
            // gives 1, and 9999 gives 0, so the raw digits stay.
            if (count > 0) {
                countStr = "" + count + view.getResources().getString(R.string.bookrankadapter_1);
            }
        } catch (Exception e) {
        }
        holder.readCountView.setText(countStr);
        // The newest id is placed between two resource strings.
        holder.updateTimeView.setText(view.getResources().getString(R.string.bookrankadapter_2) + bookInfo.getNewestid() + view
                .getResources().getString(R.string.bookrankadapter_3));
        // The end tag shows only when status is 2 and the price is above zero. Otherwise it is
        // hidden so a recycled row does not keep it.
        if ((bookInfo.getStatus() == 2) && (0.0F < bookInfo.getPrice())) {
            holder.endTag.setVisibility(View.VISIBLE);
        } else {
            holder.endTag.setVisibility(View.GONE);
        }
        loadImage(holder.coverImage, R.drawable.ic_bookcover_default_skin_02, bookInfo.getCover().getSrc());
        holder.nameView.setText(bookInfo.getBookName());
        holder.authorView.setText(bookInfo.getAuthor());
        holder.categoryView.setText(bookInfo.getType());
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes books directly because no header views are added to these lists.
        BookInfo book = this.books.get(position);
        Intent intent = new Intent(this.context, BookIntroductionActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if BookIntroductionActivity already runs in the task, the
        // activities above it are closed and it receives this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("BOOKINFO_KEY", book);
        this.context.startActivity(intent);
    }
}
