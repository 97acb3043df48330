/*
 * Works only while bound. Binding starts a timer that submits a popup request after 8 seconds and
 * then every 15 minutes, and each reply's popup records are saved to the book database. When a
 * save stores at least one record, a second task on the same timer runs every 3 minutes. It takes
 * the first hidden popup from the database, makes sure its picture is in memory, and starts
 * InformActivity only while the app is in the foreground. The popup task cancels itself once no
 * hidden popups remain, and unbinding cancels the whole timer.
 */
package jb.activity.mbook.business.push;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.norrobex.AppConfig;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When we control the client to connect the service,
 * we begin to request the server to obtain information.
 * If we receive popup data from the server, we will launch Popupwindow
 *
 */
public class InformService extends Service implements ControlCallback, ImageLoader.ImageCallback {
	
	/**
	 * Buffer reused for each reply. It is cleared before parsing, so only the latest server list
	 * is saved.
	 */
	private List<PopupWindowInfo> mPopupWindowList = new ArrayList<PopupWindowInfo>();
	private ApiRequest mHeartBeatRequest;
	private Timer mTimer;
	private HeartBeatTask mHeartBeatTask;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Static, so it is shared by every instance of the service. It stops a second popup task from
	 * being scheduled while one runs, and it is reset when that task ends or the service unbinds.
	 */
	private static boolean isTaskStart = false;
	private PopupTask mPopupTask;
	/**
	 * The popup chosen by the latest PopupTask run. showInformActivity reads it, both directly and
	 * from the image-load callback.
	 */
	private PopupWindowInfo popupWindowInfo;
	
	/**
	 * The request is configured after the heartbeat is scheduled, which works because the first
	 * heartbeat runs only 8 seconds later.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		mTimer = new Timer();
		mHeartBeatTask = new HeartBeatTask();
		mTimer.scheduleAtFixedRate(mHeartBeatTask, 8000, 900000); // 15分钟执行一次
		mHeartBeatRequest = new ApiRequest();
		mHeartBeatRequest.setPathSuffix("/v1/popupwin?");
		mHeartBeatRequest.setContentType("application/json;charset=utf-8");
		mHeartBeatRequest.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
		mHeartBeatRequest.setListener(this);

		return new LocalBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// A cancelled Timer rejects new tasks, which is why handleData catches
		// IllegalStateException. Resetting the flag lets a later onBind schedule a popup task on
		// its fresh timer.
		mTimer.cancel();
		isTaskStart = false;
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}
    
	/**
	 * Each run looks at the first hidden popup. If its picture is already cached, the popup is
	 * shown directly; otherwise an asynchronous load starts, and its result arrives in
	 * onBitmapLoaded. The popup is marked shown only by InformActivity, so one skipped while the
	 * app is in the background is offered again on the next run.
	 */
	class PopupTask extends TimerTask {
		public void run() {
			List<PopupWindowInfo> list = BookDatabase.getInstance().getHiddenPopups();
			if (list.size() > 0) {
				popupWindowInfo = list.get(0);
				if (popupWindowInfo != null) {
					//从缓存获取图片
					Bitmap bitmap = mImageLoader.getFromMemory(popupWindowInfo.getImageSrc());
					if (bitmap!= null) {
						showInformActivity(isAppInBackground(InformService.this));
					}else{
						mImageLoader.loadBitmap(AppConfig.coverCacheDir, popupWindowInfo.getImageSrc(), InformService.this);
					}
				}
			} else {
				//没有待展示的弹窗时，取消任务
				mPopupTask.cancel();
				isTaskStart = false;
			}
		}
	}
	
	class HeartBeatTask extends TimerTask {
		public void run() {
			mHeartBeatRequest.submit();
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {

	}

	@Override
	public void error(ProtocolRequest request) {

	}

	/**
	 * Expects a RawControl carrying a JSON body whose "data" array holds popup objects; an empty
	 * body is ignored. A JSONException in any entry abandons the whole reply before anything is
	 * saved.
	 */
	@Override
	public void handleData(ProtocolRequest request, IControl control) {
		RawControl rawControl = (RawControl) control;
		String res = rawControl.getDatas();
		if(rawControl == null || res == null || "".equals(res)){
			return;
		}
		try {
			JSONObject object = new JSONObject(res);
			JSONArray array = DCBase.getJSONArray("data", object);
			mPopupWindowList.clear();
			for(int i = 0;i < array.length();i++){
				PopupWindowInfo info = new PopupWindowInfo(array.getJSONObject(i));
				mPopupWindowList.add(info);
			}
			//先入库
			long savedCount = BookDatabase.getInstance().savePopupWindows(mPopupWindowList);
			// A positive save count starts the popup task, but only if none is already scheduled.
			// For example, a reply that stores three new popups schedules the first run 10 seconds
			// later, repeating every 180000 ms.
			if (savedCount > 0) {
				if (!isTaskStart) {
					mPopupTask= new PopupTask();
					try {
						mTimer.scheduleAtFixedRate(mPopupTask, 10 * 1000, 3 * 60 * 1000); // 3分钟弹一次
						isTaskStart = true;
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish(ProtocolRequest request) {
		
	}

	/**
	 * Shows the popup the last PopupTask run selected. A null bitmap shows nothing, and the next
	 * run tries again.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String key) {
		if (bitmap!=null) {
			showInformActivity(isAppInBackground(this));
		}
	}
	
	/**
	 * Empty binder that offers clients no methods. Binding only serves to start and stop the
	 * timers.
	 */
	public class LocalBinder extends Binder {

	}
	
	/**
	 * 判断APP是否在后台运行
	 * @return true在后台运行,false非后台运行
	 */
	public static boolean isAppInBackground(Context context){  
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    // On Lollipop and later, the app's own process entry decides: any importance other than
	    // IMPORTANCE_FOREGROUND counts as background, and so does a null list or a missing entry.
	    // On older versions, the app is in the foreground only if the top activity of the most
	    // recent task belongs to this package.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
	        if (processes != null) {
	            for (ActivityManager.RunningAppProcessInfo info : processes) {
	                if (info.processName.equals(context.getPackageName())) {
	                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	                }
	            }
	        }
	        return true;
	    }
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        if (!topActivity.getPackageName().equals(context.getPackageName())) {
	            return true;
	        }  
	    }  
	    return false;  
	} 
	
	/*
	 * 启动弹窗页面
	 */
	private void showInformActivity(boolean isBackground){
		// A background launch is dropped, not deferred. The popup stays hidden in the database, so
		// a later PopupTask run can show it.
		if (!isBackground) {
	    	Intent informIntent = new Intent(this, InformActivity.class);
	        informIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        Bundle bundle = new Bundle();
	        //传递popupWindowInfo; the picture stays in the image loader's memory cache under its url
	        bundle.putParcelable("WINDOW_INFO", popupWindowInfo);
	        informIntent.putExtras(bundle);
	        InformService.this.startActivity(informIntent);
		}
	}
	
}
