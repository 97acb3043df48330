package com.norrobex.special;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecInfoClickListener;
import com.norrobex.recom.RecomItemView;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.jb.cache.multimap.TextFormatter;
import com.jb.kdbook.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.StringUtils;

public class BookSpecialBookView extends FrameLayout implements ImageLoader.ImageCallback,
		RecomItemView {
	private LinearLayout listLayout, bookLayout, titleLayout;
	private RelativeLayout priceLayout;
	private TextView titleView, nameView, authorView, varView, priceView,
			detailView, buyedView;
	private View titleLine;
	private ImageView coverView,
			/** 专属标签图标 */
			specialIcon,
			/** html图标 */
			htmlIcon,
			/** 免费标签图标 */
			freeIcon;
	private Resources resources;
	private Context context;
	private DCRecList recList = null;
	private RecInfo rec;
	private ImageLoader imageManager = ImageLoader.getInstance();
	private List<ImageView> pendingImages = new ArrayList<ImageView>();

	public BookSpecialBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		resources = context.getResources();
		initViews();
	}

	protected void initViews() {
		inflate(getContext(), R.layout.mb_book_special_books, this);
		listLayout = (LinearLayout) findViewById(R.id.book_special_lay);
		titleLayout = (LinearLayout) findViewById(R.id.book_special_title_lay);
		titleView = (TextView) findViewById(R.id.book_special_title);
		titleLine = findViewById(R.id.book_special_title_v);
	}

	public DCRecList getData() {
		return recList;
	}

	@Override
	public void setData(DCRecList datas) {
		if ((datas != null) && (datas != recList)) {
			recList = datas;
			String titleStr = datas.getTitle();
			if (titleStr == null || titleStr.equals("")) {
				titleLayout.setVisibility(View.GONE);
			} else {
				titleView.setText(Html.fromHtml(titleStr));
			}
			List<RecInfo> mrList = datas.getRecList();
			if (mrList == null || mrList.size() == 0) {
				titleView.setPadding(20, 20, 20, 0);
				titleView.setTextSize(15);
				titleLine.setVisibility(View.GONE);
			} else {
				// 下划线是否显示取决于有无数据
				for (int i = 0; i < mrList.size(); i++) {
					rec = mrList.get(i);
					if (rec != null) {
						View itemView = inflate(context,
								R.layout.mb_book_special_book_item, null);
						bookLayout = (LinearLayout) itemView
								.findViewById(R.id.book_special_bookly);
						nameView = (TextView) itemView
								.findViewById(R.id.book_special_name);
						authorView = (TextView) itemView
								.findViewById(R.id.book_special_author);
						coverView = (ImageView) itemView
								.findViewById(R.id.book_special_bookCover);
						specialIcon = (ImageView) itemView
								.findViewById(R.id.book_recom_special);
						freeIcon = (ImageView) itemView
								.findViewById(R.id.book_recom_free);
						priceLayout = (RelativeLayout) itemView
								.findViewById(R.id.book_special_price_r);
						priceView = (TextView) itemView
								.findViewById(R.id.book_special_price);
						varView = (TextView) itemView
								.findViewById(R.id.book_special_var);
						detailView = (TextView) itemView
								.findViewById(R.id.book_special_detail);
						htmlIcon = (ImageView) itemView
								.findViewById(R.id.book_recom_html);
						buyedView = (TextView) itemView
								.findViewById(R.id.book_special_buyed);

						setTextIfPresent(nameView, rec.getName());
						setTextIfPresent(authorView, rec.getAuthor());
						int buyNum = rec.getBuyCount();

						/** 显示阅读数量 */
						if (buyNum <= 0) {
							buyedView.setVisibility(View.GONE);
						} else if (buyNum > 0 && buyNum < 10000) {
							buyedView.setVisibility(View.VISIBLE);
							String monthlyminiBookItemView8 = getResources()
									.getString(R.string.monthlydetailheadview_8);
							setTextIfPresent(buyedView, buyNum + monthlyminiBookItemView8);
						} else {
							float monthsale = buyNum / 10000.0f;
							BigDecimal b = BigDecimal.valueOf(buyNum).movePointLeft(4);
							monthsale = b.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							buyedView.setVisibility(View.VISIBLE);
							setTextIfPresent(buyedView,
									monthsale + resources.getString(R.string.million) + getResources()
													.getString(R
															.string.monthlydetailheadview_8));
						}

						if ("0".equals(rec.getAllpriceStr())) {
							freeIcon.setVisibility(View.VISIBLE);
							varView.setText(R.string.bookintroductionview_2);
							priceLayout.setVisibility(View.GONE);
							specialIcon.setVisibility(View.GONE);
							buyedView.setVisibility(View.GONE);
						} else {
							if (1 == rec.getIsfree()) {
								freeIcon.setVisibility(View.VISIBLE);
								specialIcon.setVisibility(View.GONE);
								priceLayout.setVisibility(View.VISIBLE);
								priceView.setText(rec.getAllpriceStr()
										+ context.getResources().getString(
												R.string.guli));
								varView.setText(R.string.bookintroductionview_2);
								buyedView.setVisibility(View.GONE);
							} else {
								freeIcon.setVisibility(View.GONE);
								if (rec.getSpecialact() == 1) {// 是专属优惠活动
									specialIcon.setVisibility(View.VISIBLE);
									if (rec.getStatus() == 2
											&& rec.getPrice() > 0) {// 是否显示原价优惠之后的价格
										priceLayout.setVisibility(View.VISIBLE);
										priceView
												.setText(rec.getAllpriceStr()
														+ context
																.getResources()
																.getString(
																		R.string.guli));
										// 优惠之后的价格
										varView.setText((int) rec
												.getSpecialprice()
												+ context
														.getResources()
														.getString(
																R.string.guli));
									} else {
										priceLayout.setVisibility(View.GONE);
										// 优惠送的数额
										varView.setText(getResources()
												.getString(
														R.string.monthlydetailheadview_9)
												+ (int) rec.getSpecialsave()
												+ context
												        .getResources()
												        .getString(
												        		R.string.guli));
									}
								} else {
									specialIcon.setVisibility(View.GONE);
									freeIcon.setVisibility(View.GONE);
									priceLayout.setVisibility(View.GONE);
									varView.setText(rec.getType());
									varView.setTextColor(authorView
											.getTextColors());
								}
							}
						}

						if (rec.getIshtml() == 1) {
							freeIcon.setVisibility(View.GONE);
							specialIcon.setVisibility(View.GONE);
							htmlIcon.setVisibility(View.VISIBLE);
						} else {
							htmlIcon.setVisibility(View.GONE);
						}

						String detail = "简介："
								+ TextFormatter.format(StringUtils.normalize(rec
										.getDetail().replace("§", "")))
								+ "...";
						setTextIfPresent(detailView, detail);

						if (rec.getImgsrc() != null
								&& !"".equals(rec.getImgsrc())) {
							Bitmap bitmap = imageManager.getFromMemory(rec.getImgsrc());
							if (bitmap != null) {
								coverView.setImageBitmap(bitmap);
							} else {
								coverView.setTag(rec.getImgsrc());
								pendingImages.add(coverView);
								imageManager.loadBitmap(AppConfig.coverCacheDir, rec.getImgsrc(), this);
							}
						}
						bookLayout.setOnClickListener(new RecInfoClickListener(context, rec,
								null));

						listLayout.addView(itemView);
					}
				}
			}
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		if (bitmap != null) {
			for (int i = 0; i < pendingImages.size(); i++) {
				ImageView imageView = pendingImages.get(i);

				if (imageView.getTag().equals(url)) {
					AnimationHelper.fadeInImage(imageView, bitmap);
					pendingImages.remove(imageView);
					i--;
				}
			}
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	private void setTextIfPresent(TextView textView, String text) {
		if (textView != null && text != null && !"".equals(text))
			textView.setText(text);
	}

	@Override
	public int getItemType() {
		return 13;
	}

	@Override
	public void refresh() {
		try {
			List<ImageView> list = new ArrayList<ImageView>();
			list.addAll(pendingImages);
			for (int i =0;i<list.size();i++){
				ImageView imageView = list.get(i);
				String url = (String) imageView.getTag();
				Bitmap bitmap =imageManager.getFromMemory(url);
				if (bitmap != null){
					imageView.setImageBitmap(bitmap);
					pendingImages.remove(imageView);
				}else {
					imageManager.loadBitmap(AppConfig.coverCacheDir, url, this, true);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void setPace(int index) {
		if (titleLine != null) {
			if (index % 2 == 0) {
				titleLine.setBackgroundColor(Color.parseColor("#ffff9000"));
			} else {
				titleLine.setBackgroundColor(Color.parseColor("#ff1daec7"));
			}
		}
	}

	public List<RecInfo> getList() {
		if (recList != null && recList.getRecList() != null) {
			return recList.getRecList();
		} else {
			return null;
		}
	}
}
