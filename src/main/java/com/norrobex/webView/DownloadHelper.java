/*
 * Starts or resumes a download through the shared DownloadManager, keyed by the caller's key, and
 * reports progress, completion and errors as toasts. A new SoftDownloadTask is created only when
 * no task exists for the key. Otherwise the existing task is started and, if it is a
 * SoftDownloadTask, given a new toast listener. Any exception shows a redownload toast.
 */
package com.norrobex.webView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norrobex.download.DownloadManager;
import com.norrobex.download.DownloadTask;
import com.norrobex.download.SoftDownloadTask;
import com.norrobex.util.ToastUtils;
import com.jb.kdbook.R;

public class DownloadHelper {

	public static void downloadFile(Activity activity, String url, String key) {
		try {
			DownloadTask downloadTask = DownloadManager.getInstance().getTask(key);
			if (downloadTask == null) {
				// The task and listener hold the application context rather than the activity.
				Context appContext = activity.getApplicationContext();
				// The task gets a Handler bound to the main looper.
				SoftDownloadTask t = new SoftDownloadTask(appContext, new Handler(Looper.getMainLooper()), key, url);
				t.setListener(new ToastDownloadListener(appContext));
				DownloadManager.getInstance().addTask(t.getKey(), t);
			} else {
				DownloadManager.getInstance().startTask(downloadTask.getKey());
				if (downloadTask instanceof SoftDownloadTask) {
					((SoftDownloadTask) downloadTask).setListener(new ToastDownloadListener(activity.getApplicationContext()));
				}
			}
		} catch (Exception e) {
			ToastUtils.showToast(activity, R.string.mb_filedamage_redownload, Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}

	public static class ToastDownloadListener implements SoftDownloadTask.Listener {

		private Context context;

		public ToastDownloadListener(Context context) {
			this.context = context;
		}

		@Override
		public void onProgress(DownloadTask downloadTask, int progress) {
			// Each progress callback shows a toast with the percentage appended; for example, 45
			// gives the helpactivity_2 text followed by "45%".
			ToastUtils.showShortToast(context, context.getString(R.string.helpactivity_2) + progress + "%");
		}

		@Override
		public void onFinished(DownloadTask downloadTask) {
			ToastUtils.showShortToast(context, R.string.softdownloadtask_2);
		}

		@Override
		public void onError(DownloadTask downloadTask, int errorCode, Exception e) {
			ToastUtils.showShortToast(context, R.string.softdownloadtask_1);
		}
	}
}
