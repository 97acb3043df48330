/*
 * Drives paged fetching for the selection results. setParams stores the filter and resets paging.
 * loadData builds and submits a request for startPage. The response callbacks then hand each book
 * page to the shared adapter through the loader's handler. The paging state (loadedPages,
 * startPage and pageCount, inherited from ListLoader) carries over between calls, so setParams
 * must run before loadData for a new query.
 */
package jb.activity.mbook.business.selecter.result;

import android.text.TextUtils;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.util.DebugLog;
import com.norrobex.view.TopView;

public class ResultLoader extends ListLoader {

    private BookResultAdapter adapter;
    private int attribution;
    private String type;
    private int wordCount;
    private int updateTime;
    private String other;
    private TopView topView;

    public ResultLoader(TopView topView, BookResultAdapter adapter) {
        super();
        this.topView = topView;
        this.adapter = adapter;
    }

    /**
     * Resets paging to page 0 and turns a null or empty type or other into "", so loadData never
     * sends a null string for them.
     */
    public void setParams(int attribution, String type, int wordCount, int updateTime, String other) {
        this.attribution = attribution;
        this.type = type;
        this.wordCount = wordCount;
        this.updateTime = updateTime;
        this.other = other;
        loadedPages = 0;
        startPage = 0;
        if (TextUtils.isEmpty(this.type)) {
            this.type = "";
        }
        if (TextUtils.isEmpty(this.other)) {
            this.other = "";
        }
    }

    @Override
    public void loadData() {
        showLoadingFooter();
        ProtocolRequest request = new ProtocolRequest(4627);
        // A non-empty type takes precedence: attribution is sent as -1 along with gtype. Otherwise
        // the stored attribution is sent and gtype is left out.
        if (null != type && !type.equals("")) {
            request.putIntParam("gattribution", -1);
            request.putParam("gtype", type);
        } else {
            request.putIntParam("gattribution", attribution);
        }

        request.putIntParam("gwordcount", wordCount);
        request.putIntParam("guptime", updateTime);
        request.putParam("gother", other);
        // The page number comes from startPage, which handleData advances after each page arrives.
        request.putParam("pn", "" + startPage);

        DebugLog.logError("SelectionResult", request.buildUrl());
        request.setListener(this);
        request.submit();
    }

    @Override
    public void notNetConnection(ProtocolRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoadEnd();
            }
        });
    }

    @Override
    public void error(ProtocolRequest request) {
        // A request error ends loading the same way as having no connection.
        notNetConnection(request);
    }

    @Override
    public void finish(ProtocolRequest request) {
    }

    @Override
    public void handleData(ProtocolRequest request, final IControl data) {
        if (data instanceof DCBookList) {
            final DCBookList bookList = (DCBookList) data;
            // The page is checked here and again inside the posted runnable, because another
            // response may raise loadedPages before this one runs. Stale or repeated pages are
            // dropped either way.
            if (bookList.getCurrentPage() > loadedPages) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bookList.getCurrentPage() <= loadedPages) {
                            return;
                        }
                        pageCount = bookList.getTotalPage();
                        loadedPages = bookList.getCurrentPage();
                        if (bookList.getTitle() != null && !"".equals(bookList.getTitle())) {
                            topView.setBacktTitle(bookList.getTitle());
                        }
                        // startPage advances only while pages remain: with 5 total pages, loading
                        // page 3 sets startPage to 4, while loading page 5 leaves it unchanged.
                        if (loadedPages < pageCount) {
                            startPage = loadedPages + 1;
                        }
                        adapter.addBooks(bookList);
                        adapter.notifyDataSetChanged();
                        showResult();
                    }
                });
            }
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public int getDataCount() {
        // The data count mirrors the adapter, so clearing the adapter makes the loader report no
        // data.
        return adapter == null ? 0 : adapter.getCount();
    }

}
