/*
 * Binds recommended-app records to list rows, and turns a tap on a row or its download area into a
 * download through the shared DownloadManager. Each row's AppItemHolder is tagged on both the row
 * and its download area, so onClick can find the record from either view. The holder also serves
 * as the SoftDownloadTask listener that writes progress into the size text. Because rows are
 * recycled, getView detaches the listener of the task tied to the row's previous app before
 * binding the new one. Records come in through the list returned by getApps, and setIntroText adds
 * a line shown on the first row.
 */
package com.norrobex.appcenter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.download.DownloadManager;
import com.norrobex.download.DownloadTask;
import com.norrobex.download.SoftDownloadTask;
import com.norrobex.image.CachedImageAdapter;
import com.norrobex.protocol.data.ApplicationRecommendInfo;
import com.norrobex.stat.Statistics;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class AppCenterAdapter extends CachedImageAdapter implements
		View.OnClickListener {
	private String introText = "";
	private LayoutInflater inflater = null;
	/**
	 * Owned here but filled from outside through getApps; onClick uses its indexOf to find the
	 * statistics position.
	 */
	private List<ApplicationRecommendInfo> apps = new ArrayList<ApplicationRecommendInfo>();
	/**
	 * Created on the thread that builds the adapter and given to every new SoftDownloadTask.
	 */
	private Handler handler = new Handler();

	public AppCenterAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<ApplicationRecommendInfo> getApps() {
		return apps;
	}

	public void setIntroText(String text) {
		this.introText = text;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplicationRecommendInfo app = apps.get(position);
		AppItemHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new AppItemHolder();
			convertView = inflater.inflate(R.layout.mb_app_center_item_layout,
					null);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.appcenter_listview_item);
			holder.icon = (ImageView) convertView.findViewById(R.id.bookcover);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.version = (TextView) convertView.findViewById(R.id.ver);
			holder.icon = (ImageView) convertView.findViewById(R.id.bookcover);
			holder.size = (TextView) convertView.findViewById(R.id.appsize);
			holder.updateTime = (TextView) convertView
					.findViewById(R.id.updatetime);
			holder.brief = (TextView) convertView.findViewById(R.id.brief);
			holder.downloadLayout = (ViewGroup) convertView
					.findViewById(R.id.linearDown);
			holder.downloadLayout.setTag(holder);
			holder.sentIcon = (ImageView) convertView
					.findViewById(R.id.ivissent);
			holder.intro = (TextView) convertView.findViewById(R.id.tvIntro);
			convertView.setTag(holder);
		} else {
			holder = (AppItemHolder) convertView.getTag();
		}
		// Click listeners and the row background are set on every bind, for fresh and recycled
		// rows alike.
		holder.downloadLayout.setOnClickListener(this);
		holder.itemLayout
				.setBackgroundResource(R.drawable.mb_listview_style_one_item_selector);
		holder.itemLayout.setOnClickListener(this);
		// The intro line appears inside the first row only. It is a dark label from
		// appcenteradapter_1 followed by introText in grey, combined through Html.fromHtml.
		if (position == 0 && introText != null && introText.length() > 0) {
			holder.intro.setVisibility(View.VISIBLE);
			holder.intro.setText(Html
					.fromHtml("<font color=#2d2d2d>"
							+ convertView.getResources().getString(
									R.string.appcenteradapter_1)
							+ "</font> <font color=#808080>" + introText
							+ "</font>"));
		} else {
			holder.intro.setVisibility(View.GONE);
		}
		// A recycled row may still be the listener of its previous app's task. Clearing that
		// listener stops the old download from writing progress into this row.
		if (holder.info != null) {
			SoftDownloadTask oldTask = (SoftDownloadTask) DownloadManager
					.getInstance().getTask(holder.info.getHerf());
			if (oldTask != null) {
				oldTask.setListener(null);
			}
		}
		holder.info = app;
		holder.name.setText(app.getTitle());
		holder.version.setText(app.getVer());
		// With no task, the size text shows the grains price when it is positive, else the plain
		// size. With a task, it shows progress and the row becomes the task's listener. For
		// example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25, shown as "25%".
		SoftDownloadTask task = (SoftDownloadTask) DownloadManager
				.getInstance().getTask(app.getHerf());
		if (task == null) {
			if (app.getGrains() > 0) {
				holder.size.setText(app.getGrains()
						+ context.getResources().getString(R.string.guli));
			} else {
				holder.size.setText(app.getSize());
			}
		} else {
			int progress = 0;
			if (task.getTotalBytes() > 0) {
				// Multiplying by 100L keeps the product in long arithmetic. A total of zero leaves
				// progress at 0 instead of dividing by zero.
				progress = (int) (task.getDownloadedBytes() * 100L / task
						.getTotalBytes());
			}
			holder.size.setText(progress + "%");
			task.setListener(holder);
		}

		holder.updateTime.setText(app.getTime());
		holder.brief.setText(app.getInfo());
		loadImage(holder.icon, R.drawable.mb_default_app_icon, app.getCover()
				.getSrc());

		int is_sent = app.isSent();

		holder.sentIcon.setVisibility(is_sent == 1 ? View.VISIBLE : View.GONE);

		return convertView;
	}

	/**
	 * Holds one row's cached views and also acts as its download listener. info is the app
	 * currently bound, read by onClick and onFinished.
	 */
	class AppItemHolder implements SoftDownloadTask.Listener {
		RelativeLayout itemLayout;
		ImageView sentIcon;
		ImageView icon;
		TextView version;
		TextView name;
		TextView size;
		TextView updateTime;
		TextView brief;
		ViewGroup downloadLayout;
		ApplicationRecommendInfo info;
		TextView intro;

		@Override
		public void onProgress(DownloadTask task, int progress) {
			size.setText(progress + "%");
		}

		@Override
		public void onFinished(DownloadTask task) {
			// When the download ends, the size text returns to the grains price or the plain size,
			// matching getView's display when there is no task.
			if (info.getGrains() > 0) {
				size.setText(info.getGrains()
						+ context.getResources().getString(R.string.guli));
			} else {
				size.setText(info.getSize());
			}
		}

		@Override
		public void onError(DownloadTask task, int reason, Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		boolean isDownload = v.getId() == R.id.linearDown;
		boolean isItem = v.getId() == R.id.appcenter_listview_item;
		if (isDownload || isItem) {
			// A tap on the whole row is redirected to its download area, whose tag holds the
			// holder.
			View container = isItem ? v.findViewById(R.id.linearDown) : v;
			AppItemHolder holder = (AppItemHolder) container.getTag();
			ApplicationRecommendInfo info = holder.info;
			if (null != apps && null != info) {
				// Positions 0 to 9 each count their own behaviour key. Later rows, and records not
				// found in apps (indexOf gives -1), count nothing.
				int position = apps.indexOf(info);
				switch (position) {
				case 0:
					Statistics.incrementBehaviorCount("appcenter_app_01");
					break;
				case 1:
					Statistics.incrementBehaviorCount("appcenter_app_02");
					break;
				case 2:
					Statistics.incrementBehaviorCount("appcenter_app_03");
					break;
				case 3:
					Statistics.incrementBehaviorCount("appcenter_app_04");
					break;
				case 4:
					Statistics.incrementBehaviorCount("appcenter_app_05");
					break;
				case 5:
					Statistics.incrementBehaviorCount("appcenter_app_06");
					break;
				case 6:
					Statistics.incrementBehaviorCount("appcenter_app_07");
					break;
				case 7:
					Statistics.incrementBehaviorCount("appcenter_app_08");
					break;
				case 8:
					Statistics.incrementBehaviorCount("appcenter_app_09");
					break;
				case 9:
					Statistics.incrementBehaviorCount("appcenter_app_10");
					break;
				default:
					break;
				}
			}

			int isSent = info != null ? info.isSent() : 0;
			// Applies only to an unsent app with a positive grains price and no download yet. Its
			// package name and URL are queued in InstallReceiver, and a toast built from the
			// appcenteradapter_2, guli and appcenteradapter_3 strings is shown.
			if (isSent != 1 && info.getGrains() > 0 && DownloadManager
					.getInstance().getTask(info.getHerf()) == null) {
				InstallReceiver.enqueue(info.getPackageName(), info.getUrl());
				Toast.makeText(
						context,
						context.getString(R.string.appcenteradapter_2)
								+ context.getResources().getString(
										R.string.guli)
								+ context.getString(R.string.appcenteradapter_3),
						Toast.LENGTH_LONG).show();
			}
			String url = info.getHerf();
			SoftDownloadTask task = (SoftDownloadTask) DownloadManager
					.getInstance().getTask(info.getHerf());
			// A new task is registered under its key in DownloadManager, while an existing one is
			// started again by key. In both cases this row's holder becomes the listener.
			if (task == null) {
				task = new SoftDownloadTask(context, handler, url, info
						.getTitle());
				task.setListener(holder);
				DownloadManager.getInstance().addTask(task.getKey(), task);
			} else {
				DownloadManager.getInstance().startTask(task.getKey());
				task.setListener(holder);
			}
		}
	}
}
