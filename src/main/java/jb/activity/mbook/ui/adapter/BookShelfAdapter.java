/*
 * Feeds a RecyclerView bookshelf with three row kinds: ordinary book rows, promotion rows for item
 * types 6 and 7, and one trailing row that opens a RecommendDialog when the shelf is not in edit
 * mode. Items are copied into an internal list by setItems. Each bind fills the views and attaches
 * fresh click and long-click listeners. In edit mode, clicks toggle each item's checked flag and
 * report counts through SelectionHelper to an ItemActionListener, so setItemActionListener must be
 * called before editing starts. The adapter registers itself with ChapterManager in its
 * constructor and refreshes a row whenever that book starts or finishes loading.
 */
package jb.activity.mbook.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.bumptech.glide.Glide;
import com.norrobex.bookshelf.BookshelfItem;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.bookshelf.ItemActionListener;
import com.norrobex.bookshelf.RecommendDialog;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.ToastUtils;
import com.jb.chapter.ChapterLoadListener;
import com.jb.chapter.ChapterManager;
import com.jb.bookmark.Book;
import com.jb.text.layout.PageRenderer;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class BookShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChapterLoadListener
{
	/**
	 * Backing list owned by the adapter; setItems replaces its contents rather than the reference,
	 * so holders of getItems keep seeing the live list.
	 */
	private List<BookshelfItem>	items							= new ArrayList<BookshelfItem>();

	private ChapterManager		chapterManager					= null;
	private boolean				editMode						= false;
	private LayoutInflater		inflater;
	private Drawable			placeholderDrawable;
	private boolean				flag							= false;
	private Context				context;
	/**
	 * Created only by setItemActionListener; setEditMode(false), toggleSelectAll and edit-mode
	 * clicks dereference it, so they need that call first.
	 */
	private SelectionHelper		selectionHelper;

	/*
	 * 整个书架最后一项 无论是图书， 还是元素， 最后都使用 LastItemViewHolder
	 */
	static class LastItemViewHolder extends BookShelfAdapter.BaseViewHolder
	{
		public LastItemViewHolder(View itemView) 
		{
			super(itemView);
		}
	}

	/**
	 * 书架中ITEM的一些通用元素
	 */
	static class BaseViewHolder extends RecyclerView.ViewHolder
	{
		public BaseViewHolder(View itemView) 
		{
			super(itemView);
		}
		ImageView	checkIcon;
		View		checkLayout; // 选中的时候的覆盖层
		/**
		 * Only BookViewHolder assigns newBadge and newChapterBadge; in PromoteViewHolder they stay
		 * null, which is why setSelectState checks them for null.
		 */
		View		newBadge;
		View		newChapterBadge;

	}

	static class PromoteViewHolder extends BaseViewHolder
	{
		FrameLayout	coverFrame;
		ImageView	cover;											// 图书封面

		TextView	title;

		public PromoteViewHolder(View view) 
		{
			super(view);
			coverFrame = (FrameLayout) view.findViewById(R.id.bsBookCover_f);
			cover = (ImageView) view.findViewById(R.id.bsBookCover);
			title = (TextView) view.findViewById(R.id.title);
			checkLayout = view.findViewById(R.id.rl_shelf_book_check);
			checkIcon = (ImageView) view.findViewById(R.id.iv_shelf_book_check);
		}

	}

	static class BookViewHolder extends BaseViewHolder
	{
		ImageView		cover;											// 图书封面

		ImageView		defaultCover;
		RelativeLayout	nameLayout;
		TextView		smallName;
		TextView		bookName;
		TextView		bookAuthor;
		TextView		progressText;
		ImageView		downloadingIcon;

		public BookViewHolder(View itemView) 
		{
			super(itemView);
			cover = (ImageView) itemView.findViewById(R.id.bsBookCover);
			defaultCover = (ImageView) itemView.findViewById(R.id.bsDefaultCover);
			newBadge = itemView.findViewById(R.id.iv_new);
			nameLayout = (RelativeLayout) itemView.findViewById(R.id.bsLCName);
			smallName = (TextView) itemView.findViewById(R.id.bsLCName_small);
			bookName = (TextView) itemView.findViewById(R.id.bsBookName);
			bookAuthor = (TextView) itemView.findViewById(R.id.bsBookAuthor);
			progressText = (TextView) itemView.findViewById(R.id.bsProgress);
			downloadingIcon = (ImageView) itemView.findViewById(R.id.downLoading);
			checkLayout = itemView.findViewById(R.id.rl_shelf_book_check);
			checkIcon = (ImageView) itemView.findViewById(R.id.iv_shelf_book_check);
			newChapterBadge = itemView.findViewById(R.id.iv_hasnewchapter);
		}
	}

	/**
	 * Captures the item and holder at bind time; a new instance is created on every bind, so a
	 * recycled view never acts on a stale item.
	 */
	class BookClickListener implements View.OnClickListener
	{
		private BookshelfItem	item;
		private BaseViewHolder	holder;
		public BookClickListener(BookshelfItem item, BaseViewHolder holder) 
		{
			this.item = item;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) 
		{
			// Outside edit mode a book row opens the book and a promotion row opens its resource
			// address; in edit mode either row toggles its checked state.
			if (!isEditMode()) 
			{
				if (holder != null) 
				{
					if (holder instanceof BookViewHolder) 
					{
						// 调试开关打开时先清除该书的缓存
						if (PageRenderer.showTextBounds) 
						{
							BookshelfManager.getInstance().deleteBookCache(context, item.getBookId());
						}
						if (item.getType() == 4)	/* 已下架的书 */
					     {
							ToastUtils.showShortToast(context, "此书为咪咕阅读提供, 已下架, 敬请原谅!!");
					     } 
						else if (!BookshelfManager.getInstance().openBookItem((Activity) context, item)) 
						{
							Toast.makeText(context, context.getResources().getString(R.string.this_book_unexist), Toast.LENGTH_SHORT).show();
						}
					} 
					else 
					{
						// Promotion rows with an empty resource address do nothing on click.
						if (!TextUtils.isEmpty(item.getResourceAddress())) 
						{
							Intent intent = new Intent();
							intent.setClass(context, RechargeActivity.class);
							intent.putExtra(RechargeActivity.EXTRA_URL, item.getResourceAddress());
							context.startActivity(intent);
						}
					}
				}
			} 
			else 
			{
				if (isEditMode() && holder != null && (holder instanceof BookViewHolder || holder instanceof PromoteViewHolder)) 
				{
					// The helper count is updated before the item flag, and only this holder is
					// redrawn, so no notify call is needed for a single toggle.
					if (item.isChecked()) 
					{
						selectionHelper.deselect();
						item.setChecked(false);
						setSelectState(holder,item,SELECT_STATE_UNCHECK);
					} 
					else 
					{
						selectionHelper.select();
						item.setChecked(true);
						setSelectState(holder,item,SELECT_STATE_CHECK);
					}
				}
			}
		}

	}

	class BookLongClickListener implements View.OnLongClickListener
	{

		private BookshelfItem	item;
		private BaseViewHolder	holder;
		BookLongClickListener(BookshelfItem item, BaseViewHolder holder) 
		{
			this.item = item;
			this.holder = holder;
		}

		@Override
		public boolean onLongClick(View v) 
		{
			// Returning false when no listener is set or the shelf is in edit mode leaves the long
			// press unconsumed, so the edit-mode click path still works.
			if (longClickListener != null && !isEditMode()) 
			{
				longClickListener.onBookLongClick(item);
				return true;
			} 
			else 
			{
				return false;
			}
		}

	}

	private static final int	LAST_BOOK_SHELF_ITEM				= 2;
	private static final int	NORMAL_BOOK_SHELF_ITEM				= 0;
	private static final int	PROMOTE_BOOK_SHELF_ITEM				= 1;

	private static final int	SELECT_STATE_CHECK					= 1;
	private static final int	SELECT_STATE_IDEL					= -1;
	private static final int	SELECT_STATE_UNCHECK				= 0;

	private OnBookLongClickListener	longClickListener;

	/**
	 * Registers with the shared ChapterManager, so the adapter stays referenced by it until
	 * unregisterListener is called.
	 */
	public BookShelfAdapter(Context context) 
	{
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		chapterManager = ChapterManager.getInstance();
		chapterManager.addListener(this);
	}

	public void setItems(List<BookshelfItem> items) 
	{
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	public List<BookshelfItem> getItems()
	{
		return items;
	}

	@Override
	public int getItemViewType(int position) 
	{
		// Outside edit mode the position just past the last item is the trailing row. For example,
		// with 3 items the count is 4 and position 3 maps here; with an empty list position 0
		// does. In edit mode there is no trailing row.
		if ((items == null || items.size() == 0 || position == items.size()) && !isEditMode()) 
		{
			return LAST_BOOK_SHELF_ITEM;
		}
		BookshelfItem item = items.get(position);
		// A null entry still gets the book layout, and bindBookItem then leaves it mostly unbound.
		if (item == null) 
		{
			return NORMAL_BOOK_SHELF_ITEM;
		}
		int type = item.getType();
		// 类型 6、7 使用推广项布局
		if (type == 6 || type == 7) 
		{
			return PROMOTE_BOOK_SHELF_ITEM;
		} 
		else 
		{
			return NORMAL_BOOK_SHELF_ITEM;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) 
	{
		RecyclerView.ViewHolder holder = null;
		switch (viewType) 
		{
			case PROMOTE_BOOK_SHELF_ITEM:
				View promoteItemView = inflater.inflate(R.layout.layout_item_shelf_promote, null);
				holder = new PromoteViewHolder(promoteItemView);
				break;
			case LAST_BOOK_SHELF_ITEM:
				View lastItemView = inflater.inflate(R.layout.mb_bookshelf_last_item, null);
				holder = new LastItemViewHolder(lastItemView);
				break;
			case NORMAL_BOOK_SHELF_ITEM:
			default:
				View bookItemView = inflater.inflate(R.layout.mb_bookshelf_item, null);
				holder = new BookViewHolder(bookItemView);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) 
	{
		if (holder instanceof PromoteViewHolder) 
		{
			bindPromoteItem((PromoteViewHolder) holder, position);
		} 
		else if (holder instanceof BookViewHolder) 
		{
			bindBookItem((BookViewHolder) holder, position);
		}
		else if(holder instanceof LastItemViewHolder)
		{
			bindLastItem((LastItemViewHolder) holder);
		}
	}

	/**
	 * The trailing row carries no data; it only needs its click handler reattached on each bind.
	 */
	private void bindLastItem(LastItemViewHolder holder)
	{
		holder.itemView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				new RecommendDialog(context).show();
			}
		});
	}
	private void bindBookItem(BookViewHolder holder, final int position) 
	{
		// The default-cover view is reset first, so a recycled holder does not keep an earlier
		// book's image there.
		holder.defaultCover.setImageDrawable(placeholderDrawable);
		if (items.get(position) != null) 
		{
			final BookshelfItem item = items.get(position);
			if(item.getTitle() != null)
			{
				holder.bookName.setText(item.getTitle());
			}
			bindProgressText(item,holder);
			
			holder.itemView.setOnClickListener(new BookClickListener(item, holder));
			holder.itemView.setOnLongClickListener(new BookLongClickListener(item, holder));
			/*判断是否需要显示作者*/
			if (item.isNetBook()) 
			{
				holder.bookAuthor.setVisibility(View.GONE);
			} 
			else if (item.isComicType()) 
			{
				holder.bookAuthor.setVisibility(View.GONE);
			} 
			else if (item.isWebView()) 
			{
				holder.bookAuthor.setVisibility(View.GONE);
			}else
			{
				holder.bookAuthor.setVisibility(View.GONE);
			}

			// The downloading icon reflects ChapterManager state at bind time; onLoadStart and
			// onLoadFinish rebind the row so it follows download changes.
			if (chapterManager.isBookDownloading(item.getBookId())) 
			{
				holder.downloadingIcon.setVisibility(View.VISIBLE);
			} 
			else 
			{
				holder.downloadingIcon.setVisibility(View.GONE);
			}
			// The selection state is applied after bindProgressText because both write newBadge,
			// and the last write wins.
			if (!isEditMode()) 
			{
				setSelectState(holder,item,SELECT_STATE_IDEL);
			} 
			else if(item.isChecked())
			{
				setSelectState(holder, item, SELECT_STATE_CHECK);
			}else
			{
				setSelectState(holder, item, SELECT_STATE_UNCHECK);
			}
			bindCover(item,holder);
			holder.itemView.setOnClickListener(new BookClickListener(item, holder));
			holder.itemView.setOnLongClickListener(new BookLongClickListener(item, holder));
		}
	}
	private void bindPromoteItem(PromoteViewHolder holder, final int position) 
	{
		if(items.get(position) != null)
		{
			BookshelfItem item = items.get(position);
			holder.title.setText(item.getTitle());
			Glide.with(context).load(item.getImage()).into(holder.cover);
			holder.itemView.setOnClickListener(new BookClickListener(item, holder));
			holder.itemView.setOnLongClickListener(new BookLongClickListener(item, holder));
			if (!isEditMode()) 
			{
				setSelectState(holder, item, SELECT_STATE_IDEL);
			} 
			else if(item.isChecked())
			{
				setSelectState(holder, item, SELECT_STATE_CHECK);
			}else
			{
				setSelectState(holder, item, SELECT_STATE_UNCHECK);
			}
		}
	}

	private void bindCover(BookshelfItem item, BookViewHolder holder) 
	{
		final String url;
		// Local books take their cover from the resource address; network, comic and web-view
		// items take an image URL that first passes through RegexUtil.encodeChinese.
		if (!item.isNetBook() && !item.isComicType() && !item.isWebView()) 
		{
			url = item.getResourceAddress();
		} 
		else
		{
			url = RegexUtil.encodeChinese(item.getImage());
		}
		// The format label applies only to local files; the other kinds hide it.
		if (item.isNetBook() || item.isComicType() || item.isWebView()) 
		{
			holder.cover.setImageDrawable(placeholderDrawable);
			holder.nameLayout.setVisibility(View.GONE);
		} 
		else 
		{
			bindFormatLabel(item, holder);
		}
		// Glide shows the default skin cover until the load completes or if it fails.
		Glide.with(context).load(url).placeholder(R.drawable.ic_bookcover_default_skin_02).into(holder.cover);
	}

	public void setItemActionListener(ItemActionListener itemActionListener) 
	{
		// Each call replaces the helper, so its selected count restarts at zero.
		selectionHelper = new SelectionHelper(itemActionListener);
	}

	class SelectionHelper 
	{
		/**
		 * Counts checked items only through the calls below and is never recomputed from the
		 * items' flags, so every checked-flag change must go through one of them.
		 */
		private int	selectedCount	= 0;

		private ItemActionListener listener;
		
		SelectionHelper(ItemActionListener itemActionListener) 
		{
			this.listener = itemActionListener;
		}

		public void selectAll() 
		{
			// Marks every item as counted, for example 8 of 8, without touching the items; the
			// caller sets their flags.
			selectedCount = items.size();
			listener.onAllSelected();
		}
		public boolean isAllSelected() 
		{
			return selectedCount == items.size();
		}
		/**
		 * Reports all-selected as soon as the count reaches the list size. For example, with 5
		 * items and 4 already checked, one more call gives 5 and fires onAllSelected instead of
		 * onItemSelected.
		 */
		public void select() 
		{
			selectedCount++;
			if (isAllSelected()) 
			{
				listener.onAllSelected();
			} 
			else 
			{
				listener.onItemSelected(selectedCount);
			}
		}
		/**
		 * When the count drops to zero or below, listeners get onNoneSelected rather than a zero
		 * count.
		 */
		public void deselect() 
		{
			selectedCount--;
			if (selectedCount > 0) 
			{
				listener.onItemSelected(selectedCount);
			} 
			else 
			{
				listener.onNoneSelected();
			}
		}
		public void clearSelection() 
		{
			selectedCount = 0;
			listener.onNoneSelected();
		}
	}
	/*****
	 * 选中/未选中/正常的状态
	 *
	 */
	public void setSelectState(BookShelfAdapter.BaseViewHolder baseViewHolder, BookshelfItem item, int selectState) 
	{
		//第二个参数用来更新红点
		if (selectState == SELECT_STATE_CHECK)
		{
			//选中
			baseViewHolder.checkIcon.setImageResource(R.drawable.ico_shelf_checked);
			baseViewHolder.checkLayout.setVisibility(View.VISIBLE);

			if (baseViewHolder.newBadge != null && baseViewHolder.newChapterBadge != null)
			{
				baseViewHolder.newBadge.setVisibility(View.GONE);
				baseViewHolder.newChapterBadge.setVisibility(View.GONE);
			}
		} 
		else if (selectState == SELECT_STATE_UNCHECK) 
		{
			//未选中
			baseViewHolder.checkIcon.setImageResource(R.drawable.ico_shelf_uncheck);
			baseViewHolder.checkLayout.setVisibility(View.VISIBLE);

			if (baseViewHolder.newBadge != null && baseViewHolder.newChapterBadge != null) 
			{
				baseViewHolder.newBadge.setVisibility(View.GONE);
				baseViewHolder.newChapterBadge.setVisibility(View.GONE);
			}
		} 
		else 
		{
			//正常情况
			baseViewHolder.checkLayout.setVisibility(View.GONE);
			if (baseViewHolder.newBadge != null) 
			{
				if (item.hasProgressFlag()) 
				{
					baseViewHolder.newBadge.setVisibility(View.GONE);
				} 
				else 
				{
					baseViewHolder.newBadge.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Leaving edit mode clears every item's checked flag and resets the count. The full refresh
	 * also adds back the trailing row that getItemCount drops in edit mode.
	 */
	public void setEditMode(boolean editMode) 
	{
		this.editMode = editMode;
		if (!editMode) 
		{
			for (BookshelfItem item : items) 
			{
				item.setChecked(false);
			}
			selectionHelper.clearSelection();
		}
		notifyDataSetChanged();
	}
	public void toggleSelectAll() 
	{
		// Does nothing on an empty list or outside edit mode.
		if (items == null || items.size() < 1) 
		{
			return;
		}
		if (!isEditMode()) 
		{
			return ;
		}

		boolean checked = false;
		// When everything is already selected, the toggle clears; otherwise it selects all. The
		// loop then writes the same flag to each item so item flags match the helper count.
		if (selectionHelper.isAllSelected()) 
		{
			selectionHelper.clearSelection();

		} 
		else 
		{
			checked = true;
			selectionHelper.selectAll();

		}
		for (BookshelfItem item : items) 
		{
			item.setChecked(checked);

		}
		notifyDataSetChanged();
	}
	public boolean isEditMode() 
	{
		return editMode;
	}

	/**
	 * The label is made visible first so that only format -1 hides it. Formats 1, 2 and 4 set a
	 * text, 3 sets an empty one, and other values keep whatever text the view already had.
	 */
	private void bindFormatLabel(BookshelfItem item, BookViewHolder holder) 
	{
		holder.nameLayout.setVisibility(View.VISIBLE);
		int format = Book.getFormatFromPath(item.getResourceAddress());

		switch (format) 
		{
			case 1:
			{
				holder.smallName.setText("EPUB");
			}
			break;
	
			case 2:
			{
				holder.smallName.setText("TXT");
			}
			break;
	
			case 4:
			{
				holder.smallName.setText("PDF");
			}
			break;
	
			case 3:
			{
				holder.smallName.setText("");
			}
			break;
	
			case -1:
			{
				holder.nameLayout.setVisibility(View.GONE);
			}
			break;
	
			default:
			{
			}
		}
	}
	public void refreshItem(int position) 
	{
		notifyItemChanged(position);
	}

	private void bindProgressText(BookshelfItem item,BookViewHolder holder) 
	{
		// For network books, unread chapters come from menuId minus chapterIndex. For example,
		// menuId 120 and chapterIndex 100 give 20, shown between the two label strings.
		if(item.isNetBook())
		{
			int chapterIndex = item.getChapterIndex();
			int menuId = item.getMenuId();
			if(menuId != 0 && menuId > chapterIndex && item.hasProgressFlag())
			{
				int restCount = menuId - chapterIndex;
				holder.progressText.setText(Html.fromHtml(buildProgressHtml(
						holder.progressText.getResources().getString(R.string.bookshelfadapter_1), restCount + "", holder.progressText.getResources().getString(R.string.bookshelfadapter_2))));
				// A locked book with fewer than 40 unread chapters shows newChapterBadge and hides
				// newBadge. In idle state setSelectState then leaves newBadge hidden, because this
				// branch needs the progress flag.
				if(item.isLocked() && restCount < 40)
				{
					holder.newChapterBadge.setVisibility(View.VISIBLE);
					// 章节未点亮，并且未读章节小于40章，显示快去点亮
					holder.newBadge.setVisibility(View.GONE);
					// 当快去点亮显示的时候后，不再显示“更新了几章"
				}
				else
				{
					holder.newChapterBadge.setVisibility(View.GONE);
				}
			}
			else if(!item.hasProgressFlag())
			{
				holder.progressText.setText(R.string.bookshelfadapter_3);
				holder.newChapterBadge.setVisibility(View.GONE);
			}
			else
			{
				// The progress flag is set but no positive chapter gap exists, so the number is
				// passed empty and buildProgressHtml drops that segment.
				holder.progressText.setText(Html.fromHtml(buildProgressHtml(holder.progressText.getResources().getString(R.string.bookshelfadapter_1), "",holder.progressText.getResources().getString(R.string.bookshelfadapter_2))));
				holder.newChapterBadge.setVisibility(View.GONE);
			}
			holder.progressText.setVisibility(View.VISIBLE);
		} 
		else if(item.isComicType())
		{
			if(!item.hasProgressFlag())
			{
				holder.progressText.setText(R.string.bookshelfadapter_3);
				holder.progressText.setVisibility(View.VISIBLE);
			} 
			else 
			{
				holder.progressText.setVisibility(View.GONE);
			}
			holder.newChapterBadge.setVisibility(View.GONE);
		} 
		else if(item.isWebView())
		{
			holder.progressText.setVisibility(View.GONE);
			holder.newChapterBadge.setVisibility(View.GONE);
		}
		else
		{
			if (!item.hasProgressFlag()) 
			{
				holder.progressText.setText(R.string.bookshelfadapter_3);
			}
			else
			{
				// Local books show the unread share as 100 minus read progress. For example,
				// progress 35 displays 65.
				String unreadPercent = 100 - item.getProgress() + "";
				holder.progressText.setText(Html.fromHtml(buildProgressHtml(holder.progressText.getResources().getString(R.string.bookshelfadapter_1), unreadPercent, "")));
			}
			holder.progressText.setVisibility(View.VISIBLE);
			holder.newChapterBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Wraps each non-null, non-empty piece in its own font tag and joins them in label, number,
	 * unit order. Empty pieces add nothing, so passing an empty number yields just the label and
	 * unit spans.
	 */
	private String buildProgressHtml(String label, String number, String unit) 
	{
		String out = "";
		if(label != null && !label.equals(""))
		{
			out = "<font color=#8C0D3F73>" + label + "</font>";
		}
		if (number != null && !number.equals(""))
		{
			out += "<font color=#EE7602>" + number + "</font>";
		}
		if (unit != null && !unit.equals("")) 
		{
			out += "<font color=#8C0D3F73>" + unit + "</font>";
		}
		return out;
	}

	@Override
	public int getItemCount() 
	{
		// Edit mode drops the trailing row so only real items can be selected.
		return isEditMode() ? items.size() : items.size() + 1;
	}

	@Override
	public void onProgress(int bookId, int progress) 
	{

	}

	/*********
	 * 
	 * 进度开始
	 */
	@Override
	public void onLoadStart(final int bookId) 
	{
		Observable.create(new ObservableOnSubscribe<Integer>() 
		{

			@Override
			public void subscribe(ObservableEmitter<Integer> emitter) throws Exception 
			{
				// Emits the index of the first item with a matching book id, or nothing if the
				// book is not on the shelf; a duplicate id later in the list is not refreshed.
				for (int i = 0; i < items.size(); i++) 
				{
					BookshelfItem item = items.get(i);
					if (bookId == item.getBookId() ) 
					{
						emitter.onNext(i);
						break;
					}
				}
				emitter.onComplete();
			}

		})
		.subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
		.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
		.subscribe(new io.reactivex.functions.Consumer<Integer>() 
		{
			@Override
			public void accept(Integer t) throws Exception 
			{
				notifyItemChanged(t);
			}
		});
	}

	@Override
	public void onLoadFinish(int bookId) 
	{
		// Finishing a load needs the same single-row refresh as starting one.
		onLoadStart(bookId);
	}

	/*****
	 * 取消注册监听器
	 * 
	 */
	public void unregisterListener() 
	{
		// Must be called when the adapter is discarded, since the constructor's registration
		// otherwise keeps ChapterManager calling back into it.
		chapterManager.removeListener(this);
	}

	/**
	 * 设置一本书被长点击之后的响应函数
	 * 
	 * @param listener
	 */
	public void setOnBookLongClickListener(OnBookLongClickListener listener) 
	{
		this.longClickListener = listener;
	}

	public static interface OnBookLongClickListener 
	{
		public void onBookLongClick(BookshelfItem item);
	}
}
