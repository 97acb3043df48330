/*
 * Downloads an APK named by the MD5 hex of its URL into a fixed folder on external storage and
 * acts as its own listener. Each callback is posted to the given Handler, whose thread forwards it
 * to an optional, weakly held Listener and shows a toast built from the app name. A finish in
 * state 3 also opens the package installer on the saved file through a FileProvider URI, while
 * pauses are ignored.
 */
package com.norrobex.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.norrobex.util.Md5Util;
import com.jb.kdbook.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class SoftDownloadTask extends DownloadTask implements DownloadListener2 {

	private Context context = null;
	private Handler handler = null;
	private String appName = null;
	/**
	 * Held weakly so a registered screen is not kept alive by a long download; once it is
	 * collected, callbacks to it are skipped.
	 */
	private WeakReference<Listener> listenerRef = null;

	public SoftDownloadTask(Context context, Handler handler, String url,
			String appName) {
		// The application context outlives any screen, and it is still needed later for toasts and
		// for starting the installer.
		this.context = context.getApplicationContext();
		this.handler = handler;
		saveDir = Environment.getExternalStorageDirectory() + "/NorroBex/app/";
		fileName = Md5Util.getInstance().md5Hex(url) + ".apk";
		this.url = url;
		this.key = url;
		this.appName = appName;
		// Registering itself routes its own events into the Handler; DownloadManager.addTask adds
		// the manager as a second listener.
		addListener(this);
	}

	public void setListener(Listener listener) {
		if (listener != null) {
			listenerRef = new WeakReference<Listener>(listener);
		} else {
			listenerRef = null;
		}
	}

	public Listener getListener() {
		if (listenerRef != null && listenerRef.get() != null)
			return listenerRef.get();
		return null;
	}

	public interface Listener {
		public void onFinished(DownloadTask task);

		public void onProgress(DownloadTask task, int progress);

		public void onError(DownloadTask task, int code, Exception Exception);
	}

	@Override
	public void onError(final DownloadTask task, final int code,
			final Exception e) {
		// Callbacks arrive on the download thread, so toasts and listener calls are moved to the
		// Handler's thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				Listener listener = getListener();
				if (listener != null)
					listener.onError(task, code, e);
				Toast.makeText(
						context,
						appName + context.getString(R.string.softdownloadtask_1),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onFinished(final DownloadTask task) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// onFinished also follows errors and pauses, so only state 3 leads to the install
				// step; other states get the third toast.
				if (task.getState() == 3) {
					Toast.makeText(
							context,
							appName	+ context.getString(R.string.softdownloadtask_2),
							Toast.LENGTH_SHORT).show();
					Listener listener = getListener();
					if (listener != null)
						listener.onFinished(task);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is needed to start an activity from an application context, and the
					// read grant lets the installer open the content URI.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// 执行动作
					intent.setDataAndType(FileProvider.getUriForFile(context, "jb.activity.mbook.fileprovider",
							new File(saveDir + fileName)), "application/vnd.android.package-archive");
					context.startActivity(intent);
				} else {
					Toast.makeText(
							context,
							appName	+ context.getString(R.string.softdownloadtask_3),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onProgress(final DownloadTask task, final int progress) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Listener listener = getListener();
				if (listener != null)
					listener.onProgress(task, progress);
			}
		});
	}

	@Override
	public void onPaused(DownloadTask task) {
	}
}
