/*
 * Builds the recommendation page from server lists: each tab selection submits a ProtocolRequest,
 * and each partial result posted back describes one block of the page. Results are applied on the
 * handler's thread. A list with style 9 fills the tab strip, style 1 fills the banner, and any
 * other style becomes an item view appended to contentLayout, reusing a previously recycled view
 * of the same type when one exists. The banner always stays at index 0 of contentLayout, so a
 * child count of 1 means no item has arrived. Results from any request other than the latest are
 * dropped.
 */
package jb.activity.mbook.business.main.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrobex.free.BookFreeBookView;
import com.norrobex.free.BookFreeLumpView;
import com.norrobex.net.DataCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.recom.BookRecomBannerView;
import com.norrobex.recom.BookRecomGuessLike;
import com.norrobex.recom.BookRecomStart;
import com.norrobex.recom.BookRecomTabView;
import com.norrobex.recom.BookRecomTextLinkItem;
import com.norrobex.recom.BookRecomYiDianItem;
import com.norrobex.recom.BookRecomZaiKantem;
import com.norrobex.recom.RecomItemView;
import com.norrobex.special.BookSpecialBookView;
import com.norrobex.stat.Statistics;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.PacketWriter;
import com.norrobex.util.UrlParams;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.widget.InfoView;

public class RecommendFragment extends Fragment implements DataCallback, BookRecomTabView.TabClickListener, InfoView.OnInfoViewClickListener {

    private InfoView infoView;
    private LinearLayout contentLayout;

    private BookRecomBannerView bannerView;
    private BookRecomTabView tabView;

    private ProtocolRequest currentRequest = null; // current ProtocolRequest
    /**
     * Created with the fragment, so it binds to the looper of the thread that constructs the
     * fragment; both onResult and finish post through it.
     */
    private Handler handler = new Handler(); // update view via handler in UI
    // thread
    // Books view item, which wait for display
    private List<RecomItemView> cachedItems = new ArrayList<>();

    /**
     * Last tab requested through onTabClick; onRetry requests it again, and a click on the same
     * tab is ignored.
     */
    private int funId = 4673; // 记住当前的tabId
    /**
     * Raised before each use in createItemView, so the first style 13 view gets 2.
     */
    private int pace = 1;

    boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_recommend, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        loadContent();
    }

    private void initViews() {
        infoView = (InfoView)getActivity().findViewById(R.id.recommend_ifv_info);
        contentLayout = (LinearLayout)getActivity().findViewById(R.id.recommend_llyt_content);

        tabView = (BookRecomTabView)getActivity().findViewById(R.id.recommend_brtv_tabs);
        bannerView = new BookRecomBannerView(getActivity());

        infoView.setOnInfoViewClickListenerListener(this);
        // The banner is inserted as child 0; loadContent, finish and recycleItemViews all rely on
        // it being the only non-item child.
        contentLayout.addView(bannerView, 0);

        tabView.setTabClickListenser(this);
        tabView.setBackgroundColor(getResources().getColor(R.color.topview_color));

        bannerView.setVisibility(View.INVISIBLE);

        // 初始化首页tab 默认选择
        BookRecomTabView.selectedFunId = 4673;
    }

    private void loadContent() {
        // Only the banner present means nothing is loaded yet, so the selected tab is requested;
        // otherwise every existing item view is refreshed in place.
        if (contentLayout.getChildCount() == 1) {
            requestTab(BookRecomTabView.selectedFunId);

        } else {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View v = contentLayout.getChildAt(i);
                if ( v instanceof RecomItemView ) {
                    ( (RecomItemView)v ).refresh();
                }
            }
        }
    }

    protected void requestTab(int funId) {
        ProtocolRequest request;
        // A funId of 0 falls back to the default tab id.
        if (funId != 0) {
            request = new ProtocolRequest(funId);
        } else {
            request = new ProtocolRequest(4673);
        }

        request.SetSaveRes(true);
        request.setListener(this);
        // Stored before submit so onResult can recognise results of this request and drop those of
        // earlier ones.
        currentRequest = request;

        bannerView.setVisibility(View.INVISIBLE);
        infoView.setType(InfoView.Type.LOADING);
        request.submit();

        // When called on the handler's thread, any result posted for this request runs after this
        // method returns, so the old item views are already moved to the cache before new data is
        // applied.
        recycleItemViews();
        ImageLoader.getInstance().release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void notNetConnection(ProtocolRequest request) {

    }

    @Override
    public void error(ProtocolRequest request) {

    }

    @Override
    public void onResult(final ProtocolRequest request, final boolean bPartial, final IControl dc) {
        // Runs on the handler's thread. Any non-null control makes the content visible and hides
        // the info view, except a type 20009 result from a stale request, which returns before
        // that step.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dc != null) {
                    if (dc.getType() == 20009) {
                        ((DCRecList) dc).jStringCache = null;

                        if (request == null || currentRequest == null || request != currentRequest) {
                            return;// 该result不是所期望的
                        }

                        int style = ((DCRecList) dc).getStyle();
                        if ( style == 9 ) { // 标准 tab
                            // A new tab list clears the page, keeping only the banner, before the
                            // tab strip is filled.
                            recycleItemViews();
                            tabView.setData((DCRecList) dc);
                        } else if ( style == 1 ){ // 标准 banner
                            bannerView.setVisibility(View.VISIBLE);
                            bannerView.setData((DCRecList) dc);
                        } else {
                            // Null when the style is unsupported or the fragment is detached;
                            // nothing is added then.
                            View itemView = findReusableView((DCRecList) dc);
                            if (itemView != null) {
                                contentLayout.addView(itemView);
                            }
                        }
                    }

                    contentLayout.setVisibility(View.VISIBLE);
                    infoView.setType(InfoView.Type.GONE);
                }
            }
        });
    }

    @Override
    public void finish(ProtocolRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When the request ends and only the banner remains, no item arrived, so the
                // content is hidden and the network-failure state is shown.
                if (contentLayout.getChildCount() == 1) {
                    contentLayout.setVisibility(View.GONE);
                    infoView.setType(InfoView.Type.NETFAILURE);
                }
            }
        });
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public boolean saveBytes(String sdcardPath, String fileName, byte[] content) {
        // Returns true, so the bytes get written, unless the cached file already holds exactly the
        // same bytes.
        return !isCacheValid(sdcardPath, fileName, content);
    }

    /**
     * Checks whether the cached file exists and holds the same bytes as the new content.
     * @param sdcardPath: folder of the cache file;
     * @param fileName: name of the cache file;
     * @param newContent: new file content.
     */
    protected boolean isCacheValid(String sdcardPath, String fileName, byte[] newContent) {
        // Stays false when external storage isn't mounted, the folder or file is missing, the new
        // content is null or empty, or reading throws; in each of those cases saveBytes asks for a
        // write. For example, a cached file holding bytes 1,2,3 and new content 1,2,3 gives true,
        // so nothing is rewritten.
        boolean valid = false;
        File file;
        try {
            String storageState = Environment.getExternalStorageState();
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                File folder = new File(sdcardPath);// 文件夹路径
                File cacheFile = new File(sdcardPath + fileName);
                if (folder.exists() && cacheFile.exists()) {
                    if (newContent == null || newContent.length == 0) {
                        return valid;
                    }
                    // 读原文件
                    file = new File(sdcardPath + fileName);
                    FileInputStream reader1 = new FileInputStream(file);
                    DataInputStream dis1 = new DataInputStream(reader1);
                    PacketWriter writer1 = new PacketWriter();
                    int data = 0;
                    // Copies the cached file byte by byte until read returns -1 at end of stream.
                    while (true) {
                        data = dis1.read();
                        if (data == -1) {
                            break;
                        }
                        writer1.writeByte(data);
                    }
                    byte[] fileBytes = writer1.toByteArray();
                    writer1.close();
                    dis1.close();

                    // 读新数据
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(newContent);
                    DataInputStream dis2 = new DataInputStream(inputStream);
                    PacketWriter writer2 = new PacketWriter();
                    int data2 = 0;
                    // The new content goes through the same byte copy so both arrays are compared
                    // in the same form.
                    while (true) {
                        data2 = dis2.read();
                        if (data2 == -1) {
                            break;
                        }
                        writer2.writeByte(data2);
                    }
                    byte[] newBytes = writer2.toByteArray();
                    writer2.close();
                    dis2.close();

                    if (fileBytes != null && newBytes != null) {
                        if (Arrays.equals(newBytes, fileBytes)) {
                            valid = true;
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return valid;
    }

    @Override
    public void onTabClick(String href) {
        // Reads the funid parameter from the tab's href; a value of 0 or less, or the tab already
        // selected, leaves everything unchanged. For example, funid=12 while 4673 is selected
        // stores 12, updates the shared selection, requests tab 12 and records the statistic.
        int tabId = UrlParams.getIntParam(href, "funid");
        if (tabId>0 && this.funId!=tabId) {
            this.funId = tabId;
            BookRecomTabView.selectedFunId = funId;
            requestTab(tabId);
            bannerView.setVisibility(View.INVISIBLE);
            Statistics.recordDeepIndex(funId);
        }
    }

    @Override
    public void onRetry() {
        requestTab(funId);
    }

    private void recycleItemViews() {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            // Every child, banner included, is cast and added to the cache before the layout is
            // cleared and the banner is put back at index 0.
            RecomItemView item = (RecomItemView) contentLayout.getChildAt(i);
            cachedItems.add(item);
        }
        contentLayout.removeAllViews();
        contentLayout.addView(bannerView, 0);
    }

    private View findReusableView(DCRecList dc) {
        View itemView = null;
        // Takes the first cached view whose item type equals the list's style, gives it the new
        // data and removes it from the cache so it can't be handed out twice.
        for (int i = 0; i < cachedItems.size(); i++) {
            RecomItemView candidateItem = cachedItems.get(i);
            if (candidateItem.getItemType() == dc.getStyle()) {
                itemView = (View) candidateItem;
                break;
            }
        }

        if (itemView == null) {
            itemView = createItemView(dc);
        } else {
            ((RecomItemView) itemView).setData(dc);
            cachedItems.remove(itemView);
        }

        return itemView;
    }

    /**
     * Creates a new item view for the style of the given list.
     * @param dc
     * @return the new view, or null if the style is not supported
     */
    private View createItemView(DCRecList dc) {
        View itemView = null;
        // Returns null when the fragment is detached, because the views need the activity as their
        // context, and also for any style not listed below.
        if (getActivity() != null) {
            switch (dc.getStyle()) {
                case 11:
                    BookFreeLumpView freeLumpView = new BookFreeLumpView(getActivity(), null);
                    itemView = freeLumpView;
                    freeLumpView.setData(dc);
                    break;
                case 12:
                    BookFreeBookView freeBookItem = new BookFreeBookView(getActivity(), null);
                    itemView = freeBookItem;
                    freeBookItem.setData(dc);
                    break;
                case 13:
                    BookSpecialBookView specialBookView = new BookSpecialBookView(getActivity(), null);
                    itemView = specialBookView;
                    specialBookView.setData(dc);
                    specialBookView.setPace(++pace);
                    break;
                case 6: // 标准 在看单图
                    BookRecomZaiKantem zaiKantem = new BookRecomZaiKantem( getActivity(), null);
                    itemView = zaiKantem;
                    zaiKantem.setData(dc);
                    break;
                case 4: // 标准 一点
                    BookRecomYiDianItem yiDianItem = new BookRecomYiDianItem( getActivity(), null);
                    itemView = yiDianItem;
                    yiDianItem.setData(dc);
                    break;
                case 5:
                    BookRecomGuessLike guessLike = new BookRecomGuessLike( getActivity(), null);
                    itemView = guessLike;
                    guessLike.setData(dc);
                    break;
                case 7:
                    BookRecomTextLinkItem textLinkItem = new BookRecomTextLinkItem( getActivity(), null);
                    itemView = textLinkItem;
                    textLinkItem.setData(dc);
                    break;
                case 8:
                    BookRecomStart start = new BookRecomStart( getActivity(), null);
                    itemView = start;
                    start.setData(dc);
                    break;
                default:
                    itemView = null;
                    break;
            }
        }
        return itemView;
    }
}
