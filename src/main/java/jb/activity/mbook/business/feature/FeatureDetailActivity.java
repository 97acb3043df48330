/*
 * Shows one feature, chosen by the "featureId" int extra, as a header with an image and a summary
 * above a list of its books. loadData requests "/func/special" with that id. handleData parses the
 * feature and its "books" array and then, on the UI thread, adds the header and attaches the
 * adapter. The header image comes from the memory cache or from an async load that reports back
 * through onBitmapLoaded. A long summary collapses to two lines and toggles on tap, and tapping a
 * book opens its introduction screen with a BookInfo built from the row.
 */
package jb.activity.mbook.business.feature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.DebugLog;
import com.norrobex.util.ImageLoader;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ControlCallback, ImageLoader.ImageCallback, NetFailShowView.OnTryAgainClickListener {

    private int featureId;

    private ListViewExt listView;
    private TopView topView;
    private LoadingView loadView;
    private NetFailShowView netFailView;
    private NotRecordView notRecordView;

    private ImageView headerImage;
    private TextView summaryText;
    private ImageView expandArrow;

    private FeatureListModel feature;
    private ArrayList<FeatureDetailModel> books;
    private FeatureDetailAdapter adapter;

    /**
     * Tracks the summary toggle; it starts collapsed to match the two-line clamp set in addHeader.
     */
    private boolean summaryExpanded = false;
    private ImageLoader bitmapCache;

    private View maskView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_list);
        initViews();
        loadData();
        applySkin();

        //遮罩层
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    protected void applySkin() {
        super.applySkin();
        if (topView != null)
            topView.setBackgroundDrawable(SkinResources.getToolbarBackground(this));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    private void initViews() {
        // A missing extra yields 0, and loadData then sends no request, so the loading view stays
        // shown.
        featureId = getIntent().getIntExtra("featureId", 0);
        listView = (ListViewExt) findViewById(R.id.list_view);
        topView = (TopView) findViewById(R.id.top_view);
        loadView = (LoadingView) findViewById(R.id.load_view);
        netFailView = (NetFailShowView) findViewById(R.id.net_fail);
        notRecordView = (NotRecordView) findViewById(R.id.not_record);

        netFailView.setOnTryAgainClickListener(this);


        // The divider height is in pixels.
        listView.setDividerHeight(20);
        listView.setBackgroundColor(getResources().getColor(R.color.white));

        listView.setOnItemClickListener(this);

        // Created here but attached only after data arrives, once addHeader has run, so the header
        // becomes row position 0.
        adapter = new FeatureDetailAdapter(this);

        topView.setBaseActivity(this);
        TopViewUtil.setup(this, topView);

        bitmapCache = AsyncImageLoader.getInstance();
    }

    private void addHeader() {

        View header = getLayoutInflater().inflate(R.layout.layout_feature_detail_header, null);

        headerImage = (ImageView) header.findViewById(R.id.feature_img);
        summaryText = (TextView) header.findViewById(R.id.feature_summary);
        expandArrow = (ImageView) header.findViewById(R.id.expand_arrow);

        if (feature != null) {

            topView.setBacktTitle(feature.getTitle());

            if (!TextUtils.isEmpty(feature.getImageUrl())) {

                // The memory cache is checked first. A non-null result from loadBitmap is used at
                // once; otherwise the image arrives later through onBitmapLoaded.
                Bitmap bitmap = bitmapCache.getFromMemory(feature.getImageUrl());
                if (bitmap != null) {
                    headerImage.setImageBitmap(bitmap);
                } else {
                    bitmap = bitmapCache.loadBitmap(AppConfig.coverCacheDir, feature.getImageUrl(),
                            this);// 执行异步加载
                    if (bitmap != null)
                        headerImage.setImageBitmap(bitmap);
                }

            }

            // Posted so the measurement runs after layout, because getWidth returns 0 before the
            // view has been laid out. For example, a width of 1000 px and a text size of 40 px
            // give 25 characters per line, so a summary under 50 characters shows in full with no
            // arrow, and a longer one is clamped to two lines with a down arrow.
            summaryText.post(new Runnable() {
                @Override
                public void run() {
                    int charsPerLine = measureCharsPerLine(summaryText);
                    if (feature.getSummary().length() < charsPerLine * 2) {
                        summaryText.setClickable(false);
                        summaryText.setMaxLines(Integer.MAX_VALUE);
                        expandArrow.setVisibility(View.GONE);
                    } else {
                        summaryText.setClickable(true);
                        summaryText.setMaxLines(2);
                        expandArrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_expand_down));
                        expandArrow.setVisibility(View.VISIBLE);
                    }
                    summaryText.setText(feature.getSummary());
                }
            });

            summaryText.setOnClickListener(this);

            // The header is added only when a feature has been parsed.
            listView.addHeaderView(header);
        }

    }

    public int measureCharsPerLine(TextView textView) {
        if (textView != null) {
            // Treats every character as one text-size wide, and the int cast truncates, so 1000 /
            // 40 gives 25 and 1000 / 42 gives 23.
            return (int)(textView.getWidth() / textView.getTextSize());
        }
        return 0;
    }

    private void loadData() {
        loadView.setVisibility(View.VISIBLE);
        if (featureId != 0) {
            ApiRequest request = new ApiRequest();
            request.setMethod(ApiRequest.HttpMethod.GET);
            request.setContentType("application/json;charset=utf-8");
            request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
            request.setPathSuffix("/func/special?");
            request.putIntParam("id", featureId);
            DebugLog.logError("Feature", "url : " + request.buildUrl());
            request.setListener(this);
            request.submit();
        }
    }

    /**
     * Unlike the list screen, this always shows the failure view, since the page has no partial
     * content to keep.
     */
    private void showLoadError() {
        runOnUiThread(new Runnable() {
            public void run() {
                loadView.setVisibility(View.GONE);
                netFailView.setVisibility(View.VISIBLE);
                notRecordView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void handleData(ProtocolRequest request, IControl control) {

        if (control != null && control instanceof RawControl) {
            String json = ((RawControl) control).getDatas();
            DebugLog.logError(getClass().getSimpleName(), "json : " + json);

            try {
                JSONObject jObject = new JSONObject(json);
                if (jObject != null) {
                    // The feature is parsed before the books, so a successful load always leaves
                    // feature non-null when books is set.
                    feature = new FeatureListModel(jObject);

                    // getJSONArray throws when "books" is missing; the catch then clears books,
                    // which skips the refresh, and shows the failure view.
                    JSONArray jsArray = jObject.getJSONArray("books");
                    if (jsArray != null) {
                        books = new ArrayList<FeatureDetailModel>();
                        for (int i = 0; i < jsArray.length(); i++) {
                            books.add(new FeatureDetailModel(jsArray.getJSONObject(i)));
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                books = null;
                showLoadError();
            }

            // refresh list and adapter
            if (books != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Must run before setAdapter so the header is in place when the rows
                        // appear.
                        addHeader();
                        adapter.setItems(books);
                        listView.setAdapter(adapter);

                        loadView.setVisibility(View.GONE);
                        netFailView.setVisibility(View.GONE);
                        notRecordView.setVisibility(View.GONE);
                    }
                });
            }

        }
    }

    @Override
    public void notNetConnection(ProtocolRequest request) {
        showLoadError();
    }

    @Override
    public void error(ProtocolRequest request) {
        showLoadError();
    }

    @Override
    public void finish(ProtocolRequest request) {

    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Each tap flips between two lines with a down arrow and the full text with an up arrow.
        if (view == summaryText) {
            if (summaryExpanded) {
                summaryExpanded = false;
                summaryText.setMaxLines(2);
                expandArrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_expand_down));
                expandArrow.setVisibility(View.VISIBLE);
            } else {
                summaryExpanded = true;
                summaryText.setMaxLines(Integer.MAX_VALUE);
                expandArrow.setImageDrawable(getResources().getDrawable(R.drawable.bg_expand_up));
                expandArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, which is always added when the list is shown, so book rows are
        // offset by one; tapping position 3 reads books.get(2).
        if (position != 0) {
            int index = position - 1;
            BookInfo info = new BookInfo();
            info.setBookId(books.get(index).getBookId());
            info.setBookName(books.get(index).getBookName());
            info.setAllprice(books.get(index).getAllPrice());
            info.setAuthor(books.get(index).getAuthor());
            info.setIsFree(books.get(index).getIsFree());
            info.setIsBuy(books.get(index).getIsVip());
            info.setDetail(books.get(index).getDetail());
            Intent intent = new Intent(this, BookIntroductionActivity.class);
            // With CLEAR_TOP, an introduction screen already in the task is brought forward and
            // the activities above it are finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("BOOKINFO_KEY", info);
            intent.putExtra("bookid", info.getBookId());
            startActivity(intent);
        }
    }

    @Override
    public void tryAgainClickListener(View v) {
        // Retrying shows the loading view again and resends the same request.
        loadData();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
        // headerImage is set in addHeader, which runs before any load that could call back here.
        if (bitmap != null)
            headerImage.setImageBitmap(bitmap);
    }
}
