/*
 * Loads paged record lists into a RechargeRecordAdapter, choosing the recharge, consume or gift
 * request from the adapter's recordType. loadData shows the loading footer and asks for 20 rows
 * starting at startPage. Each page response updates the inherited pageCount, loadedPages and
 * startPage, then passes the bean to adapter.updateData, which clears or appends by page number.
 * The protocol callbacks handleData, error and finish post their UI work through handler. The HTTP
 * path observes on the Android main thread and updates directly.
 */
package com.norrobex.rechargerecord;

import com.norrobex.ReaderDialogHost;
import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCRecordList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import jb.activity.mbook.bean.user.BaseListBean;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.utils.LogUtil;

public class RecordDataLoader extends ListLoader {
    // RechargeRecordAdapter
    private RechargeRecordAdapter adapter;
    // 页面宿主
    private ReaderDialogHost host;

    public RecordDataLoader(ReaderDialogHost host, RechargeRecordAdapter adapter) {
        this.adapter = adapter;
        this.host = host;
    }

    @Override
    public void notNetConnection(final ProtocolRequest request) {
        // error also routes here, so both a lost connection and a protocol error end with
        // showLoadEnd.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 处理没有网络的情况
                showLoadEnd();
            }
        });
    }

    @Override
    public void error(final ProtocolRequest request) {
        // 显示没有网络的处理
        notNetConnection(request);
    }

    @Override
    public void handleData(final ProtocolRequest request, final IControl dc) {
        if (dc instanceof DCRecordList) {
            final DCRecordList record = (DCRecordList) dc;
            // 只处理比已加载页更新的页
            if (record.getCurPage() > loadedPages) {
                // Only pages newer than the last one loaded are applied: with loadedPages at 2, a
                // response for page 2 or lower is dropped, and page 3 or later updates the list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageCount = record.getTotalPage();
                        loadedPages = record.getCurPage();
                        // startPage advances only while pages remain: page 2 of 5 sets it to 3,
                        // but page 5 of 5 leaves it unchanged.
                        if (loadedPages < pageCount)
                            startPage = loadedPages + 1;
                        adapter.updateData(record);
                        adapter.notifyDataSetChanged();
                        showResult();
                    }
                });
            }
        } else {
            // Controls other than DCRecordList end the loading state and are passed to
            // ProtocolPageTool.handle_OC_Control with the host given to the constructor.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showResult();
                    // 处理handle_OC_Control
                    ProtocolPageTool.handle_OC_Control(host, request, dc);
                }
            });
        }

    }

    @Override
    public void finish(final ProtocolRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showResult();
            }
        });
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void loadData() {
        // The footer switches to loading before the request is sent, and both callbacks below end
        // that state: showResult on success, showLoadEnd on failure.
        showLoadingFooter();
        // A recordType other than 1, 2 or 3 sends no request, so the loading footer set above
        // stays shown.
        if (adapter.getRecordType() == 1) {
            //充值
            Http.http.createApi(UserRequest.class)
                    .getChargeRecord(startPage, 20, RequestImpl.buildCharge())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RecordPageCallback(), new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.error(throwable);
                            showLoadEnd();
                        }
                    });
        } else if (adapter.getRecordType() == 2) {
            // 消费
            Http.http.createApi(UserRequest.class)
                    .getConsumeRecord(startPage, 20, RequestImpl.buildConsume())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RecordPageCallback(), new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.error(throwable);
                            showLoadEnd();
                        }
                    });
        } else if (adapter.getRecordType() == 3) {
            // 赠送
            Http.http.createApi(UserRequest.class)
                    .getGiftRecord(startPage, 20, RequestImpl.buildGift())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RecordPageCallback(), new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.error(throwable);
                            showLoadEnd();
                        }
                    });
        }
    }

    @Override
    public int getDataCount() {
        // The adapter's row count is what ListLoader sees as this list's data count.
        return adapter.getCount();
    }

    /**
     * Raw RecordPageCallback instances serve all three requests; the bean's concrete type is only
     * sorted out in adapter.updateData through instanceof.
     */
    class RecordPageCallback<T extends BaseListBean> implements Consumer<T> {

        @Override
        public void accept(T t) throws Exception {
            LogUtil.log(t);
            // pagecount and pn are the same fields the adapter uses to decide whether to clear.
            // For example, pn 1 of 4 sets startPage to 2 and replaces the list.
            pageCount = t.getPagecount();
            loadedPages = t.getPn();
            if (loadedPages < pageCount) {
                startPage = loadedPages + 1;
            }
            adapter.updateData(t);
            adapter.notifyDataSetChanged();
            showResult();
        }
    }
}
