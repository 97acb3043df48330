/*
 * Builds the sign-in screen: it inflates the layout, wires clicks and focus and text listeners,
 * and fills a drop-down of saved accounts from AppGlobals.accountSelectList, fetching that list
 * with request 4477 when it is absent. A login click builds a URL carrying the user number and
 * encoded password and submits it with this view as ControlCallback. The QQ path gets an openid
 * through an IUiListener and submits a quick-registration URL marked FT_USER_REG=1 instead.
 * handleData runs on the UI thread, tells the two replies apart by that marker, records loginType,
 * and submits a bind request whose DCActionResult reply stores the token and then closes or hands
 * off the screen.
 */
package com.norrobex.user;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppGlobals;
import com.norrobex.ReaderDialogHost;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.UserInfoPrefs;
import com.norrobex.stat.Statistics;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCAccountSelectList;
import com.norrobex.protocol.control.dataControl.DCActionResult;
import com.norrobex.protocol.control.otherControl.LoginInfo;
import com.norrobex.protocol.data.UserData;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;
import com.jb.login.QqLoginHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every control it wires and as the ControlCallback for login and
 * bind requests, so network results arrive in handleData, error and notNetConnection below.
 */
public class LoginView extends RelativeLayout implements View.OnClickListener, ControlCallback {
	
	/**
	 * Owning screen, used for strings, starting activities, buildBindRequest, onLoginSuccess and
	 * switchMode.
	 */
	private UserLoginActivity activity;
	
	private EditText userIdEdit;
	private EditText pwdEdit;
	/**
	 * Captured on the ok click; userId is trimmed, the password is kept exactly as typed.
	 */
	private String userId, password;
	private TextView forgetPasswordView;
	private View progressView;
	public TopView topView;
	
	private Button okButton;
	private Button phoneOkButton;
	
	private ImageView pwdShowView, userIdShowView;
	/**
	 * Tracks whether pwdEdit shows plain text; initViews starts it at false and the pwd_show views
	 * toggle it.
	 */
	private boolean pwdVisible;
	/**
	 * Passed to activity.onLoginSuccess on both login paths; initViews sets it to true.
	 */
	private boolean keepLogin = false;
	
	private LinearLayout qqLoginLayout = null;		// qq登录按钮
	private LinearLayout phoneLoginLayout = null;		// 手机登录
	private Button registrationButton = null;			// 注册按钮
	
	/**
	 * openId is filled from the QQ reply, then reused in the quick-registration URL and stored in
	 * UserInfoPrefs; account, when non-empty, replaces the account set on a quick-registration
	 * LoginInfo.
	 */
	private String account, openId;
	
	private ListView userIdList = null;
	
	private View loginButtonView = null;
	 
	/**
	 * Wrapper whose visibility the drop-down arrow checks; hideUserList and showUserList switch it
	 * together with userIdList.
	 */
	private RelativeLayout userIdListLayout = null;
	
	
	private AccountAdapter accountAdapter = null;
	
	/**
	 * Set in initViews before the adapter is created, because AccountAdapter.getView inflates rows
	 * with it.
	 */
	private LayoutInflater inflater;

	private LinearLayout facebookLayout = null;				// facebook登录
	
	/**
	 * Views must exist before the fetch starts, since the fetch callback calls refreshAccountList
	 * on them.
	 */
	public LoginView(UserLoginActivity activity) {
		super(activity);
		this.activity = activity;
		initViews();
		
		 fetchAccountList();
	}
	
	/**
	 * Row cache stored as each row's tag so getView can reuse recycled rows without new
	 * findViewById calls.
	 */
	class ViewHolder{
		TextView nameView;
		ImageView divider;
	}
	
	/**
	 * Backs the saved-account drop-down and also handles its row taps; refreshAccountList replaces
	 * accounts with the global list directly, so counts and items follow that list.
	 */
	class AccountAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		
		ArrayList<UserData> accounts = null;
		
		public AccountAdapter(){
			accounts = new ArrayList<UserData>();
		}
		
		@Override
		public int getCount() {
			return accounts != null? accounts.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null rather than an exception, which onItemClick checks
			// before use.
			return (accounts == null || position >= accounts.size() || position < 0)? null : accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			UserData item = (UserData) getItem(position);

			
			ViewHolder holder = null;
			
			// Only rows that already carry a holder are reused; any other row is inflated fresh
			// and tagged.
			if(convertView != null && convertView.getTag() != null){
				holder = (ViewHolder) convertView.getTag();
			}else{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.mb_useridlist_item_layout, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.textview1);
				holder.divider = (ImageView) convertView.findViewById(R.id.devideline);
				convertView.setTag(holder);
			}

			holder.nameView.setText(formatAccountLabel(item));
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			
			UserData item = (UserData) getItem(position);

			
			if(userIdEdit != null && item != null){
				// Fills the id box with the login key rather than the display label and puts the
				// caret at its end, so the nickname shown in the row never reaches the login
				// request.
				String key = accountKey(item);
				userIdEdit.setText(key);
				userIdEdit.setSelection(key.length());
				hideUserList();
			}
		}

		public String formatAccountLabel(UserData user) {

			// The class must be 2 for the mobile to be used, so the first group is then always
			// true; in effect the mobile replaces the user number exactly when the class is 2 and
			// the mobile is non-empty.
			String label = user.getGgnum();
			String mobile = user.getMobile();
			String nickName = user.getNickName();

			// phone accounts are shown by their number unless they are of class 1 with a user number
			if((1 != user.getLoginclass() || label == null || label.equals("")) && 2 == user.getLoginclass()
					&& mobile != null && !mobile.equals("")) {
				label = mobile;
			}
			
			// A nickname wraps the key: class 2, empty user number, mobile 5551234 and nickname
			// Reader give Reader(5551234). A nickname of 12 characters keeps its first 9 plus ...,
			// while one of exactly 10 is kept whole.
			if(nickName != null && nickName.length() > 0){
				if(nickName.length() > 10){
					nickName = nickName.substring(0, 9) + "...";
				}
				label = nickName + "(" + label + ")";
			}
			
			return label;
		}
		
		
		/**
		 * Same rule as formatAccountLabel without the nickname; it can return null when the user
		 * number is null and the mobile rule does not apply.
		 */
		public String accountKey(UserData user){
			String userNum = user.getGgnum();
			String mobile = user.getMobile();

			if((1 != user.getLoginclass() || userNum == null || userNum.equals("")) && 2 == user.getLoginclass()
					&& mobile != null && !mobile.equals("")) {
				return  mobile;
			}
			return userNum;
		}
		
	}
	
	/**
	 * Order matters: inflater is set first for the adapter, the adapter is assigned before
	 * refreshAccountList runs at the end, and the focus listener checks the adapter for null
	 * because it is created further down.
	 */
	public void initViews() {	
		inflater = LayoutInflater.from(activity);
		View root = inflater.inflate(R.layout.mb_user_login_view, this);
		topView = (TopView)findViewById(R.id.topView);
		topView.setBacktTitle(R.string.userloginview2_1);
		loginButtonView = root.findViewById(R.id.userlogin_in);
		loginButtonView.setOnClickListener(this);
		
		userIdEdit = (EditText) root.findViewById(R.id.userid_edit);
		pwdEdit = (EditText) root.findViewById(R.id.pwd_edit);
		progressView = root.findViewById(R.id.progressbarview);
		progressView.setVisibility(View.GONE);
		keepLogin = true;
		forgetPasswordView = (TextView)root.findViewById(R.id.forget_password);
		forgetPasswordView.setOnClickListener(this);
		okButton = (Button) root.findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		phoneOkButton  = (Button) root.findViewById(R.id.phoneok);
		phoneOkButton.setOnClickListener(this);
		phoneLoginLayout  = (LinearLayout) root.findViewById(R.id.phonelogin);
		phoneLoginLayout.setOnClickListener(this);
		registrationButton = (Button) root.findViewById(R.id.registration);
		registrationButton.setOnClickListener(this);
		qqLoginLayout  = (LinearLayout) root.findViewById(R.id.qqlogin);
		qqLoginLayout.setOnClickListener(this);
		root.findViewById(R.id.userid_show_ly).setOnClickListener(this);
		root.findViewById(R.id.pwd_show_ly).setOnClickListener(this);
		topView.getBackView().setOnClickListener(this);
		facebookLayout = (LinearLayout) root.findViewById(R.id.facebook);

		pwdShowView = (ImageView)root.findViewById(R.id.pwd_show);
		pwdShowView.setOnClickListener(this);
		pwdVisible = false;
		// Starts masked to match pwdVisible being false.
		pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		if(null != AppGlobals.loginUserNum) {
			
		}
		
		// Gaining focus opens the list only when saved accounts exist; losing focus always closes
		// it.
		userIdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(accountAdapter != null && accountAdapter.getCount() > 0){
						showUserList();
					}
				}else{
					hideUserList();
				}
			}
		});
		
		pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					hideUserList();
				}
			}
		});
		
		userIdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Does nothing until AppGlobals.loginUserNum is set, as the ok click and
				// buildLoginRequest do; after that, typing an id other than the last one tried
				// clears the password.
				String userId = userIdEdit.getText().toString();
				
				if(userId == null || AppGlobals.loginUserNum == null){
					return;
				}
				if(!userId.equals(AppGlobals.loginUserNum)){
					pwdEdit.setText("");
				}
				
				
				// show the list only while the input partly, but not fully, matches a saved account
				if(accountAdapter != null){
					// Each account is tested in turn and the first hit decides: typing 123 with a
					// saved user number 12345 is a partial match and shows the list, while typing
					// 12345 is an exact match and hides it. An earlier account's partial match
					// wins over a later account's exact match.
					int accountCount =  accountAdapter.getCount();
					boolean isFound = false;
					if(accountCount > 0){
						for(int i = 0; i < accountCount;i++){
							UserData account = (UserData) accountAdapter.getItem(i);
							
							if(userId.equals(account.getGgnum())){
								isFound = false;
								break;
							}
							
							if(userId.equals(account.getMobile())){
								isFound = false;
								break;
							}
							
							if(userId.equals(account.getNickName())){
								isFound = false;
								break;
							}
							
							if(account.getGgnum() != null && account.getGgnum().contains(userId)){
								isFound = true;
								break;
							}
							
							if(account.getMobile() != null && account.getMobile().contains(userId)){
								isFound = true;
								break;
							}
							
							if(account.getNickName() != null && account.getNickName().contains(userId)){
								isFound = true;
								break;
							}
						}
					}
						
					if(isFound){
							showUserList();
					}else{
							hideUserList();
					}
				}
				
			}
		});

		userIdShowView  = (ImageView)root.findViewById(R.id.userid_show);
		userIdShowView.setOnClickListener(this);
	
		// The adapter also serves as the item-click listener; the list stays hidden until
		// refreshAccountList decides otherwise.
		accountAdapter = new AccountAdapter();
		userIdList = (ListView) root.findViewById(R.id.useridlist);
		userIdList.setDividerHeight(0);
		userIdList.setAdapter(accountAdapter);
		userIdList.setOnItemClickListener(accountAdapter);
		userIdListLayout = (RelativeLayout) root.findViewById(R.id.listviewout);
		userIdListLayout.setVisibility(View.GONE);
		refreshAccountList();
	}
	
	/**
	 * These setters let the owning activity show or hide individual entry points, each forwarding
	 * a View visibility constant.
	 */
	public void setFaceBookVisibility(int visibility){
		facebookLayout.setVisibility(visibility);
	}

	public void setPhoneRegistVisibility(int visibility){
		phoneOkButton.setVisibility(visibility);
		
	}

	public void setQQLoginVisibility(int visibility){
		qqLoginLayout.setVisibility(visibility);
		
	}
	
	public void setRegistrationVisibility(int visibility){
		registrationButton.setVisibility(visibility);
		
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id; every branch that does not return falls through to hideUserList
		// at the end.
		int id = v.getId();
		if(id == R.id.forget_password || id == R.id.phonelogin){
			Intent intent = new Intent(activity, FindPWActivity.class);
			activity.startActivity(intent);
		}else if(id == R.id.ok) {
			userId = userIdEdit.getText().toString().trim();
			password = pwdEdit.getText().toString();
			// Empty fields stop here with a toast, before the spinner is shown or anything is
			// sent.
			if(userId.equals("") || password.equals("")){
				Toast.makeText(activity, activity.getString(R.string.userloginview2_2), Toast.LENGTH_SHORT).show();
				hideUserList();
				return;
			}
			progressView.setVisibility(View.VISIBLE);
			SystemUtils.hideKeyboard((Activity)getContext());
			if(AppGlobals.urlConfig.getLoginUrl() == null){
				return;
			}

			SettingsStore.setUserHeadType(getContext(), 0);
			 
			// The request is submitted with this view as listener, so the reply comes back to
			// handleData as a LoginInfo.
			HttpRequest request = buildLoginRequest(userId, password);
			request.setListener(LoginView.this);
			request.submit();
			
			AppGlobals.loginUserNum = userId;
		}
		else if(v == topView.getBackView()){
			((Activity)getContext()).finish();
		}
		else if(id == R.id.pwd_show || id == R.id.pwd_show_ly){
			// Changing the transformation method moves the caret, so each direction puts it back
			// at the end; both directions are counted in Statistics.
			if(pwdVisible){
				pwdShowView.setImageResource(R.drawable.mb_pwd_hide);
				pwdVisible = false;
				pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
				Statistics.incrementBehaviorCount("login_pw_not_show");
			}else{
				pwdShowView.setImageResource(R.drawable.mb_pwd_show);
				pwdVisible = true;
				pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
				Statistics.incrementBehaviorCount("login_pw_show");
			}
		}
		else if(id == R.id.qqlogin) {

			// The result arrives later through qqLoginListener, not through this method.
			QqLoginHelper.getInstance().requestUserInfo(activity, qqLoginListener);
		}
		else if(id == R.id.phoneok){
			Intent intent = new Intent(getContext(), PhoneRegisterActivity.class);  
			getContext().startActivity(intent); 
		}
		else if(id == R.id.userid_show || id == R.id.userid_show_ly){
			// Opens the list and returns so the final hideUserList does not undo it; when the list
			// is already open, falling through closes it.
			if(userIdListLayout.getVisibility() != View.VISIBLE){
				showUserList();
				return;
			}
		}else if(id == R.id.facebook){
			SettingsStore.setUserHeadType(getContext(), 0);
			SystemUtils.hideKeyboard(activity);
		}else if(id == R.id.registration){
			SystemUtils.hideKeyboard(activity);
			// Hands the screen over to registration mode in the owning activity.
			activity.switchMode(UserLoginActivity.LoginMode.REGISTRATION);
		}
		hideUserList();
	}
	
	/**
	 * Also resets the arrow icon so it matches the closed state.
	 */
	public void hideUserList(){
		userIdShowView.setImageResource(R.drawable.mb_userlist_hide);
		userIdList.setVisibility(View.GONE);
		userIdListLayout.setVisibility(View.GONE);
	}
	
	public void showUserList(){
		// More than five accounts cap the list at 228.5 dp, converted by ScreenUtil.dpToPx; five
		// or fewer keep the layout's own height.
		if(accountAdapter.getCount() > 5){
			ViewGroup.LayoutParams layoutParams = userIdList.getLayoutParams();
			int listHeight = ScreenUtil.dpToPx(activity, 228.5f);
			if(layoutParams == null){
				layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
			}else{
				layoutParams.height = listHeight;
			}
			userIdList.setLayoutParams(layoutParams);
		}
		userIdShowView.setImageResource(R.drawable.mb_userlist_show);
		userIdList.setVisibility(View.VISIBLE);
		userIdListLayout.setVisibility(View.VISIBLE);
		
		// Opening the list from the arrow while the id box lacks focus also dismisses the
		// keyboard.
		if(!userIdEdit.isFocused()){
			SystemUtils.hideKeyboard((Activity)getContext());
		}
	}
	
	/**
	 * Adopts the global account list itself rather than a copy; a list that is present but empty
	 * is first shown and then hidden again by the final check.
	 */
	public void refreshAccountList(){
		if(AppGlobals.accountSelectList == null){
			hideUserList();
			return;
		}
		List<UserData> list = AppGlobals.accountSelectList.getAccountList();
		if(list != null){
			if(accountAdapter != null){
				accountAdapter.accounts = (ArrayList<UserData>) list;
				
				showUserList();
			}
		}
		
		if(list == null || accountAdapter.accounts == null || accountAdapter.accounts.size() == 0){
			hideUserList();
		}
	}
	
	/**
	 * The base login URL gets ? or & depending on whether it already has a query, then the number
	 * is added as given and the password URL-encoded: with no ? in the base, user abc and password
	 * p@ss give ?FT_USER_NUM=abc&FT_USER_PASS=p%40ss&FT_USER_SID=1. It also records the number in
	 * AppGlobals.loginUserNum.
	 */
	public HttpRequest buildLoginRequest(String num, String password) {
		AppGlobals.loginUserNum = num;
		String API_USER_LOGIN = AppGlobals.urlConfig.getLoginUrl();
		StringBuffer url = new StringBuffer(API_USER_LOGIN);
		if (-1 == API_USER_LOGIN.indexOf('?'))
			url.append('?');
		else
			url.append('&');
		// 第一个公共参数不加&
		url.append("FT_USER_NUM=").append(num);
		url.append("&FT_USER_PASS=").append(URLEncoder.encode(password));
		url.append("&FT_USER_SID=1");

		HttpRequest request = new HttpRequest(url.toString(), ProtocolParserType.LOGIN_PARSER);
		return request;
	}
	/**
	 * Uses the openid as FT_USER_NUM; FT_USER_REG=1 is the marker handleData looks for to treat
	 * the reply as a quick registration. Unlike buildLoginRequest, it sets this view as listener
	 * itself.
	 */
	public HttpRequest buildQuickRegRequest(String openId) {
		String API_USER_LOGIN = AppGlobals.urlConfig.getLoginUrl();
		StringBuffer url = new StringBuffer(API_USER_LOGIN);
		if (-1 == API_USER_LOGIN.indexOf('?'))
			url.append('?');
		else
			url.append('&');
		// 第一个公共参数不加&
		//用户推荐ID
		url.append("FT_USER_FRID=" + "1201");
		//用户类型
		url.append("&FT_USER_TYPE=" + "5");
		url.append("&FT_USER_SID=1");
		url.append("&FT_USER_NUM="+openId);	
		//用户密码
		url.append("&FT_USER_PASS=" + URLEncoder.encode("123456"));
		//快速注册
		url.append("&FT_USER_REG=" + "1");
		HttpRequest request = new HttpRequest(url.toString(), ProtocolParserType.LOGIN_PARSER);
		request.setListener(LoginView.this);
		return request;
	}
	/**
	 * Each SDK callback hops onto the UI thread before touching views; a null response is ignored
	 * and leaves the spinner as it was.
	 */
	public IUiListener qqLoginListener = new IUiListener() {
		@Override
		public void onComplete(final Object response) {
			if (response == null) {
				return;
			}
			((Activity) getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// On a parse error openId keeps its earlier value, and the
						// quick-registration request below is still submitted with it.
						JSONObject jo = new JSONObject(String.valueOf(response));
					openId = (String) jo.getString("openid");
					String access_token = (String) jo.getString("access_token");
					SettingsStore.setOpenId(getContext(), openId);
					SettingsStore.setAccessToken(getContext(), access_token);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Fetches the user profile with an empty listener, so its result is not used
					// here.
					QqLoginHelper.getInstance().fetchQqUserInfo(getContext(), new QqLoginHelper.QqLoginListener() {
					});
					HttpRequest request = buildQuickRegRequest(openId);
					request.submit();
					progressView.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onError(UiError e) {
			// A failed sign-in hides the spinner and shows a long error toast; a cancel below only
			// hides the spinner.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressView.setVisibility(View.GONE);
					ToastUtils.showLongToast(activity, activity.getString(R.string.userloginview2_3));
				}
			});

		}

		@Override
		public void onCancel() {
			((Activity) getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressView.setVisibility(View.GONE);
				}
			});
		}
	};
	/**
	 * Consumes every touch so taps on empty areas do not reach views underneath this screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	@Override
	public boolean isRecycle() {
		return false;
	}


	/**
	 * A missing connection shows the network error toast and hides the spinner.
	 */
	@Override
	public void notNetConnection(ProtocolRequest clientRequest) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(progressView != null){
					ToastUtils.showLongToast(activity, R.string.net_error_tip);
					progressView.setVisibility(View.GONE);
				}
				
			}
		});
	}


	/**
	 * Other request errors only hide the spinner, with no message.
	 */
	@Override
	public void error(ProtocolRequest clientRequest) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(progressView != null){
					progressView.setVisibility(View.GONE);
				}
				
			}
		});
	}


	@Override
	public void finish(ProtocolRequest clientRequest) {
		
	}


	/**
	 * All work runs on the UI thread; any exception inside, such as a null message, is caught at
	 * the end and only hides the spinner.
	 */
	@Override
	public void handleData(final ProtocolRequest clientRequest, final IControl control) {
		activity.runOnUiThread(new Runnable() {
			public void run() {

				try {
					if(control instanceof LoginInfo)
					{
						
						LoginInfo _control = (LoginInfo) control;
						
						// The quick-registration reply is told apart from a normal login reply by
						// the marker in its URL.
						if (clientRequest.buildUrl().contains("FT_USER_REG=1")) {
							progressView.setVisibility(View.GONE);
							String msg = _control.getMsg();
							// A message without 10 counts as failure and loses its first four
							// characters before the toast, so xxxxBad input shows Bad input.
							if(-1 == msg.indexOf("10"))
							{
								Statistics.incrementBehaviorCount("login_failure");
								msg = msg.substring(4);
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							}
							else
							{
								if(account != null && !account.equals("")){
									_control.setAccount(account);
								}else{
									_control.setAccount(_control.getGgInfo().getId());
								}
								UserInfoPrefs.getInstance().setQqOpenId(openId);
								// Binds with type 3 and this view as listener, so the
								// DCActionResult reply returns here; loginType 2 selects the QQ
								// branch when it arrives.
								ProtocolRequest request = activity.buildBindRequest(_control, _control.getAccount(), 3 , LoginView.this);
								request.submit();
								loginType=2;
								activity.onLoginSuccess(_control, keepLogin);
								UserInfoPrefs.getInstance().setQqLogin(true);
								String action = UrlParams.getString(clientRequest.buildUrl(), "ref");
								if(action.equals("1")){
									Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show();
								}
								
								// 100 is tested before 101, so a message containing both sends
								// only the single follow-up request.
								if(-1 != msg.indexOf("100"))
								{	
									String url = UrlParams.buildUrl(2, 3);
									HttpRequest clientRequest1 =new HttpRequest(url, ProtocolParserType.NOTPARSER);
									RequestManager.getInstance().execute(clientRequest1);
								}
								else if(-1 != msg.indexOf("101"))
								{	
									String url = UrlParams.buildUrl(1, 3);
									HttpRequest clientRequest1 =new HttpRequest(url, ProtocolParserType.NOTPARSER);
									RequestManager.getInstance().execute(clientRequest1);
									
									String url1 = UrlParams.buildUrl(2, 3);
									HttpRequest clientRequest = new HttpRequest(url1, ProtocolParserType.NOTPARSER);
									RequestManager.getInstance().execute(clientRequest);
								}

							}
						} else {
							// For a normal login, a message containing 100 means success; any
							// other message is trimmed by four characters and shown.
							String msg = _control.getMsg();
							if(-1 == msg.indexOf("100"))
							{
								if(progressView!=null){
									progressView.setVisibility(View.GONE);
								}
								
								msg = msg.substring(4);
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							}
							else
							{
								String gg_mobile = _control.getGgInfo().getMobile();
								String account = _control.getAccount();
								// Marks a phone login when the profile mobile equals the account
								// and neither is empty.
								if(!gg_mobile.equals("") && !_control.getAccount().equals("") && gg_mobile.equals(account)) {
									UserInfoPrefs.getInstance().setPhoneLogin(true);
								}
								
								String gg_userId = _control.getGgInfo().getId();
								ProtocolRequest request = null;
								// The action type picks the bind key and type: 0 uses the user id
								// with 1, 1 uses the mobile with 2, and any other value uses the
								// account with 4.
								int actionType = _control.getActiontype();

								if(actionType==0)
								{
									request = activity.buildBindRequest(_control, gg_userId, 1, LoginView.this);
								}
								else if(1 == actionType)
								{
									request = activity.buildBindRequest(_control, gg_mobile, 2, LoginView.this);
								}
								else if(2 == actionType)
								{
									request = activity.buildBindRequest(_control, account, 4, LoginView.this);
								}
								else
								{
									request = activity.buildBindRequest(_control, account, 4, LoginView.this);
								}
								
								// The parser type makes the bind reply arrive as a DCActionResult
								// and not as a LoginInfo.
								request.setParserType(ProtocolParserType.ACTION_RESULT);
								request.submit();
								loginType=1;
								activity.onLoginSuccess(_control, keepLogin);
								
								String url = UrlParams.buildUrl(2, 1);
								HttpRequest clientRequest1 =new HttpRequest(url, ProtocolParserType.NOTPARSER);
								RequestManager.getInstance().execute(clientRequest1);
							}
						}
					}
					else if(control instanceof DCActionResult)
					{
						DCActionResult result= (DCActionResult) control;
						int funid= result.getFunid();
						int flag= result.getFlag();
						String msg = result.getMsg();//错误或提示信息
						progressView.setVisibility(View.GONE);
						// Only function 4479 is handled here; a flag of 1 stores the token both
						// globally and in UserInfoPrefs, and any other flag shows the server
						// message.
						if(funid==4479)
						{
							if(flag==1)
							{
								AppGlobals.ggToken=result.getToken();
								UserInfoPrefs.getInstance().setGgToken(AppGlobals.ggToken);
								
								if(1 == loginType)
								{
									String action = UrlParams.getString(clientRequest.buildUrl(), "ref");
									if(action.equals(""))
									{
										// The toast is skipped only when the message is the empty
										// string; the screen closes in either case.
										if(msg == null || msg.length() > 0){
											ToastUtils.showToast(activity, msg, Toast.LENGTH_LONG);
										}
										((Activity)getContext()).finish();
									}
									else if(action.equals("1"))
									{
										Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show();
										((ReaderDialogHost)getContext()).onReaderReady();
									}
								}
								else if(2 == loginType)
								{
									// The QQ path sends request 4012 with the device ids, then
									// hands off to the host, which must implement ReaderDialogHost
									// or the cast fails into the outer catch.
									ProtocolRequest reqEvent =new ProtocolRequest(4012);
									reqEvent.putParam("isqqlogin", "1");//是否QQ登陆绑定
									reqEvent.addParam("mac", AppGlobals.mac);
									reqEvent.addParam("imei", AppGlobals.imei);
									RequestManager.getInstance().execute(reqEvent);
									
									((ReaderDialogHost)getContext()).onReaderReady();
								}
							}
							else
							{
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(progressView != null){
						progressView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
    
    /**
     * Set just before onLoginSuccess and read when the bind reply arrives; while it is still 0, a
     * successful bind only stores the token.
     */
    private int loginType=0;//1代表普通登录，2代表qq登录
    
    
    /**
     * Skips the request when the list is already cached globally. A successful reply stores it
     * there and posts refreshAccountList to the UI thread; the other callbacks do nothing, so on
     * failure the drop-down simply stays hidden.
     */
    private void fetchAccountList(){
    	if(AppGlobals.accountSelectList != null){
    		return;
    	}
    	ProtocolRequest request = new ProtocolRequest(4477);
    	// A null MAC is sent as an empty string.
    	request.putParam("mac", AppGlobals.mac==null?"":AppGlobals.mac);
    	request.putParam("imei", AppGlobals.imei);
    	request.setListenerRef(new ControlCallback() {
			
			@Override
			public void notNetConnection(ProtocolRequest clientRequest) {
				
			}
			@Override
			public boolean isRecycle() {
				return false;
			}
			@Override
			public void handleData(ProtocolRequest clientRequest, final IControl control) {
				if(control != null && control instanceof DCAccountSelectList){

					AppGlobals.accountSelectList = (DCAccountSelectList) control;
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							refreshAccountList();
						}
					});
					
				}
			}
			
			@Override
			public void finish(ProtocolRequest clientRequest) {
				
			}
			@Override
			public void error(ProtocolRequest clientRequest) {
				
			}
		}, true);
    	RequestManager.getInstance().execute(request);
    }
}
