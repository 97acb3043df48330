/*
 * Builds a banner header from an AutoGallery of cover images and a dot strip. setData passes the
 * StateHolder list to the adapter. With two or more items the adapter reports a count of
 * Integer.MAX_VALUE and maps each position back by modulo, so the gallery loops; auto-scroll
 * starts only in that case. Selection changes update the dot strip with the same modulo index. A
 * click opens a topic detail screen for a TopicInfo item, or hands a RecInfo item to
 * RecomViewFactory and counts clicks on the first three banners. Images come from ImageLoader's
 * memory cache or load asynchronously, and the adapter refreshes when each one arrives.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.AppConfig;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.protocol.data.TopicInfo;
import com.norrobex.stat.Statistics;
import com.norrobex.topic.BookTopicItemActivity;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.ViewFactory.RecomViewFactory;

public class GalleryHeaderView extends FrameLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
	AutoGallery gallery = null;
	GalleryAdapter adapter = null;
	private GalleryHeaderViewTabStrip tabStrip;

	Context context = null;
	RecomViewFactory factory;

	public GalleryHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public GalleryHeaderView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public AutoGallery getGallery(){
		return this.gallery;
	}

	/**
	 * A listener set here before the first setData is replaced, because setData installs this view
	 * as the click listener when it creates the adapter.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener l){
		gallery.setOnItemClickListener(l);
	}

	protected void initView(){
		factory = RecomViewFactory.getInstance();
		inflate(getContext(), R.layout.mb_gallery_header, this);
		gallery = (AutoGallery)findViewById(R.id.gallery);
		//Gallery超过边缘Item半透显示的效果
		gallery.setHorizontalFadingEdgeEnabled(false);
		//设置没有选中的Item透明度
		gallery.setUnselectedAlpha(100f);
		gallery.setOnItemSelectedListener(this);
		tabStrip = (GalleryHeaderViewTabStrip) findViewById(R.id.dots);
	}

	public void setData(List<StateHolder> items){
		// The adapter and the click listener are created only once, on the first call; later calls
		// just swap the items.
		if(adapter == null){
			adapter = new GalleryAdapter(getContext());
			gallery.setAdapter(adapter);
			gallery.setOnItemClickListener(this);
		}
		adapter.setItems(items);

		// A single item neither loops nor auto-scrolls.
		if(adapter.items.size() > 1){
			gallery.startAutoScroll();
		}

		tabStrip.setItemCount(items.size());
	}

	public int getCount() {
		return adapter.getCount();
	}

	public class GalleryAdapter extends BaseAdapter implements ImageLoader.ImageCallback{
		protected List<StateHolder> items = new ArrayList<StateHolder>();
		/**
		 * This array runs parallel to items by index. A null entry means the image is not loaded
		 * yet, so getView shows the placeholder.
		 */
		private Bitmap bitmaps[] = null;
		private Context context = null;
		private LayoutInflater inflater = null;
		private int itemWidth = 0;

		public GalleryAdapter(Context context){
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			itemWidth = ScreenUtil.getScreenWidthPx(context);
		}

		public void setItems(List<StateHolder> items){
			this.items.clear();
			this.items.addAll(items);
			// A fresh array drops the bitmaps from the previous list. Entries are refilled from
			// the memory cache or by the load callback.
			bitmaps = new Bitmap[this.items.size()];
			for(int i = 0; i < this.items.size(); i++){
				Bitmap b = ImageLoader.getInstance().getFromMemory(this.items.get(i).text);
				if(b != null){
					bitmaps[i] = b;
				}
				else{
					// The item's text serves as both the image URL and the cache key. The result
					// arrives later in onBitmapLoaded.
					ImageLoader.getInstance().loadBitmap(AppConfig.coverCacheDir, this.items.get(i).text, this);
				}
			}
			tabStrip.setItemCount(items.size());
			tabStrip.setSelectedIndex(0);
			if(this.items.size() > 1){
				// Starting near the middle of the virtual range lets the user scroll left as far
				// as right. With 3 items, 1073741823 % 3 is 0, so item 0 shows first. With 2 items
				// it is 1.
				gallery.setSelection(Integer.MAX_VALUE / 2);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			/**
			 * 重复滚动
			 */
			if(items != null && items.size() > 0)
				return items.size() == 1 ? 1 : Integer.MAX_VALUE;
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			// The position is mapped back to a real index, and the holder's data object is
			// returned.
			return items != null ? items.get(position % items.size()).data : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int i = position % items.size();
			ItemViewHolder viewHolder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.mb_gallery_header_item, null);
				ImageView image = (ImageView)convertView.findViewById(R.id.iv);
				// Each image is the screen width minus 2 pixels wide and 120dp tall.
				image.setLayoutParams(new LinearLayout.LayoutParams(itemWidth-2, ScreenUtil.dpToPx(context, 120.0F)));
				viewHolder = new ItemViewHolder();
				viewHolder.image = image;
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ItemViewHolder) convertView.getTag();
			}
			if(bitmaps[i] != null){
				viewHolder.image.setImageBitmap(bitmaps[i]);
			}
			else{
				viewHolder.image.setImageResource(R.drawable.mb_recom_place_default_bg);
			}
			return convertView;
		}

		@Override
		public boolean isRecycle() {
			return false;
		}

		@Override
		public void onBitmapLoaded(Bitmap b, String imageUrl) {
			// Only the first item whose text matches receives the bitmap. The full notify makes
			// visible items rebind.
			for(int i = 0; i < items.size(); i++){
				if(items.get(i).text.equals(imageUrl)){
					bitmaps[i] = b;
					notifyDataSetChanged();
					break;
				}
			}
		}

		public class ItemViewHolder{
			public ImageView image;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The virtual position is reduced to a real index. For example, 1073741824 with 3 items
		// selects dot 1.
		tabStrip.setSelectedIndex(position % adapter.items.size());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem applies the modulo, so the virtual position can be passed straight in.
		Object item = parent.getAdapter().getItem(position);
		if(item instanceof TopicInfo){
			TopicInfo topic = (TopicInfo)item;
			// 支持专题自动跳转到详情页
			String coverUrl = topic.getCover().getOptimaSrc(context);
			BookTopicItemActivity.launchWithInfo(context, topic.getId(),
					topic.getTitle(), topic.getPubTime(), topic.getNumber(),
					topic.getSummary(), coverUrl);
		}

		if(item instanceof RecInfo)
		{
			RecInfo recInfo=(RecInfo) item;
			factory.openRecInfo(context, recInfo);

			// Example: with 3 items, position 1073741825 maps to 2 and counts as banner 3. Indexes
			// above 2 are not counted.
			int position_t=position % adapter.items.size();

			switch (position_t)
			{
				case 0:
					Statistics.incrementBehaviorCount("book_city_gifts_banner_1_click_count");
					break;
				case 1:
					Statistics.incrementBehaviorCount("book_city_gifts_banner_2_click_count");
					break;
				case 2:
					Statistics.incrementBehaviorCount("book_city_gifts_banner_3_click_count");
					break;
			}
		}
	}
}
