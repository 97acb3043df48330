/*
 * Shows a two-option vote card, with a title, option texts, vote counts and a progress bar
 * splitting the votes. setData either renders the VoteBean already cached on the DCRecList, or
 * fetches the question with a GET and caches the parsed bean back on that same object. Passing the
 * same object to setData again then skips the request. Tapping an option posts a signed vote for
 * it. On a SUCCESS code the local count goes up by one, the bar is redrawn and the bean is marked
 * as voted. Network results are moved to the UI thread through runOnUiThread, so the view's
 * context must be an Activity.
 */
package com.norrobex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.VoteBean;
import com.norrobex.protocol.data.VoteItem;
import com.norrobex.util.DebugLog;
import com.norrobex.util.Md5Util;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.ToastUtils;
import com.jb.kdbook.R;

import java.io.UnsupportedEncodingException;

import jb.activity.mbook.ui.user.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票控件
 */

public class SupportVoteView extends FrameLayout implements View.OnClickListener, ControlCallback{

	private TextView titleView;
	private TextView option1Text;
	private TextView option2Text;
	private TextView option1VotesText;
	private TextView option2VotesText;
	private ProgressBar progressBar;
	private ImageView vote1Button;
	private ImageView vote2Button;

	private Context context;
	/**
	 * Current list entry; its description is used as the question id in both request paths, and it
	 * holds the cached VoteBean.
	 */
	private DCRecList data;
	/**
	 * Written only by parseVoteData; the other methods read the bean through data.getVoteBean().
	 */
	private VoteBean voteBean;

	public SupportVoteView(Context context) {
		super(context);
		initViews(context);
	}

	public SupportVoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		// Inflates the card layout straight into this FrameLayout, so the findViewById lookups
		// below search that layout.
		inflate(this.context, R.layout.layout_support_vote_view, this);

		setBackgroundResource(R.color.white);
		// 10dp on each side, 1px at the top and 8dp at the bottom.
		this.setPadding(ScreenUtil.dpToPx(this.context, 10), 1,
				ScreenUtil.dpToPx(this.context, 10), ScreenUtil.dpToPx(this.context, 8));

		titleView = (TextView) findViewById(R.id.mTextViewSupportTitle);
		option1Text = (TextView) findViewById(R.id.mTextViewSuppor1);
		option2Text = (TextView) findViewById(R.id.mTextViewSuppor2);
		option1VotesText = (TextView) findViewById(R.id.mTextViewSupportNum1);
		option2VotesText = (TextView) findViewById(R.id.mTextViewSupportNum2);
		progressBar = (ProgressBar) findViewById(R.id.mProgressBarSupport);
		vote1Button = (ImageView) findViewById(R.id.mImageViewSupport1);
		vote2Button = (ImageView) findViewById(R.id.mImageViewSupport2);

		vote1Button.setOnClickListener(this);
		vote2Button.setOnClickListener(this);
	}

	public void setData(DCRecList dcRecList) {
		// A null argument is ignored, and any previously set entry stays in place.
		if (dcRecList == null) {
			return;
		}
		this.data = dcRecList;
		// String concatenation turns the title into text whatever its type.
		titleView.setText(""+ data.getTitle());
		if (data.getVoteBean() == null) {
			loadQuestion();
		} else {
			showVoteBean(data.getVoteBean());
		}
	}

	/**
	 * Requires setData to have run first, since the path is built from data.
	 */
	public void loadQuestion() {
		ApiRequest request = new ApiRequest();
		request.setMethod(ApiRequest.HttpMethod.GET);
		request.setPathSuffix("/v1/question/" + data.getDescription() + "?");
		request.addParam("gg", AppConfig.getBuglyUid());
		request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
		request.setContentType("application/json;charset=utf-8");
		// This view is the callback, so the answer arrives in handleData below.
		request.setListener(this);
		request.submit();
	}

	@Override
	public void handleData(final ProtocolRequest req, final IControl control) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Expects the raw JSON body; a null or empty body is dropped without changing the
				// view.
				RawControl rc = (RawControl) control;
				String jsonStr = rc.getDatas();
				if (rc != null && jsonStr != null && !"".equals(jsonStr)) {
					DebugLog.logError("VoteLayout",jsonStr );
					parseVoteData(jsonStr);
				}
			}
		});
	}

	@Override
	public void notNetConnection(ProtocolRequest req) {
		ToastUtils.showShortToast(context, R.string.net_error_tip);
	}

	@Override
	public void error(ProtocolRequest req) {

	}

	@Override
	public void finish(ProtocolRequest req) {

	}

	@Override
	public boolean isRecycle() {
		return false;
	}


	private void parseVoteData(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The whole body becomes the VoteBean. On a JSONException only a log is written, and
			// the old texts stay.
			voteBean = new VoteBean(jsonObject);
			// Caching on the entry lets setData show it again without another request.
			data.setVoteBean(voteBean);
			showVoteBean(voteBean);
		} catch (JSONException e) {
			DebugLog.logError("VoteLayout", "投票控件数据解析异常！！！");
			e.printStackTrace();
		}
	}

	private void showVoteBean(VoteBean voteBean) {
		// Needs at least two items, and only the first two are shown; with fewer, the texts and
		// bar stay unchanged.
		if (voteBean.getVoteItems().size() > 1) {
			option1Text.setText(voteBean.getVoteItems().get(0).getContent());
			option2Text.setText(voteBean.getVoteItems().get(1).getContent());
			updateProgress();
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores taps until a bean with at least two items has loaded.
		if (data.getVoteBean() == null || data.getVoteBean().getVoteItems().size() < 2) {
			return;
		}
		switch (v.getId()) {
			case R.id.mImageViewSupport1:
				vote(option1VotesText,
						data.getVoteBean().getVoteItems().get(0));
				break;
			case R.id.mImageViewSupport2:
				vote(option2VotesText,
						data.getVoteBean().getVoteItems().get(1));
				break;
		}
	}

	private void vote(final TextView textView, final VoteItem item) {
		// One vote per bean: once hasVoted is set, every later tap only shows a toast.
		if (data.getVoteBean().isHasVoted()) {
			ToastUtils.showToast(context, "您已经投过票了", Toast.LENGTH_SHORT);
			return;
		}
		// With no user id the tap opens the login screen and returns, so the user must tap again
		// after logging in.
		if (TextUtils.isEmpty(AppConfig.getBuglyUid())) {
			ToastUtils.showShortToast(context, "请登录后再进行投票~~");
			context.startActivity(new Intent(context, LoginActivity.class));
			return;
		}
		StringBuilder stringBuilder = new StringBuilder("android" +
				AppConfig.getBuglyUid() + data.getDescription() + "NorroBexQuestionVote");
		String sign = "";
		try {
			// MD5 hex of a fixed prefix, the user id, the question id and a fixed suffix. If the
			// encoding call throws, sign stays the empty string.
			sign = Md5Util.md5Hex(stringBuilder.toString(), false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Request body is {"sign": ..., "choices": [item name]}, sent under the param "data".
		JSONArray jsonArray = new JSONArray();
		JSONObject dataJson = new JSONObject();
		jsonArray.put(item.getName());
		try {
			dataJson.put("sign", sign);
			dataJson.put("choices", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiRequest request = new ApiRequest();
		request.setMethod(ApiRequest.HttpMethod.POST);
		request.setPathSuffix("/v1/question/"+data.getDescription()+"/vote?");
		request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
		request.setContentType("application/json;charset=utf-8");
		request.addJsonParam("data",dataJson);
		request.setListenerRef(new ControlCallback() {
			@Override
			public boolean isRecycle() {
				return false;
			}

			@Override
			public void notNetConnection(ProtocolRequest req) {
				ToastUtils.showShortToast(context, R.string.net_error_tip);
			}

			@Override
			public void error(ProtocolRequest req) {
				DebugLog.logError("VoteLayout", "error");
			}

			@Override
			public void finish(ProtocolRequest req) {

			}

			@Override
			public void handleData(final ProtocolRequest req, final IControl control) {
				DebugLog.logError("VoteLayout", "handleData");
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RawControl rc = (RawControl) control;
						String jsonStr = rc.getDatas();
						if (rc != null && jsonStr != null && !"".equals(jsonStr)) {
							DebugLog.logError("VoteLayout",jsonStr );
							try {
								JSONObject jsonObject = new JSONObject(jsonStr);
								// Expects an "error" object holding errorCode and errorMsg; if
								// either is missing, getString throws and nothing is updated.
								JSONObject voteJson = jsonObject.getJSONObject("error");
								String errCode = voteJson.getString("errorCode");
								String errMsg = voteJson.getString("errorMsg");
								if ("SUCCESS".equals(errCode)) {
									// Only the local count changes; the server result is not
									// reloaded.
									item.setVoteNum(item.getVoteNum() + 1);
									updateProgress();
									data.getVoteBean().setHasVoted(true);
								} else {
									ToastUtils.showToast(context, errMsg, Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}, true);
		request.submit();
	}

	private void updateProgress(){
		VoteItem item1 = data.getVoteBean().getVoteItems().get(0);
		VoteItem item2 = data.getVoteBean().getVoteItems().get(1);
		// Max is the total and progress is option one's votes. With 30 and 10 the max is 40 and
		// progress is 30, so three quarters of the bar is filled; with no votes both are 0.
		progressBar.setMax(item1.getVoteNum()+item2.getVoteNum());
		progressBar.setProgress(item1.getVoteNum());
		option1VotesText.setText(item1.getVoteNum()+"人");
		option2VotesText.setText(item2.getVoteNum()+"人");
	}
}
