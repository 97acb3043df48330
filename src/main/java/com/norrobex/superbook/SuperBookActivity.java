/*
 * Shows one recommended-book list fetched from the server. onCreate builds the views and calls
 * requestData, and the response comes back through the ControlCallback methods error,
 * notNetConnection and handleData. Those methods switch between the list, the loading spinner, a
 * retry panel and an empty-record panel, posting each change to the shared handler, and they leave
 * the screen alone once the adapter already holds rows. Tapping a row hands its RecInfo to
 * RecomViewFactory, and tapping retry runs requestData again.
 */
package com.norrobex.superbook;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.list.RequestClickListener;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.ViewFactory.RecomViewFactory;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class SuperBookActivity extends BaseActivity implements OnItemClickListener, RequestClickListener, ControlCallback {

    private SuperBookActivity activity = this;

    ListView listView;
    NotRecordView notRecordView;
    SuperBookAdapter adapter;
    
    LoadingView loadingView;
    NetFailShowView netFailView;
    /**
     * Created while the activity is constructed, so it is bound to the main thread; each network
     * callback posts its view changes here instead of touching views directly.
     */
    Handler handler = new Handler();
    private TopView topView;
    
    /**
     * 蒙版View
     */
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_superbook);

        topView = (TopView) findViewById(R.id.topView);
        TopViewUtil.setup(activity, topView);
        topView.setBaseActivity(this);

        listView = (ListView) this.findViewById(R.id.listview);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);

        netFailView = (NetFailShowView) findViewById(R.id.netFailView);
        loadingView = (LoadingView) findViewById(R.id.loading);
        notRecordView = (NotRecordView) findViewById(R.id.notRecordView);

        netFailView.setOnTryAgainClickListener(new NetFailShowView.OnTryAgainClickListener() {

            @Override
            public void tryAgainClickListener(View v) {
                onRequestClick(v);
            }
        });
        adapter = new SuperBookAdapter(SuperBookActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The response reaches the views only through posts to handler, so it is applied after
        // onCreate has returned, whatever order the rest of the setup runs in.
        requestData();
        applySkin();
        
        // A plain view filled with the _B5000000 colour is handed to OverlayUtils; onCreate passes
        // false and refreshOverlay passes true for the same view.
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
    
    /**
     * Shows the spinner, then sends a request tagged with getFunId and with this activity as its
     * listener. Retries come through here too, so the spinner reappears before each new request.
     */
    protected void requestData() {
        loadingView.setVisibility(View.VISIBLE);
        ProtocolRequest request = new ProtocolRequest(getFunId());
        request.SetSaveRes(true);
        request.setListener(this);
        RequestManager.getInstance().execute(request);
    }

    @Override
    public int getFunId() {
        return 4454;
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void error(ProtocolRequest preq) {
        // A failure replaces the screen only when nothing has been shown yet; if rows from an
        // earlier response are present, the list stays and the error is not shown.
        if (adapter.getCount() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.GONE);
                    netFailView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void finish(ProtocolRequest preq) {

    }

    @Override
    public void handleData(ProtocolRequest preq, IControl ctrl) {
        // A null control means the request ended without data: with an empty adapter the
        // empty-record panel is shown, otherwise the current rows stay.
        if (ctrl != null) {
            // A control of any type other than DCRecList falls through with no view change, so the
            // spinner stays as it was.
            if (ctrl instanceof DCRecList) {
                final DCRecList recList = (DCRecList) ctrl;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Only style 0 lists are added to the adapter; for other styles the panels
                        // still switch to the list, which then shows whatever rows the adapter
                        // already held.
                        if (recList.getStyle() == 0) {
                            adapter.addRecList(recList);
                        }
                        listView.setVisibility(View.VISIBLE);
                        netFailView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        notRecordView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            if (adapter.getCount()==0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        netFailView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        notRecordView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void notNetConnection(ProtocolRequest preq) {
        // Follows the same rule as error: a missing connection shows the retry panel only while
        // the adapter is empty.
        if (adapter.getCount() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.GONE);
                    netFailView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The adapter's getItem returns null for title rows, so recInfo is null when a section
        // header is tapped.
        RecInfo recInfo = (RecInfo)adapter.getAdapter().getItem(position);
        // For rows drawn with the rcss 2 layout, setImagUseable(0) is applied to the RecInfo
        // before it is opened.
        if(recInfo != null && recInfo.getRcss()==2){
            recInfo.setImagUseable(0);
        }
        
        RecomViewFactory.getInstance().openRecInfo(activity, recInfo);
    }

    @Override
    public void onRequestClick(View v) {
        requestData();
    }

}
