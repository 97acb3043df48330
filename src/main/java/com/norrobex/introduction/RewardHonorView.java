/*
 * Shows a header with a book's total number of rewards and an auto-scrolling list of the users who
 * gave them. initViews inflates the layout, fills the list with one placeholder row and starts a
 * Timer whose task fires every 3000 ms on a background thread. That task only sends a message; the
 * main-thread handler then advances the list by one row. loadRewardHonor sends a request with this
 * view as callback, and handleData parses the JSON reply on the main looper and pushes the count
 * and entries into the header and adapter. stopScrolling ends the timer for good.
 */
package com.norrobex.introduction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.jb.kdbook.R;
import jb.activity.mbook.widget.adapter.ItemListAdapter;
import jb.activity.mbook.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardHonorView extends FrameLayout implements ControlCallback {

    private String rewardedCountText;
    private String iWantRewardText;
    private String onceText;
    private String rewardText;
    private String guliText = "";

    private TextView rewardCountView;
    private View iWantRewardView;
    private ListView listView;

    private RewardAdapter adapter;

    private List<RewardEntry> rewardItems = new ArrayList<>();

    /**
     * One colour span shared by the header number and every money line; the same object is applied
     * to each new SpannableString.
     */
    private ForegroundColorSpan countSpan = null;

    /**
     * Index of the row currently scrolled to the top; only the handler changes it.
     */
    private int currentPosition;

    /**
     * A Timer cannot be restarted once cancelled, so after stopScrolling this view no longer
     * scrolls.
     */
    private Timer timer = new Timer();

    private RewardScrollTask scrollTask = new RewardScrollTask();

    /**
     * Runs on the main looper, so list changes made here happen on the UI thread even though the
     * message comes from the timer thread. With 2 rows or fewer nothing moves. Otherwise the top
     * row moves forward by one and wraps back to 0 once currentPosition reaches count-2. With 5
     * rows the top position goes 0, 1, 2, 3 and then back to 0.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (adapter.getCount() > 2) {
                if (currentPosition >= adapter.getCount() - 2) {
                    currentPosition = 0;
                    listView.setSelection(currentPosition);
                } else {
                    currentPosition++;
                    // Smooth scrolling needs Honeycomb or later; older versions jump straight to
                    // the row.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        smoothScrollToCurrent();
                    else
                        listView.setSelection(currentPosition);
                }
            }
        }

        @SuppressLint("NewApi")
        private void smoothScrollToCurrent() {
            // Scrolls the row to the very top with a 300 ms animation.
            listView.smoothScrollToPositionFromTop(currentPosition, 0, 300);
        }
    };

    public RewardHonorView(Context context) {
        super(context);
        initViews();
    }

    public RewardHonorView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews();
    }

    /**
     * Order matters here. The strings and span must exist before setRewardCount. The adapter must
     * be set before the timer starts, because the first tick fires with no delay and the handler
     * reads adapter.
     */
    protected void initViews() {
        inflate(getContext(), R.layout.mb_book_introdution_reward_honor_layout, this);

        countSpan = new ForegroundColorSpan(getResources().getColor(R.color._FFFC775D));

        rewardedCountText = getResources().getString(R.string.introduction_rewarded_count);
        iWantRewardText = getResources().getString(R.string.introduction_i_want_reward);
        onceText = getResources().getString(R.string.once);
        rewardText = getResources().getString(R.string.reward);
        guliText = getResources().getString(R.string.guli);

        rewardCountView = (TextView) findViewById(R.id.reward_count);
        iWantRewardView = findViewById(R.id.want_reward);
        setRewardCount(0);

        // 默认数据
        rewardItems.add(new RewardEntry("", getResources().getString(R.string.introduction_nobady_rewarded_tip), 0, ""));

        listView = (ListView) findViewById(R.id.reward_list);
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.drawable.mb_book_introduction_want_reward_divider));
        adapter = new RewardAdapter(getContext(), listView, rewardItems, R.layout.mb_book_introdution_reward_honor_listitem);
        listView.setAdapter(adapter);

        // Consumes every touch, so the user cannot scroll or tap the list; only the timer moves
        // it.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        timer.schedule(scrollTask, 0, 3000);
    }

    /**
     * Submits a request for the book's reward data with JSON parsing and this view as listener.
     * Results arrive through handleData.
     */
    public void loadRewardHonor(int bookId) {
        ProtocolRequest req = new ProtocolRequest(0x1223);
        req.setListener(this);
        req.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        req.putIntParam("bookid", bookId);
        req.submit();
    }

    /**
     * Colours only the number. Example: with a 3-character leading text, a count of 12 and a
     * 1-character trailing text, the total has 6 characters and the span covers indices 3 to 5,
     * which is 12.
     */
    public void setRewardCount(int rewardCount) {
        String total = rewardedCountText + rewardCount + onceText;
        SpannableString spanStr = new SpannableString(total);
        spanStr.setSpan(countSpan, rewardedCountText.length(), total.length() - onceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rewardCountView.setText(spanStr);
    }

    /**
     * Cancels the Timer and its task. Until this is called, the timer thread keeps sending a
     * message every 3 seconds.
     */
    public void stopScrolling() {
        timer.cancel();
        scrollTask.cancel();
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    /**
     * Network failures and errors are ignored, and the view keeps its current content.
     */
    @Override
    public void notNetConnection(ProtocolRequest request) {

    }

    @Override
    public void error(ProtocolRequest request) {

    }

    /**
     * Null or empty data is ignored. The Thread passed to handler.post is never started; it serves
     * only as a Runnable whose run executes on the main looper, where views may be touched.
     * Parsing happens entirely in RewardResponse's constructor. A malformed reply therefore throws
     * before either the count or the list changes, and it is only logged.
     */
    @Override
    public void handleData(ProtocolRequest request, final IControl control) {
        final RawControl rawControl = (RawControl) control;
        if (rawControl == null || rawControl.getDatas() == null || rawControl.getDatas().equals(""))
            return;

        handler.post(new Thread() {
            public void run() {
                super.run();
                try {
                    RewardResponse reward = new RewardResponse(rawControl.getDatas());
                    setRewardCount(reward.rewardCount);
                    adapter.setItems(reward.getItems(), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void finish(ProtocolRequest request) {

    }

    /**
     * Parses the reply once, in its constructor. It reads rewardcount, then the top and last
     * arrays, adding top entries before last ones. A missing top or last array makes getJSONArray
     * throw, which rejects the whole reply.
     */
    private class RewardResponse {
        private List<RewardEntry> items = new ArrayList<>();
        private int rewardCount;

        RewardResponse(String jsonStr) throws JSONException {
            JSONObject data = new JSONObject(jsonStr);
            if (data != null) {
                rewardCount = DCBase.getInt("rewardcount", data);
                JSONArray topList = data.getJSONArray("top");
                JSONArray lastList = data.getJSONArray("last");
                parseItems(topList);
                parseItems(lastList);
            }
        }

        /**
         * Null array elements are skipped; every other element becomes a RewardEntry read through
         * the DCBase helpers.
         */
        private void parseItems(JSONArray jsonArray) throws JSONException {
            int count = jsonArray.length();
            for (int index = 0; index < count; index++) {
                JSONObject item = jsonArray.getJSONObject(index);
                if (item != null) {
                    RewardEntry rewardItem = new RewardEntry();
                    rewardItem.userId = DCBase.getString("ggid", item);
                    rewardItem.userName = DCBase.getString("username", item);
                    rewardItem.giveMoney = DCBase.getInt("givemoney", item);
                    rewardItem.timeTip = DCBase.getString("timetip", item);
                    items.add(rewardItem);
                }
            }
        }

        private List<RewardEntry> getItems() {
            return items;
        }
    }

    /**
     * One list row. Fields default to empty strings and 0. The placeholder row puts its tip text
     * in userName and has 0 money, so it shows no amount.
     */
    class RewardEntry {
        private String userId = "";
        private String userName = "";
        private int giveMoney = 0;
        private String timeTip = "";
        private SpannableString moneySpan = null;
        private String cachedMaskedName = "";

        public RewardEntry() {
        }

        public RewardEntry(String userId, String userName, int giveMoney, String timeTip) {
            this.userId = userId;
            this.userName = userName;
            this.giveMoney = giveMoney;
            this.timeTip = timeTip;
        }

        /**
         * Returns null for 0 or negative amounts, which bindItem shows as empty text. Otherwise
         * the span covers only the number, as in setRewardCount. The span is rebuilt on every
         * call.
         */
        private SpannableString buildMoneySpan() {
            if (giveMoney <= 0)
                return null;

            String main = rewardText + giveMoney + guliText;
            this.moneySpan = new SpannableString(main);
            this.moneySpan.setSpan(countSpan, rewardText.length(), main.length() - guliText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this.moneySpan;
        }

        /**
         * Shows AppConfig.pageTurnModeIndex, trimmed, instead of userName when this entry's userId
         * equals AppConfig's trimmed uid and that value is non-empty after trimming.
         */
        public String getDisplayName() {
            if (AppConfig.getBuglyUid() != null && AppConfig.getBuglyUid().trim().equals(userId) &&
                    AppConfig.pageTurnModeIndex != null && !AppConfig.pageTurnModeIndex.trim().equals(""))
                return AppConfig.pageTurnModeIndex.trim();
            else
                return userName;
        }

        /**
         * Masks a user id that appears in the display name by replacing its middle with two stars,
         * hiding the characters from index 4 up to the last 3. Example: the id 1234567890 shown as
         * the name becomes 1234**890. Ids of 8 characters or fewer, including the placeholder's
         * empty id, are shown unmasked. The masked text is computed once and reused.
         */
        public String getMaskedName() {
            String displayName = getDisplayName();
            if (displayName.contains(userId) && userId.length() > 8) {
                if (cachedMaskedName == null || cachedMaskedName.equals("")) {
                    cachedMaskedName = displayName.replace(userId.substring(4, userId.length() - 3), "**");
                }
                return cachedMaskedName;
            }
            return displayName;
        }

        public String getTimeTip() {
            return timeTip;
        }
    }

    /**
     * Binds t1 to the masked name, t2 to the money span and t3 to the time tip.
     */
    private class RewardAdapter extends ItemListAdapter<RewardEntry> {

        public RewardAdapter(Context context, ListView lv, List<RewardEntry> items, int res) {
            super(context, lv, items, res);
        }

        @Override
        public void bindItem(ViewHolder viewHolder, RewardEntry item) {
            viewHolder.setText(R.id.t1, item.getMaskedName());
            Object moneySpan = item.buildMoneySpan();
            TextView msTv = (TextView) viewHolder.getView(R.id.t2);
            msTv.setText(moneySpan == null ? "" : (SpannableString) moneySpan);
            viewHolder.setText(R.id.t3, item.getTimeTip());
        }
    }

    /**
     * Returned to callers; this class sets no listener on it.
     */
    public View getIWantRewardView() {
        return iWantRewardView;
    }

    /**
     * Runs on the Timer's thread and only sends message 0, leaving all view work to the
     * main-thread handler.
     */
    private class RewardScrollTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }
}
