/*
 * Backs the list of scan results. It binds each file's name, size, date, icon and imported state
 * to a recycled row and tracks ticked rows by position. The checkbox is never made clickable here,
 * so selection changes only through toggleSelection. That method updates the checkbox and notifies
 * the ScanResultListener. getView resets every recycled row before binding it, so an imported or
 * ticked item leaves nothing behind.
 */
package jb.activity.mbook.business.bookimport.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.BookItem;

/**
 * 显示扫描结果的列表适配器
 *
 */
public class ScanResultAdapter extends BaseAdapter {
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
    private ScanResultListener selectionListener = null;

    public ScanResultAdapter(Context context) {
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


    public ArrayList<BookItem> getItems() {
        return items;
    }
    
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Megabytes with up to two decimals. For example, 524288 bytes gives "0.5M" and a size of zero
     * gives "0M".
     */
    private String formatSize(long bytes) {
        DecimalFormat df = new DecimalFormat("0.##");
        float megabytes = (float)bytes/1024f/1024f;
        return df.format(megabytes)+"M";
    }

    @Override
    public View getView(final int position,
                        View convertView, ViewGroup parent) {

        ImportFileViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_import_result_item, null);
            holder = new ImportFileViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImportFileViewHolder) convertView.getTag();
        }
        // Recycled rows may carry another item's imported label or check, so defaults are restored
        // before binding.
        resetViewHolder(holder);
        holder.layout.setBackgroundResource(R.drawable.mb_book_import_listview_item_selector);
        holder.nameView.setText(items.get(position).getName());
        // The size text is set for every row, whatever its file type.
        holder.infosView.setText(formatSize(items.get(position).getFileSize()));
        holder.lastModifyDateView.setText(items.get(position).getLastModifyTime());
        
        // An imported item swaps its checkbox for the imported label.
        if(items.get(position).isAlreadyImported()){
            holder.checkBox.setVisibility(View.GONE);
            holder.importedView.setVisibility(View.VISIBLE);
        }
        // The tick comes from selectedPositions, not from the recycled view.
        if (selectedPositions.contains(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        
        // Only types 1, 2 and 3 get an icon. Any other value, folders included, keeps the icon
        // cleared by resetViewHolder.
        switch (items.get(position).getFileType()) {
        case 1:
            holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_epub);
            break;
        case 2:
            holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_txt);
            break;
        case 3:
            holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_umd);
            break;
        default:
            break;
        }
        return convertView;
    }
    

    /**
     * The view must come from getView so its tag is the holder. An imported item only triggers a
     * warning toast and is never added to the selection.
     */
    public void toggleSelection(int position, View view) {
        ImportFileViewHolder holder = (ImportFileViewHolder) view.getTag();
        if(items.get(position).isAlreadyImported()){
            ToastUtils.showShortToast(context, R.string.book_import_item_click_warning);
        }else{
            if (selectedPositions.contains(position)) {
                // Integer.valueOf makes remove drop the stored value and not the element at that
                // index.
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
     * Clears everything getView may set. The checkbox is left unclickable, so its checked state
     * follows only selectedPositions.
     */
    protected void resetViewHolder(ImportFileViewHolder holder) {
       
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

    class ImportFileViewHolder{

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
        public ImportFileViewHolder(View v) {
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
    public void setOnSelectionChangedListener(ScanResultListener selectionListener){
        this.selectionListener = selectionListener;
    }

    public interface ScanResultListener {
        void onSelectionChanged();
    }
}
