/*
 * Shows a paged list of features fetched as JSON from "/func/specialList". onCreate builds the
 * views, requests the first page, applies the skin and adds a mask overlay. Each response goes
 * through handleData to parseResponse, which appends the parsed items to a copy of models and
 * records the server's current and last page. refreshList then hands the list to the adapter on
 * the UI thread. More pages load when the footer is tapped or the list reaches its edge, and both
 * paths end in loadData. A tapped item opens either a native detail screen or a web page,
 * depending on whether it carries a URL.
 */
package jb.activity.mbook.business.feature;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norrobex.BaseActivity;
import com.norrobex.list.RequestClickListener;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.norrobex.webView.X5WebViewActivity;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureActivity extends BaseActivity implements AdapterView.OnItemClickListener, RequestClickListener, ControlCallback {

    private ListViewExt listView;
    private TopView topView;
    private LoadingView loadView;
    private NetFailShowView netFailView;
    private NotRecordView notRecordView;
    private ListViewBottom bottomView;

    /**
     * Filled from each response but not read anywhere in this class.
     */
    private int pageStart;
    private int pageEnd;
    private int perPage;
    private int total;
    private int maxPage;
    /**
     * Holds the page number the server last reported; 0 means nothing has loaded yet.
     */
    private int currentPage = 0;

    private ArrayList<FeatureListModel> models;
    private FeatureListAdapter adapter;

    private View maskView;

    private boolean parseFailed;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_list);
        initViews();
        loadData();
        // The null check inside applySkin covers calls made before initViews has found topView.
        applySkin();

        //遮罩层
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        // Registered here with false and updated with true on each refreshOverlay.
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    protected void applySkin() {
        super.applySkin();
        if (topView != null)
            topView.setBackgroundDrawable(SkinResources.getToolbarBackground(this));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, maskView, true);
    }


    private void initViews() {
        listView = (ListViewExt) findViewById(R.id.list_view);
        topView = (TopView) findViewById(R.id.top_view);
        loadView = (LoadingView) findViewById(R.id.load_view);
        netFailView = (NetFailShowView) findViewById(R.id.net_fail);
        notRecordView = (NotRecordView) findViewById(R.id.not_record);

        topView.setBaseActivity(this);
        topView.setBacktTitle("专题");

        bottomView = new ListViewBottom(this);
        // The footer stays hidden until the first successful refreshList makes it visible. State 3
        // is set while a request runs, 1 after a success and 2 after a failure.
        bottomView.setState(1);
        bottomView.setOnClickReuqest(this);
        bottomView.setVisibility(View.GONE);

        listView.addFooterView(bottomView);

        listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
            @Override
            public void onEdgeReached(int edge) {
                // Forwards to the footer's own click handling, so reaching the list edge behaves
                // the same as tapping the footer.
                bottomView.onClick(bottomView);
            }
        });

        adapter = new FeatureListAdapter(this);
        listView.setAdapter(adapter);
        // No header views are added, so the row position indexes models directly.
        listView.setOnItemClickListener(this);

        TopViewUtil.setup(this, topView);
    }

    private void loadData() {
        // The currentPage > 0 guard keeps the first load from being skipped, since both values
        // start at 0. Once the last page has arrived, the footer is removed instead of sending
        // another request.
        if(currentPage > 0 && currentPage == maxPage){
            listView.removeFooterView(bottomView);
        }else{
            loadView.setVisibility(View.VISIBLE);
            bottomView.setState(3);

            ApiRequest request = new ApiRequest();
            request.setMethod(ApiRequest.HttpMethod.GET);
            request.setContentType("application/json;charset=utf-8");
            request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
            request.setPathSuffix("/func/specialList?");
            // The first request sends page 0 as is. After that, the next page is requested; for
            // example, a response that reported page 3 makes the next request send 4.
            int page = currentPage;
            if (page != 0) {
                page += 1;
            }
            request.putIntParam("page", page);
            request.setListener(this);
            request.submit();
        }

    }

    private void parseResponse(String json){
        // Reset on each call so an earlier failure does not stick. An empty body leaves the flag
        // false and models unchanged, so handleData still takes the refresh path.
        parseFailed = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObject = new JSONObject(json);
                pageStart = DCBase.getInt("start", jObject);
                pageEnd = DCBase.getInt("end", jObject);
                perPage = DCBase.getInt("perPage", jObject);
                total = DCBase.getInt("total", jObject);
                int page = DCBase.getInt("page", jObject);
                int max = DCBase.getInt("maxPage", jObject);
                // a new list: the adapter keeps showing the old one until refreshList, on the UI thread
                ArrayList<FeatureListModel> list = models == null ? new ArrayList<FeatureListModel>() : new ArrayList<FeatureListModel>(models);
                // getJSONArray throws when "data" is missing. The catch then sets the flag and
                // leaves models and the page numbers unchanged, because they are assigned only
                // after the whole parse succeeds.
                JSONArray jsArray = jObject.getJSONArray("data");
                if (jsArray != null && jsArray.length() > 0) {
                    for (int i = 0; i < jsArray.length(); i++) {
                        FeatureListModel listModel = new FeatureListModel(jsArray.getJSONObject(i));
                        list.add(listModel);
                    }
                }
                models = list;
                currentPage = page;
                maxPage = max;
            } catch (Exception e) {
                e.printStackTrace();
                parseFailed = true;
            }
        }

    }

    public void refreshList(){
        // Posted with runOnUiThread so the views change on the main thread, whichever thread
        // delivers the response.
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.setItems(models);
                adapter.notifyDataSetChanged();
                loadView.setVisibility(View.GONE);
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setState(1);

                netFailView.setVisibility(View.GONE);
                notRecordView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRequestClick(View v) {
        loadData();
    }

    @Override
    public void handleData(ProtocolRequest request, IControl control) {
        // Only RawControl responses are handled; any other control type is ignored.
        if (control != null && control instanceof RawControl) {
            String json = ((RawControl) control).getDatas();
            parseResponse(json);
            if (parseFailed) {
                error(request);
            } else {
                refreshList();
            }
        }
    }

    @Override
    public void notNetConnection(ProtocolRequest request) {
        runOnUiThread(new Runnable() {
            public void run() {
                loadView.setVisibility(View.GONE);
                // The full-screen failure view appears only when nothing has loaded yet. Otherwise
                // the loaded rows stay visible and only the footer switches to its failure state.
                if(models == null || models.size() == 0){
                    netFailView.setVisibility(View.VISIBLE);
                }
                bottomView.setState(2);
                notRecordView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void error(ProtocolRequest request) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadView.setVisibility(View.GONE);
                if(models == null || models.size() == 0){
                    netFailView.setVisibility(View.VISIBLE);
                }
                bottomView.setState(2);
                notRecordView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void finish(ProtocolRequest request) {

    }

    @Override
    public boolean isRecycle() {
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(models != null){
            // An item with an empty URL opens the native detail screen keyed by its featureId.
            // Otherwise a web view opens with type 3 and the item's URL.
            if(TextUtils.isEmpty(models.get(position).getUrl())){
                Intent intent = new Intent(this, FeatureDetailActivity.class);
                intent.putExtra("featureId", models.get(position).getFeatureId());
                startActivity(intent);
            }else{
                Intent intent = new Intent(this, X5WebViewActivity.class);
                intent.putExtra("type",3);
                intent.putExtra("url", models.get(position).getUrl());
                startActivity(intent);
            }
        }
    }
}
