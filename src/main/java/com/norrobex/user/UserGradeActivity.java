/*
 * Shows the user's level page: avatar, nickname, level name, experience progress, level-up
 * rewards, a level guide table and an old-score exchange. onCreate only registers with
 * UserManager. The page is filled when onUserInfoChanged delivers a GGUserInfo, and bindViews then
 * starts the level-score and reward requests. Protocol responses arrive through the
 * ControlCallback methods and are posted to the UI thread. handleData branches on the response
 * type: guide and table, score and rewards, or action result. Each request opens the progress
 * dialog, which finish(request) or notNetConnection closes. The old-score exchange runs as a
 * confirm popup, then onSmsReceived, then a URL request whose result comes back to handleData.
 */
package com.norrobex.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.account.UserInfoListener;
import com.norrobex.account.UserManager;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCActionResult;
import com.norrobex.protocol.control.dataControl.DCLevelGuide;
import com.norrobex.protocol.control.dataControl.DCUserLevelScore;
import jb.activity.mbook.bean.user.GGUserInfo;
import com.norrobex.protocol.data.UserLevelIntro;
import com.norrobex.protocol.data.UserReward;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ToastUtils;
import com.norrobex.util.UrlParams;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import com.norrobex.view.dialog.SmsCodeListener;
import com.jb.kdbook.R;

import java.util.List;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class UserGradeActivity extends BaseActivity implements View.OnClickListener, UserInfoListener,
        ControlCallback, ImageLoader.ImageCallback, SmsCodeListener {
    /**
     * Holds the activity for toasts and broadcasts made inside the Runnables.
     */
    private Context context;

    //加载动画
    private LoadingView loadingView;
    //ScrollView
    private ScrollView scrollView;
    //无网络提示
    private NetFailShowView netFailView;
    //TopView
    private TopView topView;
    //头像
    private ImageView avatarView;
    //用户名
    private TextView nicknameView;
    //等级名称
    private TextView levelNameView;
    //经验值
    private ProgressBar progressBar;
    //老经验
    private TextView oldScoreView;
    //用户信息
    private GGUserInfo accountInfo;
    //用户等级实体
    private DCUserLevelScore levelScore;

    private View maskView;

    private UserGradeActivity activity = this;

    /**
     * Reward text saved from one level-score response. When the next level-score response arrives,
     * it is shown as a toast and then cleared.
     */
    private String pendingMessage = "";
    /**
     * Set once a claim request is sent; from then on, user-info updates no longer rebind the
     * views.
     */
    private boolean receivingReward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        //设置页面布局
        setContentView(R.layout.mb_user_grade_layout);

        //TopView
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(activity, topView);
        topView.setBacktTitle(R.string.user_grade_title);
        topView.setBaseActivity(this);
        topView.setRightButtomsVisibility(View.GONE);

        //加载读取动画
        loadingView = (LoadingView) findViewById(R.id.loading);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        //设置无网络提示
        netFailView = (NetFailShowView) findViewById(R.id.netFailView);
        // The retry view uses this activity as its click listener, and onClick's final branch
        // treats it as a reload.
        netFailView.setOnClickListener(this);

        //设置用户监听者
        UserManager.getInstance().addListener(this);

        applySkin();

        //创建遮罩
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();

        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity), SkinResources.getSearchIcon(activity));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();

        //一旦隐藏了遮罩
        //从新设置遮罩
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the avatar only after bindViews has run, since it needs both the account and the
        // image view.
        if (accountInfo != null && avatarView != null) {
            loadHeadImage();
        }
    }

    @Override
    public void onClick(android.view.View v) {
        if (v.getId() == R.id.btn_getrewards) {
            // A claim is sent only when the last score response carried a non-empty reward detail.
            if (levelScore != null && levelScore.getRewardsdetail() != null && levelScore.getRewardsdetail().length() > 0) {
                requestReward(1);
            }
        } else if (v.getId() == R.id.old_score) {
            if (levelScore != null) {
                int oldscore = levelScore.getOldscore();
                String title = getString(R.string.useravataractivity_3);
                String content;

                // The popup text differs by case: with old points it states the amount and the
                // exchange terms, otherwise it says there is nothing to exchange.
                if (oldscore > 0) {
                    content = getString(R.string.usergradeactivity_1) + oldscore + "\r\n" + getString(R.string.usergradeactivity_2) + getResources().getString(R.string.guli) + getString(R.string.usergradeactivity_3);
                } else {
                    content = getString(R.string.usergradeactivity_4) + getResources().getString(R.string.guli) + "\r\n" + getString(R.string.usergradeactivity_5);
                }

                //旧积分兑换确认框
                showReaderPopupText(UserGradeActivity.this, -2025, null, content,
                        title, getString(R.string.sure_duihuan_action), getString(R.string.cancel), null, null);
                Statistics.incrementBehaviorCount("");
            }
        } else {// 重新加载
            // Any other click, such as on the retry view, reloads the page. It fetches without
            // claiming, then requests the level score again.
            loadingView.setVisibility(View.VISIBLE);
            requestReward(0);
            requestLevelScore();
        }
    }

    @Override
    public int getFunId() {
        return 4498;
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url) {
        // Any loaded bitmap goes to the single avatar view; the URL is not checked.
        if (bitmap != null) {
            AnimationHelper.fadeInImage(avatarView, bitmap);
        }
    }

    /**
     * Runs on each accepted user-info change. It binds the views, hides the scroll view until a
     * response reveals it, starts both requests and loads the avatar.
     */
    private void bindViews() {
        avatarView = (ImageView) findViewById(R.id.personicon);
        progressBar = (ProgressBar) findViewById(R.id.user_grade_progress);

        nicknameView = (TextView) findViewById(R.id.nickname);
        nicknameView.setText(accountInfo.getNickname());

        levelNameView = (TextView) findViewById(R.id.levelname);

        findViewById(R.id.btn_getrewards).setOnClickListener(this);

        oldScoreView = (TextView) findViewById(R.id.old_score);
        oldScoreView.setOnClickListener(this);

        // INVISIBLE keeps the layout space while waiting; handleData makes it visible again.
        scrollView.setVisibility(View.INVISIBLE);

        requestLevelScore();
        requestReward(0);

        loadHeadImage();
    }

    private void loadHeadImage() {
        if (accountInfo != null) {
            String headImgSrc = accountInfo.getImgsrc();
            final Bitmap avatarBitmap = ImageLoader.getInstance().loadBitmap(AppConfig.coverCacheDir, headImgSrc, this);
            if (avatarBitmap != null) {
                avatarView.setImageBitmap(avatarBitmap);
            }
        }
    }

    /**
     * The response is saved (SetSaveRes), and reaches handleData through this activity as
     * listener.
     */
    private void requestLevelScore() {
        //显示加载对话框
        showDialog(69905);
        //请求用户经验信息
        ProtocolRequest request = new ProtocolRequest(4561);
        request.setListener(UserGradeActivity.this);
        request.SetSaveRes(true);
        request.submit();
    }

    /**
     * With receive 0 this only fetches. With receive above 0 it claims, sending the first reward's
     * ids when any rewards are known.
     */
    private void requestReward(int receive) {
        showDialog(69905);
        ProtocolRequest request = new ProtocolRequest(4560);
        if (receive > 0) {
            receivingReward = true;
            request.putIntParam("receive", receive);

            // Without a known reward list, the claim goes out with only the receive flag.
            if (levelScore != null && levelScore.getRewards() != null && levelScore.getRewards().size() > 0) {
                request.putIntParam("", levelScore.getRewards().get(0).getRid());
                request.putIntParam("levelid", levelScore.getRewards().get(0).getLevelid());
            }
        }
        request.setListener(UserGradeActivity.this);
        request.submit();
    }

    private void showLevelTable(List<UserLevelIntro> levels) {
        TableLayout table = (TableLayout) findViewById(R.id.level_table);
        table.removeAllViews();
        for (int i = 0; i < levels.size(); i++) {
            TableRow tr;
            // The first row uses the header layout; every later row uses the plain row layout, and
            // both fill five columns.
            if (i == 0) {
                tr = (TableRow) TableRow.inflate(this, R.layout.mb_user_grade_tablerow_header, null);
            } else {
                tr = (TableRow) TableRow.inflate(this, R.layout.mb_user_grade_tablerow, null);
            }

            ((TextView) tr.findViewById(R.id.levelintro_name)).setText(levels.get(i).getLevel());
            ((TextView) tr.findViewById(R.id.levelintro_r1)).setText(levels.get(i).getR1());
            ((TextView) tr.findViewById(R.id.levelintro_r2)).setText(levels.get(i).getR2());
            ((TextView) tr.findViewById(R.id.levelintro_r3)).setText(levels.get(i).getR3());
            ((TextView) tr.findViewById(R.id.levelintro_r4)).setText(levels.get(i).getR4());
            table.addView(tr);
        }
    }

    @Override
    public void notNetConnection(ProtocolRequest request) {
        // May be called off the UI thread, so the view changes are posted. It closes the progress
        // dialog, hides the content and shows the retry view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelDialog(69905);
                scrollView.setVisibility(View.INVISIBLE);
                netFailView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void error(ProtocolRequest request) {
        // Any request error is shown the same way as a lost connection.
        notNetConnection(request);
    }

    @Override
    public void handleData(ProtocolRequest request, final IControl control) {
        // A null result is ignored, so the dialog is closed only by finish(request).
        if (control == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (control instanceof DCLevelGuide) {
                    DCLevelGuide guide = (DCLevelGuide) control;

                    scrollView.setVisibility(View.VISIBLE);
                    netFailView.setVisibility(View.GONE);

                    TextView textView = (TextView) findViewById(R.id.level_guide);
                    textView.setText(guide.getGuide());
                    showLevelTable(guide.getUserLevelIntros());
                } else if (control instanceof DCUserLevelScore) {
                    // Before the new score replaces the old one, a saved reward message is shown.
                    // It gets a prefix, plus an extra line when it contains a certain string. A
                    // user-info broadcast is then sent and the message is cleared.
                    if (pendingMessage.length() > 0) {
                        pendingMessage = getString(R.string.usergradeactivity_6) + pendingMessage;
                        if (pendingMessage.indexOf(getString(R.string.usergradeactivity_7)) != -1) {
                            pendingMessage = pendingMessage + "\n" + getString(R.string.usergradeactivity_8);
                        }
                        ToastUtils.showLongToast(context, pendingMessage);
                        UserManager.sendUserInfoChangedBroadcast(context, true);
                        pendingMessage = "";
                    }

                    // Kept for the claim button and the old-score popup.
                    levelScore = (DCUserLevelScore) control;
                    levelNameView.setText(levelScore.getLevelname());

                    scrollView.setVisibility(View.VISIBLE);
                    netFailView.setVisibility(View.GONE);

                    // The old-score link is only ever shown here; it is hidden again after a
                    // successful exchange.
                    if (levelScore.getOldscore() > 0) {
                        oldScoreView.setText(getString(R.string.usergradeactivity_9) + levelScore.getOldscore() + getString(R.string.usergradeactivity_10));
                        oldScoreView.setVisibility(View.VISIBLE);
                    }
                    // A non-empty reward detail shows the upgrade banner, and saves the text for
                    // the toast on the next score response.
                    if (levelScore.getRewardsdetail().length() > 0) {
                        pendingMessage = levelScore.getRewardsdetail();
                        findViewById(R.id.upgrade_msg).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.upgrade_msg_text)).setText(getString(R.string.usergradeactivity_11) + levelScore.getLevelname());
                        ((TextView) findViewById(R.id.upgrade_rewardsdetail)).setText(levelScore.getRewardsdetail());
                    } else {
                        findViewById(R.id.upgrade_msg).setVisibility(View.GONE);
                    }
                    ((TextView) findViewById(R.id.score_msg)).setText(getString(R.string.usergradeactivity_12) + levelScore.getScore() + getString(R.string.usergradeactivity_13));
                    // Progress shows the points earned toward the next level. With maxscore 1000
                    // and upscore 250 the bar stands at 750 of 1000.
                    progressBar.setMax(levelScore.getMaxscore());
                    progressBar.setProgress(levelScore.getMaxscore() - levelScore.getUpscore());
                } else if (control instanceof DCActionResult) {
                    DCActionResult result = (DCActionResult) control;
                    int funId = result.getFunid();
                    int flag = result.getFlag();
                    String msg = result.getMsg();

                    //旧积分兑换结果
                    if (funId == 4493) {
                        // 4493 matches the number passed to UrlParams.buildUrl in onSmsReceived.
                        // The server's message is always shown, and a positive flag hides the
                        // old-score link.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        if (flag > 0) {
                            oldScoreView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void finish(ProtocolRequest request) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs after each request ends, hiding the loading view and closing the shared
                // progress dialog.
                loadingView.setVisibility(View.GONE);
                cancelDialog(69905);
            }
        });
    }

    @Override
    public void onSmsReceived(DialogInterface source, int id, int code, String message) {
        // Only the old-score popup (id -2025) answered with code 1 starts the exchange. The popup
        // is cancelled in every case.
        if (id == -2025 && code == 1) {
            showRequestDialog(this, UrlParams.buildUrl(4493));
        }
        source.cancel();
    }

    /**
     * Submits a request by URL and sends its result to this activity's callbacks, like the
     * numbered requests.
     */
    private void showRequestDialog(Activity activity, String url) {
        activity.showDialog(69905);
        ProtocolRequest request = new ProtocolRequest(url);
        request.setListener(this);
        request.submit();
    }

    @Override
    public void finish() {
        // Removes the listener added in onCreate, so UserManager stops calling this activity.
        UserManager.getInstance().removeListener(this);
        super.finish();
    }

    @Override
    public void onUserInfoChanged(Object userInfo) {
        accountInfo = (GGUserInfo) userInfo;
        // Null info, or a claim already in progress, leaves the views as they are.
        if (accountInfo != null && !receivingReward) {
            bindViews();
        }
    }
}
