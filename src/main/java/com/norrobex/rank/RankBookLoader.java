/*
 * Pages through one rank list, identified by pty, into a RankBookAdapter, using the paging state
 * inherited from ScrollLoader. loadData sends request 4002 with pty and the page number, and the
 * answer comes back through handleData, error or notNetConnection. Results are applied through the
 * inherited handler. A page is applied only if its number is above loadedPages, and startPage then
 * advances for the next loadData.
 */
package com.norrobex.rank;

import android.widget.ListView;

import com.norrobex.list.ScrollLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.util.ImageLoader;

public class RankBookLoader extends ScrollLoader {
    private int pty = 1;
    private RankBookAdapter rankAdapter = null;

    public RankBookLoader(int pty, RankBookAdapter adapter, ListView listView) {
        super(listView, adapter);
        this.pty = pty;
        this.rankAdapter = adapter;
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void loadData() {
        // The footer shows loading before the request goes out, and showResult or showLoadError
        // replaces it once an answer arrives.
        showLoadingFooter();
        ProtocolRequest request = new ProtocolRequest(4002);
        request.setListener(this);
        request.putParam("pty", "" + this.pty);
        // startPage moves forward only in handleData, after a newer page has been applied.
        request.putParam("pn", "" + this.startPage);

        RequestManager.getInstance().execute(request);
    }

    @Override
    public void loadIfEmpty() {
        // Releases the shared ImageLoader first, then redraws the adapter if it already holds
        // books, so a screen that is already filled refreshes its rows when shown again.
        ImageLoader.getInstance().release();
        if (getDataCount() > 0) {
            this.rankAdapter.notifyDataSetChanged();
        }
        super.loadIfEmpty();
    }

    @Override
    public int getDataCount() {
        return this.rankAdapter.getCount();
    }

    @Override
    public void notNetConnection(ProtocolRequest request) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                RankBookLoader.this.showLoadError();
            }
        });
    }

    @Override
    public void error(ProtocolRequest request) {
        // Any request error shows the same load-error state as a missing connection.
        notNetConnection(request);
    }

    @Override
    public void handleData(ProtocolRequest request, IControl control) {
        if ((control instanceof DCBookList)) {
            final DCBookList dcBookList = (DCBookList) control;
            // Stale pages are skipped here, before anything is posted.
            if (dcBookList.getCurrentPage() > this.loadedPages) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is checked again on the handler thread because two responses can
                        // pass the first check before either runs. For example, with loadedPages 1
                        // and two page-2 responses, only the first one appends.
                        if (dcBookList.getCurrentPage() <= RankBookLoader.this.loadedPages) {
                            return;
                        }
                        // Example: page 2 of 5 sets loadedPages to 2 and startPage to 3, while
                        // page 5 of 5 leaves startPage as it was.
                        RankBookLoader.this.pageCount = dcBookList.getTotalPage();
                        RankBookLoader.this.loadedPages = dcBookList.getCurrentPage();
                        // On the last page startPage is left unchanged.
                        if (RankBookLoader.this.loadedPages < RankBookLoader.this.pageCount) {
                            RankBookLoader.this.startPage = (RankBookLoader.this.loadedPages + 1);
                        }
                        RankBookLoader.this.rankAdapter.appendBooks(dcBookList);
                        RankBookLoader.this.rankAdapter.notifyDataSetChanged();
                        RankBookLoader.this.showResult();
                    }
                });
            }
        }
    }

    @Override
    public void finish(ProtocolRequest request) {
    }
}
