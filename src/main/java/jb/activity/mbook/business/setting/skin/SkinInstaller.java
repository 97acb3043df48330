/*
 * Downloads one skin archive and turns download and verification callbacks into
 * SkinInstallListener events for the item at a given list position. installSkin either removes a
 * matching task already held by DownloadManager or starts a new FileDownloadTask through
 * startDownload, which allows at most three downloads per installer. When a download finishes,
 * onFinished switches to the UI thread of the host SkinSettingActivity and checks the file's MD5.
 * A good file is handed to the listener with this object as the verify listener, so SkinVerifyTask
 * results come back to onProgress and onResult. Results 102 and 103 start a new download, and any
 * other non-zero result is a final failure.
 */
package jb.activity.mbook.business.setting.skin;

import android.content.Context;

import com.norrobex.AppConfig;
import com.norrobex.download.DownloadListener2;
import com.norrobex.download.DownloadManager;
import com.norrobex.download.DownloadTask;
import com.norrobex.download.FileDownloadTask;
import com.norrobex.util.Md5Util;

import jb.activity.mbook.R;

public class SkinInstaller implements DownloadListener2, SkinVerifyTask.SkinVerifyListener {
	/**
	 * List position of the skin, echoed back in every listener callback.
	 */
	private int position = -1;
	private SkinInfo skinItem = null;
    private FileDownloadTask downloadTask = null;
	private String skinDir = null;
    private SkinInstallListener listener = null;
    private SkinSettingActivity activity;

	/**
	 * Counts calls to startDownload for this installer and is never reset, so retries after
	 * corrupt files share the same limit as the first download.
	 */
	private int retryCount = 0;

    protected SkinInstaller(Context context, SkinInfo skin, int position, String skinDir, SkinInstallListener listener) {
        this.skinItem = skin;
        this.listener = listener;
        this.position = position;
        // Directory under the app's private files dir that is passed to the listener in
        // onSkinDownloaded; the archive itself is written to AppConfig.skinDir.
        this.skinDir = context.getFilesDir().getPath() + "/Skin/" ;
        // The context must be a SkinSettingActivity, otherwise the cast throws; onFinished uses it
        // to post work to the UI thread.
        activity = (SkinSettingActivity) context;
    }

	/**
	 * 安装皮肤
	 */
	public void installSkin(boolean resume) {
		// Resume path: a task already registered under the zip URL whose mode is not 2 is marked
		// mode 2 and removed, and no download starts in this branch. Mode 2 also stops onFinished
		// from retrying.
		if (resume && DownloadManager.getInstance().containsTask(skinItem.getZip()) && DownloadManager.getInstance().getTask(skinItem.getZip()).getMode() != 2) {
            DownloadManager.getInstance().getTask(skinItem.getZip()).setMode(2);
            DownloadManager.getInstance().removeTask(skinItem.getZip());
		} else {
			// Every fresh start, or a resume with no live task, goes through startDownload and so
			// uses one of the three attempts.
			startDownload(skinItem.getZip(), AppConfig.skinDir, skinItem.getFileName());
        }
	}

    @Override
    public void onProgress(Integer... values) {
        // SkinVerifyTask publishes -1 before its MD5 check and -2 before extraction, and both
        // stages show the same "installing" message; other values are ignored.
        switch (values[0]) {
            case -2:
                if(listener != null){
                    listener.onSkinFailedWithMessage(skinItem,position,R.string.mb_skin_installing);
                }
                break;
            case -1:
                if(listener != null){
                    listener.onSkinFailedWithMessage(skinItem,position, R.string.mb_skin_installing);
                }
                break;
        }
    }

    /**
     * Status codes come from SkinVerifyTask.verify. 0 means verified and extracted. 102 means an
     * MD5 mismatch and 103 means extraction failed; in both cases the archive was already deleted,
     * so a new download is started, still limited by retryCount. A null or any other value reports
     * failure without a retry.
     */
    @Override
    public void onResult(Integer status) {
        //下载后处理
        if (status != null && status.intValue() == 0) {
            //------皮肤预下载成功
            if (listener != null)
                listener.onSkinReady(skinItem, position);

        } else if (status != null && status.intValue() == 102) {
            //------皮肤文件损坏了
            if (listener != null)
                listener.onSkinFailedWithMessage(skinItem, position, R.string.mb_filedamage_redownload);

            installSkin(false);

        } else if (status != null && status.intValue() == 103) {
            //------皮肤文件损坏了
            if (listener != null)
                listener.onSkinFailedWithMessage(skinItem, position, R.string.mb_filedamage_redownload);
            installSkin(false);

        } else {
            if (listener != null){
                listener.onSkinFailedWithMessage(skinItem, position, R.string.mb_skinsetting_fail);
                listener.onSkinFailed(skinItem, position);
            }
        }
    }

    /**
     * Example: the first install is attempt 1 and two corrupt-file retries are attempts 2 and 3. A
     * fourth call finds retryCount == 3, reports give-up and then failure, and returns without
     * creating a task.
     */
    public void startDownload(String url, String dest, String fileName) {
		if (retryCount < 3) {
			retryCount += 1;
		} else {
			if (listener != null) {
				//------通知外层，下载次数过多
				listener.onSkinGiveUp(skinItem, position);
                listener.onSkinFailed(skinItem, position);
            }
			return;
		}

		//------重新启动下载任务
		downloadTask = new FileDownloadTask(url, dest, fileName);
		// The listener is attached before the task is added to the manager, so progress and finish
		// events for this task reach the installer.
		downloadTask.addListener(this);
		DownloadManager.getInstance().addTask(downloadTask.getKey(), downloadTask);
	}

    /**
     * A file counts as good when the task state is 3 or the MD5 of AppConfig.skinDir + fileName
     * matches. Otherwise a new download starts, unless the task was put in mode 2 by the resume
     * path.
     */
    @Override
    public void onFinished(DownloadTask task) {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (task.getState() == 3 ||
                        Md5Util.verifyMd5(AppConfig.skinDir + skinItem.getFileName(), skinItem.getMd5())) {
                    if (null != listener)
                        listener.onSkinDownloaded(SkinInstaller.this, skinDir, skinItem);

                } else if(downloadTask.getMode() != 2){
                    //------皮肤文件损坏了, 重新下载
                    installSkin(false);
                }
            }
        });
    }

    /**
     * Forwards the downloader's progress value unchanged.
     */
    @Override
    public void onProgress(DownloadTask task, int srcProgress) {
        if (listener != null)
            listener.onSkinProgress(skinItem, position, srcProgress);
    }

    @Override
    public void onError(DownloadTask task, int errorType, Exception e) {
    }

    /**
     * A paused download is reported only as give-up, not as failure.
     */
    @Override
    public void onPaused(DownloadTask task) {
        if (listener != null)
            listener.onSkinGiveUp(skinItem, position);
    }

    /**
     * Callbacks carry the skin and its list position so the caller can update the matching row.
     */
    public static interface SkinInstallListener {
        public void onSkinReady(SkinInfo skin, int position);

        public void onSkinProgress(SkinInfo skin, int position, int progress);

        public void onSkinDownloaded(SkinVerifyTask.SkinVerifyListener verifyListener, String skinDir, SkinInfo skinItem);

        public void onSkinFailed(SkinInfo skin, int position);

        public void onSkinFailedWithMessage(SkinInfo skin, int position, int msgId);

        public void onSkinGiveUp(SkinInfo skin, int position);
    }
}
