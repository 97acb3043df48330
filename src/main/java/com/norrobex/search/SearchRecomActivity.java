/*
 * A search screen that shows a RecomListFragment of recommendations under a search bar, swaps in a
 * SearchResultView when a search runs, and offers keyword suggestions while the user types. The
 * launch intent, handled 500 ms after onCreate, and every later onNewIntent either start a search
 * from the search_key_word extra or resume the fragment so that it loads recommendations. As the
 * fragment's callback, the activity removes style-118 groups from each loaded page. When the input
 * is empty, it shows the first item of such a group as hint-coloured text and keeps that RecInfo
 * as the input's tag. Submitting text equal to the tag's name searches with that item's own search
 * type; any other text searches with type 0.
 */
package com.norrobex.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.analytics.agent.Analytics;
import com.norrobex.BaseActivity;
import com.norrobex.recom.RecomListCallback;
import com.norrobex.recom.RecomListFragment;
import com.norrobex.util.DebugLog;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.view.TopView;
import com.norrobex.webView.X5WebViewActivity;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.AppState;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class SearchRecomActivity extends BaseActivity implements View.OnClickListener,RecomListCallback {
	private TopView topView;
	private FrameLayout indexFrame;
	private LinearLayout resultLayout;
	private ListView keywordListView;

	private SearchRecomActivity self = this;

	FrameLayout frame = null;

	private RecomListFragment recomFragment = null;
	/**
	 * Text colour for typed input (mode 0) and for a recommended keyword shown as a hint (mode 1)
	 * in fillSearchInput.
	 */
	private int inputColor = 0xff666666;
	private int hintColor = 0xffc2c2c2;
	private SharedPreferences searchPrefs = null;
	private KeywordAdapter suggestAdapter = null;
	private SearchResultView resultView = null;

	public static String updateTimeKey = "updatetime"; 
	public static String searchKey = "key";     
	public static String inputDateKey = "inputdate";
	public static String keysDateKey = "keysdate";
	public static String listDateKey = "listdate";
	
	private String keyword = "";
	private int searchType = 0;

	/**
	 * Runs on the main looper. arg1 == 1 marks the launch intent, and only that message updates
	 * fromIntent, so later onNewIntent messages keep the value set at launch. A blank keyword
	 * falls back to resuming the fragment.
	 */
	protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null && msg.obj instanceof Intent) {
				Intent intent = (Intent) msg.obj;
				keyword = intent.getStringExtra("search_key_word");
				searchType = intent.getIntExtra("search_st", 0);
				if (keyword != null && !keyword.equals("")) {
					if (msg.arg1 == 1)
						fromIntent = true;
					doSearch(keyword, searchType);
				} else {
					if (msg.arg1 == 1)
						fromIntent = false;					
					recomFragment.onResume();
				}
			}
		}
	};

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.mb_search_recom_layout);
	TopViewUtil.setup(self, findViewById(R.id.topview));
	topView = (TopView) findViewById(R.id.topview);
	topView.setBackTitleVisibility(View.GONE);
	topView.getBackView().setOnClickListener(this);
	topView.getSearchView().setOnClickListener(this);
	topView.getClearImg().setOnClickListener(this);
	topView.setSelcetorVisibility(View.GONE);
	topView.setInputViewVisibility(View.VISIBLE);
	searchPrefs = getSharedPreferences("search_date_uptime", MODE_PRIVATE);
	indexFrame = (FrameLayout) findViewById(R.id.search_index);
	resultLayout = (LinearLayout) findViewById(R.id.search_resultly);
	keywordListView = (ListView) findViewById(R.id.keyword_listview);
	// The fragment inflates straight into indexFrame and uses this activity as its
	// RecomListCallback. Its own top bar is hidden so that only this screen's search bar shows.
	recomFragment = new RecomListFragment(
			self, indexFrame,
			4637, this);
	recomFragment.getTopView().setVisibility(View.GONE);

	suggestAdapter = new KeywordAdapter(self);
	keywordListView.setOnItemClickListener(suggestAdapter);
	keywordListView.setAdapter(suggestAdapter);
	// Any drag over the recommendation list hides the keyboard and the suggestions. Returning
	// false lets the list still scroll.
	recomFragment.getListView().setOnTouchListener(new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				SystemUtils.hideKeyboard(SearchRecomActivity.this);
				clearSuggestions();
			}
			return false;
		}

	});

	// Removing the watcher first keeps it registered only once.
	topView.getInputView().removeTextChangedListener(textWatcher);
	topView.getInputView().addTextChangedListener(textWatcher);
	// When the input gains focus while it still shows the recommended keyword (a RecInfo tag is
	// set and the text equals selectedName), the text is cleared so the user can type. The tag
	// itself is kept.
	topView.getInputView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText inputView = (EditText) v;
			Object obj = inputView.getTag();
			if (obj != null && obj instanceof RecInfo) {
				RecInfo tag = (RecInfo) obj;
				if (hasFocus) {
					if (tag != null
							&& inputView.getText().toString().equals(selectedName)) {
						fillSearchInput("", 0);
					}
				}
			}
		}
	});
	
	initSkin();

	applySkin();

	maskView = new View(this);
	//设置遮罩层背景色
	maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
	OverlayUtils.updateOverlay(this, maskView, false);
	
	// The launch intent is handled 500 ms later, with arg1 = 1 so the handler records fromIntent.
	Message msg = new Message();
	msg.obj = getIntent();
	msg.arg1 = 1;
	messageHandler.sendMessageDelayed(msg, 500);

	AppState.currentPage = SearchRecomActivity.class.getSimpleName();
}

/**
 * Empties the suggestion list and hides its view whenever the adapter exists, even if the list was
 * already empty.
 */
public void clearSuggestions() {
	if (suggestAdapter != null) {
		if (suggestAdapter.getCount() > 0) {
			suggestAdapter.keywords.clear();
			suggestAdapter.notifyDataSetChanged();
		}
		keywordListView.setVisibility(View.GONE);
	}
}

/**
 * Mode 0 sets the normal colour, mode 1 the hint colour, and any other value keeps the current
 * colour. A null input only changes the colour and leaves the text and cursor alone.
 */
public void fillSearchInput(String input, int mode) {
	if (topView.getInputView() == null)
		return;
	if (mode == 0) {
		topView.getInputView().setTextColor(inputColor);
	} else if (mode == 1) {
		topView.getInputView().setTextColor(hintColor);
	}
	if (input != null) {
		topView.getInputView().setText(input);
		moveCursorToEnd();
	}
}

@Override
protected void applySkin() {
	super.applySkin();
	//更新toolbar皮肤
	topView.setBackgroundDrawables(SkinResources.getToolbarBackground(self), SkinResources.getSearchIcon(self));
}

@Override
protected void refreshOverlay() {
	super.refreshOverlay();
	OverlayUtils.updateOverlay(this, maskView, true);
}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The suggestion cache is dropped together with the activity.
		SearchSuggestManager.getInstance().clearCache();
	}

	@Override
	public int getFunId() {
		return 4637;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Message msg = new Message();
		msg.obj = intent;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Replaces any earlier result view with a new one, hides the recommendation frame and shows
	 * the results. Writing the key into the input fires the text watcher, which may show
	 * suggestions again, so clearSuggestions must come after fillSearchInput.
	 */
	public void doSearch(String key, int searchType) {
		resultLayout.removeAllViews();
		resultView = new SearchResultView(this, null, key, searchType);
		resultView.getShenmaSearchBar().setOnClickListener(this);
		resultView.search(key, searchType);
		resultLayout.addView(resultView);
		indexFrame.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		resultView.retry();

		fillSearchInput(key, 0);
		clearSuggestions();
	}

	private boolean fromIntent = false;
	private View maskView;
	private String selectedName ="";

	private void handleBack() {
		// Back from the results returns to the recommendation index, unless the screen was
		// launched with a keyword; in that case it closes.
		if (resultLayout.getVisibility() == View.VISIBLE && !fromIntent) {
			SystemUtils.hideKeyboard(this);
			resultLayout.setVisibility(View.GONE);
			indexFrame.setVisibility(View.VISIBLE);
			clearSuggestions();
		} else {
			SystemUtils.hideKeyboard(this);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBack();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ret = true;
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void finish() {
		super.finish();
		SystemUtils.hideKeyboard(self);
	}

	@Override
	public void onClick(View v) {

		if (v == topView.getBackView()) {
			handleBack();
		} else if (v == topView.getSearchView()) {
			// All spaces are removed before the check, so "a b" searches as "ab", and input made
			// only of spaces shows a toast instead of searching.
			String keyword = topView.getInputView().getText().toString().replaceAll(" ", "");
			if (keyword != null && !keyword.equals("")) {
				// Text that still matches the recommended keyword searches with its RecInfo search
				// type, and the tag is then dropped so it is used only once.
				if(topView.getInputView().getTag() != null
						&& keyword.equals(((RecInfo)topView.getInputView().getTag()).getName())) {
					searchByRecInfo((RecInfo) topView.getInputView().getTag());
					topView.getInputView().setTag(null);
				}else {
					searchByText(keyword);
				}
				topView.getClearImg().setVisibility(View.VISIBLE);
			} else {
				ToastUtils.showShortToast(self, R.string.searchbookview_1);
			}
			Analytics.onEvent(this, "user_enter_search_page_and_search");

		} else if (v == topView.getClearImg()) {
			fillSearchInput("", 0);

		} else if (v == resultView.getShenmaSearchBar()) {
			// Opens the web view activity with the raw input text as both url and title.
			String url = topView.getInputView().getText().toString();
			Intent i = new Intent(this, X5WebViewActivity.class);
			i.putExtra("type", 0);
			i.putExtra("url", url + "");
			i.putExtra("title", url);
			DebugLog.print("Url", url + "");
			this.startActivity(i);
		}
	}

	protected void searchByRecInfo(RecInfo ri) {
		SystemUtils.hideKeyboard(this);
		doSearch(ri.getName(), ri.getSt());
		clearSuggestions();
	}

	protected void searchByText(String word) {
		SystemUtils.hideKeyboard(this);
		doSearch(word, 0);
		clearSuggestions();
	}


	/**
	 * On every change, refreshes up to 5 suggestions for the input, shows or hides the clear icon
	 * and the suggestion list, and restores the normal text colour unless the text still equals
	 * the recommended tag's name.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String input = topView.getInputView().getText().toString();
			ArrayList<SearchSuggestion> datas = (ArrayList) SearchSuggestManager.getInstance().searchSuggestions(input, 5);
			suggestAdapter.updateKeywords(datas);
			if (input == null || input.equals("")) {
				topView.getClearImg().setVisibility(View.GONE);
			} else {
				topView.getClearImg().setVisibility(View.VISIBLE);
			}
			if (suggestAdapter.getCount() > 0) {
				keywordListView.setVisibility(View.VISIBLE);
			} else {
				keywordListView.setVisibility(View.GONE);
			}

			Object obj = topView.getInputView().getTag();
			if (obj != null && obj instanceof RecInfo) {
				RecInfo tag = (RecInfo) obj;
				if (tag != null && input.equals(tag.getName())) {
					// While the untouched recommended keyword is shown, the clear icon stays
					// hidden.
					if (topView.getInputView().getText().toString().equals(selectedName)) {
						topView.getClearImg().setVisibility(View.GONE);
					}
				} else {
					fillSearchInput(null, 0);
				}
			} else {
				if (input != null && !input.equals("")) {
					fillSearchInput(null, 0);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (topView.getInputView().getText().toString() != null) {
			}
		}
	};

	/**
	 * Puts the cursor after the last character when the text is Spannable.
	 */
	public void moveCursorToEnd() {
		Editable etext = topView.getInputView().getText();
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			Selection.setSelection(spanText, etext.length());
		}
	}

	public ListView getSuggestListView() {
		return keywordListView;
	}

	/**
	 * Applies only when the group has items and the input is empty, so a recommendation never
	 * overwrites typed text. The tag and selectedName are set before the text, so the text watcher
	 * recognises the keyword, keeps the hint colour and hides the clear icon.
	 */
	public boolean applyRecommendedKeyword(DCRecList rec) {
		if (rec.getRecList() != null && rec.getRecList().size() > 0
				&& topView.getInputView().getText().toString().equals("")) {
			topView.getInputView().setTag(rec.getRecList().get(0));
			selectedName = rec.getRecList().get(0).getName();
			fillSearchInput(rec.getRecList().get(0).getName(), 1);
			clearSuggestions();
			keywordListView.setVisibility(View.GONE);
			moveCursorToEnd();
			return true;
		}
		return false;
	}

	@Override
	public void onRecomListLoaded(List<DCRecList> list) {
		// Each style-118 group is removed from the shared list before the fragment adds the list
		// to its adapter, and each is offered as the input hint. Only the first group with items
		// takes effect, because later groups find the input no longer empty.
		Iterator<DCRecList> iterator = list.iterator();
		while (iterator.hasNext()) {
			DCRecList recList = iterator.next();
			if (recList != null && recList.getStyle() == 118) {
				iterator.remove();
				applyRecommendedKeyword(recList);
			}
		}
	}
}
