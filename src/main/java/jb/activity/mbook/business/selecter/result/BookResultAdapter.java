/*
 * Feeds the selection-result list. Book pages arrive from the loader through addBooks and build up
 * in one list. getView binds each BookInfo onto a recycled row through a holder, and item clicks
 * open the book's introduction screen. The same instance is both the adapter and the click
 * listener. It uses the ListView passed in only to discount that list's header rows when it maps a
 * tapped position back to a book. Rows follow the order in which pages were added, and clear
 * empties the list without dropping the list object.
 */
package jb.activity.mbook.business.selecter.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class BookResultAdapter extends CachedImageAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater inflater = null;
    /**
     * Created lazily on the first addBooks call; until then getCount reports 0 and getBook returns
     * null.
     */
    private ArrayList<BookInfo> books = null;
    private ListView          listView;

    public BookResultAdapter(Context context, ListView listView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    /**
     * Appends rather than replaces, so successive pages extend the list; clear must be called
     * before results for a different query are added.
     */
    public void addBooks(DCBookList bookList) {
        if (books == null) {
            books = new ArrayList<BookInfo>();
        }
        books.addAll(bookList.getBookList());
    }

    public void clear() {
        if (books != null) {
            books.clear();
        }
    }

    @Override
    public int getCount() {
        return books != null ? books.size() : 0;
    }

    public BookInfo getBook(int position) {
        return books != null ? books.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getBook(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder holder = null;
        BookInfo bookinfo = getBook(position);
        // A recycled view without a holder tag is treated like no view at all and re-inflated, so
        // every row this adapter returns carries a holder tag.
        if (convertView == null || convertView.getTag() == null) {
            holder = new BookViewHolder();
            convertView = inflater.inflate(R.layout.mb_selectioner_listview_item_layout, null);
            holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.bookcover_rl);
            holder.cover = (ImageView) convertView.findViewById(R.id.bookcover);
            holder.nameText = (TextView) convertView.findViewById(R.id.bookname);
            holder.briefText = (TextView) convertView.findViewById(R.id.bookbrief);
            holder.authorText = (TextView) convertView.findViewById(R.id.bookauthor);
            holder.typeText = (TextView) convertView.findViewById(R.id.booktype);

            holder.freeIcon = (ImageView) convertView.findViewById(R.id.book_recom_free);
            holder.specialIcon = (ImageView) convertView.findViewById(R.id.book_recom_special);
            holder.htmlIcon = (ImageView) convertView.findViewById(R.id.book_recom_html);
            
            convertView.setTag(holder);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.briefText.setVisibility(View.VISIBLE);
            holder.authorText.setVisibility(View.VISIBLE);
            holder.cover.setVisibility(View.VISIBLE);
            holder.coverLayout.setVisibility(View.VISIBLE);
        } else {
            holder = (BookViewHolder) convertView.getTag();
        }
        holder.position = position;
        // Every bind, recycled or not, requests the cover for the current book, with the default
        // skin cover drawable passed as the fallback image.
        loadImage(
            holder.cover, R.drawable.ic_bookcover_default_skin_02,
            bookinfo.getOptimaSrc(context)
        );
        // Each text field is set on both branches, so a recycled row never keeps the previous
        // book's text when a field is null.
        if (bookinfo.getBookName() != null) {
            holder.nameText.setText(bookinfo.getBookName());
        } else {
            holder.nameText.setText("");
        }
        if (bookinfo.getAuthor() != null) {
            holder.authorText.setText(convertView.getResources().getString(
                    R.string.searchbooklistresultadapter_1)
                    + bookinfo.getAuthor());
        } else {
            holder.authorText.setText("");
        }
        if (bookinfo.getType() != null) {
            holder.typeText.setText(convertView.getResources().getString(
                    R.string.searchbooklistresultadapter_2)
                    + bookinfo.getType());
        } else {
            holder.typeText.setText("");
        }
        if(bookinfo.getDetail() != null){
        	String detail = bookinfo.getDetail();
        	// Strips section characters, all ASCII spaces and full-width U+3000 spaces before the
        	// brief prefix is added; for example "A  b c" becomes "Abc".
        	detail = detail.replace("\u00a7", "").replaceAll("  ", "").replaceAll(" ", "").replaceAll("\u3000", "");
        	holder.briefText.setText(convertView.getResources().getString(
        			R.string.searchbooklistresultadapter_3) + detail);
        } else {
        	holder.briefText.setText("");
        }
        // Badge precedence: an HTML book shows only the HTML badge. Otherwise a total price string
        // of exactly "0", or an isFree of 1, shows the free badge. Only a paid book with
        // specialact 1 shows the special badge. Every branch sets all three badges, so recycled
        // rows are fully reset.
        if(bookinfo.getIshtml() == 1){
        	holder.freeIcon.setVisibility(View.GONE);
        	holder.specialIcon.setVisibility(View.GONE);
        	holder.htmlIcon.setVisibility(View.VISIBLE);
        }else{
        	holder.htmlIcon.setVisibility(View.GONE);
        	if("0".equals(bookinfo.getAllpriceStr())){            	
    			holder.freeIcon.setVisibility(View.VISIBLE);
    			holder.specialIcon.setVisibility(View.GONE);
    		}else{
    			if (1 == bookinfo.getIsFree()) {
    				holder.freeIcon.setVisibility(View.VISIBLE);
    				holder.specialIcon.setVisibility(View.GONE);
    			} else {
    				holder.freeIcon.setVisibility(View.GONE);
    				if(1 == bookinfo.getSpecialact()){
    					holder.specialIcon.setVisibility(View.VISIBLE);
    				}else{
    					holder.specialIcon.setVisibility(View.GONE);
    				}
    			}
    		}
        }
        
        
        return convertView;
    }

    /**
     * Caches a row's child views; position records the index the row was last bound to.
     */
    class BookViewHolder {
        RelativeLayout coverLayout;
        ImageView       cover;
        TextView        nameText;
        TextView typeText;
        TextView        briefText;
        TextView        authorText;
        ImageView freeIcon, specialIcon, htmlIcon;
        int position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The activity adds a spacer header, so click positions count header rows; taps on a
        // header are ignored, and the header count is subtracted from the rest. With one header, a
        // tap at position 3 maps to book index 2.
        if (position < listView.getHeaderViewsCount()) {
            return;
        }
        position -= listView.getHeaderViewsCount();
        BookInfo bookinfo = null;
        // A position past the end, such as the footer row, leaves bookinfo null, so the tap does
        // nothing.
        if (books.size() > position) {
            bookinfo = books.get(position);
        }
        if (bookinfo != null) {
            Activity act = (Activity) context;
            Intent intent = new Intent(act, BookIntroductionActivity.class);
            // The book travels as the BOOKINFO_KEY extra. CLEAR_TOP clears the activities above an
            // existing introduction screen instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("BOOKINFO_KEY", bookinfo);
            act.startActivity(intent);
        }
    }

}
