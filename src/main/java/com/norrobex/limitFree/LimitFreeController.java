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
            final DCBookList l = (DCBookList)iControl;
            this.pageCount = l.getTotalPage();
            this.loadedPages = l.getCurrentPage();
            handler.post(new Runnable(){
                @Override
                public void run() {
                    adapter.addBookList(l);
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
        ProtocolRequest r = new ProtocolRequest(4485);
        r.setListener(this);
        RequestManager.getInstance().execute(r);
    }
    @Override
    public int getDataCount() {
        return adapter.getCount();
    }
    
}
