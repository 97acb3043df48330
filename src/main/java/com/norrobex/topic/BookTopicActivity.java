/*
 * Lists topics page by page, with a gallery header above the list and a loading footer below it.
 * TopicGalleryRequest receives the adapter, the header and the status views and does the loading,
 * while the activity calls loadData on every resume. One onItemClick serves both the list and the
 * gallery. TopicInfo items open the topic's own page, and RecInfo items open a book introduction
 * or follow the item's href.
 */
package com.norrobex.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.norrobex.BaseActivity;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.monthly.MonthlyListActivity;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.protocol.data.TopicInfo;
import com.norrobex.util.UrlParams;
import com.norrobex.view.GalleryHeaderView;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 专题列表
 */
public class BookTopicActivity extends BaseActivity implements OnItemClickListener{

	
    private BookTopicActivity activity = this;
    private ListViewExt listView;
    private TopicAdapter adapter;
    /**
     * init is called in onCreate, which Android always runs before the first onResume, where
     * loadData is called.
     */
    private TopicGalleryRequest pageController = null;
    private TopView topView;
    
    private GalleryHeaderView headerView;
    
    /**
     * 蒙版View
     */
    private View maskView;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_topic);

        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(activity, topView);
        topView.setBaseActivity(this);
        topView.setBacktTitle(R.string.booktopicactivity_1);
        adapter = new TopicAdapter(this);
        headerView = new GalleryHeaderView(this);
        // The gallery shares this listener, so onItemClick receives gallery items as well as list
        // rows.
        headerView.setOnItemClickListener(this);
        pageController = new TopicGalleryRequest(adapter,headerView);
        listView = (ListViewExt) findViewById(R.id.listview);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(this);
        
        NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
        NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);
        final ListViewBottom footer = new ListViewBottom(activity);
        // The header and footer are added before setAdapter, which older Android versions require.
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
            @Override
            public void onEdgeReached(int edge) {
                // Reaching edge 2 fires the footer's own click handler, the same path as tapping
                // the footer.
                if (edge == 2) {
                    footer.onClick(footer);
                }
            }
        });
        pageController.init(loadingView, footer, netFailView, notRecordView,listView);
        applySkin();
        
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(
                R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }
    
    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity),
                SkinResources.getSearchIcon(activity));
    }
    
    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, maskView, true);
    }
    
    @Override
	public int getFunId() {
		return 4005;
	}
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        pageController.loadData();
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// For the list, getAdapter returns the header-wrapping adapter, so the header and footer
		// positions yield null and match neither check below.
		Object obj = adapter.getAdapter().getItem(position);
		
		if (obj instanceof TopicInfo) {
            TopicInfo info = (TopicInfo) obj;
            // Passes the cover URL chosen by getOptimaSrc as imgid, which the item screen hands on
            // to its header.
            BookTopicItemActivity.launchWithInfo(activity, info.getId(), info.getTitle(), info.getPubTime(),
                    info.getNumber(), info.getSummary(), info.getCover().getOptimaSrc(activity));
		}
		
		if (obj instanceof RecInfo) {
			RecInfo rec = (RecInfo) obj;
			// rType 1 items open the book introduction with the RecInfo as the BOOKINFO_KEY extra,
			// with FLAG_ACTIVITY_CLEAR_TOP set.
			if (rec.getrType() == 1) {
				Intent it = new Intent(activity, BookIntroductionActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtra("BOOKINFO_KEY", rec);
				startActivity(it);
			} else {
				String orderString = rec.getHref();
				// Other items are routed by the funid query parameter of their href: 4481 opens
				// MonthlyListActivity directly, and any other value goes to ProtocolPageTool as a
				// server order.
				int fid = UrlParams.getIntParam(orderString, "funid");
				
				if (fid == 4481) {
					startActivity(new Intent(this, MonthlyListActivity.class));
				} else {
					ProtocolPageTool.handleServerOrder(this, null,orderString,0);

				}
			}
		}
	}
}
