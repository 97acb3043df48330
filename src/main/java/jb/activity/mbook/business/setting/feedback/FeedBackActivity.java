/*
 * Collects user feedback. Nine tag views toggle problem labels in selectedProblems, and two text
 * fields take the opinion and the contact. The submit button validates them through
 * buildFeedbackContent, and submitFeedback then posts the title, content and contact through the
 * Http API. The button is disabled while a request is in flight and re-enabled only by the error
 * callback, since success closes the screen. lastContent remembers the last summary sent, so an
 * unchanged resubmission is refused when canUpload is true.
 */
package jb.activity.mbook.business.setting.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.norrobex.BaseActivity;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.TopView;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.utils.DialogController;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private FeedBackActivity self = this;
    private final DialogController loadingDialog = new DialogController(this); // 等待服务器时的加载框
    /**
     * Assigned on each submitFeedback call that sends a request.
     */
    private Disposable       feedbackDisposable;
    private TopView          topView;
    private TextView         problemSummaryView, point1, point2, point3, point4, point5, point6,
            point7, point8, point9;
    /**
     * Trimmed labels of the selected tags in tap order; toggleProblem keeps each label at most
     * once.
     */
    private ArrayList<String> selectedProblems = new ArrayList<String>();
    private EditText         opinionInput, contactInput;
    private Button           submitButton;
    /**
     * feedbackContent holds the summary built for the current attempt, and lastContent the one
     * last submitted.
     */
    private String           feedbackContent   = null;
    private String           lastContent       = null;
    /**
     * Selects the submit path in onClick: false builds and sends whenever validation passes, while
     * true sends only when the summary differs from lastContent.
     */
    private boolean          canUpload         = false;

    private View             overlayView;                            // dim overlay

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);

        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(self,topView);
        topView.setBacktTitle(R.string.feedback_title);
        topView.setBaseActivity(self);
        topView.setRightButtomsVisibility(View.GONE);

        initViews();

        // 处理更新皮肤
        applySkin();
        // 增加遮罩层
        overlayView = new View(this);
        overlayView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, overlayView, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(self),
            SkinResources.getSearchIcon(self));
        findViewById(R.id.submit).setBackgroundDrawable(
                SkinResources.getImportScanButtonBackground(this));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, overlayView, true);
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy stops a late callback from calling finish or touching
        // views after destruction.
        if (feedbackDisposable != null) {
            feedbackDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        point1 = (TextView) findViewById(R.id.point_1);
        point2 = (TextView) findViewById(R.id.point_2);
        point3 = (TextView) findViewById(R.id.point_3);
        point4 = (TextView) findViewById(R.id.point_4);
        point5 = (TextView) findViewById(R.id.point_5);
        point6 = (TextView) findViewById(R.id.point_6);
        point7 = (TextView) findViewById(R.id.point_7);
        point8 = (TextView) findViewById(R.id.point_8);
        point9 = (TextView) findViewById(R.id.point_9);
        // All tags share this activity as their listener, and onClick dispatches on the view id.
        point1.setOnClickListener(this);
        point2.setOnClickListener(this);
        point3.setOnClickListener(this);
        point4.setOnClickListener(this);
        point5.setOnClickListener(this);
        point6.setOnClickListener(this);
        point7.setOnClickListener(this);
        point8.setOnClickListener(this);
        point9.setOnClickListener(this);

        opinionInput = (EditText) findViewById(R.id.opinion_content);
        contactInput = (EditText) findViewById(R.id.contact);
        problemSummaryView = (TextView) findViewById(R.id.problem_summary);

        problemSummaryView.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.point_1:
                toggleProblem(point1);
                break;
            case R.id.point_2:
                toggleProblem(point2);
                break;
            case R.id.point_3:
                toggleProblem(point3);
                break;
            case R.id.point_4:
                toggleProblem(point4);
                break;
            case R.id.point_5:
                toggleProblem(point5);
                break;
            case R.id.point_6:
                toggleProblem(point6);
                break;
            case R.id.point_7:
                toggleProblem(point7);
                break;
            case R.id.point_8:
                toggleProblem(point8);
                break;
            case R.id.point_9:
                toggleProblem(point9);
                break;

            case R.id.problem_summary:
                // Opens RechargeActivity and passes the help page address as its EXTRA_URL extra.
                Intent intent = new Intent();
                intent.setClass(this, RechargeActivity.class);
                intent.putExtra(RechargeActivity.EXTRA_URL, "https://pay.bookstore.example/front/webApp/help/index.html");
                startActivity(intent);
                break;

            case R.id.submit:
                if (!canUpload) {
                    // A null summary means validation failed and a hint was already shown, so the
                    // button stays enabled.
                    feedbackContent = lastContent = buildFeedbackContent();
                    if (feedbackContent != null) {
                        // The button is made unclickable and given the unselected background
                        // before sending, so a second tap cannot start a duplicate request.
                        submitButton.setClickable(false);
                        submitButton.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.mb_pop_button_right_unsel));
                        submitFeedback();
                    }
                } else {
                    feedbackContent = buildFeedbackContent();
                    // A summary identical to the last one sent is refused with a toast instead of
                    // being sent again.
                    if (!feedbackContent.equals(lastContent)) {
                        lastContent = feedbackContent;
                        canUpload = false;
                        submitButton.setClickable(false);
                        submitButton.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.mb_pop_button_right_unsel));
                        submitFeedback();
                    } else {
                        ToastUtils.showShortToast(this, R.string.feedback_error_tips_4);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Toggles the selection of a problem tag.
     */
    private void toggleProblem(TextView textview) {
        // The trimmed label text is the key, so the view's selected state follows list membership:
        // the first tap adds and selects, and the next tap removes and deselects.
        String problem = textview.getText().toString().trim();
        if (selectedProblems.contains(problem)) {
            textview.setSelected(false);
            selectedProblems.remove(problem);
        } else {
            textview.setSelected(true);
            selectedProblems.add(problem);
        }
    }

    @Override
    public int getFunId() {
        return 4025;
    }

    /**
     * Sends the selected problems joined by '#', the cleaned content and the contact.
     */
    private void submitFeedback() {
        // Sends only when the last build passed validation; the keyboard is hidden either way.
        if (feedbackContent != null) {
            StringBuffer title = new StringBuffer();
            String content = opinionInput.getText().toString().trim();
            String contact = contactInput.getText().toString().trim();

            // Joins labels with '#' and no trailing separator: ["A", "B", "C"] gives "A#B#C".
            // Labels are unique, so indexOf returns the loop index.
            if (selectedProblems != null && selectedProblems.size() > 0) {
                String item = "";
                for (int i = 0; i < selectedProblems.size(); i++) {
                    item = selectedProblems.get(i);
                    title.append(item);
                    if (selectedProblems.indexOf(item) != selectedProblems.size() - 1) {
                        title.append("#");
                    }
                }
            }
            // The content is cleaned the same way as in the summary; the contact is sent as
            // trimmed input.
            content = cleanContent(content);

            loadingDialog.show();
            feedbackDisposable = Http.http.createApi(UserRequest.class)
                    .feedback(title.toString(), content, contact,
                            RequestImpl.buildFeedback())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<String>() {
                                @Override
                                public void accept(String response) throws Exception {
                                    // Success shows a confirmation toast and closes the screen, so
                                    // the button is not restored here.
                                    loadingDialog.dismiss();
                                    ToastUtils.showShortToast(FeedBackActivity.this, "\u53cd\u9988\u6210\u529f");
                                    finish();
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    loadingDialog.dismiss();
                                    ToastUtils.showShortToast(FeedBackActivity.this,
                                            R.string.feedback_net_error);
                                    // Only the error path re-enables the button and restores its
                                    // normal background, so the user can retry.
                                    submitButton.setClickable(true);
                                    submitButton.setBackgroundResource(R.drawable.selector_ripple_bg_blue_corner50);
                                }
                            });
        }
        SystemUtils.hideKeyboard(this);
    }

    /**
     * Validates the input and builds the feedback summary, or returns null after a hint.
     */
    private String buildFeedbackContent() {
        String opinions = opinionInput.getText().toString().trim();
        String contactInfo = contactInput.getText().toString().trim();
        // Checks run in order and stop at the first failure, each with its own toast: an empty
        // opinion, an opinion of six characters or fewer, then a missing or invalid contact.
        // "abcdef" fails the length check, while "abcdefg" passes it.
        if (opinions == null || opinions.equals("")) {
            ToastUtils.showLongToast(this, R.string.feedback_error_tips_1);
            return null;
        }

        if (opinions.length() <= 6) {
            ToastUtils.showLongToast(this, R.string.feedback_error_tips_5);
            return null;
        }

        if (contactInfo == null || contactInfo.equals("") || !isValidContact(contactInfo)) {
            ToastUtils.showLongToast(this, R.string.feedback_error_tips_2);
            return null;
        }
        // The result has the form "mTitle:A#B mContent:<cleaned opinion> mContact:<contact>". With
        // no tag selected the mTitle part is left out, so the result starts with a space before
        // mContent.
        StringBuffer result = new StringBuffer();
        if (selectedProblems != null && selectedProblems.size() > 0) {
            result.append("mTitle:");
            String item = "";
            for (int i = 0; i < selectedProblems.size(); i++) {
                item = selectedProblems.get(i);
                result.append(item);
                if (selectedProblems.indexOf(item) != selectedProblems.size() - 1) {
                    result.append("#");
                }
            }
        }
        result.append(" mContent:").append(cleanContent(opinions));
        result.append(" mContact:").append(contactInfo);
        return result.toString();
    }

    /**
     * Replaces the separator and the field keys in the content.
     */
    private String cleanContent(String content) {
        // Replaces '#' and the literal keys mTitle, mContent and mContact with commas, so user
        // text cannot imitate the separator or the field keys; "a#b mTitle" becomes "a,b ,". None
        // of these patterns contains a regex metacharacter, so replaceAll matches them literally.
        if (content.contains("#")) {
            content = content.replaceAll("#", ",");
        }
        if (content.contains("mTitle")) {
            content = content.replaceAll("mTitle", ",");
        }
        if (content.contains("mContent")) {
            content = content.replaceAll("mContent", ",");
        }
        if (content.contains("mContact")) {
            content = content.replaceAll("mContact", ",");
        }
        return content;
    }

    /**
     * Accepts a number shorter than 11 characters, a phone number or an e-mail address.
     */
    private boolean isValidContact(String contactInfo) {

        // A purely numeric value under 11 characters passes directly, for example "12345";
        // anything else must pass the phone number or e-mail check.
        return (contactInfo.length() < 11 && RegexUtil.isNumeric(contactInfo)) ||
               RegexUtil.isPhoneNumber(contactInfo) ||
               RegexUtil.isEmail(contactInfo);
    }
}
