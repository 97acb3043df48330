/*
 * Hosts the filtered book list. onCreate wires a ListViewExt, a spacer header, a paging footer, a
 * BookResultAdapter and a ResultLoader together. handleIntent then reads the filter from the
 * launching intent and starts loading. The adapter is shared by the list, the list's click
 * handling and the loader, which appends each fetched page to it. When a new intent reaches the
 * running activity, the old results are cleared before the new filter is loaded.
 */
package jb.activity.mbook.business.selecter.result;

import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.norrobex.BaseActivity;
import com.norrobex.util.ScreenUtil;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class SelectionerResultActivity extends BaseActivity {

    private ListViewExt listView = null;
    public BookResultAdapter adapter;
    private ResultLoader loader = null;
    private ListViewBottom footer;

    private TopView topView;
    private View         overlayView;   // 灰度层

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_selectioner_result);
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(this,topView);
        topView.setBacktTitle(R.string.selection_tip);
        topView.setBaseActivity(this);
        listView = (ListViewExt) findViewById(R.id.listview);
        NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
        LoadingView loading = (LoadingView) findViewById(R.id.loading);
        NotRecordView noRecordView = (NotRecordView) findViewById(R.id.notRecordView);
        listView.setBackgroundResource(R.color.white);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        // The 7dp spacer header shifts list positions by one, which BookResultAdapter's click
        // handling subtracts.
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(this, 7.0F))
        );
        listView.addHeaderView(header);
        listView.setFadingEdgeLength(0);
        adapter = new BookResultAdapter(this, listView);
        listView.setAdapter(adapter);
        // The same adapter handles row clicks, and the loader receives it so fetched pages are
        // appended to it.
        listView.setOnItemClickListener(adapter);
        loader = new ResultLoader(topView, adapter);
        /* 以下为分页实现的代码 */
        footer = new ListViewBottom(this);
        listView.addFooterView(footer);
        listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {

            @Override
            public void onEdgeReached(int edge) {
                // Edge value 2 loads the next page by simulating a tap on the footer, which reuses
                // the footer's own click handling.
                if (edge == 2) {
                    // Load the next page
                    footer.onClick(footer);
                }
            }
        });

        // Hands the loader its status views and the list; this runs before handleIntent, so the
        // first load already has them.
        loader.init(loading, footer, netFailView, noRecordView, listView);
        // 处理更新皮肤
        initSkin();
        applySkin();
        // 增加遮罩
        overlayView = new View(this);
        overlayView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, overlayView, false);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing first keeps the previous filter's books out of the new results and brings the
        // loader's data count to 0.
        adapter.clear();
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        if (intent != null) {
            String type;
            String other;
            // Missing int extras default to 0 and missing string extras arrive as null, which
            // setParams turns into "".
            int attribution = intent.getIntExtra("l", 0);
            type = intent.getStringExtra("m");
            int wordCount = intent.getIntExtra("w", 0);
            int updateTime = intent.getIntExtra("t", 0);
            other = intent.getStringExtra("o");
            loader.setParams(attribution, type, wordCount, updateTime, other);
            loader.loadIfEmpty();
            cancelDialog(69912);
        }
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        findViewById(R.id.topview).setBackgroundDrawable(
                SkinResources.getToolbarBackground(this));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(SelectionerResultActivity.this,overlayView,true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getFunId() {
        return 4627;
    }

}
