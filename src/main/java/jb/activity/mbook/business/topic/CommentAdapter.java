/*
 * Feeds a comment list view from two sections, hot comments followed by latest comments, merged
 * into one flat list that backs every row position. The loaders setComments, addComment and
 * appendComments keep that flat list in step with the two section lists. getView binds each row
 * from the flat list through bindTag, bindContent and bindAvatar. Locally recorded praise counts
 * override a comment's server count while binding and mark it praised, which disables its praise
 * button. Avatars already in memory are shown at once; others wait until onBitmapLoaded delivers a
 * bitmap whose url matches the view's tag.
 */
package jb.activity.mbook.business.topic;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.ImageLoader;
import com.norrobex.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jb.activity.mbook.R;

public class CommentAdapter extends BaseAdapter implements ImageLoader.ImageCallback {
    /**
     * Avatar views waiting for an asynchronous load; onBitmapLoaded takes a view off this list
     * once its bitmap arrives.
     */
    private List<ImageView> imageViewsPendingLoad = new ArrayList<ImageView>();

    private ImageLoader imageLoader;
    /**
     * Receives praise and reply taps; while it is null, taps do nothing.
     */
    public OnItemActionListener listener;

    private Context context;

    /**
     * Flat list read by getCount, getItem and getView: hot comments first, then latest comments,
     * in the order setComments appended them.
     */
    private ArrayList<TopicComment> items;
    private ArrayList<TopicComment> hotComments;
    private ArrayList<TopicComment> latestComments;

    private LayoutInflater inflater;
    /**
     * Filled by callers through getPraiseCounts and read in bindContent, where a matching entry
     * replaces the comment's count and marks it praised.
     */
    private HashMap<Integer, Integer> praiseCounts;//本地记录的评论点赞数 map<评论id，被赞数>

    /**
     * When true, getView hides the praise and reply buttons of each bound row.
     */
    private boolean hideActions = false;

    public CommentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = AsyncImageLoader.getInstance();
        this.items = new ArrayList<>();
        this.hotComments = new ArrayList<>();
        this.latestComments = new ArrayList<>();
        this.praiseCounts = new HashMap<>();
    }

    public void setHideActions(boolean hideActions) {
        this.hideActions = hideActions;
    }

    /**
     * Stores the given list object itself as the row source, so addComment clearing it also
     * empties the caller's list.
     */
    public void setItems(ArrayList<TopicComment> items) {
        this.items = items;
    }

    public void setHotComments(ArrayList<TopicComment> hotComments) {
        this.hotComments = hotComments;
    }

    public ArrayList<TopicComment> getLatestComments() {
        return latestComments;
    }

    public void setLatestComments(ArrayList<TopicComment> latestComments) {
        this.latestComments = latestComments;
    }

    /**
     * Puts the new comment at the top of the latest section and rebuilds the flat list. For
     * example, with 2 hot and 3 latest comments it lands at row 2 and the count becomes 6. As with
     * any BaseAdapter, the view redraws only after the caller calls notifyDataSetChanged.
     */
    public void addComment(TopicComment comment) {
        if (latestComments != null) {
            latestComments.add(0, comment);
        }
        // Cleared first because setComments only appends; without this every existing row would
        // appear twice.
        items.clear();
        setComments(hotComments, latestComments);
    }

    /**
     * Appends each non-null section to the flat list, hot before latest, and records it as the
     * current section. A null section keeps the stored one but adds none of its rows. The flat
     * list is not cleared here, so a reload must clear it first.
     */
    public void setComments(ArrayList<TopicComment> hotComments, ArrayList<TopicComment> latestComments) {
        if (hotComments != null) {
            setHotComments(hotComments);
            items.addAll(hotComments);
        }

        if (latestComments != null) {
            setLatestComments(latestComments);
            items.addAll(latestComments);
        }
    }

    /**
     * Adds a further page to the end of both the latest section and the flat list, so the new rows
     * follow every earlier row; a null page is ignored.
     */
    public void appendComments(ArrayList<TopicComment> latestComments) {
        if (latestComments != null) {
            this.latestComments.addAll(latestComments);
            items.addAll(latestComments);
        }
    }

    /**
     * Hides the middle of a name longer than 7 characters, keeping the first 4 and the last 3:
     * abcdefghij has middle efg and becomes abcd**hij. A name that is null, empty or at most 7
     * characters long becomes eight asterisks.
     */
    public String maskName(String username) {
        if (!TextUtils.isEmpty(username) && username.length() > 7) {
            int len = username.length();
            String middle = username.substring(4, len - 3);
            // String.replace swaps every occurrence of the middle text, not only the one starting
            // at index 4.
            return username.replace(middle, "**");
        }
        return "********";
    }

    public List<TopicComment> getItems() {
        return items;
    }

    public HashMap<Integer, Integer> getPraiseCounts() {
        return praiseCounts;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the row rather than the comment
        // when addComment shifts rows down.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates a fresh row only when there is no recycled view to reuse; the holder stored as
        // the view's tag spares later binds the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_comment_layout, null);

            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.titleLine = convertView.findViewById(R.id.item_title_line);
            holder.divider = convertView.findViewById(R.id.item_divider);

            holder.avatar = (CircularImage) convertView.findViewById(R.id.item_commenter_avatar);
            holder.commenterLevel = (TextView) convertView.findViewById(R.id.item_commenter_level);
            holder.commenterName = (TextView) convertView.findViewById(R.id.item_commenter_name);
            holder.commenterFloor = (TextView) convertView.findViewById(R.id.item_commenter_floor);
            holder.commentContent = (TextView) convertView.findViewById(R.id.item_comment_content);
            holder.commentTime = (TextView) convertView.findViewById(R.id.item_comment_time);
            holder.praiseButton = (Button) convertView.findViewById(R.id.item_praise_btn);
            holder.replyButton = (Button) convertView.findViewById(R.id.item_reply_btn);
            holder.targetLayout = (ViewGroup) convertView.findViewById(R.id.item_comment_target_lay);
            holder.targetName = (TextView) convertView.findViewById(R.id.item_comment_target_name);
            holder.targetFloor = (TextView) convertView.findViewById(R.id.item_comment_target_floor);
            holder.targetContent = (TextView) convertView.findViewById(R.id.item_comment_target_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (items != null && items.size() >= 0) {
            TopicComment comment = items.get(position);
            // bindContent must run before the isPraise check below, because it can mark the
            // comment praised from the local counts.
            bindTag(holder, comment);
            bindContent(holder, comment);
            bindAvatar(holder, comment);
            // The else branch matters for recycled rows, which would otherwise keep the previous
            // comment's disabled state.
            if (comment.isPraise()) {
                holder.praiseButton.setEnabled(false);
            } else {
                holder.praiseButton.setEnabled(true);
            }
            // Only hides the buttons; no branch here shows them again.
            if (hideActions) {
                holder.praiseButton.setVisibility(View.GONE);
                holder.replyButton.setVisibility(View.GONE);
            }
        }

        // Listeners are set on every bind so that a recycled button reports this row's position,
        // not the one it was first built for.
        holder.praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(ACTION_PRAISE, position);
                }
            }
        });

        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(ACTION_REPLY, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Ignores null observers, which the base DataSetObservable would reject with an exception.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (null != observer) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Shows a section header above the first comment of the hot or latest section and hides the
     * divider there. Every other row gets the divider and no header. Resetting visibility first
     * keeps a recycled header row from showing its header on a plain row.
     */
    private void bindTag(ViewHolder holder, TopicComment comment) {
        if (null == comment || null == holder) {
            return;
        }

        holder.title.setVisibility(View.GONE);
        holder.titleLine.setVisibility(View.GONE);
        holder.divider.setVisibility(View.VISIBLE);

        // Only comments flagged as first get a header; a first comment with any other data type
        // keeps the plain layout.
        if (comment.isFirst()) {
            switch (comment.getDataType()) {
                case TopicComment.DATA_TYPE_HOT:
                    holder.title.setVisibility(View.VISIBLE);
                    holder.titleLine.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                    holder.title.setText("最热");
                    break;
                case TopicComment.DATA_TYPE_LATEST:
                    holder.title.setVisibility(View.VISIBLE);
                    holder.titleLine.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                    holder.title.setText("最新");
                    break;
            }
        }
    }

    private void bindContent(ViewHolder holder, TopicComment comment) {
        if (null == holder || null == comment) {
            return;
        }

        holder.commenterLevel.setText(comment.getCommenterScoreLevel());
        // Prefers the nickname; without one, the commenter's account string is shown masked by
        // maskName.
        if (!TextUtils.isEmpty(comment.getCommenterNickName())) {
            holder.commenterName.setText(comment.getCommenterNickName());
        } else {
            holder.commenterName.setText(maskName(comment.getCommenterGg()));
        }

        // This writes into the comment object, not only into the view. A praise recorded on this
        // device therefore still shows when a fresh comment object with the same id is bound.
        if (praiseCounts != null && praiseCounts.containsKey(comment.getCommentId())) {
            comment.setPraiseNum(praiseCounts.get(comment.getCommentId()));
            comment.setPraise(true);
        }

        holder.commenterFloor.setText(comment.getCommenterStorey() + "楼");
        holder.commentContent.setText(comment.getCommentContent());
        holder.commentTime.setText(comment.getCommentTime());
        // The praise count is shown as the button's text.
        holder.praiseButton.setText("" + comment.getPraiseNum());

        // The quoted reply block appears only when the reply target, its content and its storey
        // are all non-empty. Hiding it otherwise also clears it from recycled rows.
        if (TextUtils.isEmpty(comment.getReplyTo())
                || TextUtils.isEmpty(comment.getReplyCommentContent())
                || TextUtils.isEmpty(comment.getReplyToUserStorey())) {
            holder.targetLayout.setVisibility(View.GONE);
        } else {
            holder.targetLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(comment.getReplyToUserNickName())) {
                holder.targetName.setText(comment.getReplyToUserNickName());
            } else {
                holder.targetName.setText(maskName(comment.getReplyTo()));
            }
            holder.targetFloor.setText(comment.getReplyToUserStorey() + "楼");
            holder.targetContent.setText(comment.getReplyCommentContent());
        }
    }

    /**
     * Tags the avatar view with its url so that a late load is applied only if the view still
     * shows that commenter. A bitmap already in memory fades in at once. Otherwise the view is
     * queued, and a load into the cover cache directory starts with this adapter as callback. With
     * no url, the tag is cleared and the default icon is shown, so a pending load for the old url
     * no longer matches.
     */
    private void bindAvatar(ViewHolder holder, TopicComment comment) {
        if (null == comment || null == holder) {
            return;
        }

        if (!TextUtils.isEmpty(comment.getCommenterAvatar()) && null != holder.avatar) {
            holder.avatar.setTag(comment.getCommenterAvatar());
            Bitmap avatar = imageLoader.getFromMemory(comment.getCommenterAvatar());
            if (null != avatar) {
                AnimationHelper.fadeInImage(holder.avatar, avatar);
            } else {
                imageViewsPendingLoad.add(holder.avatar);
                imageLoader.loadBitmap(AppConfig.coverCacheDir, comment.getCommenterAvatar(),
                        this, true);
            }
        } else {
            holder.avatar.setTag(null);
            holder.avatar.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.mb_default_app_icon));
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url) {
        for (Iterator<ImageView> iterator = imageViewsPendingLoad.iterator(); iterator.hasNext(); ) {
            ImageView imageView = iterator.next();
            if (null != bitmap && !TextUtils.isEmpty((String) imageView.getTag())
                    && ((String) imageView.getTag()).equals(url)) {
                imageView.setImageBitmap(bitmap);
                imageViewsPendingLoad.remove(imageView);
                break;
            }
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    /**
     * Caches a row's child views; stored as the row's tag when the row is first inflated.
     */
    class ViewHolder {
        TextView title;
        View titleLine;
        View divider;

        CircularImage avatar;
        TextView commenterLevel;
        TextView commenterName;
        TextView commenterFloor;
        TextView commentContent;
        TextView commentTime;
        Button praiseButton;
        Button replyButton;

        ViewGroup targetLayout;
        TextView targetName;
        TextView targetFloor;
        TextView targetContent;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Action codes passed as the first argument of onItemAction; the second argument is the row's
     * position in the flat list.
     */
    public static final int ACTION_PRAISE = 0x101010;
    public static final int ACTION_REPLY = 0x202020;

    public interface OnItemActionListener {
        void onItemAction(int action, int target);
    }
}
