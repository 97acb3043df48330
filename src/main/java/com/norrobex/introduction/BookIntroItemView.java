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

  public BookIntroItemView(Context paramContext) {
    super(paramContext);
    this.inflater = LayoutInflater.from(paramContext);
    this.context = paramContext;
    initViews();
  }

  private void initViews() {
    this.itemView = this.inflater.inflate(R.layout.mb_book_introduction_listview_item_layout, this);

    this.listItemView = this.itemView.findViewById(R.id.listview_item);
    this.coverView = ((ImageView)this.itemView.findViewById(R.id.bookcover));
    this.nameView = ((TextView)this.itemView.findViewById(R.id.name));
    this.authorView = ((TextView)this.itemView.findViewById(R.id.author));
    this.hitsView = ((TextView)this.itemView.findViewById(R.id.hits));
    setOnClickListener(this);
    setFocusable(true);
    setClickable(true);
  }

  public void bindBook(GGSimpleBookInfo paramGGSimpleBookInfo) {
    this.bookId = paramGGSimpleBookInfo.getBookId();
    this.bookName = paramGGSimpleBookInfo.getBookName();
    this.author = paramGGSimpleBookInfo.getAuthor();
    this.type = paramGGSimpleBookInfo.getType();
    showAuthor();
    showType();
    showBookName();

    Glide.with(context).load(paramGGSimpleBookInfo.getImageSrc()).into(coverView);

  }

  public void setBookCover(Bitmap paramBitmap)
  {
    try
    {
      if (paramBitmap == null)
        this.coverView.setImageResource(R.drawable.ic_bookcover_default_skin_02);
      else
        this.coverView.setImageBitmap(paramBitmap);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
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
    if (bitmap != null)
      AnimationHelper.fadeInImage(this.coverView, bitmap);
  }

  @Override
  public void onClick(View paramView)
  {
    if (this.bookInfo == null)
    {
      Intent localIntent;
      try
      {
        localIntent = new Intent(this.context, BookIntroductionActivity.class);
        localIntent.putExtra("bookid", this.bookId);
        getContext().startActivity( localIntent);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    else
    {
      Intent localIntent = new Intent(getContext(), BookIntroductionActivity.class);
      localIntent.setFlags(67108864);
      localIntent.putExtra("BOOKINFO_KEY", this.bookInfo);
      getContext().startActivity( localIntent);
    }

    Statistics.incrementBehaviorCount("intro_recom");
  }
}
