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
        pager.setOnScrollPositionListenser(navigation);

        tabInfos = StartGetData.getRankTabs();

        //添加
        List<String> numTabs = new ArrayList<>();
        for (int i = 0; i < tabInfos.size(); i++) {
            numTabs.add(tabInfos.get(i).getTitle());
        }
        //设置
        navigation.setOnTabClickListenser(this);
        navigation.setTabs(numTabs);
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        
        rankLists.clear();
        // one list page per rank tab
        for (int i = 0; i < numTabs.size(); i++) {           
            View viewfragment = inflater.inflate(R.layout.mb_listpage_item, null);
            pager.addView(viewfragment);
            
			RankBookAdapter rbadapter = new RankBookAdapter(getActivity());			
			ListViewExt list = (ListViewExt)viewfragment.findViewById(R.id.listview);
			list.setCacheColorHint(Color.TRANSPARENT);
			list.setDividerHeight(0);
			list.setVerticalScrollBarEnabled(false);
			list.setOnScrollListener(null);
			list.setFadingEdgeLength(0);
			
			RankBookLoader rbloader = new RankBookLoader(tabInfos.get(i).getPty(), rbadapter, list);
			rankLists.add(rbloader);
			
			NetFailShowView netFailShowView = (NetFailShowView)viewfragment.findViewById(R.id.netFailView);
			LoadingView loadingView = (LoadingView)viewfragment.findViewById(R.id.loading);
			NotRecordView noRecordView = (NotRecordView)viewfragment.findViewById(R.id.notRecordView);
			final ListViewBottom bottomV = new ListViewBottom(getActivity());
			list.addFooterView(bottomV);
			
			list.setAdapter(rbadapter);
			list.setOnItemClickListener(rbadapter);
			list.setOnEdgeListener(new ListViewExt.OnEdgeListener() {				
				@Override
				public void onEdgeReached(int edge) {
					if(edge == 2){
						bottomV.onClick(bottomV);
					}				
				}
			});
			
			rbloader.init(loadingView, bottomV, netFailShowView, noRecordView, list);
        }
    }

    private void loadCurrentScreen() {
        rankLists.get(pager.getCurScreen()).loadIfEmpty();
    }

    @Override
    public void onTabClick(int index, View v) {
        pager.smoothScrollToScreen(index);
    }

    @Override
    public void onScreenChanged(int curScreen, int lastScreen) {
        rankLists.get(curScreen).loadIfEmpty();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
