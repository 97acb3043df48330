package com.norrobex.slidemenu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.ReaderDialogHost;
import com.norrobex.appcenter.AppCenterActivity;
import com.norrobex.image.BaseListAdapter;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.SystemUtils;
import com.norrobex.protocol.ProtocolPageTool;
import com.jb.kdbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jb.activity.mbook.business.setting.skin.SkinResources;

public class BookShelfSlideMenuAdapter extends BaseListAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, ImageLoader.ImageCallback {
	private LayoutInflater inflater = null;
	private Drawable dotDrawable;
	private Context context;
	private List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
	private ImageLoader imageManager = ImageLoader.getInstance();
	private BaseBookShelfSlideMenuView menuView;
	private BookShelfSlideMenuFreeGuLiItemView freeGuliView = null;
	public SharedPreferences recommendPrefs = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private List<ImageView> pendingImages = new ArrayList<ImageView>();

	public BookShelfSlideMenuAdapter(Context context,
			BaseBookShelfSlideMenuView menuView) {
		super();
		this.context = context;
		this.menuView = menuView;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.recommendPrefs = context.getSharedPreferences("app_recommend",
				Context.MODE_PRIVATE);
	}

	public void setItems(List<SlideMenuItem> items) {
		if (items != null && items.size() > 0) {
			this.items = items;
			notifyDataSetChanged();
			this.menuView.refreshMenu();
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
		SlideMenuItem item = items.get(position);
		View view = null;
		if (item.isFreeGuli()) {
			if (freeGuliView == null) {
				freeGuliView = new BookShelfSlideMenuFreeGuLiItemView(context,
						this);
				freeGuliView.getTitleView().setOnClickListener(this);
			}
			view = freeGuliView;

			ItemViewHolder holder = null;
			if (freeGuliView.getTag() == null) {
				holder = new ItemViewHolder(view);
				freeGuliView.setTag(holder);
			} else
				holder = (ItemViewHolder) freeGuliView.getTag();

			holder.bind(item);
			view.setBackgroundDrawable(SkinResources
					.getShelfMenuItemBackground(context));
		} else {
			if (item.getViewHolder() != null) {
				view = item.getViewHolder().getItemView();
				item.getViewHolder().bind(item);
				view.setBackgroundDrawable(SkinResources
						.getShelfMenuItemBackground(context));
			} else {
				view = inflater.inflate(R.layout.mb_bookshelf_slidemenu_item,
						null);
				ItemViewHolder holder = new ItemViewHolder(view);
				view.setTag(holder);
				item.setViewHolder(holder);
				holder.bind(item);
				view.setBackgroundDrawable(SkinResources
						.getShelfMenuItemBackground(context));
			}
		}
		return view;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != 0) {
			switch (position - 1) {
			case 0:
				Statistics.incrementBehaviorCount("slidemenu_item_01");
				break;
			case 1:
				Statistics.incrementBehaviorCount("slidemenu_item_02");
				break;
			case 2:
				Statistics.incrementBehaviorCount("slidemenu_item_03");
				break;
			case 3:
				Statistics.incrementBehaviorCount("slidemenu_item_04");
				break;
			case 4:
				Statistics.incrementBehaviorCount("slidemenu_item_05");
				break;
			case 5:
				Statistics.incrementBehaviorCount("slidemenu_item_06");
				break;
			}
			
			SlideMenuItem item = items.get(position - 1);
			if (item != null && item.getUrl() != null && !item.getUrl().equals("")) {
				if (!item.getTitle().contains(view.getResources().getString(R.string.bssmia_1))) {
					LocalSettings.getInstance().putString(item.getUrl(), SystemUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
				}
				ItemViewHolder holder = (ItemViewHolder) view.getTag();
				ProtocolPageTool.handleServerOrder((ReaderDialogHost) context, null, item.getUrl(), 0);
				holder.setPointVisible(false);
				this.menuView.refreshMenu();
			}
		}
	}

	class ItemViewHolder {
		private View itemView;
		private ImageView pointView;
		private ImageView iconView;
		private TextView titleView;
		private SlideMenuItem item;

		public ItemViewHolder(View view) {
			this.itemView = view;
			this.pointView = (ImageView) view
					.findViewById(R.id.slidmenu_item_point);
			this.iconView = (ImageView) view
					.findViewById(R.id.slidmenu_item_icon);
			this.titleView = (TextView) view
					.findViewById(R.id.slidmenu_item_title);
		}

		public View getItemView() {
			return itemView;
		}

		public void setPointVisible(boolean bPonitVisible) {
			if (bPonitVisible) {
				pointView.setVisibility(View.VISIBLE);
			} else {
				pointView.setVisibility(View.INVISIBLE);
			}
			item.setPointVisible(bPonitVisible);
		}

		public void bind(SlideMenuItem item) {
			pointView.setImageDrawable(dotDrawable);
			this.item = item;
			setPointVisible(showPoint());
			setTitle(this.item.getTitle());
			if (this.item.getImageUrl() != null
					&& !this.item.getImageUrl().equals("")) {
				Bitmap icon = imageManager.getFromMemory(this.item.getImageUrl());
				if (icon != null) {
					AnimationHelper.fadeInImage(iconView, icon);
				} else {
					iconView.setTag(this.item.getImageUrl());
					pendingImages.add(iconView);
					imageManager.loadBitmap(AppConfig.coverCacheDir,
							this.item.getImageUrl(), BookShelfSlideMenuAdapter.this);
				}
			}
		}

		private boolean showPoint() {
			if (this.item.getTitle().contains(
					getItemView().getResources().getString(R.string.bssmia_1))) {// 显示签到点点
				String lastSignStr = LocalSettings.getInstance().getString("slidemenu_sign_isclick" + AppConfig.getBuglyUid(), "");
				if (lastSignStr != null && !lastSignStr.equals("")) {
					try {
						Date date = dateFormat.parse(lastSignStr);
						Calendar calEnd = Calendar.getInstance();

						calEnd.setTime(date);
						Calendar calCurr = Calendar.getInstance();
						calCurr.setTime(new Date());
						if (calEnd.get(Calendar.YEAR) == calCurr
								.get(Calendar.YEAR)
								&& calEnd.get(Calendar.MONTH) == calCurr
										.get(Calendar.MONTH)
								&& calEnd.get(Calendar.DATE) == calCurr
										.get(Calendar.DATE)) {
							return false;
						} else {
							return true;
						}
					} catch (ParseException e) {
						e.printStackTrace();
						return false;
					}
				} else {
					return true;
				}
			} else if (this.item.getTitle().equals(
					getItemView().getResources().getString(R.string.bssmia_2))) {// 显示推荐点点
				long lastRecommendTime = parseTime(recommendPrefs.getString("last_recommend_time", ""));
				long lastClickTime = recommendPrefs.getLong("last_click_time", 0);	
				if (lastRecommendTime > lastClickTime) {// 有未查看的推荐时显示小红点
					if ((freeGuliView != null) && (freeGuliView.getPoint() != null)) {
						freeGuliView.getPoint().setVisibility(View.VISIBLE);
					}
					return true;
				} else {
					if ((freeGuliView != null) && (freeGuliView.getPoint() != null)) {
						freeGuliView.getPoint().setVisibility(View.INVISIBLE);
					}
					return false;
				}
			} else {
				if (this.item.getUpdateTime() == null || this.item.getUpdateTime().equals("")) {
					return false;
				}
				String updatetime = LocalSettings.getInstance().getString(this.item.getUrl(), "");
				if (!updatetime.equals("")) {
					try {
						Date date = dateFormat.parse(updatetime);
						Date serverDate = dateFormat.parse(this.item.getUpdateTime());
						if (serverDate.before(date)) {
							return false;
						}
						return true;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					return true;
				}
			}
			return false;
		}

		public void setTitle(String title) {
			if (title != null)
				titleView.setText(title);
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		ImageView imageView = null;
		for (int i = 0; i < pendingImages.size(); i++) {
			if (pendingImages.get(i) != null
					&& pendingImages.get(i).getTag() == url) {
				imageView = pendingImages.get(i);
				break;
			}
		}

		if (imageView != null) {
			AnimationHelper.fadeInImage(imageView, bitmap);
			pendingImages.remove(imageView);
		}
	}

	private long parseTime(String timeStr) {
		long returnTime = 0l;
		if (timeStr != null && timeStr.length() > 0) {
			try {
				returnTime = dateFormat.parse(timeStr).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return returnTime;
	}

	public void onClick(View v) {
		if (v != null && freeGuliView.getTitleView() != null
				&& v == freeGuliView.getTitleView()) {
			if (freeGuliView.getPoint() != null) {
				if (freeGuliView.getPoint().getVisibility() == View.VISIBLE) {// 清除小红点
					SharedPreferences.Editor editor = recommendPrefs.edit();
					editor.putLong("last_click_time", new Date().getTime())
							.commit();
					freeGuliView.getPoint().setVisibility(View.INVISIBLE);
					((ItemViewHolder) freeGuliView.getTag()).setPointVisible(false);
					this.menuView.refreshMenu();
				}
			}
			Intent intent = new Intent(context, AppCenterActivity.class);
			intent.putExtra("appCenter_funid", 4495);
			context.startActivity(intent);

			Statistics.incrementBehaviorCount("slidemenu_f");
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	public boolean hasUnreadItem() {
		for (SlideMenuItem item : items) {
			if (item.isPointVisible()) {
				return true;
			}
		}
		return false;
	}

	public void setDotDrawable(Drawable dotDrawable) {
		this.dotDrawable = dotDrawable;

		if (freeGuliView != null) {
			freeGuliView.setDrawableDot(dotDrawable);
		}

		notifyDataSetChanged();
	}

	public void setDividerDrawable(Drawable drawableDivider) {
		if (freeGuliView != null) {
			freeGuliView.setDividerDrawable(drawableDivider);
		}

		notifyDataSetChanged();
	}
}
