/*
 * Shows the ranking page as a horizontally paged set of book lists, one page per rank tab read
 * from StartGetData.getRankTabs. The navigation tabs and the pager stay linked both ways: a tab
 * click scrolls the pager, and pager scrolling is reported back to the navigation view. Each page
 * gets its own adapter, list and RankBookLoader, stored in rankLists at the same index as its tab
 * and pager screen. Only the screen currently shown is loaded; other screens load the first time
 * they become current.
 */
package jb.activity.mbook.business.main.fragments;

import android.os.Bundle;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrobex.protocol.control.otherControl.StartGetData;
import com.norrobex.protocol.data.RankTabInfo;
import com.norrobex.rank.RankBookAdapter;
import com.norrobex.rank.RankBookLoader;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NavigationView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class RankingFragment extends Fragment implements HorizonScrollLayout.OnScrollListener, NavigationView.OnTabClickListener {

    NavigationView navigation = null;
    private HorizonScrollLayout pager = null;
    List<RankTabInfo> tabInfos = null;
    /**
     * Index i holds the loader for tab i and pager screen i; onScreenChanged and loadCurrentScreen
     * look loaders up by screen number, so this alignment must be kept.
     */
    List<RankBookLoader> rankLists = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_ranking, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        loadCurrentScreen();
    }

    private void initViews() {
        navigation = (NavigationView)getActivity().findViewById(R.id.ranking_nv_tabs);

        pager = (HorizonScrollLayout)getActivity().findViewById(R.id.ranking_hsv_content);
        pager.setBounceScroll(false);
        pager.setOnScrollListener(this);
        // The navigation view gets the pager's scroll position so its tab indicator can follow the
        // scroll.
        pager.setOnScrollPositionListenser(navigation);

        // Tab titles and the per-page pty values below both come from this list, so titles and
        // pages line up by position.
        tabInfos = StartGetData.getRankTabs();

        //添加
        List<String> tabTitles = new ArrayList<>();
        for (int i = 0; i < tabInfos.size(); i++) {
            tabTitles.add(tabInfos.get(i).getTitle());
        }
        //设置
        navigation.setOnTabClickListenser(this);
        navigation.setTabs(tabTitles);
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        
        // Cleared before rebuilding so index i again matches the page added at screen i.
        rankLists.clear();
        // one list page per rank tab
        for (int i = 0; i < tabTitles.size(); i++) {           
            // Pages are inflated with no parent and then added to the pager one by one, so the
            // order of this loop fixes the screen order.
            View pageView = inflater.inflate(R.layout.mb_listpage_item, null);
            pager.addView(pageView);
            
			RankBookAdapter rankAdapter = new RankBookAdapter(getActivity());			
			ListViewExt list = (ListViewExt)pageView.findViewById(R.id.listview);
			list.setCacheColorHint(Color.TRANSPARENT);
			list.setDividerHeight(0);
			list.setVerticalScrollBarEnabled(false);
			list.setOnScrollListener(null);
			list.setFadingEdgeLength(0);
			
			RankBookLoader rankLoader = new RankBookLoader(tabInfos.get(i).getPty(), rankAdapter, list);
			rankLists.add(rankLoader);
			
			NetFailShowView netFailShowView = (NetFailShowView)pageView.findViewById(R.id.netFailView);
			LoadingView loadingView = (LoadingView)pageView.findViewById(R.id.loading);
			NotRecordView noRecordView = (NotRecordView)pageView.findViewById(R.id.notRecordView);
			// Final so the edge listener below can reach it; it is added as a list footer and also
			// handed to the loader.
			final ListViewBottom bottomView = new ListViewBottom(getActivity());
			list.addFooterView(bottomView);
			
			list.setAdapter(rankAdapter);
			list.setOnItemClickListener(rankAdapter);
			list.setOnEdgeListener(new ListViewExt.OnEdgeListener() {				
				@Override
				public void onEdgeReached(int edge) {
					// When the list reports edge 2, the footer's own click handler runs, the same
					// path as a user tapping the footer.
					if(edge == 2){
						bottomView.onClick(bottomView);
					}				
				}
			});
			
			// The loader gets the page's loading, footer, network-failure and empty-state views
			// along with the list.
			rankLoader.init(loadingView, bottomView, netFailShowView, noRecordView, list);
        }
    }

    private void loadCurrentScreen() {
        // Loads only the screen showing at creation; with a tab list of 4, for example, the three
        // other loaders stay empty until their screen is reached.
        rankLists.get(pager.getCurScreen()).loadIfEmpty();
    }

    @Override
    public void onTabClick(int index, View v) {
        // Scrolls only; loading happens when the pager reports the screen change through
        // onScreenChanged.
        pager.smoothScrollToScreen(index);
    }

    @Override
    public void onScreenChanged(int curScreen, int lastScreen) {
        // loadIfEmpty lets revisiting a screen skip a new load once its loader already holds data.
        rankLists.get(curScreen).loadIfEmpty();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
