/*
 * Builds the reader's system settings panel from a layout and keeps it in step with static fields
 * on AppConfig. Those fields cover the page-turn mode, the image download mode, the volume-key and
 * status-bar switches, and the auto-buy flag held in AppConfig.statusBarHeight. Construction
 * inflates the layout, reads each field to set the initial look, and submits a statistics request.
 * A click flips the static field, restyles the control, persists the value through LocalSettings
 * or SettingsStore, and counts the action with Statistics. The download choice takes two steps: a
 * click fills and shows the chooser, then onItemTouchUp applies the picked option and hides it.
 */
package com.norrobex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.ReaderDialogHost;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.stat.Statistics;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.otherControl.StatsticsData;
import com.jb.kdbook.R;
import com.jb.util.UiConstants;

import java.util.ArrayList;

import jb.activity.mbook.bean.rxbus.BusAutoEvent;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.SettingsStore;

public class SystemSettingView extends RelativeLayout implements View.OnClickListener, ControlCallback, SystemSettingChooseView.ItemTouchListener {
    private M_ProgressBar backlightBar;
    private TextView flipScrollText, verticalScrollText, horizontalScrollText, scrollNoneText, downloadSettingText;
    private SystemSettingChooseView chooseView;
    /**
     * Position of the chosen image download option: 0 for the first entry, downloadOptions.size()
     * - 1 for the last. Because it is static, every instance shares it and it outlives this view.
     */
    public static int selectedDownloadIndex = 0;
    private ArrayList<String> downloadOptions;
    private ImageView statusSwitchIcon, volumeSwitchIcon;
    /**
     * Set to true by the statistics reply in requestStatistics; nothing here resets it to false.
     */
    private boolean statsEnabled = false;
    private TextView cancelAutoBuyText;


    public SystemSettingView(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    //初始化页面
    protected void initViews() {
        // Inflation must come first, because every init method below finds its children with
        // findViewById on this layout.
        this.inflate(getContext(), R.layout.mb_page_systemset_basic_new, this);
        initDownloadSetting();
        initVolumeSwitch();
        initStatusSwitch();
        initScrollModes();
        initBacklightBar();
        // Submits a network request while the view is still being built; the reply arrives later
        // through the listener set in requestStatistics.
        requestStatistics();
        cancelAutoBuyText =  findViewById(R.id.cancelAutoBuy);
        cancelAutoBuyText.setOnClickListener(this);
        LogUtil.log("auto"+AppConfig.statusBarHeight);
        // AppConfig.statusBarHeight carries the auto-buy state here: 1 selects colour
        // system_text1, and any other value selects system_text2.
        setCancelAutoBuy(AppConfig.statusBarHeight==1);
    }

    private void setCancelAutoBuy(boolean isOpen){
        if (isOpen){
            cancelAutoBuyText.setTextColor(getContext().getResources().getColor(R.color.system_text1));
        }else {
            cancelAutoBuyText.setTextColor(getContext().getResources().getColor(R.color.system_text2));
        }
    }


    private void initBacklightBar(){
        backlightBar = (M_ProgressBar) findViewById(R.id.backlightPro);
        backlightBar.setType(1);
        backlightBar.applyLightSetting(UiConstants.screenTimeoutLevel);
    }

    //初始化翻页模式
    private void initScrollModes() {
        flipScrollText = (TextView) findViewById(R.id.flip_scroll);
        verticalScrollText = (TextView) findViewById(R.id.vertical_scroll);
        horizontalScrollText = (TextView) findViewById(R.id.horizontal_scroll);
        scrollNoneText = (TextView) findViewById(R.id.scroll_none);
        // Styles the current mode before the listeners are attached; an index outside 0..3 leaves
        // all four labels in their layout styling.
        setScrollMode(UiConstants.pageIndex);
        flipScrollText.setOnClickListener(this);
        verticalScrollText.setOnClickListener(this);
        horizontalScrollText.setOnClickListener(this);
        scrollNoneText.setOnClickListener(this);
    }

    //初始化音量键
    private void initVolumeSwitch() {
        volumeSwitchIcon = (ImageView) findViewById(R.id.volume_setting_iv);
        // True shows ico_switcher_unchecked and false shows ico_switcher_uncheck; onClick keeps
        // the same pairing when it toggles.
        if (AppConfig.isDebugRender) {
            volumeSwitchIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ico_switcher_unchecked));
        } else {
            volumeSwitchIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ico_switcher_uncheck));
        }
        volumeSwitchIcon.setOnClickListener(this);
    }

    //初始化状态栏
    private void initStatusSwitch() {
        statusSwitchIcon = (ImageView) findViewById(R.id.status_setting_iv);
        // Same drawable pairing as the volume switch, here driven by isStatusBarShown.
        if (AppConfig.isStatusBarShown) {
            statusSwitchIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ico_switcher_unchecked));
        } else {
            statusSwitchIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ico_switcher_uncheck));
        }
        statusSwitchIcon.setOnClickListener(this);
    }

    //初始化下载到本地
    protected void initDownloadSetting() {
        chooseView = (SystemSettingChooseView) findViewById(R.id.sysSettingChoose);
        chooseView.setOnHandleTouchUpListener(this);
        downloadSettingText = (TextView) findViewById(R.id.img_download_setting_tv);
        downloadOptions = new ArrayList<String>();
        downloadOptions.add(getResources().getString(R.string.systemsettingview_1));
        downloadOptions.add(getResources().getString(R.string.systemsettingview_2));
        // Mode 0 maps to the first option and any other mode maps to the last, so with two options
        // both 1 and, say, 5 give index 1.
        if (AppConfig.imageDownloadMode == 0) {
            selectedDownloadIndex = 0;
        } else {
            selectedDownloadIndex = downloadOptions.size() - 1;
        }
        refreshDownloadText();
        downloadSettingText.setOnClickListener(this);
    }

    /**
     * Shows a header line with the selected option's label below it. The span ranges are fixed:
     * 0..4 for the header and 5..end for the label. This assumes the header string is exactly four
     * characters, so the newline sits at index 4; a header of another length shifts the sizes and
     * colours onto the wrong characters.
     */
    private void refreshDownloadText() {
        StringBuffer sb = new StringBuffer();
        sb.append(getResources().getString(R.string.mb_page_systemset_basic_3));
        // Any index other than 0 shows the last option, which matches initDownloadSetting and
        // onItemTouchUp, since they only ever store 0 or the last index.
        if (selectedDownloadIndex == 0) {
            sb.append("\n");
            sb.append(downloadOptions.get(0));
        } else {
            sb.append("\n");
            sb.append(downloadOptions.get(downloadOptions.size() - 1));
        }
        SpannableString ss = new SpannableString(sb.toString());
        ss.setSpan(new AbsoluteSizeSpan(14, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(11, true), 5, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 5, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        downloadSettingText.setText(ss);
    }

    /**
     * Indexes 0 to 3 map to flip, vertical, horizontal and none. The chosen label is highlighted
     * and the other three are reset, so exactly one is marked; any other value changes nothing.
     */
    private void setScrollMode(int index) {
        switch (index) {
            case 0:
                unselectScrollText(verticalScrollText);
                unselectScrollText(horizontalScrollText);
                unselectScrollText(scrollNoneText);
                selectScrollText(flipScrollText);
                break;
            case 1:
                unselectScrollText(flipScrollText);
                unselectScrollText(horizontalScrollText);
                unselectScrollText(scrollNoneText);
                selectScrollText(verticalScrollText);
                break;
            case 2:
                unselectScrollText(flipScrollText);
                unselectScrollText(verticalScrollText);
                unselectScrollText(scrollNoneText);
                selectScrollText(horizontalScrollText);
                break;
            case 3:
                unselectScrollText(flipScrollText);
                unselectScrollText(verticalScrollText);
                unselectScrollText(horizontalScrollText);
                selectScrollText(scrollNoneText);
                break;
            default:;
        }
    }

    private void unselectScrollText(TextView text) {
        text.setTextColor(Color.parseColor("#ff333333"));
        text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void selectScrollText(TextView text) {
        text.setTextColor(Color.parseColor("#ff099cf0"));
        // Puts the selection mark in the right-hand compound drawable slot; unselectScrollText
        // clears all four slots to remove it.
        text.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.systemsettng_sel), null);
    }

    /**
     * Reads AppConfig.pageTurnEffect, so callers must assign it first. It saves the value through
     * AppConfig and LocalSettings, then sends the broadcast_pagemode_change intent so registered
     * receivers can pick up the new mode.
     */
    private void notifyPageModeChanged() {
        // 同步到存储
        AppConfig.setPageTurnMode(AppConfig.pageTurnEffect);

        LocalSettings.getInstance().setPageMode(AppConfig.pageTurnEffect);
        this.getContext().sendBroadcast(new Intent("broadcast_pagemode_change"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each page-mode branch keeps the same order: restyle the labels, set the pageTurnEffect
        // string, persist and broadcast, then count the action. The no-effect branch records no
        // statistic.
        if (id == R.id.flip_scroll) {
            //设置为仿真翻页模式，更新文字、图片
            setScrollMode(0);
            AppConfig.pageTurnEffect = "仿真翻页";
            notifyPageModeChanged();
            Statistics.incrementBehaviorCount("setting_page_3d");
        } else if (id == R.id.vertical_scroll) {
            setScrollMode(1);
            AppConfig.pageTurnEffect = "上下滑屏";
            notifyPageModeChanged();
            Statistics.incrementBehaviorCount("setting_page_vertical");
        } else if (id == R.id.horizontal_scroll) {
            setScrollMode(2);
            AppConfig.pageTurnEffect = "水平滑屏";
            notifyPageModeChanged();
            Statistics.incrementBehaviorCount("setting_page_horizontal");
        } else if (id == R.id.scroll_none) {
            setScrollMode(3);
            AppConfig.pageTurnEffect = "无翻页效果";
            notifyPageModeChanged();
        } else if (id == R.id.img_download_setting_tv) {
            // 弹出下载选择
            chooseView.style = 2;
            chooseView.clearItems();
            chooseView.rebuild();
            chooseView.setTitleText(this.getResources().getString(R.string.systemsettingview_5));
            for (int i = 0; i < downloadOptions.size(); i++) {
                if (selectedDownloadIndex == i) {
                    chooseView.addItem(downloadOptions.get(i), true);
                } else {
                    chooseView.addItem(downloadOptions.get(i), false);
                }
            }
            chooseView.setVisibility(VISIBLE);
        } else if (id == R.id.volume_setting_iv) {
            if (AppConfig.isDebugRender) {
                AppConfig.isDebugRender = false;
                volumeSwitchIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ico_switcher_uncheck));
                Statistics.incrementBehaviorCount("setting_on_volume");
            } else {
                AppConfig.isDebugRender = true;
                volumeSwitchIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ico_switcher_unchecked));
                Statistics.incrementBehaviorCount("setting_off_volume");
            }
            // Persisted after either branch, so the saved value matches the new static field.
            LocalSettings.getInstance().setVolumeSwitch(AppConfig.isDebugRender);
        } else if (id == R.id.status_setting_iv) {
            if (AppConfig.isStatusBarShown) {
                AppConfig.isStatusBarShown = false;
                statusSwitchIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ico_switcher_uncheck));
                Statistics.incrementBehaviorCount("setting_on_status_bar");
            } else {
                AppConfig.isStatusBarShown = true;
                statusSwitchIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ico_switcher_unchecked));
                Statistics.incrementBehaviorCount("setting_off_status_bar");
            }
            LocalSettings.getInstance().setStatusIsShow(AppConfig.isStatusBarShown);
        }

        else if (id == R.id.cancelAutoBuy) {
            // Only 1 and 0 toggle; any other value is left as it is, yet the event and the save
            // below still run with it.
            if (AppConfig.statusBarHeight == 1) {
                AppConfig.statusBarHeight = 0;
                setCancelAutoBuy(false);
            } else if (AppConfig.statusBarHeight == 0) {
                AppConfig.statusBarHeight = 1;
                setCancelAutoBuy(true);
            }
            // The event is posted only when something is subscribed, while the value is saved
            // either way.
            if (RxBus.getInstance().hasSubscribers()){
                RxBus.getInstance().post(new BusAutoEvent(AppConfig.statusBarHeight == 1));
            }
            SettingsStore.setAutoSetting(getContext(),AppConfig.statusBarHeight);
        }


    }

    /**
     * Hides the chooser and returns true if it is showing; otherwise returns false and changes
     * nothing.
     */
    public boolean hideChooseViewIfShown() {
        boolean value = false;
        if (chooseView.getVisibility() == View.VISIBLE) {
            chooseView.setVisibility(View.GONE);
            value = true;
        }
        return value;
    }

    @Override
    public void onItemTouchUp(View v) {
        // Items are matched by their tag text against the option labels, and only while the
        // chooser is in download style 2. A null tag, another style or an unmatched tag skips the
        // update, but the chooser is still hidden at the end.
        if (v.getTag() != null) {
            String tag = v.getTag().toString();
            if (2 == chooseView.style) {
                for (int i = 0; i < downloadOptions.size(); i++) {
                    if (tag.equals(downloadOptions.get(i))) {
                        // Index 0 selects mode 0; any other matched index selects mode 1 and
                        // stores the last index, so the stored index stays 0 or size - 1.
                        if (i == 0) {
                            Statistics.incrementBehaviorCount("setting_wifi_down_img");
                            //仅wifi下载图片
                            AppConfig.imageDownloadMode = 0;
                            LocalSettings.getInstance().setGetImgInWifi(AppConfig.imageDownloadMode);
                            selectedDownloadIndex = 0;
                        } else {
                            Statistics.incrementBehaviorCount("setting_all_down_img");
                            //1:设置为本地有就获取下载，文件大小无所谓
                            AppConfig.imageDownloadMode = 1;
                            LocalSettings.getInstance().setGetImgInWifi(AppConfig.imageDownloadMode);
                            selectedDownloadIndex = downloadOptions.size() - 1;
                        }
                        refreshDownloadText();
                        break;
                    }
                }
            }
        }
        chooseView.setVisibility(View.GONE);
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void notNetConnection(final ProtocolRequest request) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs through runOnUiThread, which needs the Context to be an Activity. The funid
                // parameter is parsed with 0 as the fallback; only the two listed ids show the
                // network toast, and other requests fail silently.
                int funid = UrlParams.parseInt((String) request.getParam("funid"), 0);
                if (funid == 4493 || funid == 4023) {
                    Toast.makeText(getContext(), R.string.net_state_no_well, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void error(ProtocolRequest request) {
        // Errors get the same handling as a missing connection, including the funid filter.
        notNetConnection(request);
    }

    @Override
    public void handleData(final ProtocolRequest request, final IControl control) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the parsed control to ProtocolPageTool on the UI thread; the Context must
                // also implement ReaderDialogHost, or the cast fails.
                ProtocolPageTool.handle_OC_Control(((ReaderDialogHost) getContext()), request, control);
            }
        });
    }

    @Override
    public void finish(ProtocolRequest request) {

    }


    /**
     * Sends request 4529 with the STATSICS parser and its own anonymous listener, so replies go
     * there and not to this view's ControlCallback methods. Failures are ignored, and statsEnabled
     * keeps its previous value.
     */
    public void requestStatistics() {
        ProtocolRequest request = new ProtocolRequest(4529);
        request.setParserType(ProtocolParserType.STATSICS);
        request.setListener(new ControlCallback() {
            @Override
            public void notNetConnection(ProtocolRequest request) {
            }

            @Override
            public void error(ProtocolRequest request) {
            }

            @Override
            public void handleData(ProtocolRequest request, IControl control) {
                if (control != null && control instanceof StatsticsData) {
                    String data = ((StatsticsData) control).getReturnData();
                    if (data != null && data.length() > 0) {
                        // A substring test, so "true", "1" and also values such as "10" or
                        // "false1" enable it, since any contained "1" counts.
                        if (data.contains("true") || data.contains("1")) {
                            statsEnabled = true;
                        }
                    }
                }
            }

            @Override
            public void finish(ProtocolRequest request) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });

            }

            @Override
            public boolean isRecycle() {
                return false;
            }

        });
        request.submit();
    }
}
