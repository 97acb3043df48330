/*
 * Shows one comment as the header of a reply list, lets the user agree with it or post a reply,
 * and loads its replies page by page with pull-to-refresh and load-more. Every network call is a
 * ProtocolRequest run through RequestManager with this activity as listener; results come back
 * through handleData, error, notNetConnection and finish(request), which switch to the UI thread
 * and branch on the function id (4572 reply, 4573 reply list, 4574 agree). The list state fields
 * (commentList, currentPage, noMoreData, listFailed) are written while a 4573 request runs and
 * read in finish(request) to choose the footer text and whether loading more stays enabled. When
 * the screen closes, any agree or successful reply is returned to the caller through setResult.
 */
package com.norrobex.introduction;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCCommentListNew;
import com.norrobex.protocol.data.AgreeComment;
import com.norrobex.protocol.data.CommentInfoNew;
import com.norrobex.protocol.data.SendComment;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;
import jb.activity.mbook.widget.SwipeRefreshLayout;

import org.json.JSONException;

/*******************************************************************************
 * 评论回复界面
 ******************************************************************************/
@SuppressLint("InflateParams")
public class CommentReplyActivity extends BaseActivity implements
        ControlCallback, ImageLoader.ImageCallback {
    /**
     * Alias of this, so the anonymous listeners and Runnables below can reach the activity, where
     * their own this would be the inner class.
     */
    private CommentReplyActivity activity = this;
    private TopView topView;
    /**
     * Read from the "comment" intent extra; its key is sent as "commendkey" with every reply, list
     * and agree request.
     */
    private CommentInfoNew comment;// 本次回帖对象
    private int bookId;//本书bookid 
    private TextView footerText;// 列表加载提示、无更多提示等
    private EditText contentEdit;// 回帖正文
    private Button sendButton;// 发送按钮
    private SwipeRefreshLayout refreshLayout;// 评论列表容器
    private ListView listView;
    private View headerView;// 本次回帖视图
    /**
     * Starts true and is cleared in onCreate; when false, input is disabled and the agree button
     * only shows a login toast.
     */
    private boolean loggedIn = true;// 是否已登录
    /**
     * Set by loadComments before each list request and read in handleCommentList and
     * finish(request) to tell a first-page load from a later page.
     */
    private int currentPage;// 当前评论列表页
    private CommentListAdapter adapter;// 评论列表适配器
    private LinearLayout inputBar;// 输入栏
    private Animation showInputAnim, hideInputAnim;// 输入栏进出动画
    private Animation zoomUpAnim, zoomDownAnim;// 点赞动画
    private ImageView headImage;// 本次回帖头像
    private Button agreeButton;// 点赞按钮
    /**
     * Set only by error() for a 4573 request and cleared when page 1 is requested; it only changes
     * the footer while currentPage is 1.
     */
    private boolean listFailed = false;// 评论列表加载失败
    /**
     * Set when a page comes back empty or with fewer than 10 regular entries; finish(request) then
     * shows the end-of-list footer and turns loading off.
     */
    private boolean noMoreData;// 评论列表已加载完
    /**
     * Gates setResult in finish(); set by a successful agree (code 1) or reply (code 1).
     */
    private boolean dataChanged;// 本次评论是否发生点赞和回帖
    /**
     * Stays null until a page arrives with at least one regular or hot entry; onLoad reads its
     * current page to request the next one.
     */
    private DCCommentListNew commentList;// 本次列表数据
    /**
     * Counts replies whose server code was 1; returned as the "reply" extra.
     */
    private int replyCount = 0;// 本次回帖次数
    private boolean agreed;// 本次点赞

    private View overlayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mvp_layout_comment_detail);
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window when the keyboard opens rather than resizing the layout.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // initViews must run first: bindListeners, loadComments and the login check below all use
        // the views it finds.
        initViews();
        bindListeners();
        // The first request is always page 1, which resets the list flags and shows the refresh
        // spinner.
        loadComments(1);
        // 未登录不可输入
        if (AppConfig.getBuglyUid() == null || "".equals(AppConfig.getBuglyUid())) {
            loggedIn = false;
            // Replaces the "reply to <user>:" hint that fillHeader set inside initViews, because
            // this runs afterwards.
            contentEdit.setHint(R.string.introduction_textHint_loginR);
            contentEdit.setEnabled(false);
        }

        TopViewUtil.setup(activity, topView);

        initSkin();
        applySkin();

        // 遮罩视图
        overlayView = new View(this);
        overlayView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, overlayView, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();

        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity),
                SkinResources.getSearchIcon(activity));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();

        OverlayUtils.updateOverlay(this, overlayView, true);
    }

    //初始化视图
    private void initViews() {
        topView = (TopView) this.findViewById(R.id.topview);
        topView.setVisibility(View.VISIBLE);
        topView.setBacktTitle(R.string.introduction_txt_comment_reply);
        topView.setBaseActivity(activity);
        comment = (CommentInfoNew) getIntent().getSerializableExtra("comment");
        // Defaults to 0 when the extra is absent.
        bookId = getIntent().getIntExtra("bookid", 0);
        contentEdit = (EditText) findViewById(R.id.introduction_vpc_edt_content);
        sendButton = (Button) findViewById(R.id.introduction_vpc_btn_send);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.introduction_vpc_srf_list);
        refreshLayout.setColorSchemeColors(0xFFFFBB82, 0xFFFFA458, 0xFFE76C07, 0xFFFFA458);
        listView = (ListView) findViewById(R.id.introduction_vpc_lv_comments);
        headerView = LayoutInflater.from(activity).inflate(
                R.layout.mb_introduction_vpc_commentitem, null);

        // Must come after headerView is inflated and contentEdit is found, since fillHeader reads
        // both.
        fillHeader();
        footerText = new TextView(activity);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        footerText.setTextColor(activity.getResources()
                .getColor(R.color._ffcccccc));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 10dp of padding converted to pixels; on a density of 2.0 that is 20px per side.
        footerText.setPadding((int) (10 * metrics.density),
                (int) (10 * metrics.density), (int) (10 * metrics.density),
                (int) (10 * metrics.density));
        // Header and footer are added before the adapter is set below, since older ListView
        // versions reject addHeaderView after setAdapter.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerText);
        inputBar = (LinearLayout) findViewById(R.id.introduction_vpc_llyt_inputbar);
        // commentList is still null here; data reaches the adapter later through updateComments.
        adapter = new CommentListAdapter(activity, commentList);
        zoomUpAnim = AnimationUtils.loadAnimation(activity, R.anim.mb_zoom_up);
        zoomDownAnim = AnimationUtils.loadAnimation(activity,
                R.anim.mb_zoom_down);
        // Chains the two zoom animations so the agree button grows, then shrinks back.
        zoomUpAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                agreeButton.startAnimation(zoomDownAnim);
            }
        });
        listView.setAdapter(adapter);
        showInputAnim = AnimationUtils.loadAnimation(activity,
                R.anim.mb_in_from_bottom);
        hideInputAnim = AnimationUtils.loadAnimation(activity,
                R.anim.mb_out_to_bottom);

    }

    // 填充本次回帖视图
    private void fillHeader() {
        // With no comment extra the header keeps its inflated defaults, and headImage and
        // agreeButton stay unassigned.
        if (comment != null) {
            headImage = (ImageView) headerView
                    .findViewById(R.id.introduction_vpc_iv_head);
            loadHeadImage(headImage, R.drawable.mb_dialog_icon,
                    comment.getImgsrc());
            ((TextView) headerView
                    .findViewById(R.id.introduction_vpc_tv_username))
                    .setText(comment.getShowName() == null ? "" : comment
                            .getShowName());
            ((TextView) headerView
                    .findViewById(R.id.introduction_vpc_tv_level)).setText(comment
                    .getLevelname() == null ? "" : comment.getLevelname());
            ((TextView) headerView
                    .findViewById(R.id.introduction_vpc_tv_comments))
                    .setText(comment.getCommentContent() == null ? ""
                            : comment.getCommentContent());
            TextView dateText = (TextView) headerView
                    .findViewById(R.id.introduction_vpc_tv_date);
            String date = "";
            try {
                // Keeps the first 16 characters of the publish time; a null or shorter value
                // throws and the date shows blank.
                date = comment.getPubTime().substring(0, 16);
            } catch (Exception e) {
            }
            dateText.setText(date);
            agreeButton = (Button) headerView
                    .findViewById(R.id.introduction_vpc_btn_agree);
            // A count of 0 shows the applaud label instead of a number; e.g. 3 shows "3".
            agreeButton.setText(comment.getUpCount() == 0 ? getString(R.string.introduction_txt_comment_applaud) : ""
                    + comment.getUpCount());
            // isAgreed 1 means the user may still agree; any other value disables the button. A
            // click sets it to 0 and every failure path sets it back to 1.
            if (comment.getIsAgreed() != 1) {
                agreeButton.setEnabled(false);
            }
            agreeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The count shown is raised before the server answers; error, notNetConnection
                    // and a code-0 reply in handleAgreeResult undo it by subtracting one again.
                    if (loggedIn) {
                        agreeButton.setEnabled(false);
                        int num = 0;
                        try {
                            // When the button shows the applaud label the parse fails and num
                            // stays 0, so the first agree shows "1"; "5" becomes "6".
                            num = Integer.parseInt(agreeButton.getText()
                                    .toString());
                        } catch (Exception e) {
                        }
                        agreeButton.setText("" + ++num);
                        agreeButton.startAnimation(zoomUpAnim);
                        comment.setIsAgreed(0);
                        comment.setUpCount(num);
                        sendAgree();
                    } else {
                        ToastUtils.showToast(activity,
                                R.string.introduction_txt_comment_applaud_login,
                                Toast.LENGTH_SHORT);
                    }
                }
            });

            // The header is the comment being replied to, so its own reply button is hidden.
            headerView.findViewById(R.id.introduction_vpc_btn_reply).setVisibility(View.GONE);
            View dividerView = headerView
                    .findViewById(R.id.introduction_vpc_v_divider);
            dividerView.setPadding(0, 0, 0, 0);
            MarginLayoutParams params = (MarginLayoutParams) dividerView
                    .getLayoutParams();
            // 10dp divider height, converted to pixels with the screen density.
            params.height = (int) (10 * getResources().getDisplayMetrics().density);
            params.leftMargin = 0;
            params.rightMargin = 0;
            dividerView.setLayoutParams(params);
            dividerView
                    .setBackgroundResource(R.drawable.mb_introduction_divider_reply);
            contentEdit.setHint(getString(R.string.introduction_txt_comment_reply)
                    + comment.getUserName() + ":");
        }
    }

    // 加载回帖头像
    private void loadHeadImage(ImageView imageView, int deaultResId,
                               String headurl) {
        ImageLoader loader = ImageLoader.getInstance();
        // Uses the memory cache when it hits; otherwise shows the default drawable now and loads
        // asynchronously into the cover cache dir, with the bitmap arriving in onBitmapLoaded. The
        // view is tagged with the URL.
        Bitmap bitmap = loader.getFromMemory(headurl);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(deaultResId);
            imageView.setTag(headurl);
            loader.loadBitmap(AppConfig.coverCacheDir, headurl,
                    this, true);
        }
    }

    //点赞请求
    private void sendAgree() {
        // Agree request: goodorbad 1 marks an up vote, and the answer comes back through
        // handleData or the failure callbacks with function id 4574.
        ProtocolRequest request = new ProtocolRequest(4574);
        request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        request.putIntParam("bookid", bookId);
        request.putParam("commendkey", comment.getKey() + "");
        request.putParam("commentid", comment.getId());
        request.putIntParam("goodorbad", 1);// 点赞
        request.setListener(activity);
        RequestManager.getInstance().execute(request);
    }

    private void bindListeners() {
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Enables send for any non-empty text, spaces included; the click handler repeats
                // the check after stripping spaces and newlines.
                if (s.length() > 0)
                    sendButton.setEnabled(true);
                else
                    sendButton.setEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = getReplyText();
                if (text == null
                        || "".equals(text)) {// 内容为空
                    // Input made only of spaces or newlines is cleared, send is disabled again and
                    // a toast is shown instead of sending.
                    sendButton.setEnabled(false);
                    contentEdit.setText(null);
                    ToastUtils.showToast(activity,
                            getString(R.string.bookcommentpager_1),
                            Toast.LENGTH_SHORT);
                    return;
                }
                sendReply(text);
            }
        });
        //下拉刷新
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        loadComments(1);
                    }
                });
        //加载下一页
        refreshLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // The next page number comes from the last list received, not from currentPage.
                // Loading is only switched on in finish(request) once commentList holds entries,
                // so this is not reached while commentList is null.
                loadComments(commentList.getCurrentPage() + 1);
            }
        });
        //滑动时隐藏或显示输入栏
        refreshLayout.setOnScrollDirectionChangedListener(new SwipeRefreshLayout.OnScrollDirectionChangedListener() {

            @Override
            public void onScrollDirectionChanged(SwipeRefreshLayout l, SwipeRefreshLayout.ScrollDirection previous,
                          SwipeRefreshLayout.ScrollDirection current) {
                // Scrolling toward BOTTOM hides the input bar and the keyboard; every other
                // direction shows the bar again.
                switch (current) {
                    case BOTTOM:
                        inputBar.startAnimation(hideInputAnim);
                        inputBar.setVisibility(View.GONE);
                        SystemUtils.hideKeyboard(activity);
                        break;
                    default:
                        inputBar.setVisibility(View.VISIBLE);
                        inputBar.startAnimation(showInputAnim);
                        break;
                }
            }
        });
    }

    // 获取输入的正文
    private String getReplyText() {
        // Removes every space and newline, inner ones included, so "hi there\n" becomes "hithere",
        // and that stripped text is what sendReply posts.
        String text = contentEdit.getText().toString().replaceAll(" ", "")
                .replaceAll("\n", "");
        return text;
    }

    //回复
    private void sendReply(String content) {
        // Disabled until the result arrives; code 0, error and no-network enable it again, while
        // code 1 leaves it disabled with the field cleared.
        sendButton.setEnabled(false);
        SystemUtils.hideKeyboard(activity);
        ProtocolRequest request = new ProtocolRequest(4572);
        request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        request.putParam("bookid", bookId + "");
        request.putParam("cont", content + "");
        request.putParam("commendkey", comment.getKey() + "");
        request.setListener(this);
        RequestManager.getInstance().execute(request);
    }

    //加载评论
    private void loadComments(int page) {
        // Page numbers of 0 or below are ignored, with no request and no footer change.
        if (page > 0) {
            footerText.setText(R.string.bookcommentpager_2);
            currentPage = page;
            ProtocolRequest request = new ProtocolRequest(4573);
            request.putParam("bookid", bookId + "");
            request.putIntParam("commentlisttype", 2);
            request.putParam("commendkey", comment.getKey() + "");
            request.putIntParam("pn", page);
            // Page 1 resets the end and failure flags, turns load-more off and shows the spinner;
            // a later page turns pull-to-refresh off while it loads and, once a list exists, sends
            // its lcommentkey so the server can page on from it.
            if (currentPage == 1) {
                noMoreData = false;
                listFailed = false;
                refreshLayout.setLoadable(false);
                refreshLayout.setRefreshing(true);
            } else {
                refreshLayout.setRefreshable(false);
                if(commentList != null){
                    request.putParam("lcommentkey", commentList.getLcommentkey()+"");
                }
            }
            request.setListener(this);
            RequestManager.getInstance().execute(request);
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void notNetConnection(final ProtocolRequest request) {
        // The callback touches views, so the work is posted to the UI thread; a list request here
        // only gets the toast.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(activity, R.string.net_error_tip,
                        Toast.LENGTH_SHORT);
                switch (request.getFunId()) {
                    case 4572:// 回帖失败
                        sendButton.setEnabled(true);
                        break;
                    case 4574:// 点赞
                        // 失败
                        comment.setIsAgreed(1);
                        // Undoes the raise made in the click handler and enables the button again
                        // for another try.
                        comment.setUpCount(comment.getUpCount() - 1);
                        agreeButton
                                .setText(comment.getUpCount() == 0 ? getString(R.string.introduction_txt_comment_applaud)
                                        : "" + comment.getUpCount());
                        agreeButton.setEnabled(true);
                        break;
                }
            }

        });
    }

    @Override
    public void error(final ProtocolRequest request) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (request.getFunId()) {
                    case 4572:// 回帖失败
                        sendButton.setEnabled(true);
                        ToastUtils.showToast(activity,
                                R.string.introduction_txt_comment_reply_failure, Toast.LENGTH_SHORT);
                        break;
                    case 4574:// 点赞
                        // 失败
                        comment.setIsAgreed(1);
                        comment.setUpCount(comment.getUpCount() - 1);
                        agreeButton
                                .setText(comment.getUpCount() == 0 ? getString(R.string.introduction_txt_comment_applaud)
                                        : "" + comment.getUpCount());
                        agreeButton.setEnabled(true);
                        ToastUtils.showToast(activity,
                                R.string.introduction_txt_comment_applaud_failure, Toast.LENGTH_SHORT);
                        break;
                    case 4573:// 获取评论列表
                        // 失败
                        listFailed = true;
                        break;
                }
            }
        });
    }

    @Override
    public void handleData(final ProtocolRequest request, final IControl control) {
        // A null result returns without posting anything to the UI thread.
        if (control == null)
            return;
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (request.getFunId()) {
                    case 4572:
                        // 回帖结果
                        handleSendResult(request, control);
                        break;
                    case 4574:
                        // 点赞结果
                        handleAgreeResult(request,
                                control);
                        break;
                    case 4573:
                        // 获取回帖列表结果
                        DCCommentListNew dataControl = (DCCommentListNew) control;
                        handleCommentList(request, dataControl);
                        break;
                }
            }
        });
    }

    // 获取回帖列表结果
    private void handleCommentList(ProtocolRequest request,
                                   DCCommentListNew dataControl) {
        // A page counts as data when either the regular or the hot list has entries; otherwise
        // commentList keeps its previous value and the list is marked as ended.
        if (dataControl != null && ((dataControl.getCommentList() != null && dataControl
                .getCommentList().size() > 0)  || (dataControl
                .getHotcommentList() != null && dataControl
                .getHotcommentList().size() > 0))) {
            commentList = dataControl;
            // The second argument is false for page 1 and true for every later page.
            adapter.updateComments(commentList, currentPage != 1);
            // Fewer than 10 regular entries ends the list; e.g. a page of 7 sets noMoreData, a
            // page of 10 keeps loading possible.
            if (commentList.getCommentList() == null || commentList.getCommentList().size() < 10) {
                noMoreData = true;
            }
        } else {
            noMoreData = true;
        }
    }

    @Override
    public void finish(final ProtocolRequest request) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (request.getFunId()) {
                    case 4573:
                        // 评论列表完成后
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                        refreshLayout.setRefreshable(true);
                        if (commentList != null
                                && commentList.getCommentList() != null
                                && commentList.getCommentList().size() > 0) {
                            // Load-more is enabled only when the current list has regular entries.
                            refreshLayout.setLoadable(true);
                        }
                        // 底部提示
                        if (listFailed && currentPage == 1) {// 加载失败
                            footerText.setText(R.string.bookcommentpager_3);
                        } else {
                            if ((commentList == null
                                    || commentList.getCommentList() == null || commentList
                                    .getCommentList().size() < 1)
                                    && currentPage == 1) {// 加载成功无数据
                                footerText.setText(R.string.bookcommentpager_7);
                            } else {
                                footerText.setText(R.string.bookcommentpager_5);
                                if (noMoreData) {
                                    footerText.setText(R.string.bookcommentpager_8);
                                    refreshLayout.setLoadable(false);
                                }
                            }
                        }
                        break;
                }
            }

        });
    }

    // 点赞结果
    private void handleAgreeResult(ProtocolRequest request, IControl control) {
        // The agree answer is raw JSON; an empty body or a JSONException produces no toast and no
        // state change.
        RawControl raw = (RawControl) control;
        if (raw != null && raw.getDatas() != null
                && !raw.getDatas().equals("")) {
            AgreeComment agreeComment = null;
            try {
                agreeComment = new AgreeComment(raw.getDatas());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (agreeComment != null) {
                // Code 0 undoes the local agree just as a failure does; code 1 records it for the
                // result; any other code only shows the server message.
                switch (agreeComment.getCode()) {
                    case 0:
                        comment.setIsAgreed(1);
                        comment.setUpCount(comment.getUpCount() - 1);
                        agreeButton
                                .setText(comment.getUpCount() == 0 ? getString(R.string.introduction_txt_comment_applaud)
                                        : "" + comment.getUpCount());
                        agreeButton.setEnabled(true);
                        break;
                    case 1:
                        dataChanged = true;
                        agreed = true;
                        break;
                }
                Toast.makeText(activity, agreeComment.getMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 回帖结果
    private void handleSendResult(ProtocolRequest request, IControl control) {
        RawControl raw = (RawControl) control;
        if (raw != null && raw.getDatas() != null
                && !raw.getDatas().equals("")) {
            // This local SendComment hides the comment field inside this method.
            SendComment comment = null;
            try {
                comment = new SendComment(raw.getDatas());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (comment != null) {
                // Code 0 re-enables send and keeps the typed text; code 1 reloads page 1 so the
                // new reply appears, clears the input and counts the reply.
                switch (comment.getCode()) {
                    case 0:
                        sendButton.setEnabled(true);
                        break;
                    case 1:
                        sendButton.setEnabled(false);
                        loadComments(1);
                        contentEdit.setText(null);
                        replyCount++;
                        dataChanged = true;
                        break;
                }
                Toast.makeText(activity, comment.getMsg(), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String imgUrl) {
        // The bitmap is always applied to the header's head image; no URL or tag check is made.
        headImage.setImageBitmap(bitmap);
    }

    /**
     * 结束时返回回帖和点赞结果
     */
    @Override
    public void finish() {
        // Returns the launching intent with "key", "reply" and "agree" extras and RESULT_OK;
        // without any change no result is set here.
        if (dataChanged) {
            Intent data = getIntent();
            data.putExtra("key", comment.getKey());
            data.putExtra("reply", replyCount);
            data.putExtra("agree", agreed);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
