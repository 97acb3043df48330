/*
 * Registration form that collects a user name, a password and its confirmation, and the answer to
 * a small arithmetic challenge, then passes the name and password to the activity's register call.
 * Each field is checked when it loses focus and again on submit, and failures appear in tip views
 * prefixed with a red star. The challenge is redrawn on construction, on reset and when the
 * change-codes link is tapped. As the ControlCallback for register, the view gets replies through
 * handleData and moves to the UI thread. A DCActionResult for 0x117f stores a token, a LoginInfo
 * leads to bind plus login success or to the server message, and a user-exists reply updates the
 * name tip.
 */
package com.norrobex.user;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.ReaderDialogHost;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.prefs.UserInfoPrefs;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCActionResult;
import com.norrobex.protocol.control.otherControl.LoginInfo;
import com.norrobex.stat.Statistics;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * 用户注册面板
 */
public class RegistrationView extends RelativeLayout implements View.OnClickListener, ControlCallback {
    /**
     * getCode picks Addition when operandA is even and subtraction when it is odd; checkCode
     * compares the typed answer against the matching result.
     */
    private enum CodeOperator {
        Addition, subtraction,
    }


    private UserLoginActivity activity;

    private TopView topView;

    private EditText nameInput;
    /**
     * 第一个密码
     */
    private EditText passwordInput;
    /**
     * 确认密码
     */
    private EditText confirmInput;
    private EditText codeInput;

    /**
     * Shows the current challenge as text such as "4+3=?".
     */
    private TextView codeText;
    private View changeCodeView;

    private Button submitButton;

    private TextView nameTipView;
    private TextView passwordTipView;
    private TextView codeTipView;

    private LayoutInflater inflater;

    /**
     * 随机数辅助类
     */
    private Random random = new Random();

    /**
     * 操作数A，验证码运算因子
     */
    private int operandA;
    /**
     * 操作数B，验证码运算因子
     */
    private int operandB;

    /**
     * 验证码运算操作符
     */
    private CodeOperator operator;

    /**
     * Written only by checkName on success and cleared at the start of every check, so it holds
     * the last name that passed, or "".
     */
    private String userName = "";

    /**
     * Same rule as userName: set only when checkPassword succeeds, and "" after any failed check.
     */
    private String password = "";

    private LoadingView loadingView;

    /**
     * Tapping this area toggles plain or masked display for both password fields; pwdShowIcon
     * shows the current state.
     */
    private View pwdShowLayout;
    private ImageView pwdShowIcon;


    public RegistrationView(UserLoginActivity activity) {
        super(activity);
        this.activity = activity;
        // getCode must run after initView because it writes the challenge into codeText, which
        // initView looks up.
        initView();
        getCode();
    }

    /**
     * Clears the password, confirmation and answer fields but keeps the name, hides the loading
     * view and draws a fresh challenge.
     */
    public void reset() {
        passwordInput.setText("");
        confirmInput.setText("");
        codeInput.setText("");
        this.loadingView.setVisibility(View.GONE);
        getCode();
    }

    public void initView() {
        inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.mb_user_registration_view, this);

        this.topView = (TopView) view.findViewById(R.id.topview);
        topView.getBackView().setOnClickListener(this);
        topView.setBacktTitle(R.string.userlogin_phonelogin2);

        this.nameInput = (EditText) view.findViewById(R.id.input_name);
        this.passwordInput = (EditText) view.findViewById(R.id.input_password_1);
        this.confirmInput = (EditText) view.findViewById(R.id.input_password_2);

        this.codeInput = (EditText) view.findViewById(R.id.input_authentication_codes);
        this.codeText = (TextView) view.findViewById(R.id.code);
        this.changeCodeView = view.findViewById(R.id.change_codes);
        this.submitButton = (Button) view.findViewById(R.id.submit);
        this.nameTipView = (TextView) view.findViewById(R.id.name_tip);
        this.passwordTipView = (TextView) view.findViewById(R.id.password1_tip);
        this.codeTipView = (TextView) view.findViewById(R.id.codes_tip);

        this.loadingView = (LoadingView) view.findViewById(R.id.progressbarview);

        pwdShowIcon = (ImageView) view.findViewById(R.id.pwd_show);
        pwdShowLayout = view.findViewById(R.id.pwd_show_ly);
        pwdShowLayout.setOnClickListener(this);

        this.submitButton.setOnClickListener(this);
        this.changeCodeView.setOnClickListener(this);

        // 设置焦点改变事件
        this.nameInput.setOnFocusChangeListener(this.nameFocusListener);
        // The focus listener fields are set by field initializers, which run after super() and
        // before the constructor body calls initView, so they are non-null here.
        this.passwordInput.setOnFocusChangeListener(this.passwordFocusListener);
        this.confirmInput.setOnFocusChangeListener(this.confirmFocusListener);
        this.codeInput.setOnFocusChangeListener(this.codeFocusListener);

    }

    /**
     * 检查用户名
     *
     * @return
     */
    private boolean checkName() {
        // Cleared first so that any failed check leaves userName empty.
        this.userName = "";

        String text;
        if (nameInput.getText() != null) {
            text = this.nameInput.getText().toString().trim();
        } else {
            text = "";
        }

        int length = text.length();

        // Checks run in order and stop at the first failure. An all-digit name such as "12345" is
        // rejected even though the pattern allows digits.
        if (text.equals("")) {
            // 用户名不能为空
            this.showTip(nameTipView, true, activity.getString(R.string.registrationview_10));
            return false;
        } else if (isNumeric(text) || !isValidName(text)) {
            // 用户名须由字母或数字组成，且不能是纯数字
            this.showTip(nameTipView, true, activity.getString(R.string.registrationview_11));
            return false;
        } else if (length < 5 || length > 16) {
            // 用户名长度不得小于5或大于16
            this.showTip(nameTipView, true, activity.getString(R.string.registrationview_12));
            return false;
        }

        this.userName = text;

        this.showTip(this.nameTipView, false, "");
        return true;
    }


    /**
     * 检查密码
     *
     * @return
     */
    private boolean checkPassword() {
        // Cleared first so that a failed check leaves password empty.
        this.password = "";
        String text;
        if (passwordInput.getText() != null) {
            text = this.passwordInput.getText().toString().trim();
        } else {
            text = "";
        }

        int length = text.length();

        // Three rules apply in order: the field must not be empty, the GBK byte length must be at
        // most 50, and the text must be 6 to 30 ASCII letters or digits. For example, "abc123"
        // passes all three.
        if (text.equals("")) {
            // 密码不能为空
            this.showTip(passwordTipView, true, activity.getString(R.string.registrationview_13));
        } else if (!isValidLength(text)) {
            // 密码长度超长
            this.showTip(passwordTipView, true, activity.getString(R.string.registrationview_14));
        } else if (length > 30 || length < 6 || !isValidPassword(text)) {
            // 密码必须是6～30位字母或数字
            this.showTip(passwordTipView, true, activity.getString(R.string.error_password));
        } else {
            this.password = text;
            this.showTip(passwordTipView, false, "");
            return true;
        }

        return false;
    }

    /**
     * 检查再次输入的密码
     *
     * @return
     */
    private boolean checkConfirm() {
        // Reads the password field directly instead of using the stored password, so it compares
        // whatever is typed even when checkPassword failed. Mismatches are reported in
        // passwordTipView.
        String pwd;
        if (passwordInput.getText() != null) {
            pwd = this.passwordInput.getText().toString().trim();
        } else {
            pwd = "";
        }
        String confirmPassword;
        if (confirmInput.getText() != null) {
            confirmPassword = this.confirmInput.getText().toString().trim();
        } else {
            confirmPassword = "";
        }

        // An empty password returns false without changing any tip.
        if (pwd.equals("")) {
            return false;
        }

        if (pwd.equals(confirmPassword)) {
            showTip(passwordTipView, false, "");
            return true;
        } else {
            showTip(passwordTipView, true, activity.getString(R.string.change_pw_re_error));
            return false;
        }

    }

    /**
     * 检查验证码
     *
     * @return
     */
    private boolean checkCode() {
        String text;
        if (codeInput.getText() != null) {
            text = this.codeInput.getText().toString().trim();
        } else {
            text = "";
        }

        // An empty answer is the only case that shows the code tip. A wrong answer hides the tip
        // and returns false, and onClick shows a toast for it.
        if (text.equals("")) {
            // 验证码不能为空
            this.showTip(codeTipView, true, activity.getString(R.string.registrationview_15));
            return false;
        }

        int code = Integer.valueOf(text);
        // Example: operandA 4 and operandB 3 give Addition, so only 7 is accepted.
        if (this.operator == CodeOperator.Addition) {
            if ((this.operandA + this.operandB) == code) {
                this.showTip(this.codeTipView, false, "");
                return true;
            } else {
                this.showTip(codeTipView, false, "");
                return false;
            }
        } else if (this.operator == CodeOperator.subtraction) {
            if ((this.operandA - this.operandB) == code) {
                this.showTip(this.codeTipView, false, "");
                return true;
            } else {
                this.showTip(codeTipView, false, "");
                return false;
            }
        }

        // Reached only when operator matches neither branch.
        return false;
    }

    /**
     * 判断字符串是否为纯数字
     *
     * @param value
     * @return
     */
    private boolean isNumeric(String value) {
        // The whole string must be one or more digits; matches does not accept partial matches.
        if (value.matches("\\d+")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 用户名只能由5～16位大小写英文字母或数字组成
     *
     * @param value
     * @return
     */
    private boolean isValidName(String value) {
        // Allows 5 to 16 ASCII letters or digits across the whole string; any other character,
        // such as a space or a Chinese character, fails.
        if (value.matches("[A-Za-z0-9]{5,16}")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断值是否超长
     *
     * @param value
     * @return
     */
    private boolean isValidLength(String value) {
        try {
            // Encoding to GBK and decoding the bytes as ISO8859_1 maps each byte to one char, so
            // length equals the GBK byte count. ASCII counts as 1 and a Chinese character as 2;
            // for example, "密码abc" gives 2*2+3 = 7.
            String newValue = new String(value.getBytes("GBK"), "ISO8859_1");
            int length = newValue.length();
            if (length > 0 && length <= 50) {
                return true;
            } else {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            // If the encoding is unsupported, the method falls through and returns false.
            e.printStackTrace();
        }
        return false;
    }

    private boolean isValidPassword(String value) {
        // Requires 6 to 30 ASCII letters or digits, which repeats the length range that
        // checkPassword also tests.
        if (value.matches("[A-Za-z0-9]{6,30}")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 提示
     *
     * @param tipView
     * @param isShow
     * @param text
     */
    private void showTip(TextView tipView, boolean isShow, String text) {
        // A null tip view is ignored. Hiding uses INVISIBLE rather than GONE, so the tip keeps its
        // space and the layout does not shift.
        if (tipView != null) {
            if (isShow) {
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.INVISIBLE);
            }

            // The text is set even when hidden. The span colours only index 0, the leading star,
            // red.
            SpannableString spanString = new SpannableString("*" + text);
            spanString.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipView.setText(spanString);
        }
    }

    /**
     * 处理点击事件：提交注册、换验证码、返回和显示/隐藏密码
     */
    public void onClick(View view) {
        // Submit validates in a fixed order: name, then password and confirmation, then the
        // arithmetic answer. Because of &&, the confirmation is not checked when the password
        // fails.
        int id = view.getId();
        if (id == R.id.submit) {
        	   // 验证数据
            if (checkName()) {
                if (checkPassword() && checkConfirm()) {
                    if (!checkCode()) {
                        // 验证码错误
                        ToastUtils.showToast(activity, R.string.registrationview_18, Toast.LENGTH_SHORT);
                    } else {


                        // The loading view is shown before the request starts. It is hidden again
                        // by finish, by a DCActionResult reply or by reset.
                        this.loadingView.setVisibility(View.VISIBLE);
                        // The registration is started by the activity with an empty third argument
                        // and this view as the callback for its replies.
                        activity.register(userName, password,"",this);
                        Statistics.incrementBehaviorCount("userlogin_registration");

                    }
                } else {
                    // 密码验证失败
                    ToastUtils.showToast(activity, R.string.registrationview_17, Toast.LENGTH_SHORT);
                }
            }
        } else if (id == R.id.change_codes) {
            this.getCode();
        } else if (view == topView.getBackView()) {
            // Going back hides the keyboard first and then switches the activity to the USERLOGIN
            // mode.
            SystemUtils.hideKeyboard(activity);
            activity.switchMode(UserLoginActivity.LoginMode.USERLOGIN);
        } else if (view == pwdShowLayout) {
            // Both fields follow the current transformation of passwordInput, so they are always
            // shown or masked together.
            if (!(passwordInput.getTransformationMethod() instanceof HideReturnsTransformationMethod)) {
                pwdShowIcon.setImageResource(R.drawable.mb_pwd_show);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // The cursor is moved to the end of each field after the transformation changes.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                confirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmInput.setSelection(confirmInput.getText().toString().length());
            } else {
                pwdShowIcon.setImageResource(R.drawable.mb_pwd_hide);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().toString().length());
                confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmInput.setSelection(confirmInput.getText().toString().length());
            }
        }
    }

    /**
     * 随机生成验证码
     */
    private void getCode() {
        // nextInt(10) gives 0 to 9, so sums range from 0 to 18.
        this.operandA = this.random.nextInt(10);
        this.operandB = this.random.nextInt(10);

        this.operator = (this.operandA % 2 == 0) ? CodeOperator.Addition : CodeOperator.subtraction;

        // 换数
        if (this.operator == CodeOperator.subtraction && (this.operandA < this.operandB)) {
            this.operandA = (this.operandA + this.operandB);
            this.operandB = this.operandA - this.operandB;
            this.operandA -= this.operandB;
        }

        this.codeText.setText(operandA + "" + ((this.operator == CodeOperator.Addition) ? "+" : "-") + operandB + "=?");
    }

    /**
     * Each focus listener runs its check only when the field loses focus and ignores the result;
     * only the tip view changes.
     */
    private OnFocusChangeListener nameFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {
                checkName();
            }
        }
    };

    private OnFocusChangeListener passwordFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                checkPassword();
            }
        }
    };

    private OnFocusChangeListener confirmFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                checkConfirm();
            }
        }
    };

    /**
     * Uses checkCode, so leaving the field empty shows the code tip, while any other answer hides
     * it.
     */
    private OnFocusChangeListener codeFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                checkCode();
            }
        }
    };

    /**
     * 处理检查用户是否存在请求的返回数据
     *
     * @param responseText
     */
    private void onUserExistsResult(String responseText) {
        // A null response is ignored. The name-taken tip and toast appear only when the text lacks
        // "101" but contains "100"; a text with "101" produces nothing.
        if (responseText != null) {
            int position = responseText.indexOf("101");
            if ((-1 == position) && (-1 != responseText.indexOf("100"))) {
                position = 4;
                if (responseText.length() > position) {
                    responseText.substring(position);
                }
                this.showTip(this.nameTipView, true, activity.getString(R.string.registrationview_19));
                ToastUtils.showToast(activity, R.string.registrationview_19, Toast.LENGTH_SHORT);

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches this view hides the keyboard, and returning true consumes the
        // event.
        SystemUtils.hideKeyboard(activity);
        return true;
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void notNetConnection(ProtocolRequest paramProtocolRequest) {

    }

    @Override
    public void error(ProtocolRequest paramProtocolRequest) {

    }

    /**
     * 处理请求返回的数据：登录结果、用户名检查结果及令牌结果
     */
    @Override
    public void handleData(ProtocolRequest request, final IControl control) {
        // All view and toast work below runs inside runOnUiThread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A reply that is not a LoginInfo is handled only as a DCActionResult; any other
                // type, or null, returns with no effect.
                if (control == null || !(control instanceof LoginInfo)) {

                    if (control != null && control instanceof DCActionResult) {
                        DCActionResult dcrusult = ((DCActionResult) control);
                        int funid = dcrusult.getFunid();
                        int flag = dcrusult.getFlag();
                        String msg = dcrusult.getMsg();

                        // The loading view is hidden for every DCActionResult, even when its funid
                        // is not handled below.
                        RegistrationView.this.loadingView.setVisibility(View.GONE);

                        switch (funid) {
                            case 0x117f:
                                // On flag 1 the token is stored in AppConfig.userToken and in
                                // UserInfoPrefs. getContext() is then cast to ReaderDialogHost, so
                                // the hosting context must implement it.
                                if (1 == flag) {
                                    // 返回token
                                    AppConfig.userToken = dcrusult.getToken();
                                    UserInfoPrefs.getInstance().setGgToken(AppConfig.userToken);

                                    ((ReaderDialogHost) getContext()).onReaderReady();
                                } else {
                                    // Any other flag shows the server's message as a toast.
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }

                                break;
                        }

                    }
                    return;
                }

                LoginInfo multipleInfo = (LoginInfo) control;


                // For the default parser, a message containing "100" builds and executes a bind
                // request with type 4, then reports login success to the activity and shows a
                // success toast.
                if (multipleInfo.getParserType() == ProtocolParserType.PROTOCOL_PARSRE) {
                    String msg = multipleInfo.getMsg();
                    if (-1 != msg.indexOf("100")) {
                        // 自动绑定
                        RegistrationView.this.activity.buildBindRequest(multipleInfo, multipleInfo.getGgInfo().getName(), 4,
                                RegistrationView.this).execute();

                        RegistrationView.this.activity.onLoginSuccess(multipleInfo, true);

                        Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show();
                    } else {

                        // Drops the first four characters and shows the rest; for example,
                        // "101:taken" becomes "taken".
                        msg = msg.substring(4);
                        ToastUtils.showToast(activity, msg, Toast.LENGTH_SHORT);

                    }
                } else if (multipleInfo.getParserType() == ProtocolParserType.CHECK_USER_EXISTS) {
                    // User-exists replies are passed to onUserExistsResult, which may mark the
                    // name as taken.
                    RegistrationView.this.onUserExistsResult(multipleInfo.getMsg());
                }

            }
        });

    }

    @Override
    public void finish(ProtocolRequest paramProtocolRequest) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading view is hidden here on the UI thread, separately from the
                // DCActionResult branch of handleData.
                RegistrationView.this.loadingView.setVisibility(View.GONE);
            }
        });

    }

}
