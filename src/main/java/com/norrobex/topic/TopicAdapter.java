/*
 * Holds the topics loaded so far and renders each one as a row with title, subtitle, publish time,
 * issue count and cover. addTopics appends each page's TopicInfo objects to one growing list, and
 * getCount, getItem and getView read from it by position.
 */
package com.norrobex.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.protocol.control.dataControl.DCTopicList;
import com.norrobex.protocol.data.TopicInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;

public class TopicAdapter extends CachedImageAdapter {

    class ViewHolder {
        public RelativeLayout itemLayout;
        public TextView title; //标题
        public TextView subTitle;   //子标题
        public TextView pubTime;    //发布时间
        public TextView issue;  //期数
        public ImageView cover; //图片
    }
    
    private LayoutInflater inflater = null;
    /**
     * Stays null until the first addTopics; getCount and getItem treat null as an empty list.
     */
    private ArrayList<TopicInfo> topics = null;

    public TopicAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * 为列表增加新的主题信息
     * @param topicList
     */
    public void addTopics(DCTopicList topicList) {
        // Appends pages in the order they arrive and never removes entries. It does not notify the
        // list itself, so the rows change only after notifyDataSetChanged is called on this
        // adapter.
        if (topics == null) {
            topics = new ArrayList<TopicInfo>();
        }
        topics.addAll(topicList.getTopiclist());
    }
    @Override
    public int getCount() {
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return topics != null ? topics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes topics is non-null, which holds whenever getCount is above zero.
        TopicInfo topicInfo = topics.get(position);

        ViewHolder viewHolder = null;
        View view = convertView;
        // A recycled view without a tag is inflated afresh, so only views that carry a ViewHolder
        // are reused.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.mb_book_topic_listview_item_layout, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.topic_listview_item);
            viewHolder.itemLayout = layout;
            viewHolder.title = (TextView) layout.findViewById(R.id.book_topicname);
            viewHolder.subTitle = (TextView) layout.findViewById(R.id.book_topicsecname);
            viewHolder.pubTime = (TextView) layout.findViewById(R.id.book_topictime);
            viewHolder.issue = (TextView) layout.findViewById(R.id.book_topicissue);
            viewHolder.cover = (ImageView) layout.findViewById(R.id.topic_bookcover);
            // 为view设置标签
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        
        viewHolder.issue.setVisibility(View.VISIBLE);
        // 设置item内容
        viewHolder.title.setText(topicInfo.getTitle());
        viewHolder.subTitle.setText(topicInfo.getSubTitle());
        viewHolder.pubTime.setText(topicInfo.getPubTime());
        // The issue text is the number followed by the booktopicadapter_1 string; for example, a
        // number of 12 gives "12" plus that suffix.
        viewHolder.issue.setText(topicInfo.getNumber() + view.getResources().getString(R.string.booktopicadapter_1));
        // Passes the default cover drawable resource along with the cover URL that getOptimaSrc
        // picks for this context.
        loadImage(viewHolder.cover, R.drawable.ic_bookcover_default_skin_02, topicInfo.getCover()
                .getOptimaSrc(context));

        return view;
    }
}
