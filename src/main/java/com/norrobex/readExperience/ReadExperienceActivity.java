/*
 * Shows the user's reading statistics. onCreate builds the views and skin, sends a cached JSON
 * request with function id 4557, and registers for user-info changes. The request callbacks
 * (error, finish, handleData, notNetConnection) touch no views; each posts a runnable to the
 * shared handler. onInfoChange stores the new UserInfo and runs its runnable on the UI thread.
 * startTimer sends a 0-to-100 counter through the same handler every 10 ms. need2Parser lets the
 * request skip parsing when bytes on external storage match the new payload.
 */
package com.norrobex.readExperience;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.ImageType;
import com.norrobex.info.InfoChangeListener;
import com.norrobex.info.InfoDispatcher;
import com.norrobex.net.NetRequest;
import com.norrobex.net.ToastListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.response.Response;
import com.norrobex.protocol.response.body.ExperienceResult;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.util.ByteCollector;
import com.norrobex.util.DateUtil;
import com.norrobex.util.DensityUtil;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ImageUtil;
import com.norrobex.view.CircularImage;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.ui.TopViewSkinner;
import jb.activity.mbook.business.setting.skin.SkinManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadExperienceActivity extends BaseActivity implements
        View.OnClickListener, InfoChangeListener, ToastListener, ImageLoader.ImageLoadCallback {
    LoadingView loadingView;
    ScrollView scrollView;
    NetFailShowView netFailView;
    private ReadExperienceActivity activityRef = this;
    private UserInfo userInfo;
    TextView winText;
    private CircularImage headImage;
    TextView readCountText = null;
    TextView readedText;
    TextView reviewText;
    TextView readTimeText;
    TextView readDayText;
    TextView loveTimeText;
    private TextView updateTimeText;
    private RelativeLayout categoryLayout;
    TextView category1Title;
    TextView category2Title;
    TextView category3Title;
    TextView category4Title;
    TextView category5Title;
    TextView category1Value;
    TextView category2Value;
    TextView category3Value;
    TextView category4Value;
    TextView category5Value;
    ExperienceResult experienceInfo;
    LinearLayout category1Layout;
    LinearLayout category2Layout;
    LinearLayout category3Layout;
    LinearLayout category4Layout;
    LinearLayout category5Layout;
    private final String keyOne = "c1";
    private final String keyTwo = "c2";
    private final String keyThree = "c3";
    private final String keyFour = "c4";
    private final String keyFive = "c5";
    LinearLayout cubicLineLayout;
    /**
     * Holds 70 in dp until initViews converts it in place to pixels, so that conversion must run
     * only once per instance.
     */
    int sizePx = 70;
    float scaleRatio = (float) 0.7;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private CounterTask counterTask;
    private Timer timer;
    private TopView topView;
    /**
     * Receives both the CounterTask progress messages and every runnable posted by the request and
     * info callbacks, so all of them run on the thread that owns this handler.
     */
    private Handler handler = new ReadExperienceHandler(this);

    /**
     * 判断是否为纯数字
     */
    private boolean isNumeric(String paramStr) {
        // Null and empty input give false before any matching is done.
        if (paramStr == null) {
            return false;
        }
        if (!paramStr.equals("")) {
            Pattern pattern = Pattern.compile("[0-9]*");
            // The input is trimmed first, so " 42 " passes and a string of only spaces trims to
            // empty and passes too, while "4 2" fails because inner spaces stay.
            Matcher matcher = pattern.matcher(paramStr.trim());
            return matcher.matches();
        } else {
            return false;
        }
    }

    final void showUpdateTime(String time) {
        try {
            // A missing or non-digit time hides the label instead of showing a stale or partial
            // value.
            if (time == null || time.equals("") || !isNumeric(time)) {
                updateTimeText.setVisibility(View.GONE);
                return;
            }
            // Both times use the same 14-digit pattern, so their difference is in plain
            // milliseconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String curTime = DateUtil.formatCurrentTime("yyyyMMddHHmmss");
            Date serverDate = dateFormat.parse(time);
            Date clientDate = dateFormat.parse(curTime);
            if (serverDate.before(clientDate)) {
                // Example: a gap of 90,061,000 ms gives day 1, hour 25 - 24 = 1 and minute 1501 -
                // 1440 - 60 = 1, and the leftover second is dropped.
                long diffDate = clientDate.getTime() - serverDate.getTime();
                int day = (int) (diffDate / (1000 * 60 * 60 * 24));
                int hour = (int) ((diffDate / (1000 * 60 * 60)) - day * 24);
                int minute = (int) ((diffDate / (1000 * 60)) - day * 24 * 60 - hour * 60);

                // Zero parts are left out, so a gap under one minute gives only the prefix and
                // suffix strings.
                String dayText = day > 0 ? day
                        + getString(R.string.readexperienceactivity_2) : "";
                String hourText = hour > 0 ? hour
                        + getString(R.string.readexperienceactivity_3) : "";
                String minuteText = minute > 0 ? minute
                        + getString(R.string.readexperienceactivity_4) : "";
                String lastText = getString(R.string.readexperienceactivity_1)
                        + dayText + hourText + minuteText
                        + getString(R.string.readexperienceactivity_5);
                updateTimeText.setText(lastText);
                updateTimeText.setVisibility(View.VISIBLE);
            } else {
                // A server time equal to or later than the client time shows a fixed message
                // instead of a negative gap.
                updateTimeText.setText(R.string.readexperienceactivity_6);
                updateTimeText.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading);
        winText = (TextView) findViewById(R.id.win);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        netFailView = (NetFailShowView) findViewById(R.id.netFailView);
        readCountText = (TextView) findViewById(R.id.read_experience_read_count);
        headImage = (CircularImage) findViewById(R.id.head_img);
        readedText = (TextView) findViewById(R.id.readed);
        reviewText = (TextView) findViewById(R.id.review);
        readTimeText = (TextView) findViewById(R.id.readtime);
        readDayText = (TextView) findViewById(R.id.readday);
        categoryLayout = (RelativeLayout) findViewById(R.id.category);
        category1Title = (TextView) categoryLayout
                .findViewById(R.id.category1_title);
        category1Value = (TextView) categoryLayout
                .findViewById(R.id.category1_value);
        category2Title = (TextView) categoryLayout
                .findViewById(R.id.category2_title);
        category2Value = (TextView) categoryLayout
                .findViewById(R.id.category2_value);
        category3Title = (TextView) categoryLayout
                .findViewById(R.id.category3_title);
        category3Value = (TextView) categoryLayout
                .findViewById(R.id.category3_value);
        category4Title = (TextView) categoryLayout
                .findViewById(R.id.category4_title);
        category4Value = (TextView) categoryLayout
                .findViewById(R.id.category4_value);
        category5Title = (TextView) categoryLayout
                .findViewById(R.id.category5_title);
        category5Value = (TextView) categoryLayout
                .findViewById(R.id.category5_value);

        sizePx = DensityUtil.dipToPx(this, sizePx);

        // Each category row is the parent LinearLayout of its title; INVISIBLE hides it but keeps
        // its space in the layout.
        category1Layout = (LinearLayout) category1Title.getParent();
        netFailView.setOnClickListener(this);
        category1Layout.setVisibility(View.INVISIBLE);

        category2Layout = (LinearLayout) category2Title.getParent();
        category2Layout.setVisibility(View.INVISIBLE);
        category3Layout = (LinearLayout) category3Title.getParent();
        category3Layout.setVisibility(View.INVISIBLE);
        category4Layout = (LinearLayout) category4Title.getParent();
        category4Layout.setVisibility(View.INVISIBLE);
        category5Layout = (LinearLayout) category5Title.getParent();
        category5Layout.setVisibility(View.INVISIBLE);

        loveTimeText = (TextView) findViewById(R.id.lovetime);
        updateTimeText = (TextView) findViewById(R.id.updatatime);
        updateTimeText.setOnClickListener(this);
        cubicLineLayout = (LinearLayout) findViewById(R.id.cubicLineView_ly);
        headImage.setBackgroundResource(R.drawable.mb_head_default);

        ImageView readExperienceView = (ImageView) findViewById(R.id.read_experience_img);
        // This diagonal gradient is the header's first background; onCreate calls applySkin after
        // initViews, and applySkin sets a skin drawable on the same view.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TR_BL,
                new int[] { 0xFF099CF0, 0xFF00A6CA });
        readExperienceView.setBackgroundDrawable(gd);
    }

    /**
     * Runs on the Timer's thread and only hands progress values to the handler, so no view is
     * touched off the UI thread.
     */
    class CounterTask extends TimerTask {
        public int progress = 0;

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = progress;
            handler.sendMessage(msg);
            // The check comes after sending, so the values 0 through 100 all go out (101 messages)
            // before the task cancels itself.
            if (progress == 100) {
                cancel();
            }
            progress++;
        }
    }

    final void startTimer() {
        // Does nothing until experienceInfo is set, and any earlier timer is cancelled first so
        // only one counter runs; at 10 ms per tick a full run takes about one second.
        if (experienceInfo != null) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            counterTask = new CounterTask();
            timer.schedule(counterTask, 0, 10);
        }
    }

    private void requestData() {
        netFailView.setVisibility(View.GONE);
        // Stops a running counter so it does not keep sending progress while new data is on the
        // way.
        if (counterTask != null) {
            counterTask.cancel();
        }

        // This id must stay equal to getFunId.
        NetRequest request = new NetRequest(4557);
        request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setListener(this);
        request.setCacheEnabled(true);
        request.send();
    }

    final void loadHeadImage() {
        // A null or empty URL falls through to the default head image.
        if (userInfo != null && userInfo.getHeadUrl() != null
                && !userInfo.getHeadUrl().equals("")) {
            String url = userInfo.getHeadUrl();
            Bitmap bm = imageLoader.getBitmap(url);
            // A bitmap already held by the loader is shown at once; otherwise the default stays up
            // and imageLoaded sets the picture when the async load finishes.
            if (bm != null) {
                headImage.setImageBitmap(bm);
            } else {
                headImage.setBackgroundResource(R.drawable.mb_head_default);
                imageLoader.loadImage(ImageType.HEAD_IMAGE, url, this);
            }
        } else {
            headImage.setBackgroundResource(R.drawable.mb_head_default);
        }
    }

    /**
     * Returns true only when external storage is mounted, the directory and file exist, bi is
     * non-empty and the file's bytes equal bi exactly; any other case or an I/O error gives false.
     */
    protected boolean isSameFileContent(String dirPath, String path, byte[] bi) {
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                File dir = new File(dirPath);// 目录路径
                File file = new File(dirPath + path);// 文件路径
                if (dir.exists() && file.exists()) {
                    // 比较数据
                    if (bi == null || bi.length == 0) {
                        return false;
                    }
                    FileInputStream is = new FileInputStream(file);
                    DataInputStream dis = new DataInputStream(is);
                    ByteCollector bc = new ByteCollector();
                    int i;
                    // Reads the file one byte at a time into the collector until end of stream.
                    while ((i = dis.read()) != -1) {
                        bc.write(i);
                    }
                    byte[] image = bc.toByteArray();
                    bc.close();

                    dis.close();
                    // Copies the incoming bytes through the same kind of collector so both arrays
                    // are built the same way before Arrays.equals compares them.
                    DataInputStream bis = new DataInputStream(
                            new ByteArrayInputStream(bi));
                    ByteCollector nbc = new ByteCollector();
                    int nw;
                    while ((nw = bis.read()) != -1) {
                        nbc.write(nw);
                    }
                    byte[] newBi = nbc.toByteArray();
                    nbc.close();
                    bis.close();
                    return (image != null && newBi != null && Arrays.equals(newBi, image)) ? true
                            : false;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        // Uses topView and the header view, so it relies on onCreate having set topView and run
        // initViews first.
        topView.setSkin(SkinManager.getTopBackground(activityRef), SkinManager.getTopTextColor(activityRef));
        View readCountView = findViewById(R.id.read_experience_img);
        readCountView.setBackgroundDrawable(SkinManager.getHeaderBackground(activityRef));
    }

    // --------------------接口回调-------------------------------------
    @Override
    public void error(NetRequest request) {
        // Both failure paths end in the same NetFailRunnable.
        notNetConnection(request);
    }

    @Override
    public void finish(NetRequest request) {
        // Posted rather than run inline, so it runs on the handler's thread.
        handler.post(new FinishRunnable(this));
    }

    @Override
    public int getFunId() {
        return 4557;
    }

    @Override
    public void handleData(NetRequest request, boolean push, Response response) {
        handler.post(new DataRunnable(this, response, request));
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String url) {
        // Skips setting the bitmap when headImage is null.
        if (headImage != null) {
            ImageUtil.setBitmap(headImage, bitmap);
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public boolean need2Parser(String dirPath, String path, byte[] bi) {
        // Asks for parsing unless the new payload is byte-for-byte the same as the stored file, so
        // unknown or unreadable cases are parsed.
        return (!isSameFileContent(dirPath, path, bi));
    }

    @Override
    public void notNetConnection(NetRequest request) {
        handler.post(new NetFailRunnable(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.netFailView:
            // Clicking the failure view retries: it shows the loading view, and requestData hides
            // the failure view and resends the request.
            loadingView.setVisibility(View.VISIBLE);
            requestData();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        super.setContentView(R.layout.mb_read_experience_layout);
        topView = (TopView) findViewById(R.id.topview);
        TopViewSkinner.apply(activityRef, topView);
        topView.setCenterTitle(R.string.read_experience_title);
        topView.setBaseActivity(activityRef);
        initViews();
        initSkin();
        applySkin();
        requestData();
        // Registered after the request is sent and removed first in onDestroy, so onInfoChange
        // only reaches a live activity.
        InfoDispatcher.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        InfoDispatcher.getInstance().removeListener(this);
        super.onDestroy();
        // Both the task and the timer are cancelled so no more progress messages reach the handler
        // after destruction.
        if (counterTask != null) {
            counterTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onInfoChange(Object info) {
        // The cast expects the dispatcher to send UserInfo; any other type throws
        // ClassCastException here.
        userInfo = (UserInfo) info;
        runOnUiThread(new InfoChangeRunnable(this));
    }

    @Override
    public void onToastMSG(int resID) {
    }
}
