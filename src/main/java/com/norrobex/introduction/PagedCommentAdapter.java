/*
 * Adapter that shows one book's comments page by page and owns the list's load-more footer. The
 * constructor attaches the footer and an edge listener, so reaching the bottom edge clicks the
 * footer, and onRequestClick then sends a function 4020 request for page pageIndex+1 with the
 * given callback as its listener. setData replaces the rows and appendData appends them; both take
 * the page counters from the response and remove the footer once the current page reaches the
 * total. getView pads each comment's text so it sits after the user name.
 */
package com.norrobex.introduction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.list.RequestClickListener;
import com.norrobex.protocol.control.dataControl.DCCommentList;
import com.norrobex.protocol.data.CommentInfo;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.jb.kdbook.R;

import java.util.ArrayList;

public class PagedCommentAdapter extends BaseAdapter implements RequestClickListener {

    Context context;
    LayoutInflater inflater;

    int bookId;
    /**
     * Last page received; the constructor raises it from 0 to 1 before any data arrives.
     */
    int pageIndex = 0;
    int totalPages = 0;
    ListViewBottom loadMoreFooter = null;
    /**
     * Cleared by setData; it is not set anywhere here.
     */
    public boolean loading = false;

    private BookIntroductionView callback = null;

    public PagedCommentAdapter(Context context, BookCommentView parent, ListViewExt list, int bid, BookIntroductionView callback) {
        this.context = context;
        this.bookId = bid;
        this.callback = callback;

        inflater = LayoutInflater.from(context);

        comments = new ArrayList<CommentItem>();

        loadMoreFooter = new ListViewBottom(context);
        // Footer states 0 to 3 are defined by ListViewBottom; this adapter only switches between
        // them.
        loadMoreFooter.setState(0);

        loadMoreFooter.setOnClickReuqest(this);

        list.addFooterView(loadMoreFooter);
        list.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
            @Override
            public void onEdgeReached(int edgeType) {
                // 滑到底部时自动加载下一页
                if (edgeType == 2) {
                    // Edge type 2 is the bottom edge, per the comment above; calling onClick runs
                    // the footer's click path, which ends in onRequestClick.
                    loadMoreFooter.onClick(loadMoreFooter);
                }
            }
        });

        listView = list;
        pageIndex++;
    }

    /**
     * Row model holding the source CommentInfo and copies of the three strings that getView shows.
     */
    public class CommentItem {
        CommentInfo info;

        String userName;

        String pubTime;

        String content;
    }

    private ArrayList<CommentItem> comments;
    private ListView listView;

    /**
     * Only a DCCommentList is read; other objects just trigger a redraw. The footer is removed
     * when the current page is at or past the total, e.g. page 3 of 3. A null list sets footer
     * state 0 and returns before clearing, so the old rows stay and no redraw happens.
     */
    public void setData(Object control) {
        if (control instanceof DCCommentList) {
            loading = false;

            DCCommentList dcCMList = (DCCommentList) control;
            ArrayList<CommentInfo> list = (ArrayList<CommentInfo>) dcCMList.getCommentList();
            totalPages = dcCMList.getTotalPage();

            pageIndex = dcCMList.getCurrentPage();

            if (pageIndex >= totalPages) {
                listView.removeFooterView(loadMoreFooter);
            }

            loadMoreFooter.setState(1);

            if (list == null) {
                loadMoreFooter.setState(0);
                return;
            }

            // Earlier rows are dropped before rebuilding from this page.
            comments.clear();
            for (int i = 0; i < list.size(); i++) {
                CommentInfo comment = list.get(i);
                CommentItem item = new CommentItem();

                item.info = comment;

                item.userName = comment.getUserName();
                item.pubTime = comment.getPubTime();
                item.content = comment.getContent();

                comments.add(item);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Same reading as setData, but rows are added to the end; the footer check still runs when the
     * control is not a DCCommentList.
     */
    public void appendData(Object control) {
        ArrayList<CommentInfo> list = null;
        if (control instanceof DCCommentList) {
            DCCommentList dcCMList = (DCCommentList) control;
            list = (ArrayList<CommentInfo>) dcCMList.getCommentList();
            totalPages = dcCMList.getTotalPage();
            pageIndex = dcCMList.getCurrentPage();

            if (list == null) {
                loadMoreFooter.setState(0);
                return;
            }
            loadMoreFooter.setState(1);
            for (int i = 0; i < list.size(); i++) {
                CommentInfo comment = list.get(i);
                CommentItem item = new CommentItem();

                item.info = comment;

                item.userName = comment.getUserName();
                item.pubTime = comment.getPubTime();
                item.content = comment.getContent();

                comments.add(item);
            }
        }

        if (pageIndex >= totalPages) {
            listView.removeFooterView(loadMoreFooter);
        }

        notifyDataSetChanged();
    }

    /**
     * Footer state 2 is set, and with more than 6 rows the list scrolls so that the sixth row from
     * the end is at the top; e.g. 20 rows select position 14.
     */
    public void scrollToRecent() {
        loadMoreFooter.setState(2);
        if (comments != null && comments.size() > 6) {
            if (comments != null) {
                listView.setSelection(comments.size() - 6);
            }
        }
    }

    @Override
    public int getCount() {
        return comments == null ? -1 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        if (comments == null || (comments != null && position > comments.size())) {
            return null;
        }
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (comments == null || (comments != null && position > comments.size())) {
            return -1;
        }
        return position;
    }

    class ViewHolder {
        TextView nameView;
        TextView contentView;
        TextView timeView;
    }

    /**
     * Recycled views are kept only if they carry a ViewHolder tag; otherwise the item layout is
     * inflated and wrapped in a new RelativeLayout container.
     */
    @Override
    public View getView(int position, View reusedView, ViewGroup parent) {
        CommentItem item = (CommentItem) getItem(position);

        View convertView = reusedView;

        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();

            convertView = new RelativeLayout(context);
            RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.mb_book_comments_listview_item_layout, null);

            holder.nameView = (TextView) root.findViewById(R.id.name);
            holder.contentView = (TextView) root.findViewById(R.id.comments);
            holder.timeView = (TextView) root.findViewById(R.id.time);

            ((RelativeLayout) convertView).addView(root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item.userName != null) {
            holder.nameView.setText(item.userName + ":");
        }
        if (item.content != null) {
            // Content is padded with four spaces per character of the user name plus three more,
            // so it starts after the "name:" label; e.g. "Amy" gives 15 spaces.
            String blank = "";
            for (int i = 0; item.userName != null && i < item.userName.length(); i++)
                blank += "    ";
            blank += "   ";
            holder.contentView.setText(blank + item.content.trim());
        }
        if (item.pubTime != null) {
            holder.timeView.setText(item.pubTime + "");
        }

        return convertView;
    }

    @Override
    public void onRequestClick(View butoon) {
        // Footer state 3 is set while the request runs. The request asks for the page after
        // pageIndex for this book, and its result goes to callback.
        loadMoreFooter.setState(3);

        ProtocolRequest request = new ProtocolRequest(4020);
        request.setListener(callback);
        request.putIntParam("bookid", bookId);
        request.putIntParam("pn", pageIndex + 1);

        RequestManager.getInstance().execute(request);
    }
}
