/*
 * Shows a dialog where the user picks a preset or custom amount to reward a book, sees the book's
 * reward stats and their balance, and submits the reward. The constructor builds the views and
 * sends request 4644 for the stats. Network replies come back through ControlCallback and are
 * turned into resultHandler messages, either a RecInfo or a small integer code, so handleMessage
 * applies the results. The submit button's tag holds its mode, 0 for submit and 1 for recharge,
 * which updateSubmitButton sets from the chosen amount and the balance.
 */
package jb.activity.mbook.business.reward;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.account.UserInfoListener;
import com.norrobex.account.UserManager;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.DebugLog;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ImageLoader.ImageCallback;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, text edits, user-info changes, network callbacks and cover
 * bitmap loads, so every callback arrives in the methods below.
 */
public class RewardDialog extends BaseDialog implements TextWatcher, View.OnClickListener, UserInfoListener, ControlCallback,ImageCallback{
	private Context context;
	private LayoutInflater layoutInflater;
	private TextView bookNameView,option1View,option2View,option3View,option4View,option5View,balanceView,rechargeView,rewardRankView,rewardCountView;
	private ImageView closeView,coverView;
	private EditText customAmountEdit;
	private Button submitButton;
	private ViewGroup rootView;
	private View maskView;
	private int rootWidth, rootHeight;
	/**
	 * The five preset TextViews plus the custom-amount EditText, in that order; updateSelection
	 * keeps at most one of them selected, and submitReward sends the selected one.
	 */
	private List<TextView> optionViews; 
	private ImageLoader imageLoader;
	private UserManager userManager;
	private int bookId;
	private String bookName;
	private String extraInfo;
	/**
	 * Set when a submit request goes out and cleared by result codes 0 to 3, so a second tap in
	 * between shows code 5's wait toast instead of sending another request.
	 */
	private boolean isSubmitting = false;
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the dialog;
	 * network and user-info callbacks post messages here instead of touching views themselves.
	 */
	private Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A RecInfo comes from handleRewardJson and fills the header, cover, counts and
			// balance; otherwise msg.what is a code, 0 or 1 from the server reply in handleData,
			// or 2 to 5 from this dialog.
			if(msg.obj != null && msg.obj instanceof RecInfo){
				//成功
				RecInfo rewardInfo = (RecInfo)msg.obj;
				setRewardLine(bookNameView, R.string.dialog_book_reward_tips3, rewardInfo.getBookName(), R.color._FF2891D0,-1);
				setRewardLine(rewardRankView, R.string.dialog_book_reward_tips4, String.valueOf(rewardInfo.getRanking()), R.color._FFEA5D5C,R.dimen.font_size_16dp);
				loadBookCover(rewardInfo.getImgsrc());
				setCountsText(rewardCountView, rewardInfo.getTcount(), rewardInfo.getWcount(), rewardInfo.getMcount());
				setRewardLine(balanceView, R.string.dialog_book_reward_tips9, String.valueOf(userManager.getUserInfo().getBalance())+context.getResources().getString(R.string.guli), R.color._ff666666,-1);
			}else if(msg.obj == null && msg.what >= 0){
				//获取的为数字错误码
				if(msg.what == 0){//业务错误
					isSubmitting = false;
					ToastUtils.showShortToast(context, context.getResources().getString(R.string.dialog_book_reward_tips11));
				}else if(msg.what == 1){//数据业务成功 打赏
					isSubmitting = false;
					// Server code 1 closes the dialog; dismiss also unregisters the user-info
					// listener.
					dismiss();
					ToastUtils.showShortToast(context, context.getResources().getString(R.string.dialog_book_reward_tips10));
				}else if(msg.what == 2){//打赏网络异常
					isSubmitting = false;
					ToastUtils.showShortToast(context, context.getResources().getString(R.string.net_error_tip));
				}else if(msg.what == 3){//自定义打赏金额不足50
					isSubmitting = false;
					ToastUtils.showShortToast(context, context.getResources().getString(R.string.dialog_book_reward_tips13));
				}else if(msg.what == 4){//用户信息更新，刷新余额
					// Code 4 is posted by onUserInfoChanged, for example after the refresh
					// requested in show, so only the balance line is redrawn.
					setRewardLine(balanceView, R.string.dialog_book_reward_tips9, String.valueOf(userManager.getUserInfo().getBalance())+context.getResources().getString(R.string.guli), R.color._ff666666,-1);
				}else if(msg.what == 5){
					ToastUtils.showShortToast(context, "正在处理你的上一次打赏动作,请稍后...");
				}
			}
		}
	};
	/**
	 * initViews adds to optionViews and reads userManager through updateSubmitButton, both of
	 * which buildView sets, so buildView must already have run.
	 */
	public RewardDialog(final Context context,int bookId,String bookName,String extraInfo,int updateTag) {
		super(context, R.style.dialog_tran);
		this.context = context;
		this.bookId = bookId;
		this.bookName = bookName;
		this.extraInfo = extraInfo;
		getWindow().setGravity(Gravity.CENTER);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		layoutInflater = LayoutInflater.from(context);
		
		View mainView = layoutInflater.inflate(R.layout.mb_dialog_book_reward_layout, null);
		setContentView(mainView);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width =  ViewGroup.LayoutParams.WRAP_CONTENT; 
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		initViews(mainView);
		//获取本书打赏信息
		requestReward(4644, String.valueOf(bookId), null);
		
	}
	@Override
	protected void buildView(Context context) {
		// Creates the option list, image loader and user manager reference that initViews,
		// loadBookCover and updateSubmitButton rely on.
		optionViews = new ArrayList<TextView>();
		imageLoader = new AsyncImageLoader();
		if(UserManager.getInstance() != null){
			userManager = UserManager.getInstance();
		}
	}
	
	/**
	 * 请求打赏数据
	 * @param protocolType
	 * @param bookId
	 * @param amount  打赏金额，为空时不添加该参数
	 */
	private void requestReward(int protocolType,String bookId , String amount){
		// Nothing is sent for a null or empty book id. The amount param is added only for
		// submissions, so a 4644 stats request carries just the book id.
		if(bookId!=null && !bookId.equals("")){
			ProtocolRequest protocolRequest = new ProtocolRequest(protocolType);
			protocolRequest.putParam("bookid", bookId);
			// The dialog itself receives the outcome in handleData, error or notNetConnection.
			protocolRequest.setListener(this);
			protocolRequest.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			if(amount!=null && !amount.equals("")){
				protocolRequest.putParam("amount", amount);
			}
			DebugLog.print("Reward", "打赏url:"+protocolRequest.buildUrl());
			protocolRequest.submit();
		}
		
	}
	
	/**
	 * 将下载的Data转化为Json进行解析化
	 * @param dateStr
	 */
	private void handleRewardJson(String dateStr){
		try {
			// The message keeps what at 0 with obj set, which handleMessage's first branch matches
			// before any code check. A parse failure is only printed and leaves the header as it
			// was.
			RecInfo reward = new RecInfo(new JSONObject(dateStr));
			Message message = new Message();
			message.obj = reward;
			resultHandler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initViews(View view){
		//RecInfo头部部分
		bookNameView = ((TextView)view.findViewById(R.id.dialog_book_reward_bookname));
		closeView = ((ImageView)view.findViewById(R.id.dialog_book_reward_close));
		coverView = ((ImageView)view.findViewById(R.id.dialog_book_reward_bookcover));
		rewardRankView = ((TextView)view.findViewById(R.id.dialog_book_reward_rewardrank));
		rewardCountView = ((TextView)view.findViewById(R.id.dialog_book_reward_rewardcount));
		
		//RecInfo条目部分
		option1View = ((TextView)view.findViewById(R.id.dialog_book_reward_item1));
		option2View = ((TextView)view.findViewById(R.id.dialog_book_reward_item2));
		option3View = ((TextView)view.findViewById(R.id.dialog_book_reward_item3));
		option4View = ((TextView)view.findViewById(R.id.dialog_book_reward_item4));
		option5View = ((TextView)view.findViewById(R.id.dialog_book_reward_item5));
		customAmountEdit = ((EditText)view.findViewById(R.id.dialog_book_reward_item6));
		
		//RecInfo底部部分
		balanceView = ((TextView)view.findViewById(R.id.dialog_book_reward_userbalance));
		rechargeView = ((TextView)view.findViewById(R.id.dialog_book_reward_gorecharge));
		submitButton = ((Button)view.findViewById(R.id.dialog_book_reward_btn));
		
		rootView = (ViewGroup)view.findViewById(R.id.root_layout);
		
		setSmallSubtext(option1View,context.getResources().getString(R.string.dialog_book_reward_item1));
		setSmallSubtext(option2View,context.getResources().getString(R.string.dialog_book_reward_item2));
		setSmallSubtext(option3View,context.getResources().getString(R.string.dialog_book_reward_item3));
		setSmallSubtext(option4View,context.getResources().getString(R.string.dialog_book_reward_item4));
		setSmallSubtext(option5View,context.getResources().getString(R.string.dialog_book_reward_item5));
		
		// Tags hold each preset's amount: updateSelection passes it to updateSubmitButton and
		// submitReward sends it. The custom EditText starts with no tag and gets a number from
		// afterTextChanged.
		option1View.setTag(100);
		option2View.setTag(200);
		option3View.setTag(500);
		option4View.setTag(1000);
		option5View.setTag(2000);
		
		optionViews.add(option1View);
		optionViews.add(option2View);
		optionViews.add(option3View);
		optionViews.add(option4View);
		optionViews.add(option5View);
		// The EditText goes in last; being a TextView subclass, it passes onClick's contains check
		// like the presets.
		optionViews.add(customAmountEdit);
		
		closeView.setOnClickListener(this);
		option1View.setOnClickListener(this);
		option2View.setOnClickListener(this);
		option3View.setOnClickListener(this);
		option4View.setOnClickListener(this);
		option5View.setOnClickListener(this);
		customAmountEdit.setOnClickListener(this);
		customAmountEdit.addTextChangedListener(this);
		rechargeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		//初始化为默认选择100古币
		option1View.setSelected(true);
		updateSelection(option1View);
		customAmountEdit.setCursorVisible(false);
		
		// Posted so it runs after layout, when measured sizes are known. The mask is a translucent
		// view added as the root's last child, three pixels taller than the root, and visible only
		// in night mode.
		rootView.post(new Runnable() {
			
			@Override
			public void run() {
				rootWidth = rootView.getMeasuredWidth();
				rootHeight = rootView.getMeasuredHeight();
				if(maskView == null)
				{
					maskView = new View(getContext());
					maskView.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
					if (OverlayUtils.isNightModeOn(getContext())) {
						maskView.setVisibility(View.VISIBLE);
					} else {
						maskView.setVisibility(View.GONE);
					}
					
				}
				rootView.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight + 3));
			}
		});
		
	}
	
	private void setSmallSubtext(TextView textView,String text){
		SpannableString spannableString = new SpannableString(text);
		// Everything from the first newline to the end is drawn at 60% size, which turns the
		// second line into a smaller subtitle; for "100\nabc" the span covers indices 3 to 7.
		int subIndex =  text.indexOf("\n");
		spannableString.setSpan(new RelativeSizeSpan(0.6f), subIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
	}
	
	@Override
	public void show() {
		super.show();
		// Registration and refresh happen on every show and pair with the removal in dismiss; the
		// refreshed info reaches the balance line through onUserInfoChanged and code 4.
		UserManager.getInstance().addListener(this);
		UserManager.getInstance().refreshUserInfo(false,SettingsStore.getCommentNotify(context));
		// Night mode may have changed since the mask was made, so its visibility is checked again;
		// before the first layout pass the mask does not exist yet and is set up in initViews'
		// runnable.
		if (maskView != null) {
			if (OverlayUtils.isNightModeOn(context)) {
				maskView.setVisibility(View.VISIBLE);
			} else {
				maskView.setVisibility(View.GONE);
			}
		}

	}
	@Override
	public void dismiss() {
		super.dismiss();
		UserManager.getInstance().removeListener(this);
	}
	
	/**
	 * 当你所点的RecInfo条目不是自定义金额的时候,金额发生变化,否则不做变化
	 */
	private void updateSelection(View view){
		// Marks the given view selected and clears the rest. A view with an integer tag, whether a
		// preset or a custom field that afterTextChanged has tagged, sets the button from that
		// amount. The custom field with no number tag and empty text passes -1, which forces
		// recharge mode. Non-empty, non-numeric custom text leaves the button as it was.
		for(View v : optionViews){
			if(view == v){
				view.setSelected(true);
				if(view.getTag()==null || view.getTag().equals("")){
					//如果RecInfo条目为自定义金额并且金额判定结果为空，更新RecInfo
					if(((EditText)view).getText().toString().trim() == null || ((EditText)view).getText().toString().trim().equals("")){
						updateSubmitButton(-1);
					}
				}else {
					updateSubmitButton((Integer)view.getTag());
				}
				continue;
			}
			v.setSelected(false);
		}
	}
	
	/**
	 * RecInfo中本打赏信息部分设置
	 * @param textView
	 * @param textResId
	 * @param amount
	 * @param format
	 * @param dimenId
	 */
	private void setRewardLine(TextView textView,int textResId,String amount,int format,int dimenId){
		// Builds "label  amount" and colours everything after the label, including the two spaces;
		// a positive dimenId also enlarges that part 1.3 times, so only the id's sign matters. For
		// example, a 4-character label and amount "12" give an 8-character string with spans over
		// 4 to 8. A null or empty amount leaves the view untouched.
		if(textView!=null && amount!=null && !amount.equals("")){
			if(textBuilder==null)
				textBuilder = new StringBuilder();
			textBuilder.delete(0, textBuilder.length());
			String _tag = context.getResources().getString(textResId);
			textBuilder.append(_tag).append("  ").append(amount);
			SpannableString spannableString = new SpannableString(textBuilder.toString());
			spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(format)), _tag.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(dimenId>0){
				spannableString.setSpan(new RelativeSizeSpan(1.3f), _tag.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(spannableString);
		}
	}
	
	/**
	 * RecInfo中本打赏人数信息部分设置
	 * @param textView
	 * @param tCounts
	 * @param wCounts
	 * @param mCounts
	 */
	StringBuilder textBuilder = new StringBuilder();
	private void setCountsText(TextView textView,int tCounts,int wCounts,int mCounts){
		if(textBuilder==null)
			textBuilder = new StringBuilder();
		textBuilder.delete(0, textBuilder.length());
		// Writes three labelled counts in the order t, w, m, each followed by the same suffix
		// string and separated by two spaces.
		textBuilder.append(context.getResources().getString(R.string.dialog_book_reward_tips5))
		                            .append(String.valueOf(tCounts))
		                            .append(context.getResources().getString(R.string.dialog_book_reward_tips8))
		                            .append("  ")
		                            .append(context.getResources().getString(R.string.dialog_book_reward_tips6))
		                            .append(String.valueOf(wCounts))
		                            .append(context.getResources().getString(R.string.dialog_book_reward_tips8))
		                            .append("  ")
		                            .append(context.getResources().getString(R.string.dialog_book_reward_tips7))
		                            .append(String.valueOf(mCounts))
		                            .append(context.getResources().getString(R.string.dialog_book_reward_tips8));
		textView.setText(textBuilder);
	}
	
	/**
	 * 加载书籍封面
	 * @param path
	 */
	private void loadBookCover(String path){
		// Uses the bitmap if it is already in memory; otherwise it tags the cover view with the
		// path and loads the image asynchronously into the cover cache dir, and onBitmapLoaded
		// fades the result in.
		if(path!=null && !path.equals("")){
			Bitmap bitmap = imageLoader.getFromMemory(path);
			if(bitmap != null){
				AnimationHelper.fadeInImage(coverView, bitmap);
			}else{
				coverView.setTag(path);
				imageLoader.loadBitmap(AppConfig.coverCacheDir,path,this,true);
			}
		}
	}
	/**
	 * 更新书籍信息
	 * @param bookId
	 * @param bookName
	 * @param extraInfo
	 */
	public void resetForBook(int bookId,String bookName,String extraInfo,int format){
		// Reuses the dialog for another book. Clearing the text fires afterTextChanged, which
		// disables the button; clicking the 100 preset then reselects it, hides the keyboard and
		// resets the button before the new stats are requested.
		this.bookId = bookId;
		this.bookName = bookName;
		this.extraInfo = extraInfo;
		customAmountEdit.setCursorVisible(false);
		customAmountEdit.setText("");
		customAmountEdit.setTag("");
		option1View.performClick();
		//获取本书打赏信息
		requestReward(4644, String.valueOf(bookId), null);
	}

	@Override
	public void onClick(View v) {
		if(v == closeView){
			if(isShowing()){
				dismiss();
			}
		}else if(v instanceof TextView && optionViews.contains(v)){
			updateSelection(v);
			//自定义金额为空时，提交按钮不可用
			if(v==customAmountEdit){
				// For an empty custom field, updateSelection has just put the button in the -1
				// recharge mode; this replaces it with the disabled prompt, so neither submit nor
				// recharge can be tapped.
				if(customAmountEdit.getText().toString().trim() == null || customAmountEdit.getText().toString().trim().equals("")){
					submitButton.setText(context.getResources().getString(R.string.dialog_book_reward_tips12));
					submitButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mb_default_btn_no_work_shape));
					submitButton.setClickable(false);
				}else {
					updateSelection(v);
				}
				customAmountEdit.setCursorVisible(true);
				SystemUtils.showKeyboard(context, v);
			}else{
				customAmountEdit.setCursorVisible(false);
				SystemUtils.hideKeyboard(context, v);
			}
		}else if(v instanceof TextView && v == rechargeView){//点击了充值
			Intent intent = new Intent(context,RechargeActivity.class);
			context.startActivity(intent);
			Statistics.incrementBehaviorCount("reward_dialog_want_charge_click_count");
			if(isShowing()){
				dismiss();
			}
		}else if(v == submitButton){//点击提交
			// The tag set by updateSubmitButton picks the action: 0 submits, with at most one
			// request in flight, and 1 opens recharge.
			if(((Integer)v.getTag())==0){
				if(isSubmitting){
					resultHandler.sendEmptyMessage(5);
				}else{
					isSubmitting = true;
					submitReward();
				}
			}else if(((Integer)v.getTag())==1){
				Intent intent = new Intent(context,RechargeActivity.class);
				context.startActivity(intent);
				Statistics.incrementBehaviorCount("account_charge");
				if(isShowing()){
					dismiss();
				}
			}
		}
	}
	
	/**
	 * 提交打赏
	 */
	private void submitReward(){
		// Finds the selected option. A custom amount under 50 posts code 3 and stops; otherwise
		// the typed text is sent, so typing 30 shows code 3's toast and typing 80 sends request
		// 4642 with amount 80. A preset counts a per-amount statistic and then sends its tag.
		for(View view : optionViews){
			if(view.isSelected()){
				if(view instanceof EditText){
					Statistics.incrementBehaviorCount("reward_dialog_diy_click_count");
					String customAmount =  ((EditText) view).getText().toString().trim();
					if(customAmount!=null && !customAmount.equals("")){
						if(Integer.valueOf(customAmount)<50){
							resultHandler.sendEmptyMessage(3);
							break;
						}else{
							requestReward(4642, String.valueOf(bookId), customAmount);
						}
					}
				}else if(!(view instanceof EditText) && view instanceof TextView){
					int amount = (Integer) ((TextView) view).getTag();
					switch (amount) {
					case 100:
						Statistics.incrementBehaviorCount("reward_dialog_100_click_count");
						break;
					case 200:
						Statistics.incrementBehaviorCount("reward_dialog_200_click_count");
						break;
					case 500:
						Statistics.incrementBehaviorCount("reward_dialog_500_click_count");
						break;
					case 1000:
						Statistics.incrementBehaviorCount("reward_dialog_1000_click_count");
						break;
					case 2000:
						Statistics.incrementBehaviorCount("reward_dialog_2000_click_count");
						break;
					default:
						break;
					}
					requestReward(4642, String.valueOf(bookId), String.valueOf(amount));
				}
			}
		}
	}
	
	/**
	 * 更新RecInfo按钮颜色及其状态信息
	 * @param rewardAmount
	 */
	private void updateSubmitButton(int rewardAmount){
		// Negative amounts, used for an empty custom field, and amounts above the balance switch
		// to recharge mode (tag 1); any other amount gives submit mode (tag 0). With a balance of
		// 150, preset 100 gives tag 0 and preset 200 gives tag 1. Both modes leave the button
		// clickable.
		if(userManager.getUserInfo().getBalance()<rewardAmount || rewardAmount<0){
			submitButton.setText(context.getResources().getString(R.string.dialog_book_reward_btn_notdo));
			submitButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mb_dialog_book_reward_btn_notdo_selector));
			submitButton.setClickable(true);
			submitButton.setTag(1);
		}else{
			submitButton.setText(context.getResources().getString(R.string.dialog_book_reward_btn_do));
			submitButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mb_dialog_book_reward_btn_do_selector));
			submitButton.setClickable(true);
			submitButton.setTag(0);
		}
	}

	@Override
	public void onUserInfoChanged(Object param) {
		// Only posts code 4, so the balance redraw runs on resultHandler's thread.
		resultHandler.sendEmptyMessage(4);
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every edit of the custom field, whether or not it is selected. A numeric value
		// becomes the field's tag and sets the button's mode; typing 80 with a balance of 50 sets
		// tag 80 and recharge mode. Emptying the field resets the tag to "" and disables the
		// button; non-numeric text only selects the custom field through updateSelection.
		if(s.toString()!=null && RegexUtil.isNumeric(String.valueOf(s))){
			customAmountEdit.setTag(Integer.valueOf(s.toString()));
			updateSubmitButton(Integer.valueOf(s.toString()));
		}else{
			customAmountEdit.setTag("");
			if(customAmountEdit.getText().toString().trim() == null || customAmountEdit.getText().toString().trim().equals("")){
				submitButton.setText(context.getResources().getString(R.string.dialog_book_reward_tips12));
				submitButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mb_default_btn_no_work_shape));
				submitButton.setClickable(false);
			}else {
				updateSelection(customAmountEdit);
			}
		}
	}


	@Override
	public void notNetConnection(ProtocolRequest request) {
		// Both kinds of connection failure map to code 2, which clears isSubmitting and shows the
		// network error toast; stats requests also end up here.
		resultHandler.sendEmptyMessage(2);
	}

	@Override
	public void error(ProtocolRequest request) {
		resultHandler.sendEmptyMessage(2);
	}

	@Override
	public void finish(ProtocolRequest request) {
	}

	@Override
	public void handleData(ProtocolRequest protocolRequest, IControl icontrol) {
		// Only raw responses are handled. Request 4644 returns JSON stats. Any other request id,
		// which here is only the 4642 submission, returns a bare number that handleMessage treats
		// as a code: body "1" dismisses with the success toast and "0" shows the business error
		// toast.
		if(icontrol==null || !(icontrol instanceof RawControl)){
			return;
		}
		String dateStr = ((RawControl)icontrol).getDatas();
		if(protocolRequest.getFunId()==4644){//获取用户打赏信息
			handleRewardJson(dateStr);
		}else{
			if(dateStr!=null && !dateStr.equals("") && RegexUtil.isNumeric(dateStr)){
				resultHandler.sendEmptyMessage(Integer.valueOf(dateStr));
			}
		}
	}


	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		// Callback for loadBitmap in loadBookCover; fades the cover in once the download finishes.
		if(coverView!=null && bitmap!=null){
			AnimationHelper.fadeInImage(coverView, bitmap);
		}
	}

	
}
