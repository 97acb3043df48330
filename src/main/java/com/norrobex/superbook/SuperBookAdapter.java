/*
 * Flattens DCRecList responses into one list of rows for a ListView: each list becomes a title row
 * followed by one book row per RecInfo. The activity feeds lists in through addRecList, which may
 * first replace the stored rows, and the ListView reads them back through getCount, getItem and
 * getView. getView inflates one shared row layout for both kinds of row. It shows or hides that
 * layout's parts by row type, and for book rows by rcss, so a recycled view is switched over to
 * the row it now shows.
 */
package com.norrobex.superbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class SuperBookAdapter extends CachedImageAdapter {

    /**
     * Caches the child views of one inflated row so that recycled rows skip the findViewById
     * lookups; it is stored as the row view's tag.
     */
    class ViewHolder {
        public TextView titleId;   //标题
        public ImageView coverImage;    //图片
        public ImageView defaultCover;    //默认图片
        public TextView bookName;   //书名
        public TextView brief; //详细说明
        public TextView author;    //作者
        public TextView status;
        public RelativeLayout itemLayout;
        View coverExt;
    }
    
    /**
     * One row of the flattened list: type 0 is a title row that carries title, and type 2 is a
     * book row that carries recInfo.
     */
    class ListItem {
        public int type = 0;
        public String title;
        public RecInfo recInfo;
    }
    
    /**
     * Rows in display order; the positions passed to getItem and getView index straight into this
     * list.
     */
    private List<ListItem> items = new ArrayList<ListItem>();

    private LayoutInflater inflater;
    /**
     * Pixel sizes read from dimension resources and applied to the default cover view in rcss 2
     * rows.
     */
    private int iconWidth, iconHeight;

    private View parentView;
    
    public SuperBookAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.item_linkicon_width);
        iconHeight= context.getResources().getDimensionPixelSize(R.dimen.item_linkicon_height);
    }

    /**
     * Appends a title row, then one type 2 row per RecInfo, then notifies the list. Example: a
     * list titled A with 3 books adds 4 rows. If A arrives again while the first row is A's title,
     * all rows are cleared first, so the adapter holds 4 rows rather than 8. A list with any other
     * title is appended after the existing rows.
     */
    public void addRecList(DCRecList recList) {
        // 同一标题的列表重新到达时替换旧数据
        if(items.size()>0){
            ListItem item = items.get(0);
            // Only the first row is compared, so the clear happens only when the stored rows begin
            // with this title.
            if(recList.getTitle().equals(item.title)){
                items.clear();
            }
        }
        
        ListItem header = new ListItem();
        header.title = recList.getTitle();
        items.add(header);
        for(RecInfo rec: recList.getRecList()){
           ListItem item = new ListItem();
           item.type=2;
           item.recInfo = rec;
           items.add(item);
        }
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Title rows return null here because they carry no RecInfo, so callers have to allow for
        // null.
        return items != null ? items.get(position).recInfo : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem listItem = items.get(position);
        
        ViewHolder holder = null;
        View view = convertView;
        
        // Keeps the first parent that is passed in; later calls leave it unchanged.
        if(this.parentView==null)
            parentView=parent;
        
        // Title and book rows share one layout, so any recycled view can serve either type; a
        // holder is created only when the row is freshly inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.mb_book_recom_list_item, null);
            holder.coverExt = view.findViewById(R.id.bookcoverext);
            holder.coverImage = (ImageView)view.findViewById(R.id.bookcover);
            holder.defaultCover = (ImageView)view.findViewById(R.id.default_cover);
            holder.bookName = (TextView)view.findViewById(R.id.bookname);
            holder.brief = (TextView) view.findViewById(R.id.bookbrief);
            holder.author = (TextView)view.findViewById(R.id.bookauthor);
            holder.status = (TextView)view.findViewById(R.id.bookstatus);
            holder.titleId = (TextView) view.findViewById(R.id.titleid);
            holder.itemLayout = (RelativeLayout)view.findViewById(R.id.recom_listview_item_data);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        // Book rows show the cover area and the name, hide the title text and use the selector
        // background; the rcss value then picks one of two cover layouts.
        if(listItem.type == 2){
            holder.coverExt.setVisibility(View.VISIBLE);
            holder.bookName.setVisibility(View.VISIBLE);
            holder.titleId.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.mb_book_list_item_selector);
            // rcss 2 rows show only the name beside the default cover view, which loads getSrc and
            // is resized to iconWidth by iconHeight; brief, author and status are hidden.
            if(listItem.recInfo.getRcss()==2){
                holder.coverImage.setVisibility(View.GONE);
                holder.defaultCover.setVisibility(View.VISIBLE);
                loadImage(holder.defaultCover, R.drawable.ic_bookcover_default_skin_02, listItem.recInfo.getCover().getSrc());
                holder.defaultCover.getLayoutParams().width=iconWidth;
                holder.defaultCover.getLayoutParams().height=iconHeight;
                holder.brief.setVisibility(View.GONE);
                holder.author.setVisibility(View.GONE);
                holder.status.setVisibility(View.GONE);
                holder.bookName.setText(listItem.recInfo.getName());
            }else{
                holder.defaultCover.setVisibility(View.GONE);
                holder.coverImage.setVisibility(View.VISIBLE);
                // Every other rcss value loads the cover URL that getOptimaSrc picks for this
                // context into coverImage and shows the brief, author and status lines.
                loadImage(holder.coverImage, R.drawable.ic_bookcover_default_skin_02, listItem.recInfo.getCover().getOptimaSrc(
                        context));
                holder.brief.setVisibility(View.VISIBLE);
                holder.author.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.VISIBLE);
                holder.bookName.setText(listItem.recInfo.getName());
                holder.brief.setText(listItem.recInfo.getDetail());
                // An rType of 1 fills the author line with the author name; any other value puts
                // the publish time there instead.
                if (listItem.recInfo.getrType() == 1)
                    holder.author.setText(listItem.recInfo.getAuthor());
                else
                    holder.author.setText(listItem.recInfo.getPubtime());
                
                // A status of 1 selects booksuperadapter_1, and every other value selects
                // booksuperadapter_2.
                String statusStr = (listItem.recInfo.getStatus() == 1 ? view.getResources().getString(R.string.booksuperadapter_1) : view.getResources().getString(R.string.booksuperadapter_2));
                holder.status.setText(statusStr);
            }
        }else{
            // Title rows hide the cover area and the book texts and take the flat tab_unsel
            // background colour.
            holder.coverExt.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.tab_unsel));
            if(listItem.title!=null){
                holder.titleId.setVisibility(View.VISIBLE);
                holder.titleId.setText(listItem.title);
            }
            holder.bookName.setVisibility(View.GONE);
            holder.brief.setVisibility(View.GONE);
            holder.author.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
        }
        return view;
    }
}
