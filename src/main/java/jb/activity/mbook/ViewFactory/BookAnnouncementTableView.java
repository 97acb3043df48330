/*
 * Lays out announcement recommendations in a non-scrolling grid backed by an
 * `AnnouncementAdapter`. Each new `DCRecList` instance gets a fresh adapter over its list. A grid
 * tap opens the `RecInfo` at that position through the shared `RecomViewFactory`, then passes the
 * position to the adapter's `updateDot`.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;

import java.util.List;

import jb.activity.mbook.R;

/**
 * 公告表格型，网格展示
 */
public class BookAnnouncementTableView extends FrameLayout implements AdapterView.OnItemClickListener, RecomItemView {

    private Context context;
    private AnnouncementAdapter adapter;
    private NoScrollGridView gridView;
    private DCRecList data;
    private List<RecInfo> list;
    private RecomViewFactory actionHandler;

    public BookAnnouncementTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        actionHandler = RecomViewFactory.getInstance();

        inflate(context, R.layout.item_table_book_announcement, this);

        gridView = (NoScrollGridView) this.findViewById(R.id.item_table_book_announcement_gv);
    }

    @Override
    public void setData(DCRecList data) {
        // The check is by reference. The adapter and click listener are attached only on the first
        // non-null data, so taps before any `setData` are not handled here.
        if(null!=data && this.data!=data){
            this.data=data;
            list = data.getRecList();
            adapter = new AnnouncementAdapter(context);
            adapter.setRecInfos(list);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }
    }

    public DCRecList getData() {
        return data;
    }

    @Override
    public int getItemType() {
        // 0 when no data has been set, otherwise the style of the bound list.
        return data==null ? 0 : data.getStyle();
    }

    @Override
    public void refresh() {
    }

    public List<RecInfo> getList() {
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        actionHandler.openRecInfo(context, list.get(position));

        adapter.updateDot(position);
    }
}
