/*
 * Shows one poll: a header with the mode, title and participant count, one row per option, and a
 * submit row. setData stores the DCRecList; if it has no VoteBean yet, fetchVote requests one and
 * parseVote rebuilds the rows from the JSON reply. Before voting, tapping a row changes the
 * selection on both the row and its VoteItem. Submit posts the names of the selected options with
 * an MD5 signature. On success, or when the server reports that the user has already voted, the
 * rows are redrawn as result bars and the poll is fetched again. Network replies are moved onto
 * the UI thread with runOnUiThread, so context must be an Activity.
 */
package com.norrobex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.util.Md5Util;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.VoteBean;
import com.norrobex.protocol.data.VoteItem;
import com.jb.kdbook.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.ui.user.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionVoteView extends LinearLayout implements View.OnClickListener, ControlCallback {

	private TextView modeText;
	private TextView titleText;
	private TextView totalsText;
	private View headerView;
	private ProgressBar progressBar;
	/**
	 * Kept in the same order as the VoteBean items, so position i here matches
	 * getVoteItems().get(i) in onClick.
	 */
	private List<View> optionViews = new ArrayList<>();
	/**
	 * Set by setData; onClick and fetchVote both read it, so setData must run before them.
	 */
	private DCRecList voteData;
	private Context context;
	private View submitView;
	private TextView submitText;
	private View divider;

	public OptionVoteView(Context context) {
		super(context);
		initViews();
	}

	public OptionVoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		context = getContext();
		setOrientation(LinearLayout.VERTICAL);
		setPadding(ScreenUtil.dpToPx(context, 10), 1, ScreenUtil.dpToPx(context, 10), ScreenUtil.dpToPx(context, 8));
		setBackgroundResource(R.color.white);
		// Inflated without a parent so that setItems can remove and add it back on every rebuild.
		headerView = inflate(context, R.layout.vote_title, null);
		modeText = (TextView) headerView.findViewById(R.id.mTextViewMode);
		titleText = (TextView) headerView.findViewById(R.id.mTextViewVoteTitle);
		totalsText = (TextView) headerView.findViewById(R.id.vote_totals);

		submitView = inflate(context, R.layout.vote_submit, null);
		submitView.setOnClickListener(this);
		submitText = (TextView) submitView.findViewById(R.id.submitText);
		progressBar = (ProgressBar) submitView.findViewById(R.id.mProgressBarVote);
		divider = submitView.findViewById(R.id.mDivide);
		submitText.setOnClickListener(this);
		addView(headerView);
	}

	public void setItems(VoteBean vb) {
		optionViews.clear();
		// Each call starts from an empty layout and adds the header, option rows and submit row
		// again, so it can be repeated after each server reply.
		removeAllViews();
		// A null bean falls through to the multi-choice label.
		if (null != vb && vb.isSingleChoice()) {
			modeText.setText(getResources().getString(R.string.single_choice));
		} else {
			modeText.setText(getResources().getString(R.string.multi_choice));
		}
		if (vb != null && vb.getVoteItems().size() > 0) {
			totalsText.setText("(共" + vb.getTotalVotes() + "人参与)");
			int i = 0;
			for (VoteItem item : vb.getVoteItems()) {
				// Voted polls show result bars with no click listener; unvoted polls show
				// selectable rows whose selection starts from item.isSelected().
				if (vb.isHasVoted()) {
					View voteItem = inflate(context, R.layout.vote_item_voted, null);
					String nameAndOption = item.getName() + "." + item.getContent();
					((TextView)voteItem.findViewById(R.id.mTextViewOption)).setText(nameAndOption);
					ProgressBar mProgressBar = (ProgressBar) voteItem.findViewById(R.id.mProgressBar);
					mProgressBar.setMax(1000);
					// Progress is on a 0 to 1000 scale. Example: 3 of 12 votes gives 3/12*1000 =
					// 250, a quarter-filled bar.
					mProgressBar.setProgress((int) ((float) item.getVoteNum() / vb.getTotalVotes() * 1000));
					// i counts only the result rows and picks the bar drawable for each option
					// position.
					mProgressBar.setProgressDrawable(getProgressDrawable(i));
					i++;
					optionViews.add(voteItem);
				} else {
					View voteItem = inflate(context, R.layout.vote_item_voting, null);
					TextView optionTv = (TextView) voteItem.findViewById(R.id.mTextViewOption);
					optionTv.setText(item.getName() + "." + item.getContent());
					optionTv.setSelected(item.isSelected());
					voteItem.setOnClickListener(this);
					optionViews.add(voteItem);
				}
			}
		}
		if (headerView != null) {
			addView(headerView);
		}
		for (View view : optionViews) {
			if (view != null) {
				addView(view);
			}
		}
		addView(submitView);
		// The submit button shows only for a poll not yet voted on; otherwise the divider takes
		// its place.
		if (vb != null && !vb.isHasVoted() && submitView != null) {
			submitText.setVisibility(View.VISIBLE);
			divider.setVisibility(View.GONE);
		} else {
			submitText.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == submitText) {
			// With no user id, the user is sent to the login screen and no request is made.
			if (TextUtils.isEmpty(AppConfig.getBuglyUid())) {
				ToastUtils.showShortToast(context, getResources().getString(R.string.vote_view_tip2));
				context.startActivity(new Intent(context, LoginActivity.class));
				return;
			}
			String sign = "";
			// The signature is the MD5 hex of the platform tag, user id, question id and a fixed
			// suffix, joined in that order; changing any part or the order changes the signature
			// that is sent.
			StringBuilder sb = new StringBuilder("android");
			sb.append(AppConfig.getBuglyUid()).append(voteData.getDescription()).append("NorroBexQuestionVote");
			try {
				sign = Md5Util.md5Hex(sb.toString(), false);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			JSONArray choices = new JSONArray();
			JSONObject jObject = null;
			try {
				for (VoteItem item : voteData.getVoteBean().getVoteItems()) {
					// Only the names of selected items are sent; if none is selected, a toast is
					// shown and nothing is submitted.
					if (item.isSelected()) {
						choices.put(item.getName());
					}
				}
				if (choices.length() > 0) {
					jObject = new JSONObject();
					jObject.put("sign", sign);
					jObject.put("choices", choices);
				} else {
					ToastUtils.showToast(context, getResources().getString(R.string.vote_view_tip1), Toast.LENGTH_SHORT);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequest request = new ApiRequest();
			request.setMethod(ApiRequest.HttpMethod.POST);
			// The question id from getDescription() is part of the path, the same id that
			// fetchVote uses.
			request.setUrl("/v1/question/" + voteData.getDescription() + "/vote?");
			request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			request.setContentType("application/json;charset=utf-8");
			request.addJsonParam("data", jObject);
			request.setListenerRef(new ControlCallback() {

				@Override
				public boolean isRecycle() {
					return false;
				}

				@Override
				public void notNetConnection(ProtocolRequest request) {
					ToastUtils.showShortToast(context, R.string.net_error_tip);
				}

				@Override
				public void finish(ProtocolRequest request) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							progressBar.setVisibility(View.GONE);
							submitText.setText(getResources().getString(R.string.submit));
							submitText.setEnabled(true);
						}
					});

				}

				@Override
				public void error(ProtocolRequest request) {

				}

				@Override
				public void handleData(ProtocolRequest request, final IControl control) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							String s = ((RawControl) control).getDatas();
							if (s != null && !"".equals(s)) {
								String error;
								try {
									JSONObject jsonObject = new JSONObject(s);
									error = jsonObject.getJSONObject("error").getString("errorCode");
									// SUCCESS adds one vote locally to each selected item before
									// the view switches to results; HAS_VOTED switches without
									// changing any count. Any other code leaves the view as it is.
									if ("SUCCESS".equals(error) || "HAS_VOTED".equals(error)) {
										if ("SUCCESS".equals(error)) {
											for (VoteItem item : voteData.getVoteBean().getVoteItems()) {
												if (item.isSelected()) {
													item.setVoteNum(item.getVoteNum()+1);
												}
											}
										}
										voteData.getVoteBean().setHasVoted(true);
										setItems(voteData.getVoteBean());
										// The follow-up GET goes through handleData and parseVote,
										// which replace the locally adjusted counts with the
										// server's figures.
										fetchVote();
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
			// Set after submit() so that the button shows only the spinner and cannot be pressed
			// again until finish runs.
			submitText.setText("");
			submitText.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			for (int i = 0; i < optionViews.size(); i++) {
				if (v == optionViews.get(i)) {
					// Multi-choice toggles the pressed row. Single-choice selects the pressed row,
					// and the else branch clears every other row, so at most one stays selected.
					if (voteData.getVoteBean().isSingleChoice() != true) {
						v.setSelected(!v.isSelected());
						voteData.getVoteBean().getVoteItems().get(i).setSelected(v.isSelected());
					} else {
						optionViews.get(i).setSelected(true);
						voteData.getVoteBean().getVoteItems().get(i).setSelected(true);
					}
				} else {
					if (voteData.getVoteBean().isSingleChoice() == true) {
						optionViews.get(i).setSelected(false);
						voteData.getVoteBean().getVoteItems().get(i).setSelected(false);
					}
				}
			}
		}
	}

	public void fetchVote() {
		ApiRequest request = new ApiRequest();
		request.setMethod(ApiRequest.HttpMethod.GET);
		request.setUrl("/v1/question/" + voteData.getDescription() + "?");
		request.addHeader("gg", AppConfig.getBuglyUid());
		request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);// 设置数据解析类型
		request.setContentType("application/json;charset=utf-8");
		// Replies come back through this view's own ControlCallback methods, chiefly handleData.
		request.setListener(this);
		request.submit();
	}

	public void setData(DCRecList dataControl) {
		if (dataControl != null) {
			voteData = dataControl;
			titleText.setText(dataControl.getTitle());
			// An entry without a poll body first shows only the header and a divider, then fills
			// in when the fetch returns.
			if (dataControl.getVoteBean() == null) {
				setItems(null);
				fetchVote();
			} else {
				setItems(voteData.getVoteBean());
			}
		}
	}

	@Override
	public void handleData(ProtocolRequest request, final IControl control) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String s = ((RawControl) control).getDatas();
				if (s != null && !"".equals(s)) {
					parseVote(s);
				}
			}
		});
	}

	private void parseVote(String s) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			// The whole reply is handed to VoteBean; a JSONException leaves the old bean and rows
			// unchanged.
			VoteBean bean = new VoteBean(jsonObject);
			voteData.setVoteBean(bean);
			setItems(voteData.getVoteBean());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {
		ToastUtils.showShortToast(context, R.string.net_error_tip);
	}

	@Override
	public void finish(ProtocolRequest request) {

	}

	@Override
	public void error(ProtocolRequest request) {

	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	private Drawable getProgressDrawable(int i) {
		LayerDrawable layerDrawable;
		// Positions 0 to 4 each get their own bar style; position 5 and later reuse the first
		// style.
		switch (i) {
		case 0:
			layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg);
			break;
		case 1:
			layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg2);
			break;
		case 2:
			layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg3);
			break;
		case 3:
			layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg4);
			break;
		case 4:
			layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg5);
			break;
		default:
			layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg);
			break;
		}
		return layerDrawable;
	}

}
