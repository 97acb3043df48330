/*
 * Shows a recommendation block as a grid of items through RecInfoAdapter and opens a tapped item
 * through the shared RecomViewFactory.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;

import java.util.List;

import jb.activity.mbook.R;

/**
 * <br>类描述:简介标签<br>
 * <br>功能详细描述:<br>
 * 以表格展示推荐项<br>
 */
public class SimpleLableView extends LinearLayout implements AdapterView.OnItemClickListener, RecomItemView {

    private DCRecList data;
    private List<RecInfo> items;

    private Context context;
    private RecomViewFactory dispatcher;

    private NoScrollGridView gridView;
    private RecInfoAdapter adapter;

    public SimpleLableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        dispatcher = RecomViewFactory.getInstance();
        inflate(context, R.layout.layout_simple_label, this);

        gridView = (NoScrollGridView) findViewById(R.id.simple_lable_table_item_nsgv);
    }

    /**
     * A null or empty list removes the adapter so the grid shows nothing; otherwise a new adapter
     * is built for each binding and the grid's click listener is set.
     */
    private void bindItems(List<RecInfo> recInfos) {
        if (recInfos == null || recInfos.size() == 0) {
            adapter = null;
            gridView.setAdapter(null);
            return;
        }
        adapter = new RecInfoAdapter(context);
        adapter.setRecInfos(recInfos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void setData(DCRecList data) {
        if (data == null)
            return;
        // Rebinds only for a different DCRecList object; passing the same instance again is
        // ignored.
        if (data != this.data) {
            this.data = data;
            this.items = data.getRecList();
            bindItems(this.items);
        }

    }

    public DCRecList getData() {
        return this.data;
    }

    @Override
    public int getItemType() {
        // Type 0 until data is set, then the block's style.
        if (data == null)
            return 0;
        return data.getStyle();
    }

    @Override
    public void refresh() {

    }

    public List<RecInfo> getList() {
        return this.items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes the same list that was handed to the adapter, so each position
        // matches its item.
        dispatcher.openRecInfo(context, items.get(position));
    }

}
