/*
 * Chooses what the start screen shows and records that choice in displayState for the hosting
 * activity. The constructor reads the current hour as a yyyyMMddHH number. Inside a fixed hour
 * window a channel-specific promo image is used and the state becomes logo. Otherwise a stored
 * display item for that hour becomes the full-screen background, if its image is already on disk.
 * Display items arrive through cacheDisplayItems, which starts image downloads and saves the list
 * to LocalSettings, where findDisplayItem reads it on a later launch.
 */
package com.norrobex.startpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.AppConfig;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.stat.Statistics;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.SystemUtils;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCStartDisplayAtTimeList;
import com.norrobex.protocol.data.StartDisplayItem;
import com.jb.kdbook.R;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jb.activity.mbook.device.AppInfo;

import org.json.JSONException;

public class SplashView extends FrameLayout implements View.OnClickListener {

    private SplashCallback callback;

    private DCStartDisplayAtTimeList displayList;
    /**
     * Stays at the default value when no display item is found or its image is not cached yet.
     */
    private int displayState = STARTDISPLAY_DEFAULT;
    private static final int STARTDISPLAY_DEFAULT = 3;
    private static final int STARTDISPLAY_LOGO = 2;
    private static final int STARTDISPLAY_DOWNLOAD = 4;
    private static final int STARTDISPLAY_DOBSEN = 5;
    private View backgroundView = null;
    private ImageView copyrightView = null;
    private ImageView logo3gView = null;
    private ImageView logo3gTextView = null;
    private View enterButton = null;
    private LinearLayout bottomBar = null;
    private ImageView norrobexLogo = null;

    private ImageView promoImage = null;
    private ImageView loadingView;

    public SplashView(Context context, AttributeSet attrs, SplashCallback callback,
                      boolean needGuide) {
        super(context, attrs);
        this.inflate(getContext(), R.layout.mb_start, this);
        this.callback = callback;
        this.backgroundView = this.findViewById(R.id.start_bg);
        this.promoImage = (ImageView) this.findViewById(R.id.shoufa);
        this.loadingView = (ImageView) this.findViewById(R.id.loading);
        this.bottomBar = (LinearLayout) this.findViewById(R.id.bottomshow);
        this.copyrightView = (ImageView) this.findViewById(R.id.copyright);
        this.logo3gView = (ImageView) this.findViewById(R.id.logo3g);
        this.logo3gTextView = (ImageView) this.findViewById(R.id.logo3gtext);
        this.norrobexLogo = (ImageView) this.findViewById(R.id.norrobex_logo);
        this.enterButton = this.findViewById(R.id.gointo);
        this.enterButton.setOnClickListener(this);

        // The digits run from year down to hour, so a larger number is a later hour and plain long
        // comparisons order times.
        long now = Long.parseLong(SystemUtils.formatNow("yyyyMMddHH"));

        // The channel window takes priority: when it applies, no display item is looked up.
        if (!this.applyChannelLogo(now)) {
            this.showDisplayItem(now);
        } else {
            this.displayState = STARTDISPLAY_LOGO;
        }
    }

    /**
     * Returns true for any time inside the window, even when the channel matches none of the
     * three, so the state still becomes logo with the layout's own image.
     */
    private boolean applyChannelLogo(long now) {
        boolean applyed = false;

        long from = 2018011700;
        long to = 2018012200;

        if (from <= now && to >= now) {

            if ("3w360tq".equals(AppInfo.channel)) {
                this.promoImage.setImageResource(R.drawable.startlogo_360);
            } else if ("Mtbaidu".equals(AppInfo.channel)) {
                this.promoImage.setImageResource(R.drawable.startlogo_baidu);
            } else if ("Mtzhy".equals(AppInfo.channel)) {
                this.promoImage.setImageResource(R.drawable.startlogo_huawei);
            }

            applyed = true;
        }

        return applyed;
    }

    private void showDisplayItem(long now) {
        // findDisplayItem also stores the parsed list in displayList, and the cache-miss branch
        // below relies on that.
        StartDisplayItem item = this.findDisplayItem(now + "");
        if (null == item) {
            displayState = STARTDISPLAY_DEFAULT;
        } else {
            String imgsrc = item.getImgsrc();
            if (imgsrc != null && !imgsrc.equals("")) {
                Bitmap bit = ImageLoader.getInstance().loadFromDisk(AppConfig.coverCacheDir, imgsrc);
                if (bit != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bit);
                    // The stored image replaces the background, and the standard logos are hidden
                    // while the bottom bar stays visible.
                    backgroundView.setBackgroundDrawable(bitmapDrawable);
                    backgroundView.setVisibility(View.VISIBLE);

                    bottomBar.setVisibility(View.VISIBLE);
                    copyrightView.setVisibility(View.INVISIBLE);
                    logo3gView.setVisibility(View.INVISIBLE);
                    logo3gTextView.setVisibility(View.INVISIBLE);
                    norrobexLogo.setVisibility(View.INVISIBLE);
                    // With an href, the background itself becomes clickable and carries the href
                    // in its tag for onClick. Without one, the enter button is removed.
                    if (item.getHref() != null && item.getHref().length() > 0) {
                        enterButton.setVisibility(View.VISIBLE);
                        backgroundView.setTag(item.getHref());
                        backgroundView.setOnClickListener(this);
                        displayState = STARTDISPLAY_DOWNLOAD;
                    } else {
                        enterButton.setVisibility(View.GONE);
                        displayState = STARTDISPLAY_DOBSEN;
                    }
                } else {
                    // The image is not on disk yet, so its download is started again for a later
                    // launch while this launch keeps the default screen.
                    this.cacheDisplayItems(this.displayList);
                }
            }
        }
    }

    /**
     * Returns the first item whose getStartDisplayItemByTime matches the requested hour. It
     * returns null when nothing is stored, when the id does not parse, or when the stored text is
     * not valid JSON.
     */
    public StartDisplayItem findDisplayItem(String id) {
        StartDisplayItem it = null;

        try {
            String displaystr = LocalSettings.getInstance().getString("tart_display_start_infos", "");
            Calendar reqdate = SystemUtils.parseDate(id, "yyyyMMddHH");
            if (displaystr != null && displaystr.length() > 0 && reqdate != null) {
                this.displayList = new DCStartDisplayAtTimeList(displaystr.getBytes());
                List<StartDisplayItem> list = this.displayList.getStartDisplaylist();
                Iterator<StartDisplayItem> items = list.iterator();
                while (items.hasNext()) {
                    StartDisplayItem sdi = items.next();
                    it = sdi.getStartDisplayItemByTime(reqdate);
                    if (it != null) {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return it;
    }

    public void cacheDisplayItems(IControl msgControl) {
        // A null argument also fails instanceof, so it is ignored, and so is any other control
        // type.
        if (msgControl != null && msgControl instanceof DCStartDisplayAtTimeList) {
            DCStartDisplayAtTimeList di = (DCStartDisplayAtTimeList) msgControl;
            if (di != null) {
                List<StartDisplayItem> list = di.getStartDisplaylist();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        StartDisplayItem item = list.get(i);
                        String imgsrc = item.getImgsrc();
                        if (imgsrc != null && !imgsrc.equals("")) {
                            // Passing no callback only fills the cover cache directory; nothing is
                            // displayed now.
                            ImageLoader.getInstance().loadBitmap(AppConfig.coverCacheDir, imgsrc, null);
                        }
                    }
                    // The list is saved only when it is non-null, and its string form is what
                    // findDisplayItem parses later.
                    LocalSettings.getInstance().setTartDisplayStartInfos(di.toString());
                }
            }
        }
    }

    /**
     * StartActivity uses these state checks to choose its splash delay.
     */
    public boolean isDefaultState() {
        return displayState == STARTDISPLAY_DEFAULT;
    }

    public boolean isLogoState() {
        return displayState == STARTDISPLAY_LOGO;
    }

    public boolean isClickableState() {
        return displayState == STARTDISPLAY_DOWNLOAD;
    }

    @Override
    public void onClick(View view) {
        // The enter button hands off through onSplashFinished. A background tap with a string tag
        // hands off through onSplashHref. Each path shows the loading indicator and counts a
        // behavior statistic.
        if (view == enterButton && callback != null) {
            loadingView.setVisibility(View.VISIBLE);
            callback.onSplashFinished();
            Statistics.incrementBehaviorCount("start_activity_skip");
        } else if (view == backgroundView) {
            Object obj = backgroundView.getTag();
            if (obj != null && obj instanceof String) {
                String href = (String) obj;
                loadingView.setVisibility(View.VISIBLE);
                callback.onSplashHref(href);
                Statistics.incrementBehaviorCount("start_activity_click");
            }
        }
    }
}
