/*
 * A test Activity that ties a PeriodicTimerSchedule to its own lifecycle and can send a one-off
 * read-time request. The scheduler is created in onCreate with mode 1, a 3000 ms interval and book
 * id 0. It is started in onResume, paused in onPause and stopped in onDestroy, so the timer runs
 * only while the screen is in the foreground. request(View) has the signature of a view click
 * handler. It posts a JSON readTime of 30 to the coupons collectReadTime path with an MD5
 * signature in the "data" parameter. The ControlCallback methods only log the response data or the
 * status code.
 */
package jb.activity.mbook.business.timerschedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.util.DebugLog;
import com.norrobex.util.Md5Util;

import java.io.UnsupportedEncodingException;

import jb.activity.mbook.R;

public class TestTimerActivity extends Activity implements ControlCallback {

    private PeriodicTimerSchedule scheduler;
    /**
     * Interval in milliseconds: each resume gives a first report after 3 s, then one every 3 s.
     */
    private long intervalMillis = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        setupScheduler();
    }

    private void setupScheduler() {
        int mode = 1;
        // Mode 1 is the only mode for which PeriodicTimerSchedule builds a task.
        scheduler = new PeriodicTimerSchedule(this, mode, intervalMillis, 0);
    }

    public void request(View view) {
        ApiRequest protocolRequest = new ApiRequest();
        protocolRequest.setMethod(ApiRequest.HttpMethod.POST);
        protocolRequest.setContentType("application/json;charset=utf-8");
        protocolRequest.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        protocolRequest.setPathSuffix("/v1/coupons/collectReadTime?");
        // readTime goes into the JSON body and the signature into the "data" parameter.
        protocolRequest.addJsonParam("readTime",30);
        protocolRequest.addParam("data",buildSignature());
        protocolRequest.setListener(this);
        DebugLog.logError("ReadingDuration","url : "+protocolRequest.buildUrl());
        protocolRequest.submit();
    }
    /**
     * Returns the MD5 hex of a fixed string. If the encoding exception is caught, it returns null
     * and that null is sent as "data".
     */
    public String buildSignature(){
        String signStr = "YOUR_SIGN_STRING";

        String signKey = null;
        try {
            signKey = Md5Util.md5Hex(signStr,true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DebugLog.logError("ReadingDuration","SignKeyStr : = > "+signKey);
       return  signKey;
    }

    @Override
    protected void onResume() {
        // After a pause the scheduler has no task, so a new ReadDurationTask is built and reloads
        // the saved record.
        scheduler.start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing saves elapsed time and unsent minutes before the activity leaves the foreground.
        scheduler.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (scheduler != null) {
            scheduler.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void notNetConnection(ProtocolRequest task) {

    }

    @Override
    public void handleData(ProtocolRequest task, IControl control) {
       // Any non-null control is cast to RawControl and its raw data is logged.
       if(control != null){
           String data = ((RawControl)control).getDatas();
           DebugLog.logError("ReadingDuration","data : "+data);
       }
    }

    @Override
    public void error(ProtocolRequest task) {
        // Only the HTTP status code is logged; no retry is made.
        DebugLog.logError("ReadingDuration","errorCode : "+task.getStatusCode());
    }

    @Override
    public void finish(ProtocolRequest task) {

    }
}
