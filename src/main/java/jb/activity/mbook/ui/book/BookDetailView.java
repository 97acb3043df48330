/*
 * A FrameLayout that shows one book's detail page. It inflates its layout, binds widgets with
 * ButterKnife and fills them from a GGFullBookInfo. Construction starts all loading: any cached
 * book from BookInfoStore is bound at once, and the server's fresh copy is then saved back to the
 * store and bound again. Reward honors and related books load alongside. bindBookInfo writes every
 * book field into the views and into the bookInfo field, which the click handlers read; they
 * ignore clicks while it is null. A one-cent purchase goes through a separate ApiRequest whose
 * JSON reply selects a success path, a recharge dialog or a toast.
 */
package jb.activity.mbook.ui.book;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.norrobex.BaseActivity;
import com.norrobex.AppConfig;
import com.norrobex.account.UserManager;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.introduction.RewardHonorView;
import com.norrobex.introduction.BookIntroItemView;
import com.norrobex.introduction.BookIntroductionView;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.search.SearchRecomActivity;
import com.norrobex.view.LabelItemView;
import com.norrobex.view.LabelWrapLayout;
import com.norrobex.view.MarqueeText;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.dialog.RechargeDialog;
import com.jb.chapter.ChapterManager;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.book.GGFullBookInfo;
import jb.activity.mbook.bean.book.GGSimpleBookInfo;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.old.SimpleRequestCallback;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.storage.BookInfoStore;
import jb.activity.mbook.ui.widget.ExandableTextView;
import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.BookShelfUtils;
import jb.activity.mbook.utils.DialogController;
import jb.activity.mbook.utils.LabelStyleHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailView extends FrameLayout {
    @BindView(R.id.iv_book_cover)
    ImageView ivBookCover;
    @BindView(R.id.iv_book_type_tag_left)
    ImageView ivBookTypeTagLeft;
    @BindView(R.id.iv_book_type_tag_right)
    ImageView ivBookTypeTagRight;
    @BindView(R.id.tv_book_name)
    MarqueeText tvBookName;
    @BindView(R.id.tv_book_author)
    TextView tvBookAuthor;
    @BindView(R.id.tv_book_price)
    TextView tvBookPrice;
    @BindView(R.id.tv_price_special_before)
    TextView tvPriceSpecialBefore;
    @BindView(R.id.tv_price_special_after)
    TextView tvPriceSpecialAfter;
    @BindView(R.id.tv_book_status)
    TextView tvBookStatus;
    @BindView(R.id.tv_book_word_count)
    TextView tvBookWordCount;
    @BindView(R.id.tv_pv)
    TextView tvPV;
    @BindView(R.id.tv_vip_discount_msg)
    TextView tvVipTip;

    @BindView(R.id.btn_download)
    Button btnDownload;
    @BindView(R.id.btn_add_shelf)
    Button btnAddShelf;
    @BindView(R.id.btn_read)
    Button btnRead;
    @BindView(R.id.rewardHonorView)
    RewardHonorView rewardHonorView;

    @BindView(R.id.etv_book_detail)
    ExandableTextView etvBookDetail;
    @BindView(R.id.group_labels)
    LabelWrapLayout groupLabels;

    @BindView(R.id.ll_recommend_books)
    LinearLayout llRecommendBooks;
    @BindView(R.id.ll_recommend_list)
    LinearLayout llRecommendList;
    @BindView(R.id.netFailView)
    NetFailShowView netFailShowView;
    @BindView(R.id.iv_one_cent_buy)
    ImageView ivOneCentBuy;
    @BindView(R.id.ll_label)
    LinearLayout llLabel;

    /**
     * Id of the book shown. It keys the cache lookup, both server requests, the shelf database,
     * the reward view and the purchase request.
     */
    private int bookId;
    private BaseActivity activity;

    /**
     * Null until loadBookInfo finds a cached copy or bindBookInfo runs. onViewClick and the reward
     * click do nothing while it is null.
     */
    private GGFullBookInfo bookInfo;
    /**
     * Read once in initView and never reassigned, so a login made while this view is alive is not
     * seen by updateVipTip or the VIP tip click check.
     */
    private GGUserInfo userInfo;
    /**
     * Receives the book title through setTitleName each time a book is bound.
     */
    private BookIntroductionView pageHost;

    /**
     * Shown in initView and again by requestOneCentBuy. Dismissed when the book-info request ends,
     * on success or error, and when a one-cent reply is handled.
     */
    private DialogController loadingDialog;

    /**
     * initView must run first: it inflates the layout and binds the fields that every loader below
     * writes to.
     */
    public BookDetailView(BaseActivity activity, int bookId, BookIntroductionView pageHost) {
        super(activity);
        this.activity = activity;
        this.bookId = bookId;
        this.pageHost = pageHost;
        initView();
        // show the cached info first, then refresh it from the server
        loadBookInfo(bookId);
        // Runs asynchronously, so its result arrives after the cached bind and overwrites it.
        requestBookInfo(bookId);
        // The reward click listener reads bookInfo when clicked, not now, so it still works if the
        // book only arrives later from the server.
        initRewardView(bookId);
        loadRelativeBooks(bookId);
    }

    private void initView() {
        userInfo = UserManager.getInstance().getUserInfo();
        loadingDialog = new DialogController(activity);

        try {
            // Passing this as root attaches the inflated views as children of this FrameLayout,
            // where ButterKnife.bind(this) then finds them by id.
            LayoutInflater.from(activity).inflate(R.layout.mvp_layout_book_detail, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ButterKnife.bind(this);
        // Stays visible until requestBookInfo's success or error callback dismisses it.
        loadingDialog.show();
    }

    /**
     * May run twice, once with cached data and once with server data, so each call overwrites the
     * previous view state rather than adding to it.
     */
    private void bindBookInfo(GGFullBookInfo fullBookInfo) {
        bookInfo = fullBookInfo;
        setBookName(bookInfo.getBookName());
        pageHost.setTitleName(bookInfo.getBookName());

        int status = bookInfo.getStatus();
        String imageSrcHD = fullBookInfo.getImageSrcHD();
        // Only a non-empty HD cover URL is stored in AppConfig and in the database row, keyed by
        // the id as a string. Glide is asked to load the URL either way.
        if (!TextUtils.isEmpty(imageSrcHD)) {
            AppConfig.setCoverUrl(imageSrcHD);
            BookDatabase.getInstance().updateCoverPath(bookId + "", imageSrcHD, 6);
        }
        Glide.with(activity)
                .load(imageSrcHD)
                .into(ivBookCover);
        if (!TextUtils.isEmpty(fullBookInfo.getDetail())) {
            // The description gets two newlines and a "来源" (source) line appended, and is shown
            // with 5 passed as the limit. An empty detail shows a fixed string instead.
            String content = fullBookInfo.getDetail() + " \n\n来源：" + fullBookInfo.getSource();
            etvBookDetail.setTextWithLimit(content, 5);
        } else {
            etvBookDetail.setText(activity.getString(R.string.bookintroductionview_16));
        }
        setPageView(bookInfo.getPv());
        setBookSize(bookInfo.getWordsum());
        btnRead.setText(getResources().getString(R.string.bookintroductionview_3));
        btnRead.setVisibility(VISIBLE);
        setColoredText(tvBookAuthor, activity.getString(R.string.bookintroductionview_10), bookInfo.getAuthor(), "#000000", "#497bc0");
        // Status 1 shows the serial corner icon and status 2 hides the left tag. Any other value
        // leaves the tag and status text as they were. updateVipTip, called below, can still
        // replace the left icon with the VIP one.
        if (status == 1) {
            ivBookTypeTagLeft.setVisibility(View.VISIBLE);
            ivBookTypeTagLeft.setImageResource(R.drawable.mb_book_serial);
            tvBookStatus.setText(getResources().getString(R.string.bookintroductionview_4));
        } else if (status == 2) {
            ivBookTypeTagLeft.setVisibility(View.GONE);
            tvBookStatus.setText(getResources().getString(R.string.bookintroductionview_5));
        }
        // Free books show the free icon and a fixed price string. Paid books show the special icon
        // only when specialact is 1, with the struck full price and the special price cast to int,
        // so 9.9 shows as 9.
        if (fullBookInfo.isBookFree()) {
            ivBookTypeTagRight.setVisibility(VISIBLE);
            ivBookTypeTagRight.setImageResource(R.drawable.mb_book_recom_book_feellaby);
            setColoredText(tvBookPrice, activity.getString(R.string.bookintroductionview_13), activity.getString(R.string.bookintroductionview_2), "#000000", "#666666");

        } else {
            ivBookTypeTagRight.setVisibility(GONE);
            if (fullBookInfo.getSpecialact() == 1) {
                ivBookTypeTagRight.setVisibility(VISIBLE);
                ivBookTypeTagRight.setImageResource(R.drawable.mb_book_recom_book_special);
                tvPriceSpecialBefore.setVisibility(VISIBLE);
                tvPriceSpecialAfter.setVisibility(VISIBLE);
                setSpecialPrice(fullBookInfo.getAllPrice() + activity.getResources().getString(R.string.guli), (int) fullBookInfo.getSpecialprice() + activity.getResources().getString(R.string.guli));
            } else {
                tvPriceSpecialBefore.setVisibility(GONE);
                tvPriceSpecialAfter.setVisibility(GONE);
            }
            // Overwrites the prefix-only text that setSpecialPrice put in tvBookPrice, so a
            // special-price book still shows its unit price here.
            setColoredText(tvBookPrice, activity.getString(R.string.bookintroductionview_13), fullBookInfo.getUnitPrice() + getResources().getString(R.string.bookintroductionview_7), "#000000", "#666666");
        }

        // Any nonzero value shows the one-cent purchase image.
        if (fullBookInfo.getYiFenQianBuy() == 0) {
            ivOneCentBuy.setVisibility(GONE);
        } else {
            ivOneCentBuy.setVisibility(View.VISIBLE);
        }
        setLabels(fullBookInfo.getTagList());
        // Needs bookInfo to be set, which the first line of this method ensures.
        updateVipTip();
        refreshAddShelfButton();
    }

    /**
     * An empty name leaves the previous title in place.
     */
    public void setBookName(String bookName) {
        if (!TextUtils.isEmpty(bookName)) {
            // Width left beside the cover. For example, a 1080 px screen with a 240 px cover and a
            // 30 px margin gives 1080 - (240 + 3 × 30) = 750 px.
            float maxWidth = ScreenUtil.screenWidth - (activity.getResources().getDimensionPixelSize(R.dimen.bookIntro_cover_w) + activity.getResources().getDimensionPixelSize(R.dimen.bookIntroCoverMarginLeft) * 3);
            tvBookName.setDelays(120L, 80L);
            tvBookName.setMarqueeText(bookName, maxWidth);
        }
    }

    /**
     * Reads the shelf record from BookDatabase, so call it after anything that adds the book.
     */
    public void refreshAddShelfButton() {
        BookRecord record = BookDatabase.getInstance().findOnlineBook(bookId);
        // A missing record or one with source 8 leaves the button unchanged. This method never
        // re-enables the button once it is disabled.
        if (record == null || record.source == 8) {
            return;
        }
        btnAddShelf.setText(R.string.bookintroductionview_6);
        btnAddShelf.setBackgroundResource(R.drawable.mb_book_introduction_page_added_button_shape);
        btnAddShelf.setClickable(false);
    }

    /**
     * Above 10000 the count is shown divided by 10000, with integer truncation: 25600 gives 2 with
     * string 8. Exactly 10000 takes the else branch and shows 10000 with string 9.
     */
    private void setPageView(int pv) {
        if (pv > 10000) {
            int pageView = pv / 10000;
            tvPV.setText(pageView + getResources().getString(R.string.bookintroductionview_8));
        } else {
            tvPV.setText(pv + getResources().getString(R.string.bookintroductionview_9));
        }
    }

    /**
     * Same scaling as setPageView: 123456 words shows 12 with string 11, and 9000 shows 9000 with
     * string 12.
     */
    public void setBookSize(int size) {
        if (size > 10000) {
            int bookSize = size / 10000;
            tvBookWordCount.setText(bookSize + getResources().getString(R.string.bookintroductionview_11));
        } else {
            tvBookWordCount.setText(size + getResources().getString(R.string.bookintroductionview_12));
        }
    }

    /**
     * Leaves only the prefix in tvBookPrice. bindBookInfo then replaces it with the unit-price
     * text.
     */
    private void setSpecialPrice(String price, String specialPrice) {
        tvPriceSpecialBefore.setVisibility(View.VISIBLE);
        tvPriceSpecialAfter.setVisibility(View.VISIBLE);
        tvBookPrice.setText(getResources().getString(R.string.bookintroductionview_13));
        tvPriceSpecialBefore.setText(strikeThroughPrice(price));
        tvPriceSpecialAfter.setText(specialPrice);
    }

    /**
     * Clearing first keeps a second bindBookInfo call from duplicating labels.
     */
    private void setLabels(String[] labels) {
        groupLabels.removeAllViews();
        LabelStyleHelper labelHelper = LabelStyleHelper.getInstance();
        if (labels != null && labels.length > 0) {
            llLabel.setVisibility(View.VISIBLE);
            for (String label : labels) {
                // At most 18 labels are added. The loop keeps running over the rest but adds none
                // of them.
                if (groupLabels.getChildCount() < 18) {
                    LabelItemView labelView = new LabelItemView(activity);
                    labelView.setTextViewBackground(labelHelper.getIntroLabelRes(label));
                    labelView.setLabe(label);
                    labelView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LabelItemView labelItemView = (LabelItemView) view;
                            Intent intent = new Intent(getContext(), SearchRecomActivity.class);
                            intent.putExtra("search_key_word", labelItemView.getLabe());
                            // Label searches pass search_st 3, while author searches in
                            // onViewClick pass 2.
                            intent.putExtra("search_st", 3);
                            getContext().startActivity(intent);
                        }
                    });
                    groupLabels.addView(labelView);
                }
            }
        } else {
            llLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "prefix content" with one space between them. For prefix "ab" and content "xyz", the
     * text "ab xyz" gets the prefix color on [0,2) and the content color on [2,6), which covers
     * the space. Color.parseColor throws on a malformed color string.
     */
    private void setColoredText(TextView tv, String prefix, String content, String prefixColor, String color) {
        SpannableString spanString = new SpannableString(prefix + " " + content);
        ForegroundColorSpan prefixSpan = new ForegroundColorSpan(Color.parseColor(prefixColor));
        ForegroundColorSpan contentSpan = new ForegroundColorSpan(Color.parseColor(color));
        spanString.setSpan(prefixSpan, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // A null content becomes "null" in the text above but throws NullPointerException at
        // content.length() here.
        spanString.setSpan(contentSpan, prefix.length(), prefix.length() + content.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(spanString);
    }

    /**
     * Both the red color span and the strikethrough span cover the whole string.
     */
    public SpannableString strikeThroughPrice(String price) {
        SpannableString spanString = new SpannableString(price);
        ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color._FFFF5953));
        spanString.setSpan(span, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StrikethroughSpan span2 = new StrikethroughSpan();
        spanString.setSpan(span2, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Receives clicks from the six listed ids, which the generated binding wires through debounced
     * listeners.
     */
    @OnClick({R.id.tv_book_author, R.id.btn_read, R.id.btn_download, R.id.btn_add_shelf, R.id.iv_one_cent_buy,
            R.id.tv_vip_discount_msg
    })
    public void onViewClick(View view) {
        // Every branch below reads bookInfo, so clicks before any data is bound are dropped.
        if (bookInfo == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_vip_discount_msg:
                // Checks the userInfo captured at init, but reads the URL from the current
                // UserManager user.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getVipPageUrl())) {
                    Intent intent = new Intent(activity, RechargeActivity.class);
                    intent.putExtra(RechargeActivity.EXTRA_URL, UserManager.getInstance().getUserInfo().getVipPageUrl());
                    activity.startActivity(intent);
                } else {
                    ToastUtils.showShortToast(activity, "请先登录");
                }
                break;

            case R.id.tv_book_author:
                String author = bookInfo.getAuthor();
                if (!TextUtils.isEmpty(author)) {
                    Intent intent = new Intent(getContext(), SearchRecomActivity.class);
                    intent.putExtra("search_key_word", author);
                    intent.putExtra("search_st", 2);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.btn_download:
                // ChapterManager is initialised with the context before each download. The book is
                // also added to the shelf and the shelf button refreshed.
                ChapterManager.getInstance().init(getContext());
                ChapterManager.getInstance().downloadBookNamed(bookId, bookInfo.getBookName());
                BookShelfUtils.addBookToShelf(activity, bookId, bookInfo.getBookName());
                refreshAddShelfButton();
                break;

            case R.id.btn_add_shelf:
                BookShelfUtils.addBookToShelf(activity, bookId, bookInfo.getBookName());
                refreshAddShelfButton();
                break;

            case R.id.btn_read:
                // 4009 and 1 are passed through to the reader unchanged.
                BookShelfUtils.openBookReader(activity, bookId, bookInfo.getBookName(), 4009, 1);
                break;

            case R.id.iv_one_cent_buy:
                try {
                    requestOneCentBuy();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }


    /**
     * Shows the loading dialog, then sends a GET request with the book id, device hash, channel
     * and signature. Only handleOneCentBuyResult dismisses the dialog.
     */
    public void requestOneCentBuy() throws JSONException {
        loadingDialog.show();
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setMethod(ApiRequest.HttpMethod.GET);
        apiRequest.setContentType("application/json;charset=utf-8");
        apiRequest.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        apiRequest.setPathSuffix("/base/book/yifenqianbuy?");
        apiRequest.setTag("OneCentBuy");
        apiRequest.putParam("gg", AppConfig.getBuglyUid());
        apiRequest.putIntParam("bookid", bookId);

        apiRequest.putParam("vps", SystemUtils.encodeDeviceInfoHash(activity));
        apiRequest.putParam("channel", AppInfo.channel);
        apiRequest.putParam("token", SystemUtils.makeSignature());
        apiRequest.setListener(new SimpleRequestCallback() {
            @Override
            public void handleData(ProtocolRequest protocolRequest, IControl control) {
                // Handles only replies tagged "OneCentBuy" whose control is a RawControl.
                // instanceof already excludes null.
                if (protocolRequest.getTag().equals("OneCentBuy") && control != null && control instanceof RawControl) {
                    RawControl rawControl = (RawControl) control;
                    String jsonStr = rawControl.getDatas();
                    handleOneCentBuyResult(jsonStr);
                }
            }
        });
        apiRequest.submit();
    }

    /**
     * An empty reply only dismisses the dialog. Otherwise the code is read from the reply's
     * "error" object.
     */
    private void handleOneCentBuyResult(String jsonStr) {
        loadingDialog.dismiss();
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject errorObject;
            String errorCode;
            String errorMsg;
            try {
                errorObject = new JSONObject(jsonStr).getJSONObject("error");
                errorCode = DCBase.getString("errorCode", errorObject);
                errorMsg = DCBase.getString("errorMsg", errorObject);
                // SUCCESS hides the purchase image and puts the book on the shelf. Any other code
                // except NO_BALANCE shows errorMsg in a short toast.
                if (errorCode.equals("SUCCESS")) {
                    ToastUtils.showShortToast(activity, "购买成功!!");
                    ivOneCentBuy.setVisibility(View.GONE);
                    BookShelfUtils.addBookToShelf(activity, bookId, bookInfo.getBookName());
                    refreshAddShelfButton();
                } else if (errorCode.equals("NO_BALANCE")) {
                    //个性化处理， 弹出充值对话框
                    if (!RechargeDialog.isDialogShowing()) {
                        RechargeDialog dialog = new RechargeDialog(activity, null);
                        dialog.setTipText(errorMsg);
                        dialog.show();
                    }
                    ToastUtils.showLongToast(activity, errorMsg);
                } else {
                    ToastUtils.showShortToast(activity, errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the scrolling in the reward honor view and the marquee title.
     */
    public void release() {
        rewardHonorView.stopScrolling();
        tvBookName.stopScroll();
    }

    /**
     * Only called from bindBookInfo, so bookInfo is non-null here.
     */
    private void updateVipTip() {
        if (userInfo != null) {
            // With no user info the tip is left as the layout set it. Non-VIP users on paid books
            // see the VIP-book message or the discount message formatted with getVipDiscount. VIP
            // users and free books hide the tip.
            if (!userInfo.isVipUser() && !bookInfo.isBookFree()) {
                tvVipTip.setVisibility(View.VISIBLE);
                if (bookInfo.isVipBook()) {
                    tvVipTip.setText(activity.getString(R.string.vip_book_discount_msg));
                } else {
                    tvVipTip.setText(activity.getString(R.string.vip_user_discount_msg, String.valueOf(bookInfo.getVipDiscount())));
                }
            } else {
                tvVipTip.setVisibility(GONE);
            }
        }
        // Runs whether or not user info exists. For VIP books it replaces any serial icon that
        // bindBookInfo put in the left tag.
        if (bookInfo.isVipBook()) {
            ivBookTypeTagLeft.setVisibility(View.VISIBLE);
            ivBookTypeTagLeft.setImageResource(R.drawable.ico_book_vip_corner);
        }
    }

    /**
     * Clears old rows first. A null list leaves the list empty, and each book adds one row in list
     * order.
     */
    public void setRecommendBooks(List<GGSimpleBookInfo> books) {
        if (llRecommendList.getChildCount() > 0) {
            llRecommendList.removeAllViews();
        }
        if (books != null) {
            int length = books.size();
            for (int i = 0; i < length; i++) {
                GGSimpleBookInfo simpleBookInfo = books.get(i);
                BookIntroItemView introItemView = new BookIntroItemView(getContext());
                introItemView.bindBook(simpleBookInfo);
                llRecommendList.addView(introItemView);
            }
        }
    }

    /**
     * On a cache miss bookInfo stays null, so the views stay empty and clicks are ignored until
     * requestBookInfo binds the server copy.
     */
    private void loadBookInfo(int bookId) {
        bookInfo = BookInfoStore.getInstance().getBookById(bookId);
        if (bookInfo != null) {
            bindBookInfo(bookInfo);
        }
    }

    /**
     * The click handler passes the book id and name plus "" and 0 to the activity's alert dialog.
     * It does nothing until bookInfo is known.
     */
    private void initRewardView(int bookId) {
        rewardHonorView.getIWantRewardView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookInfo != null) {
                    activity.showAlertDialog(bookId, bookInfo.getBookName(), "", 0);
                }
            }
        });
        rewardHonorView.loadRewardHonor(bookId);
    }

    private void loadRelativeBooks(int bookId) {
        // Passes 1 and 10 along with the id. Results are observed on the main thread because
        // setRecommendBooks changes views. Errors are only logged and leave the list as it was.
        Http.http.createApi(UserRequest.class)
                .getRelativeBookList(bookId, 1, 10, RequestImpl.buildRelativeBook())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GGSimpleBookInfo>>() {
                               @Override
                               public void accept(List<GGSimpleBookInfo> list) throws Exception {
                                   LogUtil.log(list);
                                   setRecommendBooks(list);
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.error(throwable);
                            }
                        });
    }

    private void requestBookInfo(int bookId) {
        // On success the book is saved to BookInfoStore before binding, so the next loadBookInfo
        // for this id finds it. The dialog is dismissed on both paths.
        Http.http.createApi(UserRequest.class)
                .getBookInfo(bookId, RequestImpl.buildBookInfo())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GGFullBookInfo>() {
                               @Override
                               public void accept(GGFullBookInfo ggFullBookInfo) throws Exception {
                                   LogUtil.log(ggFullBookInfo);
                                   BookInfoStore.getInstance().saveBook(ggFullBookInfo);
                                   bindBookInfo(ggFullBookInfo);
                                   loadingDialog.dismiss();
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.error(throwable);
                                loadingDialog.dismiss();
                            }
                        });
    }
}
