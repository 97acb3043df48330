/*
 * Flattens several DCBookList groups into one ListView, each group shown as a title row followed
 * by one row per book. addBookList appends a group and grows count by its book count plus one for
 * the title. getItemViewType, getTitleView and getBookView each walk the groups, subtracting size
 * + 1 per group, to turn an absolute position into a group and an offset within it. Book rows
 * carry a ViewHolder whose BookInfo is refreshed on every bind, and tapping such a row opens
 * BookIntroductionActivity for that book.
 */
package com.norrobex.limitFree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.protocol.data.BookInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class LimitFreeAdapter extends CachedImageAdapter implements View.OnClickListener {

    private LayoutInflater inflater = null;
    /**
     * Groups in arrival order; count is kept in step with this list by addBookList alone.
     */
    private List<DCBookList> bookLists= new ArrayList<DCBookList>();
    private int count = 0;

    public LimitFreeAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void addBookList(DCBookList l) {
        bookLists.add(l);
        count += l.getBookList().size();
        // The extra one is the group's title row; for example lists of 3 and 2 books give count 4
        // + 3 = 7.
        count++;
    }
    
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Type 1 is a group title and type 0 is a book, so ListView recycles each kind only into a
        // view of its own layout.
        return 2;
    }
    @Override
    public int getItemViewType(int position){
        int type = 0;
        // Within a group, offset 0 is its title and 1..size are its books; with groups of 3 and 2,
        // position 4 becomes 4 - 4 = 0 in the second group (its title) and position 6 becomes 2
        // (its second book).
        for (int i = 0; i < bookLists.size(); i++) {
            if (position == 0) {
                type = 1;
                break;
            }
            if (position <= bookLists.get(i).getBookList().size()) {
                break;
            }
            position -= bookLists.get(i).getBookList().size() + 1;
        }
        return type;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        boolean type = getItemViewType(position)==0 ? true:false;
        if (type){
            return getBookView(position, view);
        }else{
            return getTitleView(position, view);
        }
    }
    
    protected View getTitleView(int position, View view) {
        DCBookList booklist = null;
        // Stops at the first group whose size covers the relative position; a title reaches here
        // as relative 0, which the group it belongs to always satisfies.
        for (int i = 0; i < bookLists.size(); i++) {
            if (position <= bookLists.get(i).getBookList().size()) {
                booklist = bookLists.get(i);
                break;
            }
            position -= bookLists.get(i).getBookList().size() + 1;
        }
        // The title gets the light background when at least one book in the group has getIsFree()
        // == 1, otherwise the dim one.
        boolean isFree = false;
        for (int i=0; i<booklist.getBookList().size(); i++) {
            if (((BookInfo)booklist.getBookList().get(i)).getIsFree()==1){
                isFree = true;
                break;
            }
        }
        ViewHolder holder;
        if (view==null) {
            view = inflater.inflate(R.layout.mb_book_free_time_title, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.titleView = (TextView)view.findViewById(R.id.title);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        holder.titleView.setText(booklist.getTitle());
        if (isFree) {
            holder.titleView.setBackgroundResource(R.drawable.mb_booklist_tiltle_bg_light);
        } else {
            holder.titleView.setBackgroundResource(R.drawable.mb_booklist_tiltle_bg_dim);
        }
        return view;
    }

    protected View getBookView(int position, View view) {
        int absolutePosition = position;
        BookInfo book = null;
        for (int i = 0; i < bookLists.size(); i++) {
            if (position <= bookLists.get(i).getBookList().size()) {
                // Relative positions 1..size map to list indices 0..size-1, hence position - 1.
                book = (BookInfo)bookLists.get(i).getBookList().get(position-1);
                break;
            }
            position -= bookLists.get(i).getBookList().size() + 1;
        }
        ViewHolder holder;
        if (view==null){
            view = inflater.inflate(R.layout.mb_book_limit_free_item, null);
            holder = new ViewHolder();
            view.setTag(holder);
            // The listener is attached only when the row is inflated; recycled rows keep it, and
            // onClick reads holder.bookInfo, which is reassigned on every bind, so a tap follows
            // the book currently shown.
            view.setOnClickListener(this);
            holder.coverView = (ImageView)view.findViewById(R.id.cover);
            holder.titleView = (TextView)view.findViewById(R.id.title);
            holder.infoView = (TextView)view.findViewById(R.id.info);
            holder.priceView = (TextView)view.findViewById(R.id.price);
            holder.freeIconView = view.findViewById(R.id.freeicon);
            holder.dividerView = view.findViewById(R.id.devide);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        holder.bookInfo = book;
        if (book.getIsFree()==1) {
            // Free books show the price struck through plus the free icon; setFlags replaces all
            // paint flags, so anti-aliasing is listed in both branches.
            holder.priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |
                    Paint.ANTI_ALIAS_FLAG);
           holder.freeIconView.setVisibility(View.VISIBLE);
        } else {
            holder.priceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            holder.freeIconView.setVisibility(View.GONE);
        }
        holder.titleView.setText(book.getBookName());
        holder.infoView.setText(book.getAuthor()+"/"+book.getType());
        // The (int) cast drops any fraction of the price, for example 12.9 shows as 12, before the
        // currency string resource is appended.
        holder.priceView.setText((int)book.getAllprice()+context.getResources().getString(R.string.guli));
        loadImage(holder.coverView, R.drawable.ic_bookcover_default_skin_02, book.getCover().getSrc());
        // absolutePosition keeps the unmodified position, so only the very last row of the whole
        // list hides its divider, while book rows ending an earlier group keep theirs.
        if (absolutePosition == getCount()-1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only book rows register this listener, so the tag here is a ViewHolder that getBookView
        // has filled with a book.
        BookInfo info = ((ViewHolder)v.getTag()).bookInfo;
        Intent intent = new Intent(context, BookIntroductionActivity.class);
        intent.putExtra("BOOKINFO_KEY", info);
        context.startActivity(intent);
    }

    /**
     * Shared by both row layouts; title rows fill only titleView.
     */
    class ViewHolder {
        ImageView coverView = null;
        TextView titleView = null;
        TextView infoView = null;
        TextView priceView = null;
        View freeIconView = null;
        View dividerView = null;
        BookInfo bookInfo = null;
    }

}
