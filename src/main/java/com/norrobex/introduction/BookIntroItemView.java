/*
 * Shows one book as a tappable list row with its name, author, type and cover, and opens
 * BookIntroductionActivity when the row is tapped. bindBook copies the book's fields into this
 * view before the show methods read them back into the text views. The cover comes from Glide, or
 * from setBookCover or onBitmapLoaded when the image loader calls back. A tap sends either the
 * whole bookInfo or only bookId to the activity, then counts an "intro_recom" behavior event.
 */
package com.norrobex.introduction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.jb.kdbook.R;

import jb.activity.mbook.bean.book.GGSimpleBookInfo;

public class BookIntroItemView extends RelativeLayout
  implements View.OnClickListener, ImageLoader.ImageCallback
{
  String author;
  /**
   * When non-null, onClick passes this object to the activity instead of bookId; bindBook never
   * sets it.
   */
  BookInfo bookInfo;
  int bookId;
  String bookName;
  private int defaultBgColor = -4269593;
  private int altBgColor = -789517;
  ImageView coverView = null;
  Context context;
  private LayoutInflater inflater = null;
  TextView nameView = null;
  TextView authorView = null;
  TextView hitsView = null;
  View itemView = null;
  View listItemView = null;
  String type;
  ImageLoader imageLoader = ImageLoader.getInstance();

  public BookIntroItemView(Context context) {
    super(context);
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    initViews();
  }

  private void initViews() {
    // Inflating with this view as root attaches the layout's contents to this RelativeLayout, so
    // itemView refers to this view itself and the finds below search its new children.
    this.itemView = this.inflater.inflate(R.layout.mb_book_introduction_listview_item_layout, this);

    this.listItemView = this.itemView.findViewById(R.id.listview_item);
    this.coverView = ((ImageView)this.itemView.findViewById(R.id.bookcover));
    this.nameView = ((TextView)this.itemView.findViewById(R.id.name));
    this.authorView = ((TextView)this.itemView.findViewById(R.id.author));
    this.hitsView = ((TextView)this.itemView.findViewById(R.id.hits));
    // The whole row handles clicks, not only the inner list item view.
    setOnClickListener(this);
    setFocusable(true);
    setClickable(true);
  }

  /**
   * The fields must be assigned first, because each show method reads them rather than the book.
   */
  public void bindBook(GGSimpleBookInfo book) {
    this.bookId = book.getBookId();
    this.bookName = book.getBookName();
    this.author = book.getAuthor();
    this.type = book.getType();
    showAuthor();
    showType();
    showBookName();

    // Glide loads the cover straight into coverView; this path does not pass through
    // onBitmapLoaded.
    Glide.with(context).load(book.getImageSrc()).into(coverView);

  }

  public void setBookCover(Bitmap bitmap)
  {
    try
    {
      // A null bitmap falls back to the default skin cover instead of leaving an empty image.
      if (bitmap == null)
        this.coverView.setImageResource(R.drawable.ic_bookcover_default_skin_02);
      else
        this.coverView.setImageBitmap(bitmap);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void showBookName()
  {
    this.nameView.setText(this.bookName);
  }

  public void showAuthor()
  {
    this.authorView.setText(this.author);
  }

  public void showType()
  {
    this.hitsView.setText(this.type);
  }

  @Override
  public boolean isRecycle()
  {
    return false;
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap, String imgSrc) {
    // A null result keeps whatever image coverView already shows, so a failed load never blanks an
    // existing cover.
    if (bitmap != null)
      AnimationHelper.fadeInImage(this.coverView, bitmap);
  }

  @Override
  public void onClick(View v)
  {
    // Without bookInfo the activity receives only the "bookid" extra; a failure to start it is
    // caught and printed.
    if (this.bookInfo == null)
    {
      Intent intent;
      try
      {
        intent = new Intent(this.context, BookIntroductionActivity.class);
        intent.putExtra("bookid", this.bookId);
        getContext().startActivity( intent);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      Intent intent = new Intent(getContext(), BookIntroductionActivity.class);
      // CLEAR_TOP reuses an existing BookIntroductionActivity in the task and removes the
      // activities above it.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("BOOKINFO_KEY", this.bookInfo);
      getContext().startActivity( intent);
    }

    // Counted after either branch, even when starting the activity threw in the first branch.
    Statistics.incrementBehaviorCount("intro_recom");
  }
}
