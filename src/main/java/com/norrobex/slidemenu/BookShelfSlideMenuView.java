/*
 * Builds the bookshelf's left slide menu: a user header with avatar, name, VIP badge and balance,
 * three reading-statistics rows, a ListView of menu entries, and settings, day/night and history
 * buttons. Construction inflates the layout and wires views in initView. init then fills the list
 * from a cached JSON string or built-in defaults, and submits a protocol request whose
 * DCApplicationRecommend reply is cached and reloaded on the handler's thread. User data arrives
 * through onUserInfoChanged, which stores userInfo and redraws header and menu; the header,
 * recharge and experience-note clicks branch on whether it is null. Red-dot state is published by
 * a global broadcast.
 */
package com.norrobex.slidemenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.account.UserInfoListener;
import com.norrobex.account.UserManager;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.help.HelpActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ToastUtils;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCApplicationRecommend;
import com.norrobex.protocol.data.ApplicationRecommendInfo;
import com.norrobex.recentlyread.BookRecentlyReadActivity;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.view.CircularImage;
import com.jb.kdbook.R;
import com.evrotia.common.view.ViewCallback;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.bean.GGExperienceBean;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.business.avatar.AvatarHelper;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.ui.user.LoginActivity;
import jb.activity.mbook.ui.user.MyReadExperienceActivity;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.SettingsStore;

import org.json.JSONException;

/**
 * 书架左侧滚动列表视图
 */
@SuppressWarnings("deprecation")
public class BookShelfSlideMenuView extends BaseBookShelfSlideMenuView implements View.OnClickListener ,UserInfoListener , ControlCallback , ImageLoader.ImageCallback {
    /**
     * 新版本小红点开关:true才显示
     */
	public static boolean isVipTipEnabled = true;
	/**
	 * Kept from the constructor; signed-in header clicks cast it to BookFragmentActivity, so a
	 * signed-in header click needs the view hosted by one.
	 */
	private Context context;
	/**
	 * 用户头贴区域
	 */
	private View userInfoLayout;
	/**
	 * 头贴
	 */
	private CircularImage headImage;
	/**
	 * 会员ID
	 */
	private TextView userNameText;
	/**
	 * GG号
	 */
	private TextView ggNameText;
	/**
	 * 滑动栏列表
	 */
	private ListView menuListView;
	/**
	 * 设置按钮
	 */
	private View settingLayout;
	/**
	 * Red dot on the settings entry; setDotDrawable casts it to ImageView, so the layout must
	 * declare it as one.
	 */
	private View settingPoint;
	/**
	 * Static, so every instance shares it; while true, sendMenuChangeBroadcast reports a new item
	 * whatever the adapter's unread state is.
	 */
	public static boolean hasNewVersionTip = false;
	
	/**
	 * 日间夜间切换view
	 */
	private View feedbackLayout;
	private View historyLayout;
	/**
	 * 阅读时间
	 */
	private TextView todayDurationText;
	/**
	 * 累计阅读时间
	 */
	private TextView totalDurationText;
	/**
	 * 累计阅读书目
	 */
	private TextView totalBookText;
	/**
	 * 日夜模式切换
	 */
	private TextView feedbackText;
	private ImageView vipIcon;
	/**
	 * Null means signed out; only onUserInfoChanged sets it, and the click handlers and
	 * refreshUserInfo read it.
	 */
	private GGUserInfo userInfo;
	/**
	 * 半透明遮罩
	 */
	private View overlayView;
	/**
	 * 滑动栏的列表适配器
	 */
	private BookShelfSlideMenuAdapter menuAdapter;
	/**
	 * Header row of menuListView, so the position given to menuAdapter's item-click listener
	 * counts this row as position 0.
	 */
	private View userItemView;
	private ImageView userIconView;
	private TextView userButton;
	
	private TextView titleText;
	private TextView subTitleText;
	private TextView guliText;
	
	/**
	 * Created on the thread that constructs the view, normally the UI thread, so handleData can
	 * post view updates back to it.
	 */
	private Handler handler = new Handler();

	public BookShelfSlideMenuView(Context context) {
		this(context, null);
	}

	public BookShelfSlideMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}

	public BookShelfSlideMenuView(Context context, AttributeSet attrs,int defStyle) {
		this(context, attrs, null,defStyle);
	}

	public BookShelfSlideMenuView(Context context, AttributeSet attrs, ViewCallback viewCallback) {
		this(context,attrs, viewCallback, 0);
	}

	public BookShelfSlideMenuView(Context context, AttributeSet attrs,
								  ViewCallback viewCallback, int defStyle) {
		super(context, attrs);
		this.context = context;
		// Inflation must come before initView's lookups, and initView must run before init because
		// loadMenuItems needs the menuAdapter that initView creates.
		inflate(context, R.layout.mb_bookshelf_slidemenu, this);
		initView();
		init();
	}

	public void init() {
		// Cached or default items are shown first, and the network reply may replace them later;
		// the listener is registered before the refresh call so this view is already listening
		// when it is made.
		loadMenuItems();
		requestUserInfo();
		UserManager.getInstance().addListener(this);
		UserManager.getInstance().refreshUserInfo(false, SettingsStore.getCommentNotify(context));
	}
	
	/**
	 * 请求滑动菜单推荐项
	 */
	private void requestUserInfo(){
		// The reply is consumed by handleData, which acts only on a DCApplicationRecommend holding
		// at least one entry.
		ProtocolRequest request = new ProtocolRequest(4576);
		request.setListener(this);
		request.submit();
	}

	@Override
	public void initView() {
		userInfoLayout = findViewById(R.id.user_info_ly);
		headImage = (CircularImage) findViewById(R.id.head_img);
		userNameText = (TextView) findViewById(R.id.user_name);
		ggNameText = (TextView) findViewById(R.id.tv_gg_name);
		
		menuListView = (ListView) findViewById(R.id.sildmenu_lv);
		settingLayout = findViewById(R.id.setting_ly);
		settingPoint = findViewById(R.id.setting_point);
		feedbackLayout = findViewById(R.id.feedback_ly);
		feedbackText = ((TextView) findViewById(R.id.feedback_tv));
		historyLayout = findViewById(R.id.history_ly);
		
		todayDurationText = ((TextView) findViewById(R.id.tv_stat_duration_today));
		totalDurationText = ((TextView) findViewById(R.id.tv_stat_duration_total));
		totalBookText = ((TextView) findViewById(R.id.tv_stat_book_total));
		vipIcon = (ImageView)findViewById(R.id.iv_user_vip);
		
		settingLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		
		userItemView = LayoutInflater.from(context).inflate(R.layout.layout_item_slide_user, null);
		userIconView = (ImageView) userItemView.findViewById(R.id.iv_icon);
		userButton = (TextView) userItemView.findViewById(R.id.tv_button);
		userItemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userInfo == null) {
					gotoLogin();
				} else {
					((BookFragmentActivity) context).showUserTab();
				}
			}
		});
		userButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userInfo != null){
					// 充值
					Intent intent = new Intent();
					intent.setClass(context, RechargeActivity.class);
					context.startActivity(intent);
				}else{
					ToastUtils.showShortToast(context,context.getString(R.string.controller_1));
				}
			}
		});
		
		guliText = (TextView) userItemView.findViewById(R.id.tv_guli);
		subTitleText = (TextView) userItemView.findViewById(R.id.tv_sub_title);
		titleText = (TextView) userItemView.findViewById(R.id.tv_title);
		
		menuAdapter = new BookShelfSlideMenuAdapter(context, this);
		// The header is added before setAdapter; older ListView versions reject addHeaderView once
		// an adapter is set.
		menuListView.addHeaderView(userItemView);
		menuListView.setAdapter(menuAdapter);
		menuListView.setDividerHeight(0);
		menuListView.setOnItemClickListener(menuAdapter);
		
		overlayView = new View(context);
		overlayView.setBackgroundColor(Color.parseColor("#A5000000"));
		
		String imageTextCn = "";
		int drawable;
		// The label and icon offer the opposite mode: in night mode they show the day text and
		// icon, otherwise the night ones. onClick repeats this after toggling.
		if(OverlayUtils.isNightModeOn(getContext())){
			imageTextCn = getContext().getResources().getString(R.string.readmenuviewex_3);
			drawable = R.drawable.mb_slidemenu_day;
		} else {
			imageTextCn = getContext().getResources().getString(R.string.readmenuviewex_4);
			drawable = R.drawable.mb_slidemenu_night;
		}
		feedbackText.setText(imageTextCn);
		Drawable d = getContext().getResources().getDrawable(drawable);
		// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
		// would have zero size and not appear.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		feedbackText.setCompoundDrawables(d, null, null, null);
        // A fresh bean fills the three statistics rows with its default values until real
        // statistics are passed in.
        setStatisticsInfo(new GGExperienceBean());
	}

	/** 
	 * 设置统计信息
	 * @param bean
	 */
	@Override
	public void setStatisticsInfo(GGExperienceBean bean){
		// A null bean leaves the current texts unchanged.
		if(bean != null){
			String todayDur = String.valueOf(bean.getToday_read_time());		//今日阅读时长
			String totalDur = String.valueOf(bean.getTotal_read_time());		//历史阅读时长
			String totalBook = String.valueOf(bean.getTotal_read_rook());	//历史阅读书目
			// 阅读时长设置
			String todayDurStr = context.getString(R.string.statistics_duration_today_format, todayDur);
			String totalDurStr = context.getString(R.string.statistics_duration_total_format, totalDur);
			String totalBookStr = context.getString(R.string.statistics_book_total_format, totalBook);

			// Spans assume each format string puts its number at character index 5: the number is
			// coloured yellow and the two characters after it white. For todayDur "12", yellow
			// covers 5–7 and white 7–9. The formatted string must reach that end index, or setSpan
			// throws IndexOutOfBoundsException.
			SpannableStringBuilder builder = new SpannableStringBuilder(todayDurStr);
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_yellow_dark)),
					5, 5+todayDur.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_white)),
					todayDur.length()+5, todayDur.length()+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			SpannableStringBuilder buildera = new SpannableStringBuilder(totalDurStr);
			buildera.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_yellow_dark)),
					5, 5+totalDur.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			buildera.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_white)),
					totalDur.length()+5, totalDur.length()+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			SpannableStringBuilder builderb = new SpannableStringBuilder(totalBookStr);
			builderb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_yellow_dark)),
					5, 5+totalBook.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// For the book count only one trailing character is whitened, against two for the
			// durations; with totalBook "3" white covers 6–7.
			builderb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_white)),
					totalBook.length()+5, totalBook.length()+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			todayDurationText.setText(builder);
			totalDurationText.setText(buildera);
			totalBookText.setText(builderb);			
		}
	}
	
	/**
	 * LinearLayout.setDividerDrawable exists from API 11, hence the lint suppression and the
	 * HONEYCOMB check in setDividerDrawable, its only caller.
	 */
	@SuppressLint("NewApi")
	private void setupExpLevelNote() {
		((LinearLayout) findViewById(R.id.exp_level_note)).setDividerDrawable(SkinResources
				.getShelfMenuItemDivider(context));
		// Signed-in users open their reading-experience page; others go to login without the
		// CLEAR_TOP flag that gotoLogin adds.
		findViewById(R.id.exp_level_note).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userInfo != null) {
					Intent myExp = new Intent(context, MyReadExperienceActivity.class);
					context.startActivity(myExp);
				} else {
					Intent myExp = new Intent(context, LoginActivity.class);
					context.startActivity(myExp);
				}
			}
		});
	}
	
	/**
	 * 设置书架滑动分割线
	 * @param drawable
	 */
	@Override
	public void setDividerDrawable(Drawable drawable) {
		// The argument goes only to the superclass; the experience note, the list divider and the
		// adapter all take the skin's shelf-menu divider instead.
		super.setDividerDrawable(drawable);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setupExpLevelNote();
		}
		findViewById(R.id.sildmenu_divider).setBackgroundDrawable(
				SkinResources.getShelfMenuItemDivider(context));
		menuAdapter.setDividerDrawable(SkinResources.getShelfMenuItemDivider(context));
	}

	/**
	 * 设置小红点背景图
	 */
	@Override
	public void setDrawableDot(Drawable drawable) {
		super.setDrawableDot(drawable);
		// Passes the dot image on to the list entries; setDotDrawable below handles the settings
		// dot.
		menuAdapter.setDotDrawable(drawable);
	}

	/**
	 * 设置小红点背景图
	 */
	@Override
	public void setDotDrawable(Drawable drawable) {
		super.setDotDrawable(drawable);
		((ImageView) settingPoint).setImageDrawable(drawable);
	}

	public void refreshUserInfo() {
		// Guest state: placeholder name, GG number and head image, dark VIP badge, and the
		// subtitle and balance hidden.
		if(userInfo == null) {
			userNameText.setText(R.string.bookshelfslidemenuview_1);
			ggNameText.setText(context.getString(R.string.string_gg_num));
			headImage.setImageResource(R.drawable.mb_head_default);
			vipIcon.setBackgroundResource(R.drawable.icon_vip_dark);
			subTitleText.setVisibility(View.GONE);
			guliText.setVisibility(View.GONE);
		} else {
			String imgUrl=null;
			// An empty image source is treated like a missing one, so AvatarHelper gets null plus
			// the default head resource.
			if (userInfo != null && userInfo.getImgsrc()!=null && !userInfo.getImgsrc().equals("")) {
				imgUrl = userInfo.getImgsrc();
			}
			// Only a value of exactly 1 counts as VIP; any other value gets the dark badge.
			if (userInfo.getIsVipUser()==1)  vipIcon.setBackgroundResource(R.drawable.icon_vip_light);
			else vipIcon.setBackgroundResource(R.drawable.icon_vip_dark);
	
			AvatarHelper.loadAvatar(headImage,imgUrl,R.drawable.mb_head_default);
			userNameText.setText(UserManager.getInstance().getDisplayName());
			ggNameText.setText(context.getString(R.string.string_gg_num_format, userInfo.getGgid()));
			
			if(userInfo.isIsNewUser()) {
				subTitleText.setVisibility(View.VISIBLE);
			} else {
				subTitleText.setVisibility(View.GONE);
			}
			// The balance row is shown for every signed-in user, while the subtitle appears only
			// for new users.
			guliText.setText(context.getString(R.string.balance_format, String.valueOf(userInfo.getBalance())));
			guliText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 加载菜单项信息
	 */
	private void loadMenuItems() {
		List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
		// A stored string is parsed into DCApplicationRecommend entries. An absent or empty
		// string, a parse with no entries, or a JSONException all fall back to the four built-in
		// items.
		String localSlideMenuItems = LocalSettings.getInstance().getString("local_sildmenu_item_list", "");
		if (localSlideMenuItems == null || localSlideMenuItems.equals("")) {
			addDefaultMenuItems(items);
		} else {
			try {
				DCApplicationRecommend control = new DCApplicationRecommend(localSlideMenuItems.getBytes());
				if (control.getApplicationRecommendInfos().size() > 0) {
					// 获得保存到本地的信息
					for (ApplicationRecommendInfo temp : control
							.getApplicationRecommendInfos()) {
						SlideMenuItem item = new SlideMenuItem(temp.getJsonStr());
						if (item != null)
							items.add(item);
					}
				} else {
					addDefaultMenuItems(items);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				addDefaultMenuItems(items);
			}
		}
		
		// 0,表示打开 1,表示关闭
		if (AppConfig.startGetDataTask != null && AppConfig.startGetDataTask.getAppOnOff() == 0){
			SlideMenuItem item = new SlideMenuItem();
			item.setTitle(getResources().getString(R.string.bssmia_2));
			item.setOrder(R.drawable.mb_slidemenu_freeguli);
			item.setFreeGuli(true);
			items.add(item);
		}

		menuAdapter.setItems(items);
	}
	
	/**
	 * 添加默认的菜单项设置
	 */
	public void addDefaultMenuItems(List<SlideMenuItem> items) {
		// Appends to the given list without clearing it. Three of the four entries point at a
		// buildUrl target with extra parameters. The two built from buildUrl(0) add rtype 11, a
		// name equal to the localized title, and an href.
		SlideMenuItem item = new SlideMenuItem();
		item.setTitle(getResources().getString(R.string.bssmia_1));
		item.setImageUrl("http://images.example/bookimage/hadpic/201411/1415087299.9.png");
		item.setUrl(UrlParams.buildUrl(4565));
		items.add(item);

		SlideMenuItem item_4 = new SlideMenuItem();
		item_4.setTitle(getResources().getString(R.string.bookshelfslidemenuview_3));
		item_4.setUrl(UrlParams.buildUrl(0));
		item_4.setUrl(UrlParams.appendParam(item_4.getUrl(), "rtype", 11));
		item_4.setUrl(UrlParams.appendParam(item_4.getUrl(), "name", item_4.getTitle()));
		item_4.setUrl(UrlParams.appendParam(item_4.getUrl(), "href", "http://books.example/book60/auto?funid=4547"));
		item_4.setImageUrl("http://images.example/bookimage/hadpic/201411/1415087448.9.png");
		/* 更新效果 */
		item_4.setUpdateTime("2014-11-03 17:45:16");
		items.add(item_4);

		SlideMenuItem item_5 = new SlideMenuItem();
		item_5.setTitle(getResources().getString(R.string.bookshelfslidemenuview_4));
		item_5.setImageUrl("http://images.example/bookimage/hadpic/201411/1415087578.9.png");
		item_5.setUrl(UrlParams.buildUrl(4481));
		/* 更新效果 */
		item_5.setUpdateTime("2014-11-04 17:45:16");
		items.add(item_5);

		SlideMenuItem item_6 = new SlideMenuItem();
		item_6.setTitle(getResources().getString(R.string.bookshelfslidemenuview_5));
		item_6.setImageUrl("http://images.example/bookimage/hadpic/201411/1415087752.9.png");
		item_6.setUrl(UrlParams.buildUrl(0));
		item_6.setUrl(UrlParams.appendParam(item_6.getUrl(), "rtype", 11));
		item_6.setUrl(UrlParams.appendParam(item_6.getUrl(), "name", item_6.getTitle()));
		item_6.setUrl(UrlParams.appendParam(item_6.getUrl(), "href", "http://books.example/book60/auto?funid=4549"));
		/* 更新效果 */
		item_6.setUpdateTime("2014-11-03 17:45:16");
		items.add(item_6);
	}

	/**
	 * 设置新版本小红点
	 * @param isShow
	 */
	@Override
	public void setNewVersionTip(boolean isShow) {
		// The dot shows only when both the argument and the static isVipTipEnabled switch allow
		// it; hasNewVersionTip is updated either way before the broadcast.
		if (isShow && isVipTipEnabled) {
			settingPoint.setVisibility(View.VISIBLE);
			hasNewVersionTip = true;
		} else {
			settingPoint.setVisibility(View.GONE);
			hasNewVersionTip = false;
		}

		sendMenuChangeBroadcast();
	}
	
	/**
	 * 发送滑动菜单是否有新消息的广播
	 */
	@Override
	public void sendMenuChangeBroadcast() {
		// Global broadcast whose isNew extra is true when the new-version tip is set, otherwise
		// whatever menuAdapter.hasUnreadItem reports.
		Intent intent = new Intent();
		intent.setAction("action_slidemeu_msg_change");
		if(hasNewVersionTip) {
			intent.putExtra("isNew", true);
		} else {
			intent.putExtra("isNew", menuAdapter.hasUnreadItem());
		}
		context.sendBroadcast(intent);
	}

	/**
	 * 刷新菜单列表
	 */
	@Override
	public void refreshMenu() {
		// Redraws the list, then rebroadcasts, since a refresh can change the adapter's unread
		// state.
		menuAdapter.notifyDataSetChanged();
		sendMenuChangeBroadcast();
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		// Guards the avatar fade-in against a missing headImage.
		if(headImage != null) {
			AnimationHelper.fadeInImage(headImage, bitmap);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		if (view == settingLayout) {
			// 设置按键被点击
			Intent intent = new Intent(getContext(), HelpActivity.class);
			getContext().startActivity(intent);
			Statistics.incrementBehaviorCount("slidemenu_setting");
		} else if (view == userInfoLayout) {
			// Same branching as the header row's listener, plus a behaviour count.
			if (userInfo == null) {
				gotoLogin();
			} else {
				((BookFragmentActivity) context).showUserTab();
			}
			Statistics.incrementBehaviorCount("slidemenu_headicon");
		} else if (view == feedbackLayout) {
			// Toggles first, then reads the new mode back to choose label and icon; the local
			// broadcast tells in-process receivers the mode changed.
			OverlayUtils.toggleNightMode(context);
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					new Intent("jb.activity.mbook.action_NIGHT_MODE_CHANGED"));
			int drawable;
			String imageTextCn = "";
			if(OverlayUtils.isNightModeOn(getContext())){
				drawable = R.drawable.mb_slidemenu_day;
				imageTextCn = getContext().getResources().getString(
						R.string.readmenuviewex_3);
			} else {
				drawable = R.drawable.mb_slidemenu_night;
				imageTextCn = getContext().getResources().getString(
						R.string.readmenuviewex_4);
			}
			
			feedbackText.setText(imageTextCn);
			Drawable d = getContext().getResources().getDrawable(drawable);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			feedbackText.setCompoundDrawables(d, null, null, null);
		} else if (view == historyLayout) {
			Intent intent = new Intent(context, BookRecentlyReadActivity.class);
			context.startActivity(intent);
			Statistics.incrementBehaviorCount("slidemenu_r");
		}
	}
	
	public void gotoLogin(){
		Intent intent=new Intent(context,LoginActivity.class);
		// CLEAR_TOP: if a LoginActivity is already in the task, the activities above it are
		// finished and it is brought forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * The network, error and finish callbacks do nothing, so a failed request leaves the cached or
	 * default menu in place.
	 */
	@Override
	public void notNetConnection(ProtocolRequest request) {		
	}
	
	@Override
	public void error(ProtocolRequest request) {
	}
	
	@Override
	public void handleData(final ProtocolRequest request, final IControl control) {
		// Posted to the handler so the settings write and list reload run on its thread. An empty
		// reply neither overwrites the cache nor reloads.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(control instanceof DCApplicationRecommend){
					DCApplicationRecommend dcAR = (DCApplicationRecommend) control;
					if (dcAR.getApplicationRecommendInfos().size() > 0) {
						// 库里有数据 存入本地
						LocalSettings.getInstance().putString("local_sildmenu_item_list",dcAR.getJsonStr());
						loadMenuItems();
					} 
				}
			}
		});
	}
	
	@Override
	public void finish(ProtocolRequest request) {
	}

	@Override
	public void onUserInfoChanged(Object obj) {
		if(obj != null) {
			userInfo = (GGUserInfo)obj;
		} else {
			userInfo = null;
		}
		refreshUserInfo();
		refreshMenu();
	}
}
