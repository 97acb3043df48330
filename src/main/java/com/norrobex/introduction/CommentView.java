/*
 * Builds and drives the comment panel for one book: it inflates the layout, wires the input bar,
 * list and pull-to-refresh listeners, and asks for the first comment page during construction.
 * List, post and like requests all go through RequestManager with this object as the callback.
 * Each callback moves to the UI thread and dispatches on the request's function id to a handler.
 * The list handler writes the paging state (pageNumber, commentList, noMoreData, loadFailed), and
 * finish reads it to choose the footer text. Reply mode (replying, replyKey, replyCommentId) is
 * entered from the adapter's reply button and decides whether a send carries a target comment.
 */
package com.norrobex.introduction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCCommentListNew;
import com.norrobex.protocol.data.AgreeComment;
import com.norrobex.protocol.data.CommentInfoNew;
import com.norrobex.protocol.data.SendComment;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint("InflateParams")
public class CommentView implements ControlCallback {
    /**
     * Alias for this, used inside anonymous listeners where this would name the listener itself.
     */
    private CommentView self = this;
    private Activity activity;
    private View rootView;
    /**
     * Like requests awaiting an answer, in the order they were sent; every response or failure for
     * a like removes the head, which is treated as the comment that request was for.
     */
    private List<CommentInfoNew> pendingComments = new ArrayList<CommentInfoNew>();
    private CommentAdapter commentAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView footerText;
    /**
     * Page number of the list request sent most recently; each loadComments call overwrites it,
     * and the handlers read it to choose replace or append.
     */
    private int pageNumber;
    /**
     * Set when a page comes back empty or with fewer than 10 regular comments; cleared only when
     * page 1 is requested.
     */
    private boolean noMoreData;
    /**
     * Set to false in initViews when there is no user id, which also disables the input box.
     */
    private boolean canComment = true;//是否能评论（是否登录）
    private LinearLayout inputBar;
    private Animation inAnimation;
    private Animation outAnimation;
    private EditText contentInput;
    private Button sendButton;
    private Button cancelButton;
    private int bookId;
    /**
     * Row count from the last onScroll, including the footer row the ListView counts.
     */
    private int totalItemCount;
    private int lastVisiblePosition;
    /**
     * Set by error for a failed list request; finish clears it only when page 1 failed.
     */
    private boolean loadFailed = false;
    private int touchSlop;
    private float touchStartY;
    private float touchCurrentY;
    private boolean isCmBook = false;
    private TextView commentCountView;
    /**
     * Latest list response that held rows; stays null until one arrives and supplies the current
     * page, the total and the lcommentkey for the next page.
     */
    private DCCommentListNew commentList;
    private boolean replying;
    private long replyKey;
    /**
     * Id of the comment being replied to, sent with the reply and used to bump its reply count on
     * success.
     */
    private String replyCommentId;

    /**
     * initViews must run first because bindListeners uses the views it creates, and loadComments
     * writes to the footer view.
     */
    public CommentView(Activity activity, int bookId, TextView countView,boolean isCombook) {
        this.activity = activity;
        this.bookId = bookId;
        this.commentCountView = countView;
        this.isCmBook = isCombook;

        initViews();
        bindListeners();
        loadComments(1);
    }

    private void initViews() {
        // Inflated without a parent; the owner attaches it through getRootView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.mb_introduction_vp_comments, null);
        contentInput = (EditText) rootView.findViewById(R.id.introduction_vpc_edt_content);
        sendButton = (Button) rootView.findViewById(R.id.introduction_vpc_btn_send);
        cancelButton = (Button) rootView.findViewById(R.id.introduction_vpc_btn_cancel);
        // Cancel shows only in reply mode while the input is empty.
        cancelButton.setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.introduction_vpc_srf_list);
        refreshLayout.setColorSchemeColors(0xffffbb82, 0xffffa458
                , 0xffe76c07, 0xffffa458);
        listView = (ListView) rootView.findViewById(R.id.introduction_vpc_lv_comments);
        footerText = new TextView(activity);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        footerText.setPadding((int) (10 * dm.density), (int) (16 * dm.density), (int) (10 * dm.density), (int) (10 * dm.density));
        footerText.setTextColor(activity.getResources().getColor(R.color._ffcccccc));
        // The footer is added before setAdapter because older Android versions require footer
        // views to be added before the adapter is set.
        listView.addFooterView(footerText);
        inputBar = (LinearLayout) rootView.findViewById(R.id.introduction_vpc_llyt_inputbar);
        // With a null or empty user id from AppConfig, commenting is turned off: the input shows
        // the login hint and cannot be edited, and the same flag goes to the adapter.
        if (AppConfig.getBuglyUid() == null || "".equals(AppConfig.getBuglyUid())) {
            canComment = false;
            contentInput.setHint(R.string.introduction_textHint_login);
            contentInput.setEnabled(false);
        }
        // commentList is still null here; rows reach the adapter later through setComments or
        // appendComments.
        commentAdapter = new CommentAdapter(activity, commentList, canComment);
        listView.setAdapter(commentAdapter);
        // Slide animations that the touch listener plays when it shows or hides the input bar.
        inAnimation = AnimationUtils.loadAnimation(activity, R.anim.mb_in_from_bottom);
        outAnimation = AnimationUtils.loadAnimation(activity, R.anim.mb_out_to_bottom);
    }

    private void bindListeners() {
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                    if (replying && cancelButton.isShown()) {
                        cancelButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    sendButton.setEnabled(false);
                    if (replying && !cancelButton.isShown()) {
                        cancelButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces and newlines are stripped first, so input made only of them comes back
                // "", and the else branch clears the box and shows a toast.
                String content = getInputText();
                if (content != null && !"".equals(content)) {
                    sendComment(content);
                } else {
                    sendButton.setEnabled(false);
                    contentInput.setText(null);
                    ToastUtils.showToast(activity, v.getResources().getString(R.string.bookcommentpager_1), Toast.LENGTH_SHORT);
                }
            }
        });
        // Leaves reply mode without clearing replyKey, so a later reply to the same comment keeps
        // any draft.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                replying = false;
                contentInput.setHint(R.string.introduction_textHint_content);
                SystemUtils.hideKeyboard(activity);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SystemUtils.hideKeyboard(activity);
                // Pull-to-refresh reloads page 1, which replaces the adapter's rows.
                loadComments(1);
            }
        });
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops on the last row, which is the footer, and the list holds
                // fewer rows than the total, the next page is requested; e.g. 10 comments plus
                // footer give totalItemCount 11, and reaching position 10 loads getCurrentPage()+1
                // when 11 < getTotal().
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (lastVisiblePosition == totalItemCount - 1) {
                        if (commentList != null && totalItemCount < commentList.getTotal()) {
                            loadComments(commentList.getCurrentPage() + 1);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // CommentView.this is needed because the parameter shadows the field of the same
                // name.
                CommentView.this.totalItemCount = totalItemCount;
                lastVisiblePosition = listView.getLastVisiblePosition();
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchStartY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        touchCurrentY = event.getY();
                        // The bar only toggles while rows remain below the visible ones; once the
                        // last row is visible it stays as it is.
                        if (totalItemCount > lastVisiblePosition + 1) {
                            // A positive Y delta shows the bar; zero or negative hides it and also
                            // closes the keyboard.
                            if (touchCurrentY - touchStartY > 0) {//向上滑动
                                if (inputBar.getVisibility() == View.GONE) {
                                    inputBar.startAnimation(inAnimation);
                                    inputBar.setVisibility(View.VISIBLE);
                                }
                            } else {//向下滑动
                                if (inputBar.getVisibility() == View.VISIBLE) {
                                    inputBar.startAnimation(outAnimation);
                                    inputBar.setVisibility(View.GONE);
                                    SystemUtils.hideKeyboard(activity);
                                }
                            }
                        }
                        // The start point moves to each MOVE event, so direction follows the
                        // latest step of the finger and not the whole gesture.
                        touchStartY = touchCurrentY;
                        break;
                    }
                    default:
                        break;
                }
                // Returning false leaves scrolling and item clicks to the ListView.
                return false;
            }
        });
        commentAdapter.setAgreeListener(new CommentAdapter.ActionListener() {
            @Override
            public void onAction(Button button, CommentInfoNew cin) {
                // Queued before sending so a failure handler can find this comment and undo its
                // like.
                pendingComments.add(cin);
                ProtocolRequest request = new ProtocolRequest(4574);
                request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
                request.putIntParam("bookid", bookId);
                // The key is sent as a string under "commendkey", and goodorbad 1 marks a like.
                request.putParam("commendkey", cin.getKey() + "");
                request.putIntParam("goodorbad", 1);//点赞为1
                if (isCmBook) {
                    request.putIntParam("is_cmbook", 1);
                }
                // self is used because this would be the anonymous listener.
                request.setListener(self);
                RequestManager.getInstance().execute(request);
            }
        });
        commentAdapter.setReplyListener(new CommentAdapter.ActionListener() {
            @Override
            public void onAction(Button button, CommentInfoNew cin) {
                //点击回复
                replying = true;
                inputBar.setVisibility(View.VISIBLE);
                // Cancel replaces Send only while the box is empty; a draft keeps Send visible.
                if (contentInput.getText() == null || "".equals(contentInput.getText().toString())) {
                    cancelButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
                // A draft survives a second reply to the same comment and is cleared when the
                // target changes, so replyKey must still hold the previous target at this
                // comparison.
                if (replyKey != cin.getKey()) {
                    contentInput.setText("");
                }
                contentInput.setHint(activity.getString(R.string.introduction_txt_comment_reply) + cin.getShowName() + ":");
                replyKey = cin.getKey();
                replyCommentId = cin.getId();
                contentInput.requestFocus();
                SystemUtils.showKeyboard(activity, contentInput);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer's position equals getCount, so this check keeps footer taps out of
                // the cast below.
                if (position < commentAdapter.getCount()) {
                    CommentInfoNew cin = (CommentInfoNew) commentAdapter.getItem(position);
                    // Rows whose key is 0 do not open the reply screen; others open it for a
                    // result with request code 0.
                    if (cin.getKey() != 0) {
                        Intent intent = new Intent(activity, CommentReplyActivity.class);
                        intent.putExtra("comment", cin);
                        intent.putExtra("bookid", bookId);
                        activity.startActivityForResult(intent, 0);
                    }
                }
            }
        });
    }

    private String getInputText() {
        // Removes every space and newline, not only the ones at the ends, so "a b" is sent as
        // "ab"; tabs and other whitespace remain.
        return contentInput.getText().toString().replaceAll(" ", "").replaceAll("\n", "");
    }

    private void sendComment(String content) {
        // Send stays disabled until a response or failure handler enables it again.
        sendButton.setEnabled(false);
        SystemUtils.hideKeyboard(activity);
        ProtocolRequest request = new ProtocolRequest(4572);
        request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        request.putIntParam("bookid", bookId);
        request.putParam("cont", content);
        if (isCmBook) {
            request.putIntParam("is_cmbook", 1);
        }
        // A reply carries the target's key and id; without them the server receives a top-level
        // comment.
        if (replying) {
            request.putParam("commendkey", replyKey + "");
            request.putParam("commentid", replyCommentId);
        }
        request.setListener(CommentView.this);
        RequestManager.getInstance().execute(request);
    }

    /**
     * Non-positive page numbers are ignored. Page 1 resets noMoreData; later pages also send the
     * lcommentkey from the last response held, when there is one.
     */
    private void loadComments(int pn) {
        if (pn > 0) {
            footerText.setText(footerText.getResources().getString(R.string.bookcommentpager_2));
            pageNumber = pn;
            ProtocolRequest request = new ProtocolRequest(4573);
            request.putIntParam("bookid", bookId);
            request.putIntParam("commentlisttype", 1);
            if (isCmBook) {
                request.putIntParam("is_cmbook", 1);
            }
            request.putIntParam("pn", pageNumber);
            if (pageNumber == 1) {
                noMoreData = false;
            } else {
                if (commentList != null) {
                    request.putParam("lcommentkey", commentList.getLcommentkey() + "");
                }
            }
            request.setListener(CommentView.this);
            RequestManager.getInstance().execute(request);
        }
    }

    /**
     * Counts above 99999 show as "10W+" (123456 gives "10W+", 42 gives "42"), and zero or negative
     * hides the view.
     */
    private void showCommentCount(int count) {
        if (commentCountView != null) {
            if (count > 0) {
                commentCountView.setVisibility(View.VISIBLE);
                if (count > 99999) {
                    commentCountView.setText("10W+");
                } else if (count > 0) {
                    commentCountView.setText(count + "");
                }
            } else {
                commentCountView.setVisibility(View.GONE);
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void notNetConnection(final ProtocolRequest request) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(activity, R.string.net_error_tip, Toast.LENGTH_SHORT);
                switch (request.getFunId()) {
                    case 4574://点赞
                        //取消上次点赞的动画
                        if (pendingComments.size() > 0) {
                            CommentInfoNew cin = pendingComments.get(0);
                            commentAdapter.cancelAgree(cin.getKey());
                            pendingComments.remove(0);
                        }
                        break;
                    case 4572://发表评论
                        sendButton.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void error(final ProtocolRequest request) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (request.getFunId()) {
                    case 4574://点赞
                        //取消上次点赞的动画
                        if (pendingComments.size() > 0) {
                            CommentInfoNew cin = pendingComments.get(0);
                            commentAdapter.cancelAgree(cin.getKey());
                            pendingComments.remove(0);
                            ToastUtils.showToast(activity, R.string.introduction_txt_comment_applaud_failure, Toast.LENGTH_SHORT);
                        }
                        break;
                    case 4572://发表评论
                        sendButton.setEnabled(true);
                        ToastUtils.showToast(activity, R.string.introduction_txt_comment_reply_failure, Toast.LENGTH_SHORT);
                        break;
                    case 4573://评论列表
                        loadFailed = true;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void handleData(final ProtocolRequest request, final IControl control) {
        // A null control is dropped with no UI change; for the list function the control is cast
        // to DCCommentListNew.
        if (control != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (request.getFunId()) {
                        case 4573:
                            handleCommentList(request, (DCCommentListNew) control);
                            break;
                        case 4572:
                            //处理评论结果
                            handleSendResult(request, control);
                            break;
                        case 4574:
                            //处理点赞结果
                            handleApplaudResult(request, control);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void handleApplaudResult(ProtocolRequest request, IControl control) {
        // The head is removed whatever the result, so the queue stays in step with the responses.
        if (pendingComments.size() > 0) {
            pendingComments.remove(0);
        }
        RawControl rawControl = (RawControl) control;
        // An empty payload ends here with no toast and no rollback.
        if (rawControl == null || rawControl.getDatas() == null || rawControl.getDatas().equals("")) {
            return;
        }
        AgreeComment agreeComment = null;
        // If the JSON cannot be parsed, agreeComment stays null and nothing else happens.
        try {
            agreeComment = new AgreeComment(((RawControl) control).getDatas());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (agreeComment != null) {
            switch (agreeComment.getCode()) {
                // Code 0 rolls back the like for the key the server returns, and other codes keep
                // it; the server message is shown in both cases.
                case 0:
                    //取消本次点赞的动画
                    commentAdapter.cancelAgree(agreeComment.getCommendkey());
                    break;
                default:
                    break;
            }
            Toast.makeText(activity, agreeComment.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCommentList(ProtocolRequest request, DCCommentListNew result) {
        // When both the regular and hot lists are empty, the previous commentList and the adapter
        // rows are kept and only noMoreData is set.
        if (result == null || (result.getCommentList() == null || result.getCommentList().size() <= 0)
                && (result.getHotcommentList() == null || result.getHotcommentList().size() <= 0)) {
            noMoreData = true;
            return;
        }
        commentList = result;
        showCommentCount(commentList.getTotal());
        // Page 1 replaces the adapter's rows and later pages are appended.
        if (pageNumber == 1) {
            commentAdapter.setComments(commentList);
        } else {
            commentAdapter.appendComments(commentList);
        }
        // Fewer than 10 regular comments marks the last page; e.g. 7 sets noMoreData, while
        // exactly 10 leaves it false until a following empty page sets it.
        if (commentList.getCommentList() == null || commentList.getCommentList().size() < 10) {
            noMoreData = true;
        }
    }

    private void handleSendResult(ProtocolRequest request, IControl control) {
        RawControl rawControl = (RawControl) control;
        if (rawControl == null || rawControl.getDatas() == null || rawControl.getDatas().equals("")) {
            return;
        }
        SendComment sendComment = null;
        try {
            sendComment = new SendComment(((RawControl) control).getDatas());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (sendComment != null) {
            switch (sendComment.getCode()) {
                // Code 0 re-enables Send, code 1 is success, and other codes change nothing except
                // showing the toast.
                case 0:
                    //错误
                    sendButton.setEnabled(true);
                    break;
                case 1:
                    // A successful reply leaves reply mode, bumps the target's reply count and
                    // shows the total plus one, without reloading the list.
                    if (replying) {//回复操作
                        replying = false;
                        contentInput.setHint(R.string.introduction_textHint_content);
                        cancelButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                        commentAdapter.addReplyCount(replyCommentId);
                        showCommentCount(commentList.getTotal() + 1);
                    } else {
                        // A new top-level comment reloads page 1 so it appears in the list.
                        loadComments(1);
                    }
                    // Clearing the text also makes the watcher disable Send; the explicit call
                    // repeats that.
                    contentInput.setText("");
                    sendButton.setEnabled(false);
                    break;
                default:
                    break;
            }
            Toast.makeText(activity, sendComment.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish(final ProtocolRequest request) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (request.getFunId()) {
                    case 4573://评论列表
                        refreshLayout.setRefreshing(false);
                        if (commentList != null || loadFailed || noMoreData) {
                            if (loadFailed && pageNumber == 1) {
                                footerText.setText(R.string.bookcommentpager_3);
                                loadFailed = false;
                            } else if (commentList != null && (commentList.getCommentList() != null && commentList.getCommentList().size() >= 1
                                    || commentList.getHotcommentList() != null && commentList.getHotcommentList().size() >= 1)
                                    || pageNumber != 1) {
                                footerText.setText(R.string.bookcommentpager_5);
                                if (noMoreData) {
                                    footerText.setText(R.string.bookcommentpager_6);
                                }
                            } else {
                                footerText.setText(R.string.bookcommentpager_4);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Applies the agree state, then the comment count, for one comment key through the adapter.
     */
    public void updateCommentState(long commentKey, int commentCount, boolean isAgree) {
        commentAdapter.updateAgreed(commentKey, isAgree);
        commentAdapter.addCommentCount(commentKey, commentCount);
    }
}
