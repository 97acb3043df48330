/*
 * Backs a list of book comments in which the hot comments come first and the newer comments
 * follow, with hotCount marking where the second group starts. getView reuses row views through
 * CommentViewHolder. It shows a section title on the first row of each group and wires the reply
 * and agree buttons to one shared click listener. That listener sends agree taps to applaud and
 * reply taps to the reply ActionListener, or shows a login toast when the constructor was told the
 * user is logged out. The public update methods change matching entries in place and then refresh
 * the list.
 */
package com.norrobex.introduction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.control.dataControl.DCCommentListNew;
import com.norrobex.protocol.data.CommentInfoNew;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CommentAdapter extends CachedImageAdapter {
    private LayoutInflater inflater;
    /**
     * Hot entries occupy indices 0 to hotCount-1 and newer entries follow. The same comment key
     * may appear in both groups, which is why applaud updates a second entry.
     */
    private List<CommentInfoNew> comments;
    private View.OnClickListener clickListener;
    private String hotTitle;
    private String newTitle;

    /**
     * Number of hot entries at the front of comments. It is set only when a full list is loaded,
     * so appendComments leaves it unchanged. It stays 0 when the constructor receives null.
     */
    private int hotCount;

    /**
     * Played one after the other on an agree button: applaud starts zoomUpAnim, and its end
     * listener starts zoomDownAnim. Both instances are shared by every row.
     */
    private Animation zoomUpAnim, zoomDownAnim;

    /**
     * The agree listener is told after the local count has been raised; the reply listener
     * receives the tapped comment.
     */
    private ActionListener agreeListener, replyListener;

    /**
     * isLogin is captured by the click listener, which keeps the value given here for the
     * adapter's whole lifetime.
     */
    public CommentAdapter(Context context, DCCommentListNew comments, final boolean isLogin) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        hotTitle = context.getString(R.string.introduction_text_comment_hot);
        newTitle = context.getString(R.string.introduction_text_comment_new);

        // One listener serves every row. The agree button's tag holds its row position and every
        // other button's tag holds its CommentInfoNew, so both tags must stay in step with bind.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.introduction_vpc_btn_agree:
                        if (isLogin) {
                            int position = (Integer) v.getTag();
                            applaud((Button) v, CommentAdapter.this.comments.get(position), position);
                        } else {
                            ToastUtils.showToast(context, R.string.introduction_txt_comment_applaud_login, Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                        // Every view other than the agree button is handled as a reply button.
                        if (isLogin) {
                            notifyReply((Button) v, (CommentInfoNew) v.getTag());
                        } else {
                            ToastUtils.showToast(context, R.string.introduction_txt_comment_reply_login, Toast.LENGTH_SHORT);
                        }
                }
            }
        };

        zoomUpAnim = AnimationUtils.loadAnimation(context, R.anim.mb_zoom_up);
        zoomDownAnim = AnimationUtils.loadAnimation(context, R.anim.mb_zoom_down);

        // The adapter owns its own ArrayList, so the later clear and addAll calls do not touch the
        // source lists.
        this.comments = new ArrayList<>();

        if (comments != null) {
            this.comments.addAll(comments.getHotcommentList());
            // Measured between the two addAll calls, so it counts only the hot entries.
            hotCount = this.comments.size();
            this.comments.addAll(comments.getCommentList());
        }
    }

    /**
     * Does nothing when no reply listener has been set.
     */
    private void notifyReply(Button btn, CommentInfoNew comment) {
        if (replyListener != null)
            replyListener.onAction(btn, comment);
    }

    /**
     * Records an agree on the tapped row and updates the screen before informing agreeListener. It
     * disables the button, plays the zoom animations, raises the shown number, marks the comment
     * as agreed and copies the change to the same comment's other entry. Comments with key 0 are
     * ignored.
     */
    private void applaud(final Button btn, final CommentInfoNew comment, int position) {
        long commentKey = comment.getKey();

        if (commentKey != 0) {
            // Matches bind, which enables the agree button only while isAgreed is 1.
            btn.setEnabled(false);

            btn.startAnimation(zoomUpAnim);

            // zoomUpAnim is shared, so this replaces any listener set by an earlier tap, and the
            // down animation plays on this button.
            zoomUpAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btn.startAnimation(zoomDownAnim);
                }
            });

            // Reads the count back from the button text. With no agrees yet, the text is the
            // applaud label: parsing fails, count stays 0 and becomes 1. A text of 5 becomes 6.
            int count = 0;
            try {
                count = Integer.parseInt(btn.getText().toString());
            } catch (Exception e) {

            }
            count++;
            btn.setText(count + "");
            // 0 marks the comment as agreed; 1 means not yet agreed, as bind and cancelAgree show.
            comment.setIsAgreed(0);
            comment.setUpCount(count);

            // For a hot row the search covers every later entry, which includes the whole newer
            // group. For a newer row it covers the hot group only. Only the first entry with the
            // same key is updated, and the list refreshes only when one is found.
            if (position < hotCount) {
                for (int i = position + 1; i < comments.size(); i++) {
                    if (comment.getKey() == comments.get(i).getKey()) {
                        CommentInfoNew sameComment = comments.get(i);
                        sameComment.setIsAgreed(0);
                        sameComment.setUpCount(sameComment.getUpCount() + 1);
                        notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                for (int i = 0; i < hotCount; i++) {
                    if (comment.getKey() == comments.get(i).getKey()) {
                        CommentInfoNew sameComment = comments.get(i);
                        sameComment.setIsAgreed(0);
                        sameComment.setUpCount(sameComment.getUpCount() + 1);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }

            // Called after the local changes, with the same comment object.
            if (agreeListener != null)
                agreeListener.onAction(btn, comment);
        }
    }

    /**
     * Adds count to the reply count of the first comment with this key. For a comment listed in
     * both groups, only the hot copy changes. The list refreshes even if nothing matched.
     */
    public void addCommentCount(long key, int count) {
        for (CommentInfoNew comment : comments) {
            if (comment.getKey() == key) {
                comment.setCommentCount(comment.getCommentCount() + count);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Does nothing when ok is false. Otherwise it marks the first entry with this key as agreed
     * and adds one to its count.
     */
    public void updateAgreed(long key, boolean ok) {
        if (!ok)
            return;

        for (CommentInfoNew comment : comments) {
            if (comment.getKey() == key) {
                comment.setIsAgreed(0);
                comment.setUpCount(comment.getUpCount() + 1);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Reverses an agree on the first entry with this key. isAgreed goes back to 1, which
     * re-enables the button on the next bind, and the count drops by one.
     */
    public void cancelAgree(long key) {
        for (CommentInfoNew comment : comments) {
            if (comment.getKey() == key) {
                comment.setIsAgreed(1);
                comment.setUpCount(comment.getUpCount() - 1);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Matches by id string rather than by key and adds one reply.
     */
    public void addReplyCount(String id) {
        for (CommentInfoNew comment : comments) {
            if (comment.getId().equals(id)) {
                comment.setCommentCount(comment.getCommentCount() + 1);
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    /**
     * Row ids are positions, not comment keys.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Example with 3 hot and 7 newer comments: position 0 gets the hot title, position 3 the newer
     * title, and position 2 hides its divider just above the newer title. With no hot comments,
     * position 0 equals hotCount and gets the newer title.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder vHolder;

        // Recycled rows keep their holder in the view tag. Title, divider and data are set again
        // on every call, since the row may have shown another position.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.mb_introduction_vpc_commentitem, null);
            vHolder = new CommentViewHolder(convertView);
            convertView.setTag(vHolder);
        } else {
            vHolder = (CommentViewHolder) convertView.getTag();
        }

        if (position == 0 && hotCount > 0)
            vHolder.setTitle(true, hotTitle);
        else if (position == hotCount && comments.size() - hotCount > 0)
            vHolder.setTitle(true, newTitle);
        else
            vHolder.setTitle(false, null);

        if (position == hotCount - 1 && comments.size() - hotCount > 0)
            vHolder.setDividerVisible(false);
        else
            vHolder.setDividerVisible(true);

        vHolder.bind(comments.get(position), position);

        return convertView;
    }

    /**
     * Replaces every entry and recounts hotCount from the new hot list. With null, the list is
     * emptied and hotCount keeps its old value, which getView does not read while the list is
     * empty.
     */
    public void setComments(DCCommentListNew newComments) {
        comments.clear();

        if (newComments != null) {
            comments.addAll(newComments.getHotcommentList());
            hotCount = this.comments.size();
            comments.addAll(newComments.getCommentList());
        }

        notifyDataSetChanged();
    }

    /**
     * Adds only newer comments at the end. Any hot list in newComments is ignored and hotCount is
     * unchanged.
     */
    public void appendComments(DCCommentListNew newComments) {
        if (newComments != null)
            comments.addAll(newComments.getCommentList());

        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views. It is created once per inflated row and found again through
     * the view tag.
     */
    private class CommentViewHolder {
        private TextView userNameView;
        private TextView commentsView;
        private TextView dateView;
        private TextView titleView;
        private Button replyButton, agreeButton;
        private ImageView headImage, vipIcon;
        private TextView levelView;
        private View divider;

        private CommentViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.introduction_vpc_tc_title);
            divider = convertView.findViewById(R.id.introduction_vpc_v_divider);
            headImage = (ImageView) convertView.findViewById(R.id.introduction_vpc_iv_head);
            commentsView = (TextView) convertView.findViewById(R.id.introduction_vpc_tv_comments);
            replyButton = (Button) convertView.findViewById(R.id.introduction_vpc_btn_reply);
            agreeButton = (Button) convertView.findViewById(R.id.introduction_vpc_btn_agree);
            userNameView = (TextView) convertView.findViewById(R.id.introduction_vpc_tv_username);
            dateView = (TextView) convertView.findViewById(R.id.introduction_vpc_tv_date);
            levelView = (TextView) convertView.findViewById(R.id.introduction_vpc_tv_level);
            vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip_user);

            // Both buttons share the adapter's listener, which tells them apart by view id.
            commentsView.setMaxLines(5);
            replyButton.setOnClickListener(clickListener);
            agreeButton.setOnClickListener(clickListener);
        }

        /**
         * A null comment leaves the row as it was.
         */
        private void bind(CommentInfoNew comment, int position) {
            if (comment != null) {
                // The two tag types differ: reply carries the comment itself, while agree carries
                // the row position, which the click listener uses to look the comment up again.
                replyButton.setTag(comment);
                agreeButton.setTag(position);

                userNameView.setText(comment.getShowName());

                commentsView.setText(comment.getCommentContent() == null ? "" : comment.getCommentContent());

                // Keeps only the first 16 characters of the publish time. A null or shorter string
                // throws; the exception is swallowed and the original value is shown, with null
                // shown as empty text.
                String dateStr = comment.getPubTime();
                try {
                    dateStr = dateStr.substring(0, 16);
                } catch (Exception e) {
                }
                dateView.setText(dateStr == null ? "" : dateStr);

                // Zero replies or agrees show the text label instead of a number. applaud depends
                // on this, because parsing that label fails and counting starts from 0.
                replyButton.setText(comment.getCommentCount() == 0 ? replyButton.getResources().getString(R.string.introduction_txt_comment_reply) : comment.getCommentCount() + "");
                agreeButton.setText(comment.getUpCount() == 0 ? agreeButton.getResources().getString(R.string.introduction_txt_comment_applaud) : comment.getUpCount() + "");
                // A missing level name is shown as 1.
                levelView.setText(comment.getLevelname() == null ? "1" : comment.getLevelname());

                // Agree is enabled only while isAgreed is 1, so an agreed comment (0) shows a
                // disabled button.
                if (comment.getIsAgreed() == 1) {
                    agreeButton.setEnabled(true);
                } else {
                    agreeButton.setEnabled(false);
                }

                loadImage(headImage, R.drawable.mb_dialog_icon, comment.getImgsrc());

                // With key 0, both buttons stop reacting to clicks, matching the key check in
                // applaud.
                if (comment.getKey() == 0) {
                    agreeButton.setClickable(false);
                    replyButton.setClickable(false);
                } else {
                    agreeButton.setClickable(true);
                    replyButton.setClickable(true);
                }

                if (comment.getIsVip() == 1) {
                    this.setVipVisible(true);
                } else {
                    this.setVipVisible(false);
                }
            }
        }

        /**
         * GONE removes the icon's space; it is shown only when getIsVip is 1.
         */
        private void setVipVisible(boolean v) {
            if (v)
                vipIcon.setVisibility(View.VISIBLE);
            else
                vipIcon.setVisibility(View.GONE);
        }

        private void setTitle(boolean v, String title) {
            if (v) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        /**
         * INVISIBLE keeps the divider's space, so the row height stays the same whether or not it
         * shows.
         */
        private void setDividerVisible(boolean v) {
            divider.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Replaces any earlier listener; null stops agree notifications.
     */
    public void setAgreeListener(ActionListener actionListener) {
        agreeListener = actionListener;
    }

    public void setReplyListener(ActionListener actionListener) {
        replyListener = actionListener;
    }

    /**
     * Receives the tapped button and its comment, for both agree and reply events.
     */
    interface ActionListener {
        public void onAction(Button btn, CommentInfoNew comment);
    }
}
