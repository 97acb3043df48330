/*
 * Shows a paged list of comics for the category passed in the launching intent under
 * "comic_category_name", fetching 50 items per request from /v1/comic. loadComics sends the
 * request for the current page, and handleData appends the reply to the comics list, advances page
 * and refreshes the adapter on the UI thread. Footer clicks call onRequestClick for the next page,
 * and onEdgeReached removes the footer once page passes the last page index. Network errors,
 * missing connections and malformed JSON all end in the same failure view, and tapping a row opens
 * ComicIntroduceActivity for that comic.
 */
package app.activity.mbook.business.comic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.norrobex.BaseActivity;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.list.RequestClickListener;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.util.DebugLog;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类搜索结果
 */
public class ComicCategoryResultActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
        RequestClickListener,ControlCallback,ListViewExt.OnEdgeListener{
    //顶部栏
    private TopView topView;
    //加载布局
    private LoadingView loadingView;
    //网络错误布局
    private NetFailShowView netFailView;
    //版块名称
    public String categoryName;
    //当前页码
    public int page=0;
    //最大页数
    public int totalPage=0;
    //列表适配器
    private ComicCategoryAdapter comicAdapter;
    //分类数据
    private ArrayList<ComicItem> comics = new ArrayList<ComicItem>();
    //列表LISTVIEW
    private ListViewExt comicListView;
    //列表底部VIEW
    private ListViewBottom footerBottom;
    /**
     * Semi-transparent view in color _B5000000, built in onCreate and handed to OverlayUtils there
     * and on every refreshOverlay.
     */
    private View maskView;

    /**
     * initViews must run before applySkin, because the overridden applySkin sets drawables on
     * topView, which initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_category_result);
        initViews();
        applySkin();
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this,maskView,false);
    }

    private void initViews(){
        topView = (TopView)findViewById(R.id.top_view);
        topView.setBacktTitle(getIntent().getStringExtra("comic_name"));
        topView.setBaseActivity(this);
        comicListView = (ListViewExt)findViewById(R.id.comic_category_result_lvs);
        loadingView = (LoadingView)findViewById(R.id.load_view);
        netFailView = (NetFailShowView)findViewById(R.id.net_fail);
        footerBottom = new ListViewBottom(this);
        categoryName = getIntent().getStringExtra("comic_category_name");
        // Requests page 0 here; if the intent carries no category name, no request is sent and the
        // list stays empty.
        loadComics(categoryName);
        // Sets the title again, now to the category name, after the earlier call with
        // "comic_name".
        topView.setBacktTitle(categoryName);
        comicListView.addFooterView(footerBottom);
        comicListView.setOnEdgeListener(this);
        // The footer starts in state 0; handleData moves it to 1 when more pages remain, and
        // onRequestClick sets 3 before each further request.
        footerBottom.setState(0);
        // Footer clicks come back to onRequestClick, which loads the next page.
        footerBottom.setOnClickReuqest(this);
        comicListView.setOnItemClickListener(this);
        comicAdapter = new ComicCategoryAdapter(this);
        comicListView.setAdapter(comicAdapter);
        TopViewUtil.setup(this,topView);
    }

    /**
     * Sends a GET for the current page with 50 items; page advances only in handleData, so a
     * request repeated after a failure asks for the same page again. An empty category sends
     * nothing and leaves the loading view as it is.
     */
    private void loadComics(String category){
        if(!TextUtils.isEmpty(category)){
            ApiRequest request = new ApiRequest();
            request.setMethod(ApiRequest.HttpMethod.GET);
            request.SetSaveRes(false);
            request.setPathSuffix("/v1/comic?");
            request.putParam("category",category);
            request.putIntParam("page",page);
            request.putIntParam("size", 50);
            request.setContentType("application/json;charset=utf-8");
            request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
            request.setListener(this);
            request.submit();
            // The loading view is shown after submit; handleData hides it on success and
            // showNetFail hides it on failure.
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted to the UI thread because it is called from the request callbacks and from the JSON
     * catch in handleData.
     */
    private void showNetFail(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                netFailView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Adds the skin's toolbar background and search icon to the top bar on top of the base class's
     * skinning.
     */
    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setBackgroundDrawables(
                SkinResources.getToolbarBackground(this),
                SkinResources.getSearchIcon(this)
        );
    }

    /**
     * Passes true where onCreate passes false for the same mask view.
     */
    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this,maskView,true);
    }

    /**
     * Every page's items are appended to the same `comics` list, which is handed to the adapter
     * each time. Only a non-empty RawControl body is read. A body without "data" or "comics"
     * raises JSONException, which shows the failure view.
     */
    @Override
    public void handleData(ProtocolRequest req, IControl ctr) {
        if(ctr != null && ctr instanceof RawControl){
            String json = ((RawControl) ctr).getDatas();
            DebugLog.print(getClass().getSimpleName(),"json : "+json);
            if(!TextUtils.isEmpty(json)){
                try{
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("comics");
                    if(jsonArray != null && jsonArray.length() > 0){
                        for(int i = 0;i < jsonArray.length(); i++){
                            comics.add(new ComicItem(jsonArray.getJSONObject(i)));
                        }
                    }
                    // Example: totalPage 3 with page 0 before this reply gives page 1, so
                    // morePages is true and the footer offers another load.
                    totalPage = DCBase.getInt("totalpage",jsonObject);
                    // page counts the pages received so far, and the next loadComics call sends it
                    // as the page number.
                    page++;
                    final boolean morePages = page < totalPage;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            comicAdapter.setItems(comics);
                            comicAdapter.notifyDataSetChanged();
                            loadingView.setVisibility(View.GONE);
                            // The footer switches to state 1 only while pages remain. `page` is
                            // read after the increment, before this runnable is posted.
                            if(morePages)
                                footerBottom.setState(1);
                        }
                    });
                }catch (JSONException e){
                    e.printStackTrace();
                    showNetFail();
                }
            }
        }
    }

    /**
     * Both failure callbacks share the same failure view.
     */
    @Override
    public void notNetConnection(ProtocolRequest protocolRequest) {
        showNetFail();
    }

    @Override
    public void error(ProtocolRequest protocolRequest) {
        showNetFail();
    }

    /**
     * Nothing runs when a request completes; all state changes happen in handleData or in the
     * failure callbacks.
     */
    @Override
    public void finish(ProtocolRequest protocolRequest) {

    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    /**
     * Forwards the edge event to the footer as a click, whatever edge it is, then drops the footer
     * once the last page is in: with totalPage 3 it goes when page reaches 3, since 3-1 < 3.
     */
    @Override
    public void onEdgeReached(int edge) {
        footerBottom.onClick(footerBottom);
        if(Integer.valueOf(totalPage)-1 < page){
            comicListView.removeFooterView(footerBottom);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Marks the footer with state 3 and requests the page held in page, which handleData has
     * already moved past the last page received.
     */
    @Override
    public void onRequestClick(View view) {
        footerBottom.setState(3);
        loadComics(categoryName);
    }

    /**
     * The list has a footer but no header, so position i indexes comics directly.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this,ComicIntroduceActivity.class);
        intent.putExtra("comic_id",comics.get(i).getComicId());
        intent.putExtra("comic_name",comics.get(i).getComicName());
        startActivity(intent);
    }
}
