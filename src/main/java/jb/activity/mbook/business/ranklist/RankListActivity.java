/*
 * Screen that reads a function id from its launching intent, closes with an error toast when that
 * id is missing, and otherwise sends one JSON request whose results come back to this activity
 * through the ControlCallback methods. onCreate runs initViews before loadRankList because the
 * request is built from the funId that initViews reads. Of the callbacks, only handleData acts,
 * and it just logs a raw result.
 */
package jb.activity.mbook.business.ranklist;

import android.os.Bundle;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.util.DebugLog;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;

public class RankListActivity extends BaseActivity implements ControlCallback {

    private ListView listView;
    private ListViewExt contentListView;
    private TopView topView;
    private int funId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);
        initViews();
        loadRankList();
    }

    protected void initViews() {
        topView = (TopView) findViewById(R.id.topview);
        listView = (ListView) findViewById(R.id.lsv_rank_list);
        contentListView = (ListViewExt) findViewById(R.id.lsv_rank_list_content);
        // A missing "funid" extra yields the default 0, which every later check treats as "no id".
        funId = getIntent().getIntExtra("funid", 0);
        if (funId == 0) {
            ToastUtils.showShortToast(this, "服务器出现错误, 我们正在修复, 敬请原谅!!");
            // finish() does not end onCreate, so loadRankList is still called afterwards; its
            // funId check is what stops a request being sent.
            finish();
        }
    }

    // 加载排行榜列表
    protected void loadRankList() {
        if (funId != 0) {
            ProtocolRequest request = new ProtocolRequest(funId);
            request.SetSaveRes(false);
            request.setContentType("application/json;charset=utf-8");
            // The same id goes into both the request constructor and the "funid" parameter.
            request.putIntParam("funid", funId);
            request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
            request.setPathSuffix("/books/v1/android/boutique?");
            // Registers this activity as the callback target, so the response arrives at
            // handleData or one of the other overrides below.
            request.setListener(this);
            RequestManager.getInstance().execute(request);
        }
    }

    @Override
    public void error(ProtocolRequest pr) {

    }

    @Override
    public void notNetConnection(ProtocolRequest pr) {

    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    /**
     * This is the request callback overload, separate from Activity.finish() used in initViews.
     */
    @Override
    public void finish(ProtocolRequest pr) {

    }

    @Override
    public void handleData(ProtocolRequest pr, IControl result) {
        // Only RawControl results are logged; any other IControl type is dropped silently.
        if (result != null && result instanceof RawControl) {
            RawControl rc = (RawControl)result;
            DebugLog.print("RankList", rc.getDatas());
        }
    }
}
