/*
 * Backs the import list of files and folders. It binds each BookItem to a recycled row and tracks
 * which rows are ticked. Selection is a list of row positions that callers reach through
 * getSelectedPositions. It changes through toggleSelection on a row view, or through the checkbox
 * on folder rows, and both paths notify the SelectionListener. The folder checkbox also updates
 * the batch select control on the TopView given to setBatchSelectViews. getView resets each
 * recycled row before binding it, so no state from a previous item carries over.
 */
package jb.activity.mbook.business.bookimport.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.util.ToastUtils;
import com.norrobex.view.TopView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.BookItem;

/**
 * 导入列表适配器
 *
 */
public class ImportAdapter extends BaseAdapter {
    public static int primaryTextColor         = R.color.text_black;
    public static int importedTextColor        = R.color.text_black;
    public static int secondaryTextColor       = R.color.text_gray;
    public static int hintTextColor            = R.color.text_gray;
    /**
     * 扫描到的结果列表
     */
    private ArrayList<BookItem> items;
    /**
     * 用于记录选中的内容
     */
    private List<Integer> selectedPositions = new ArrayList<Integer>();
    private Context context             = null;
    private LayoutInflater inflater      = null;
    private SelectionListener selectionListener = null;
    /**
     * Reassigned on every getView call. toggleSelection uses its own local holder instead.
     */
    private ImportResultViewHolder holder = null;
    private TopView batchSelectView = null;
    private Drawable unselectedDrawable = null;
    private Drawable selectedDrawable = null;
    
    /**
     * Must be called before any folder checkbox is clicked, because the click handler uses these
     * views and drawables without a null check.
     */
    public void setBatchSelectViews(TopView batchSelectView,Drawable unselectedDrawable,Drawable selectedDrawable){
        this.batchSelectView = batchSelectView;
        this.unselectedDrawable = unselectedDrawable;
        this.selectedDrawable = selectedDrawable;
    }
    
    
    public ImportAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<BookItem>();
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<BookItem> getItems() {
        return items;
    }
    
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Divides the bytes by 1024 twice and formats with up to two decimals. For example, 1572864
     * bytes gives "1.5M" and 1048576 gives "1M".
     */
    private String formatSize(long bytes) {
        DecimalFormat df = new DecimalFormat("0.##");
        float megabytes = (float)bytes/1024f/1024f;
        return df.format(megabytes)+"M";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_import_result_item, null);
            holder = new ImportResultViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImportResultViewHolder) convertView.getTag();
        }
        // Clears text, visibility, checked state, clickability and icon, so a row recycled from a
        // folder or an imported item starts from defaults.
        resetViewHolder(holder);
        holder.layout.setBackgroundResource(R.drawable.mb_book_import_listview_item_selector);
        holder.nameView.setText(items.get(position).getName());
        holder.lastModifyDateView.setText(items.get(position).getLastModifyTime());

        // An imported item hides the checkbox and shows the imported label. resetViewHolder undoes
        // this for the next item.
        if(items.get(position).isAlreadyImported()){
            holder.checkBox.setVisibility(View.GONE);
            holder.importedView.setVisibility(View.VISIBLE);
        }
        // Checked state is restored from selectedPositions because a recycled row does not
        // remember which item it showed.
        if (selectedPositions.contains(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        switch (items.get(position).getFileType()) {
        // Only folder rows make the checkbox clickable. resetViewHolder turns this off again, so
        // other rows ignore direct taps on the box.
        case -1:
            // folder
            holder.checkBox.setClickable(true);
            // The listener captures this row's position and is replaced on every rebind, so a
            // recycled checkbox never toggles its old position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPositions.contains(position)) {
                        // Integer.valueOf makes List.remove(Object) drop the value instead of the
                        // element at that index.
                        selectedPositions.remove(Integer.valueOf(position));
                    } else {
                        selectedPositions.add(position);
                    }
              
                    // Each toggle either adds or removes, so the list has no duplicates. Equal
                    // sizes therefore mean every row is selected, and the batch control switches
                    // to its selected drawable.
                    if(selectedPositions.size() == items.size()){
                        batchSelectView.getBatchSelect().setSelected(true);
                        batchSelectView.getBatchSelectView().setImageDrawable(selectedDrawable);
                    }else{
                        batchSelectView.getBatchSelect().setSelected(false);
                        batchSelectView.getBatchSelectView().setImageDrawable(unselectedDrawable);
                    }
                    if(selectionListener != null){
                        selectionListener.onSelectionChanged();
                    }
                }
            });
            holder.iconView.setImageResource(R.drawable.mb_foldericon);
            // A folder shows its child count followed by the "项" suffix.
            holder.infosView.setText(items.get(position).getChildCount() + "项");
            break;
        case 1:
            holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_epub);
            holder.infosView.setText(formatSize(items.get(position).getFileSize()));
            break;
        case 2:
            holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_txt);
            holder.infosView.setText(formatSize(items.get(position).getFileSize()));
            break;
        case 3:
            holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_umd);
            holder.infosView.setText(formatSize(items.get(position).getFileSize()));
            break;
        // An unknown type keeps the cleared icon and empty info text from resetViewHolder.
        default:
            break;
        }
        return convertView;
    }
    

    /**
     * The view must be one returned by getView, so that its tag is the holder. An item that is
     * already imported only shows a warning toast and stays unselected.
     */
    public void toggleSelection(int position, View view) {
        ImportResultViewHolder holder = (ImportResultViewHolder) view.getTag();
        if(items.get(position).isAlreadyImported()){
            ToastUtils.showShortToast(context, R.string.book_import_item_click_warning);
        }else{
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(Integer.valueOf(position));
                holder.checkBox.setChecked(false);
            } else {
                selectedPositions.add(position);
                holder.checkBox.setChecked(true);
            }
            if(this.selectionListener != null){
                selectionListener.onSelectionChanged();
            }
        }
    }

    /**
     * Resets everything getView may change, including the background, which getView then sets
     * again.
     */
    protected void resetViewHolder(ImportResultViewHolder holder) {
       
        holder.nameView.setText(null);
        holder.infosView.setText(null);
        holder.lastModifyDateView.setText(null);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.infosView.setVisibility(View.VISIBLE);
        holder.lastModifyDateView.setVisibility(View.VISIBLE);
        holder.lineView.setVisibility(View.VISIBLE);
        holder.layout.setBackgroundResource(0);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(false);
        holder.checkBox.setClickable(false);
        holder.iconView.setImageResource(0);
        holder.importedView.setVisibility(View.GONE);
    }

    class ImportResultViewHolder{
        LinearLayout layout;
        TextView nameView;
        TextView infosView;
        TextView lastModifyDateView;
        ImageView iconView;
        CheckBox checkBox;
        TextView importedView;
        View lineView;


        /**
         * With a null view, every field stays null.
         */
        public ImportResultViewHolder(View v) {
            if(v != null){
                layout = (LinearLayout) v.findViewById(R.id.book_import_tv_result_layout);
                nameView = (TextView)v.findViewById(R.id.book_import_tv_result_name);
                infosView = (TextView)v.findViewById(R.id.book_import_tv_result_infos);
                lastModifyDateView = (TextView) v.findViewById(R.id.book_import_tv_result_lastmodifydate);
                iconView = (ImageView) v.findViewById(R.id.book_import_imv_result_icon);
                checkBox = (CheckBox) v.findViewById(R.id.book_import_cb_result_checked);
                importedView = (TextView) v.findViewById(R.id.book_import_tv_result_imported);
                lineView = v.findViewById(R.id.book_import_vi_result_line);
            }
        }

    }

    /**
     * 设置回调接口
     */
    public void setOnSelectionChangedListener(SelectionListener selectionListener){
        this.selectionListener = selectionListener;
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

}
