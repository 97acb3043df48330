/*
 * A TimerTask that reports reading minutes for one book to the server and keeps unsent minutes per
 * user in SettingsStore as a "time_minutes_flag" string. The constructor loads that record. Each
 * run sends the stored backlog plus 2 through UserRequest.recordDuration: success clears the
 * backlog, while failure saves the record and keeps the sent value as the new backlog. cancel adds
 * whole minutes since startedAt and saves. As a ControlCallback it also parses a popup list from a
 * protocol response, stores it in BookDatabase and opens InformActivity for the first type-1
 * popup, loading its image if it is not cached.
 */
package jb.activity.mbook.business.timerschedule;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.norrobex.AppConfig;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.DebugLog;
import com.norrobex.util.ImageLoader;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCBase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import jb.activity.mbook.business.push.InformActivity;
import jb.activity.mbook.business.push.PopupWindowInfo;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadDurationTask extends TimerTask implements ControlCallback, ImageLoader.ImageCallback{

    public int state = 0;
    private long recordedAt = 0;
    /**
     * Value sent in the latest run; the failure and no-network paths save it as the minutes part
     * of the record.
     */
    private int reportedMinutes = 0;
    /**
     * Time of the last successful upload or reset, saved as the first part of the record.
     */
    private long lastUploadTime = 0;
    //待上传阅读时长
    private long accumulatedMinutes = 0;
    /**
     * When true, the next run zeroes lastUploadTime and the backlog before reporting.
     */
    private boolean resetPending = false;

    /**
     * Replaced in loadRecord by AppConfig.getBuglyUid(); it is used as the SettingsStore key for
     * the record.
     */
    private String userId = "guest";

    private Context context;
    private int bookId = 0;
    /**
     * Start of the span not yet counted; cancel measures minutes from here.
     */
    private long startedAt;

    private PopupWindowInfo popupInfo;
    private List<PopupWindowInfo> popupList;

    private ReadDurationListener listener;

    private ImageLoader imageLoader;

    public ReadDurationTask(Context context,int bookId) {
        this.context = context;
        this.bookId = bookId;
        this.popupList = new ArrayList<PopupWindowInfo>();
        this.imageLoader = AsyncImageLoader.getInstance();
        startedAt = System.currentTimeMillis();
        loadRecord();
    }

    /**
     * Example: formatRecord(5000, 7, false) returns "5000_7_false".
     */
    public String formatRecord(long timeMillis, long minutes, boolean resetSignal) {
        StringBuilder sb = new StringBuilder();
        sb.append(timeMillis).append("_").append(minutes).append("_").append(resetSignal);
        return sb.toString();
    }

    /**
     * Returns null for a null record; otherwise returns the parts split on underscores.
     */
    public String[] parseRecord(String record) {
        String[] results = null;
        if (record != null) {
            results = record.split("_");
        }
        return results;
    }

    /**
     * Nothing is loaded when the user id or the stored record is empty. A stored record is
     * expected to have the three-part shape formatRecord writes.
     */
    public void loadRecord() {
        this.userId = AppConfig.getBuglyUid();
        if (!TextUtils.isEmpty(userId)) {
            String record = SettingsStore.getScheduleTaskRecord(context, userId);
            if (!TextUtils.isEmpty(record)) {
                String[] results = parseRecord(record);
                lastUploadTime = Long.valueOf(results[0]);
                accumulatedMinutes = Long.valueOf(results[1]);
                resetPending = Boolean.valueOf(results[2]);
            }
        }
    }

    @Override
    public void run() {
        // Set after a popup response or a protocol error, so the minutes already accounted for are
        // not reported twice.
        if (resetPending) {
            lastUploadTime = 0;
            accumulatedMinutes = 0;
            resetPending = false;
        }
        // Example: a backlog of 5 reports 7 minutes, and an empty backlog reports 2.
        reportedMinutes = (int) (2L + accumulatedMinutes);
        LogUtil.log("执行上传任务 : 总阅读时长 = "+reportedMinutes);
        // The upload is asynchronous, so run returns before the outcome updates the counters.
        uploadDuration();
    }

    /**
     * Integer division drops partial minutes: 150000 ms since startedAt adds 2. The record is
     * saved with the reset flag false and the listener is cleared before the TimerTask is
     * cancelled.
     */
    @Override
    public boolean cancel() {
        long now = System.currentTimeMillis();
        accumulatedMinutes += (now - startedAt) / 60000;
        String record = formatRecord(now, accumulatedMinutes, false);
        SettingsStore.setScheduleTaskRecord(context, userId, record);
        listener = null;
        return super.cancel();
    }

    /**
     * Only the top task is inspected; the name matches either exactly or as the last segment of a
     * fully qualified class name.
     */
    public boolean isTopActivity(String className) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        String topClassName = null;
        if (null != runningTaskInfos) {
            topClassName = (runningTaskInfos.get(0).topActivity.getClassName());
        }
        if(topClassName == null) {
            return false;
        }
        return topClassName.equals(className) || topClassName.endsWith("." + className);
    }

    private void uploadDuration() {
        // Both outcomes run on the main thread. Example of failure: 7 minutes sent and rejected
        // leaves a backlog of 7, so the next run sends 9.
        Http.http.createApi(UserRequest.class)
                .recordDuration(String.valueOf(reportedMinutes), bookId, RequestImpl.buildRecordDuration())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> {
                            LogUtil.log(s);
                            // On success startedAt restarts from now and the backlog is cleared.
                            startedAt = lastUploadTime = System.currentTimeMillis();
                            accumulatedMinutes = 0;
                            resetPending = false;
                        },
                        throwable -> {
                            LogUtil.error(throwable);
                            // On failure the record keeps the previous upload time and stores the
                            // minutes that were not delivered.
                            String record = formatRecord(lastUploadTime, reportedMinutes, false);
                            SettingsStore.setScheduleTaskRecord(context, userId, record);
                            startedAt = System.currentTimeMillis();
                            accumulatedMinutes = reportedMinutes;
                            resetPending = false;
                        }
                );
    }

    /**
     * Does nothing if either argument is null or InformActivity is already on top. The bitmap
     * travels as PNG bytes under "bitmapByte" with the info under "WINDOW_INFO".
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
     */
    private void showPopup(PopupWindowInfo info,Bitmap bitmap){
        if(info != null && bitmap != null) {
            boolean top = isTopActivity("InformActivity");
            if(!top){
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                //压缩bitmap到输出流中
                bitmap.compress(Bitmap.CompressFormat.PNG , 100, output);
                Intent intent = new Intent(context, InformActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putByteArray("bitmapByte", output.toByteArray());
                bundle.putParcelable("WINDOW_INFO", info);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void handleData(ProtocolRequest task, IControl control) {
        // Only RawControl responses are handled. Any JSONException is printed and stops
        // processing, so nothing is saved or shown.
        if(control != null && control instanceof RawControl){
            RawControl rawControl = (RawControl)control;
            try {
                JSONObject jsonObject = new JSONObject(rawControl.getDatas());
                String dataArray  = DCBase.getString("data", jsonObject);
                if(!TextUtils.isEmpty(dataArray)){
                    JSONArray array = new JSONArray(dataArray);
                    for (int i=0;i<array.length();i++){
                        JSONObject jsonPopup = array.getJSONObject(i);
                        popupInfo = new PopupWindowInfo(jsonPopup);
                        // popupList lives for the whole task, so entries from earlier responses
                        // stay in it and are saved again.
                        popupList.add(popupInfo);
                    }

                    // The reset flag is true so that a task built later from this record clears
                    // its counters on its first run.
                    String record = formatRecord(lastUploadTime, reportedMinutes, true);
                    SettingsStore.setScheduleTaskRecord(context, userId, record);
                    startedAt = lastUploadTime = System.currentTimeMillis();
                    accumulatedMinutes = 0;
                    resetPending = true;
                    BookDatabase.getInstance().savePopupWindows(popupList);
                    // Shows only the first stored popup of type 1, which can come from an earlier
                    // response.
                    List<PopupWindowInfo> list = BookDatabase.getInstance().getPopupWindowsByType(1);
                    if(list != null && list.size()>0){
                        popupInfo = list.get(0);
                        Bitmap cachedBitmap = imageLoader.getFromMemory(popupInfo.getImageSrc());
                        // A cached bitmap is shown at once; otherwise the image loads into
                        // AppConfig.coverCacheDir and onBitmapLoaded shows it.
                        if(cachedBitmap != null){
                            showPopup(popupInfo,cachedBitmap);
                        }else {
                            imageLoader.loadBitmap(AppConfig.coverCacheDir, popupInfo.getImageSrc(), this);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notNetConnection(ProtocolRequest task) {
        /*
         * 暂无对无网络连接的处理方案
         * 只做记录操作
         */
        String record = formatRecord(lastUploadTime, reportedMinutes, false);
        // Only the record is saved; the counters stay as they are, so the next run sends the same
        // backlog plus 2.
        boolean result = SettingsStore.setScheduleTaskRecord(context, userId, record);
        DebugLog.logError("PeriodicTimerSchedule"
                , "无网络状态,记录本地 : 上一次任务执行时间 = "+lastUploadTime+" ; 上一次阅读时长 = "+reportedMinutes+" ; 是否本地记录成功 = "+result);
    }

    @Override
    public void error(ProtocolRequest task) {
        // For codes other than 200 and 204 the record is saved first. In every case the counters
        // are reset and resetPending is set.
        int code = task.getStatusCode();
        if(code != 204 && code != 200){
            String record = formatRecord(lastUploadTime, reportedMinutes, false);
            SettingsStore.setScheduleTaskRecord(context, userId, record);
        }
        startedAt = lastUploadTime = System.currentTimeMillis();
        accumulatedMinutes = 0;
        resetPending = true;
    }

    @Override
    public void finish(ProtocolRequest task) {

    }

    @Override
    public boolean isRecycle() {
        // Returning false keeps this callback active for the protocol layer.
        return false;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String imgUrl) {
        // Shows the popupInfo chosen in handleData; the imgUrl argument is not compared with it.
        showPopup(popupInfo,bitmap);
    }

    public void setListener(ReadDurationListener listener) {
        this.listener = listener;
    }

    /**
     * Declares no methods; PeriodicTimerSchedule implements it so it can register itself with
     * setListener.
     */
    public interface ReadDurationListener {
    }
}
