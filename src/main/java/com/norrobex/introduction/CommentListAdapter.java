/*
 * Supplies rows of CommentInfoNew for a list view, each showing the poster's name, level, avatar,
 * text and a shortened publish time. The adapter keeps its own list, filled from a
 * DCCommentListNew at construction and later replaced or extended by updateComments, which
 * notifies the list view. Rows reuse inflated views through a holder kept in the view tag, and
 * avatars load through the loadImage method inherited from CachedImageAdapter.
 */
package com.norrobex.introduction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.protocol.control.dataControl.DCCommentListNew;
import com.norrobex.protocol.data.CommentInfoNew;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CommentListAdapter extends CachedImageAdapter
{
  private  LayoutInflater inflater;
  /**
   * Never null; it is created in the constructor, and all reads and updates go through it.
   */
  private List<CommentInfoNew> comments;

  public CommentListAdapter(Context context, DCCommentListNew commentList)
  {
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.comments = new ArrayList<>();
    // A null commentList gives an empty adapter; a non-null one must return a non-null list,
    // because addAll rejects null.
    if (commentList != null)
      this.comments.addAll(commentList.getCommentList());
  }

  @Override
  public int getCount() {
    return this.comments.size();
  }

  @Override
  public Object getItem(int position) {
    return this.comments.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are positions, so they are not stable across updates.
    return position;
  }

  @Override
  public View getView(int position, View contentView, ViewGroup parent)
  {
    CommentListAdapter.CommentViewHolder holder;
    // A new row is inflated and given a holder only when no recycled view is offered; recycled
    // rows reuse the holder stored in their tag.
    if (contentView == null) {
      contentView = this.inflater.inflate(R.layout.mb_introduction_vpc_commentitem, null);
      holder = new CommentListAdapter.CommentViewHolder(contentView);
      contentView.setTag(holder);
    } else {
      holder = (CommentListAdapter.CommentViewHolder)contentView.getTag();
    }
    holder.bind(this.comments.get(position));
    return contentView;
  }

  public void updateComments(DCCommentListNew commentList, boolean append)
  {
    // With append false the list is cleared first, so a null commentList then leaves the adapter
    // empty.
    if (!append){
      this.comments.clear();
    }
    if (commentList != null){
      this.comments.addAll(commentList.getCommentList());
    }
    notifyDataSetChanged();
  }

  private class CommentViewHolder
  {
    private TextView contentView;
    private ImageView headView;
    private TextView nameView;
    private TextView dateView;
    private TextView levelView;

    private CommentViewHolder(View itemView)
    {
      this.contentView = ((TextView)itemView.findViewById(R.id.introduction_vpc_tv_comments));
      // Reply and agree buttons stay invisible but keep their space in the layout.
      itemView.findViewById(R.id.introduction_vpc_btn_reply).setVisibility(View.INVISIBLE);
      itemView.findViewById(R.id.introduction_vpc_btn_agree).setVisibility(View.INVISIBLE);
      this.headView = ((ImageView)itemView.findViewById(R.id.introduction_vpc_iv_head));
      this.nameView = ((TextView)itemView.findViewById(R.id.introduction_vpc_tv_username));
      this.dateView = ((TextView)itemView.findViewById(R.id.introduction_vpc_tv_date));
      this.levelView = ((TextView)itemView.findViewById(R.id.introduction_vpc_tv_level));
    }

    private void bind(CommentInfoNew comment) {
      // A null comment leaves the recycled row showing its previous content.
      if (comment != null) {
        this.nameView.setText(comment.getShowName() == null ? "" : comment.getShowName());

        String str = comment.getCommentContent();
        this.contentView.setText(str == null ? "" : str);

        str = comment.getLevelname();
        this.levelView.setText(str == null ? "" : str);

        str = comment.getPubTime();
        // Keep only the date and time up to minutes; shorter or missing values stay as they are
        try {
          // A value like "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm"; a null value throws
          // here, is caught, and shows as an empty string below.
          str = str.substring(0, 16);
        }
        catch (Exception localException){
        }
        this.dateView.setText(str == null ? "" : str);

        // mb_dialog_icon is passed as the placeholder image for the avatar.
        loadImage(this.headView, R.drawable.mb_dialog_icon, comment.getImgsrc());
      }
    }
  }
}
