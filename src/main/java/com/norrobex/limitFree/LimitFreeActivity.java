/*
 * Shows a list of limited-time-free books beneath a header holding a summary text and a cover
 * image, both taken from the launching Intent. onCreate wires a LimitFreeListHeader, a
 * LimitFreeAdapter and a LimitFreeController to the ListView and to the loading, network-failure
 * and empty views from the layout, and the controller fetches book lists and feeds them to the
 * adapter. The first onResume fills the header and asks the controller to load. Skin drawables and
 * a translucent overlay view are applied at creation and again through the applySkin and
 * refreshOverlay overrides.
 */
package com.norrobex.limitFree;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class LimitFreeActivity extends BaseActivity implements 
    AdapterView.OnItemClickListener {

    private LimitFreeActivity activity = this;
    
    private TopView topView = null;
    private ListView listView = null;
    private LimitFreeListHeader header = null;
    private LimitFreeAdapter adapter = null;
    private LimitFreeController controller = null;
    /**
     * Guards onResume so the header is filled and the load requested only on the first resume, not
     * on every return to this screen.
     */
    private boolean needsLoad = true;
    
    private String detailText = "";
    private String picUrl = "";

    private View  maskView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_limit_free);
        topView = (TopView)findViewById(R.id.topview);
        TopViewUtil.setup(activity,topView);
        topView.setBaseActivity(activity);
        topView.setBacktTitle(R.string.limitfreeactivity_1);
        Intent intent = this.getIntent();
        // Either extra may be absent and come back null; LimitFreeListHeader.setData turns a null
        // detail into empty text and skips the image for a null or empty URL.
        detailText = intent.getStringExtra("extra_detail");
        picUrl = intent.getStringExtra("extra_picsrc");
        
        header = new LimitFreeListHeader(this, null);
        adapter = new LimitFreeAdapter(this);
        listView = (ListView) findViewById(R.id.listview);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(this);
        // The header is added before setAdapter, an order older ListView versions require; it
        // takes list position 0, so adapter rows start at list position 1.
        listView.addHeaderView(header);
        
        NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
        NotRecordView emptyView = (NotRecordView) findViewById(R.id.notRecordView);
         
        controller = new LimitFreeController(adapter);
        // No view is passed in the second slot, where PersonalMonthlyListActivity passes a
        // ListViewBottom footer.
        controller.init(loadingView, null, netFailView, emptyView, listView);
        listView.setAdapter(adapter);
        // topView is already assigned at this point, which applySkin needs because it dereferences
        // it.
        initSkin();
        applySkin();
       
        maskView = new View(this);
        maskView.setBackgroundColor(this.getResources().getColor(R.color._B5000000));
        // The mask is a translucent view handed to OverlayUtils; refreshOverlay passes the same
        // view again with true.
        OverlayUtils.updateOverlay(this, maskView, false);
    }
    @Override
    protected void applySkin(){
        super.applySkin();
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity),  SkinResources.getSearchIcon(activity));
    }

    @Override
    protected void refreshOverlay(){
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, maskView, true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (needsLoad) {
            needsLoad = false;
            header.setData(detailText, picUrl);
            controller.loadIfEmpty();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position,
            long id) {
        position -= 1;
    }
    
    @Override
    public int getFunId() {
        // The same number the controller passes to its ProtocolRequest.
        return 4485;
    }
}
