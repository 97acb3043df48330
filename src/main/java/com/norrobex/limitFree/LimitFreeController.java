/*
 * Loads the limit-free book lists for LimitFreeActivity on top of ListLoader and pushes each
 * response into the adapter. loadData shows the loading footer and sends a ProtocolRequest through
 * RequestManager with this controller as listener. handleData records the paging numbers and then,
 * through the loader's handler, appends the list, refreshes the adapter and shows the result,
 * while a missing connection or an error only ends the loading state.
 */
package com.norrobex.limitFree;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBookList;

public class LimitFreeController extends ListLoader {
    
    private LimitFreeAdapter adapter = null;
    
    public LimitFreeController(LimitFreeAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void notNetConnection(ProtocolRequest request) {
        handler.post(new Runnable(){
            @Override
            public void run() {
                showLoadEnd();
            }
        });
    }
    
    @Override
    public void error(ProtocolRequest request) {
        notNetConnection(request);
    }
        
    @Override
    public void handleData(ProtocolRequest request, IControl iControl) {
        if (iControl instanceof DCBookList){
            final DCBookList bookList = (DCBookList)iControl;
            // The paging fields are written on the calling thread, before the posted Runnable adds
            // the list.
            this.pageCount = bookList.getTotalPage();
            this.loadedPages = bookList.getCurrentPage();
            handler.post(new Runnable(){
                @Override
                public void run() {
                    // Adding and notifying inside one posted Runnable keeps the adapter's count
                    // change and the ListView refresh together on the handler's thread.
                    adapter.addBookList(bookList);
                    adapter.notifyDataSetChanged();
                    showResult();
                }
            });
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void finish(ProtocolRequest request) {
    }

    @Override
    public void loadData() {
        this.showLoadingFooter();
        ProtocolRequest request = new ProtocolRequest(4485);
        request.setListener(this);
        RequestManager.getInstance().execute(request);
    }
    @Override
    public int getDataCount() {
        // This count includes one title row per group as well as the books.
        return adapter.getCount();
    }
    
}
