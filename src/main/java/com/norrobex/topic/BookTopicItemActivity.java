/*
 * Shows one topic: its header card and a paged list of its books. Callers start it through
 * startFromUrl, launchById or launchWithInfo, and each of these packs the intent extras that
 * onCreate reads back, with a fallback to a default title. The id and title go to
 * BookTopicRequest, which fills the adapter and drives the loading, failure, empty and footer
 * views. Tapping a book opens its introduction page.
 */
package com.norrobex.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.stat.Statistics;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.UrlParams;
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

public class BookTopicItemActivity extends BaseActivity implements OnItemClickListener {

    private BookTopicItemActivity activity = this;

    /**
     * 默认标题
     */
    public static String defaultTitle;
    
    private BookTopicRequest controller;
    private TopicBookAdapter adapter = null;
    private TopView topView;
    
    private TopicItemView header;

    /**
     * 蒙版View
     */
    private View maskView;

    /**
     * 当前接受数据的模块的相关ID
     */
    private int bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // defaultTitle is static, so each onCreate overwrites the one value shared by all
        // instances; it is the fallback when the intent brings no title.
        defaultTitle = getString(R.string.booktopicitemactivity_1);
        setContentView(R.layout.mb_book_topicitem);

        topView = (TopView) findViewById(R.id.topView);
        TopViewUtil.setup(activity, topView);

        // The topic id defaults to -1 when the extra is absent; getStatRecord reports the same
        // value.
        bookId = getIntent().getIntExtra("ID", -1);
        String title = getIntent().getStringExtra("TITLE");
        if (title == null || "".equals(title)) {
            title = defaultTitle;
        }
        String pubTime = getIntent().getStringExtra("pubTime");
        // number arrives as an int extra and is turned into text, so an absent extra becomes "0",
        // which suppresses the header below.
        String number = getIntent().getIntExtra("number", 0) + "";
        String summary = getIntent().getStringExtra("summary");
        String imgid = getIntent().getStringExtra("imgid");

        String vipUrl = getIntent().getStringExtra("vipurl");

        header = new TopicItemView(BookTopicItemActivity.this);
        topView.setBacktTitle(title);
        topView.setBaseActivity(activity);

        ListViewExt listView = (ListViewExt) findViewById(R.id.listview);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);

        NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
        NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);

        adapter = new TopicBookAdapter(this);
        final ListViewBottom footer = new ListViewBottom(activity);

        // title has already been replaced by defaultTitle when missing, so the header mostly
        // depends on number: launchById passes 0 and gets no header, while launchWithInfo with a
        // number of 5 adds one.
        if (title != null && !title.equals("") && number != null && !number.equals("0")) {
            listView.addHeaderView(header);
        }
        // The header and footer go in before setAdapter, which older Android versions require.
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
          @Override
          public void onEdgeReached(int edge) {
              if (edge == 2) {
                  footer.onClick(footer);
              }
          }
        });

        // The controller receives the top view, adapter, id and title, and then the status views
        // and the list through init; loadData runs once here, not on resume.
        controller = new BookTopicRequest(topView, adapter, bookId, title);
        controller.init(loadingView, footer, netFailView, notRecordView, listView);
        // vipUrl is null when the activity was started by launchWithInfo or launchById, since
        // neither sets that extra.
        header.bind(title, pubTime, number, summary, imgid, vipUrl);
        controller.loadData();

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 头部视图只在有期数时添加
        position = position - ((ListView) parent).getHeaderViewsCount();
        // Example: with the header present, tapping the first book gives 1 - 1 = 0. The footer's
        // shifted position equals the book count and is rejected, and so is the header at -1.
        if (position < 0 || position >=adapter.getCount())
            return;
        // The item is cast to BookInfo, so the adapter must hold BookInfo objects.
        BookInfo bookInfo = (BookInfo) adapter.getItem(position);
        Intent it = new Intent(this, BookIntroductionActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("BOOKINFO_KEY", bookInfo);
        startActivity(it);
    }

    @Override
    public int getFunId() {
        return 4006;
    }

    /**
     * 获取统计数据需要的ext数据，根据不同的页面需要传出不同的ext统计
     */
    @Override
    public String getStatRecord() {
        // With no ID extra this formats -1.
        return Statistics.formatNullableRank(bookId);
    }
    
	/**
	 * Reads specid, titl, time, num, desc, imgsrc and vipurl from the order string's query
	 * parameters. pver and showbuy are appended to vipUrl only when they are present and
	 * non-empty. Example: an order with pver set and no showbuy yields vipUrl plus only a pver
	 * parameter.
	 */
	public static void startFromUrl(Activity activity, String orderString) {
		int id = UrlParams.getIntParam(orderString, "specid");
		String title = UrlParams.getString(orderString, "titl");
		String pubTime = UrlParams.getString(orderString, "time");
		int number = UrlParams.getIntParam(orderString, "num");
		String summary = UrlParams.getString(orderString, "desc");
		String imgid = UrlParams.getString(orderString, "imgsrc");
		String vipUrl = UrlParams.getString(orderString, "vipurl");
        String pVer = UrlParams.getString(orderString, "pver");
        String showBuy=UrlParams.getString(orderString, "showbuy"); 
        if(pVer!=null&&!"".equals(pVer)){
            vipUrl = UrlParams.appendParam(vipUrl, "pver", pVer);
        }
        if(showBuy!=null&&!"".equals(showBuy)){
            vipUrl = UrlParams.appendParam(vipUrl, "showbuy", showBuy);
        }
		launchWithExtras(activity, id, title, pubTime, number, summary, imgid, vipUrl);
	}
    /**
     * Sets the same extras as launchWithInfo plus vipurl, and starts the activity from the given
     * one.
     */
    private static void launchWithExtras(Activity context, int id, String title, String pubTime, int number,
            String summary, String imgid, String vipUrl) {
        Intent it = new Intent().setClass(context, BookTopicItemActivity.class);
        it.putExtra("ID", id);
        it.putExtra("TITLE", title);
        it.putExtra("pubTime", pubTime);
        it.putExtra("number", number);
        it.putExtra("summary", summary);
        it.putExtra("imgid", imgid);
        it.putExtra("vipurl", vipUrl);
        if (ImageLoader.getInstance().getFromMemory(imgid) != null){
        }
        context.startActivity(it);
    }
    
    
    /**
     * Only the id is known, so every text extra is empty and number is 0; onCreate then shows
     * defaultTitle and adds no header.
     */
    public static void launchById(Context activity, int id) {
        launchWithInfo(activity, id, "", "", 0, "", "");
    }

    /**
     * Takes any Context and sets no vipurl extra.
     */
    public static void launchWithInfo(Context activity, int id, String title, String pubTime, int number,
            String summary, String imgid) {
        Intent it = new Intent().setClass(activity, BookTopicItemActivity.class);
        it.putExtra("ID", id);
        it.putExtra("TITLE", title);
        it.putExtra("pubTime", pubTime);
        it.putExtra("number", number);
        it.putExtra("summary", summary);
        it.putExtra("imgid", imgid);
        if (ImageLoader.getInstance().getFromMemory(imgid) != null)
            ;
        activity.startActivity(it);
    }

}
