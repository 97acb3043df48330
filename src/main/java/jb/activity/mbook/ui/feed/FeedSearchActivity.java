/*
 * Searches books by keyword and shows the results as a paged list that grows when the user scrolls
 * to the end. The keyword comes from the start intent, a later intent, the search button or a
 * tapped suggestion. Typing in the top bar input refreshes up to five suggestions in a panel over
 * the page. Every route ends in search, which keeps the paging state in loadedCount, totalCount
 * and pageIndex and sends one request per page. On the main thread it then either replaces the
 * adapter for a new search or appends to it, and all requests sit in one CompositeDisposable that
 * is cleared when the activity is destroyed.
 */
package jb.activity.mbook.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.norrobex.search.SearchSuggestManager;
import com.norrobex.search.SearchSuggestion;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.SearchDataBean;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.ui.search.HolderSearch;
import jb.activity.mbook.ui.widget.xrecyclerview.XRecyclerView;
import jb.activity.mbook.utils.LogUtil;

public class FeedSearchActivity extends BaseFeedActivity {
    @BindView(R.id.rv_search_content)
    XRecyclerView rv_search_content;
    @BindView(R.id.ll_search_content)
    LinearLayout ll_search_content;
    @BindView(R.id.fl_key_word_panel)
    FrameLayout fl_key_word_panel;
    @BindView(R.id.lv_key_word_panel)
    ListView lv_key_word_panel;

    /**
     * Replaced by a new instance on each first-page result, so the one created in initViews is not
     * the one shown after a search.
     */
    private SearchResultAdapter searchAdapter = null;

    private FeedSearchActivity.KeywordAdapter keywordAdapter = null;

    /**
     * Holds the last page received, or after a load-more the adapter's whole list; its size
     * becomes loadedCount.
     */
    private List<SearchDataBean.SearchData> searchResults = new ArrayList<>();
    /**
     * Paging state: loadedCount is the number of rows shown, totalCount is the server's count for
     * the keyword (0 means no page has arrived yet for this search), and pageIndex is the 1-based
     * page last requested.
     */
    private int loadedCount = 0;
    private int totalCount = 0;
    private int pageIndex = 1;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Last non-empty keyword searched; load-more calls pass an empty string and reuse this.
     */
    private String keyword;

    UserRequest userRequest;

    /**
     * Opens the search screen with the keyword under the search_keyword extra, which initViews and
     * onNewIntent read; a null or empty keyword opens it without searching.
     */
    public static void start(String keyword, Context context) {
        Intent intent = new Intent(context, FeedSearchActivity.class);
        intent.putExtra("search_keyword", keyword);
        context.startActivity(intent);
    }



    @Override
    protected int getCategory() {
        return 5;
    }

    /**
     * Turns the top bar into a search bar: the back title and selector are hidden, the input and
     * search button are shown, and back, search, clear and the suggestion panel backdrop are all
     * routed to onClick.
     */
    @Override
    protected void setupTopView() {
        mTopview.setBackTitleVisibility(View.GONE);
        mTopview.getBackView().setOnClickListener(this);
        mTopview.getSearchView().setOnClickListener(this);
        mTopview.getClearImg().setOnClickListener(this);
        fl_key_word_panel.setOnClickListener(this);
        mTopview.getSearchView().setVisibility(View.VISIBLE);
        mTopview.setInputViewVisibility(View.VISIBLE);
        mTopview.setSelcetorVisibility(View.GONE);


    }
    /**
     * Handles a keyword delivered to an instance that already exists, starting a fresh first-page
     * search just as initViews does; an empty extra leaves the current results alone.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String text = intent.getStringExtra("search_keyword");
        if (!TextUtils.isEmpty(text)) {
            mTopview.getInputView().setText(text);
            search(text,true);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The API proxy must exist before the keyword search at the end of this method.
        userRequest = Http.http.createApi(UserRequest.class);
        rv_search_content.setLayoutManager(new LinearLayoutManager(FeedSearchActivity.this));
        // Only loading more is enabled; pull-to-refresh is off and onRefresh only logs.
        rv_search_content.setPullRefreshEnabled(false);
        rv_search_content.setLoadingMoreEnabled(true);
        searchAdapter = new SearchResultAdapter(FeedSearchActivity.this);
        keywordAdapter = new FeedSearchActivity.KeywordAdapter(FeedSearchActivity.this);
        lv_key_word_panel.setAdapter(keywordAdapter);
        // Tapping a suggestion starts a new first-page search for it; search hides the keyboard
        // and a successful reply hides the panel.
        lv_key_word_panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchSuggestion keyword=(SearchSuggestion)parent.getItemAtPosition(position);
                if(keyword != null) {
                    String text = keyword.getKeyword();
                    search(text,true);

                }
            }
        });

        // Touching the results hides the keyboard; returning false leaves the event to the list so
        // scrolling still works.
        rv_search_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SystemUtils.hideKeyboard(FeedSearchActivity.this);
                return false;
            }
        });
        rv_search_content.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LogUtil.log("onRefresh=>");
            }

            @Override
            public void onLoadMore() {
                LogUtil.log("load More=>");
                // The empty keyword makes search reuse the stored one, and isFirst false makes it
                // ask for the next page or stop.
                search("", false);

            }

            @Override
            public void onRelease() {
                LogUtil.log("onRelease2=>");
            }
        });
        // Removing before adding keeps the watcher registered once if initViews runs again.
        mTopview.getInputView().removeTextChangedListener(inputWatcher);
        mTopview.getInputView().addTextChangedListener(inputWatcher);

        // Setting the text fires inputWatcher, which may show the suggestion panel; the search
        // result callback hides it again.
        String text = getIntent().getStringExtra("search_keyword");
        if (!TextUtils.isEmpty(text)) {
            mTopview.getInputView().setText(text);
            search(text,true);
        }

    }

    /**
     * Runs one page request. A non-empty keyword replaces the stored one and an empty one falls
     * back to it. isFirst resets the paging so page 1 is fetched and the list is rebuilt;
     * otherwise the next page is fetched, or nothing when loadedCount has reached totalCount.
     * Example: if page 1 returns 20 rows with a count of 45, loadedCount is 20, so a load-more
     * asks for page 2; once the rows reach 45 the list is marked as having no more.
     */
    private void search(String keyword, boolean isFirst) {
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
        } else {
            keyword = this.keyword;
        }
        SystemUtils.hideKeyboard(this);
        showLoadingDialog();
        if (isFirst) {
            rv_search_content.setNoMore(false);
            loadedCount = 0;
            totalCount = 0;
            pageIndex = 1;
        }

        // first request starts at page 1, later ones move to the next page until everything is loaded
        if (totalCount == 0) {
            pageIndex = 1;
        } else {
            // All rows are in: show a toast, mark the list finished and close the dialog opened
            // above, without sending a request.
            if (loadedCount >= totalCount) {
                ToastUtils.showShortToast(this, "没有更多数据");
                rv_search_content.setNoMore(true);
                dismissLoadingDialog();
                return;
            }
            pageIndex++;
        }

       // The result is handled on the main thread because the callbacks touch views; the
       // disposable is kept so onDestroy can cancel it.
       disposables.add(userRequest.search(keyword,pageIndex,RequestImpl.getSearch()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SearchDataBean>() {
            @Override
            public void accept(SearchDataBean bean) throws Exception {
                // Any reply shows the result panel and hides both the suggestion panel and
                // rListView.
                ll_search_content.setVisibility(View.VISIBLE);
                fl_key_word_panel.setVisibility(View.GONE);
                rListView.setVisibility(View.GONE);
                dismissLoadingDialog();
                // Ends the load-more footer state whether this was a first page or a later one.
                rv_search_content.loadMoreComplete();
                totalCount = bean.getCount();
                searchResults = bean.getList();
                // A first page gets a brand new adapter, dropping rows from any earlier keyword;
                // later pages are appended to the list getData returns and the adapter is
                // notified.
                if(isFirst) {
                    searchAdapter = new SearchResultAdapter(FeedSearchActivity.this);
                    rv_search_content.setAdapter(searchAdapter);
                    searchAdapter.setData(searchResults);
                }else{
                    if(searchResults != null ) {
                        searchAdapter.getData().addAll(searchResults);
                    }
                    searchAdapter.notifyDataSetChanged();
                    searchResults = searchAdapter.getData();
                }
                // No more to load once the rows shown reach the server count.
                if(searchResults.size() >= totalCount) {
                    rv_search_content.setNoMore(true);
                }

                // loadedCount is what the next load-more compares with totalCount.
                loadedCount = searchResults.size();
            }
        },new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure the result panel is hidden, rListView is shown again and a toast is
                // shown.
                dismissLoadingDialog();
                rv_search_content.loadMoreComplete();
                rListView.setVisibility(View.VISIBLE);
                ll_search_content.setVisibility(View.GONE);
                ToastUtils.showShortToast(FeedSearchActivity.this, "没搜索到相关书籍");
                // Steps back the page moved to before the request, so the next load-more asks for
                // the same page again; page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        }));

    }

    /**
     * Clearing disposes pending requests so their callbacks don't run against a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
    /**
     * Dispatches the clicks wired in setupTopView. Back finishes, and clear empties the input,
     * which through inputWatcher also hides the clear icon and updates suggestions. Search runs a
     * first-page search unless the input is empty, and tapping the panel backdrop hides the
     * suggestions.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.lyleft:
                finish();
                break;
            case R.id.clearicon:
                mTopview.getInputView().setText("");
                break;
            case R.id.search://搜索
                String text = mTopview.getInputView().getText().toString();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showShortToast(this, "请输入搜索关键字");
                    return;
                }
                search(text,true);
                break;
            case R.id.fl_key_word_panel:

                fl_key_word_panel.setVisibility(View.GONE);
                break;

        }
    }
    /**
     * Keeps the suggestion panel and clear icon in step with the input text on every change.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = mTopview.getInputView().getText().toString();
            // Asks for at most five suggestions for the whole current text.
            List keywords = SearchSuggestManager.getInstance().searchSuggestions(text, 5);
            keywordAdapter.setKeywords(keywords);
            if(text != null && !text.equals("")) {
                mTopview.getClearImg().setVisibility(View.VISIBLE);
            } else {
                mTopview.getClearImg().setVisibility(View.GONE);
            }
            // The panel shows only when at least one suggestion came back.
            if(keywordAdapter.getCount()>0)
                fl_key_word_panel.setVisibility(View.VISIBLE);
            else
                fl_key_word_panel.setVisibility(View.GONE);
            // Moves the cursor to the end, which matters when the text is set in code, as from an
            // intent.
            if(!TextUtils.isEmpty(text))
                Selection.setSelection(mTopview.getInputView().getText(), text.length());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Result rows use the feed's book item layout, bound through HolderSearch; BaseFeedAdapter
     * supplies the setData and getData used by search.
     */
    static class SearchResultAdapter extends BaseFeedAdapter<SearchDataBean.SearchData> {


        private LayoutInflater inflater;

        private Activity activity;

        public SearchResultAdapter(FragmentActivity activity) {
            super(activity);
            this.activity = activity;
            inflater = LayoutInflater.from(activity);

        }

        @Override
        protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View item = inflater.inflate(R.layout.mvp_layout_feed_book_item1, parent, false);
           return new HolderSearch(activity, item);
        }

        @Override
        protected void bindItemHolder(RecyclerView.ViewHolder holder, SearchDataBean.SearchData data, int position) {
            HolderSearch searchHolder = (HolderSearch)holder;
            searchHolder.bind(data);
        }
    }



    /**
     * Feeds the suggestion ListView; getItem returns SearchSuggestion objects, which the item
     * click listener casts back.
     */
    static class KeywordAdapter extends BaseAdapter {

        List<SearchSuggestion> keywords = new ArrayList<>();

        LayoutInflater inflater;

        @Override
        public Object getItem(int i) {
            return getKeyword(i);
        }

        KeywordAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Accepts null, which getCount treats as an empty list.
         */
        public void setKeywords(List<SearchSuggestion> keywords) {

            this.keywords = keywords;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return keywords == null ? 0 : keywords.size();

        }

        public SearchSuggestion getKeyword(int position) {

            return keywords.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row only when it carries a KeywordHolder tag; otherwise it inflates a
         * new row and tags it.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            SearchSuggestion keyword = getKeyword(i);
            KeywordHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                holder = new KeywordHolder();
                convertView = inflater.inflate(R.layout.mb_keywordref_layout, null);
                holder.label = (TextView) convertView.findViewById(R.id.textview1);

                convertView.setTag(holder);
            } else {
                holder = (KeywordHolder) convertView.getTag();
            }

            holder.label.setText(keyword.keyword);


            return convertView;
        }
        class KeywordHolder {
            TextView label;
        }
    }

}
