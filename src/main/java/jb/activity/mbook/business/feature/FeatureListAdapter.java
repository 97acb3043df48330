/*
 * Binds FeatureListModel entries to list rows that show a title, summary, cover image and issue
 * number. Rows are recycled through a ViewHolder kept in the row's tag; each getView call clears
 * the holder, fills the text and starts loadImage. Covers are taken from AsyncImageLoader's memory
 * cache or requested from loadBitmap with this adapter as callback. Views still waiting sit in
 * imgs, tagged with their URL, until onBitmapLoaded finds them.
 */
package jb.activity.mbook.business.feature;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.ImageLoader;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class FeatureListAdapter extends BaseAdapter implements ImageLoader.ImageCallback {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FeatureListModel> items;
    private ImageLoader imageLoader;
    /**
     * Cover views waiting for a bitmap, each tagged with its URL; both loadImage and
     * onBitmapLoaded remove entries from it.
     */
    private ArrayList<ImageView> imgs;

    public FeatureListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = AsyncImageLoader.getInstance();
        imgs = new ArrayList<ImageView>();
    }

    public void setItems(ArrayList<FeatureListModel> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null){
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_feature_list_item, null);
            vh.titleView = (TextView) convertView.findViewById(R.id.feature_title);
            vh.summaryView = (TextView) convertView.findViewById(R.id.feature_summary);
            vh.coverView = (ImageView) convertView.findViewById(R.id.feature_img);
            vh.numView = (TextView) convertView.findViewById(R.id.feature_num);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        resetHolder(vh);
        vh.titleView.setText(items.get(position).getTitle());
        vh.summaryView.setText(items.get(position).getSummary());
        loadImage(vh.coverView, items.get(position).getImageUrl());
        // The issue number gets the 期 suffix appended, e.g. issue 12 shows as 12期.
        vh.numView.setText(items.get(position).getIssueNumber() + "期");
        return convertView;
    }

    private void resetHolder(ViewHolder vh) {
        vh.titleView.setText(null);
        vh.summaryView.setText(null);
        // This placeholder stays until loadImage sets a bitmap, either at once or later in
        // onBitmapLoaded.
        vh.coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.feature_default));
        vh.numView.setText(null);
    }

    private void loadImage(ImageView imageView, String url) {
        // Dropping the old tag and pending entry before loading keeps a recycled view from later
        // receiving the bitmap of the book it showed earlier.
        imageView.setTag(null);
        imgs.remove(imageView);
        Bitmap bmp = imageLoader.getFromMemory(url);
        if (bmp != null){
            imageView.setImageBitmap(bmp);
            return;
        }else{
            // A null result leaves the placeholder and parks the view in imgs until the callback
            // delivers the bitmap.
            bmp = imageLoader.loadBitmap(AppConfig.coverCacheDir, url, this);
            if (bmp != null){
                imageView.setImageBitmap(bmp);
            }else{
                imageView.setTag(url);
                imgs.add(imageView);
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, String url) {
        if (bmp == null || imgs == null){
            return;
        }
        // Only the first waiting view with this URL is updated; breaking right after the removal
        // stops the for-each iterator from failing on the changed list.
        for (ImageView iv : imgs){
            if (iv.getTag().equals(url)){
                iv.setImageBitmap(bmp);
                imgs.remove(iv);
                break;
            }
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    class ViewHolder{
        TextView titleView, summaryView, numView;
        ImageView coverView;
    }

}
