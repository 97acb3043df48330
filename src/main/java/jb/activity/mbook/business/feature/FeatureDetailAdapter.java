/*
 * Binds a list of FeatureDetailModel books to list rows that show name, author, detail text and a
 * cover image. getView reuses rows through a ViewHolder kept in the row's tag, clears it with
 * resetHolder, fills it, then calls loadImage. Covers come from the shared AsyncImageLoader: first
 * its memory cache, then loadBitmap with this adapter as callback. Views still waiting are kept in
 * imageViews, tagged with their URL, until onBitmapLoaded matches one to the arriving bitmap.
 */
package jb.activity.mbook.business.feature;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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

public class FeatureDetailAdapter extends BaseAdapter implements ImageLoader.ImageCallback{

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FeatureDetailModel> items;
    private ImageLoader imageLoader;
    /**
     * Cover views whose bitmap was not ready yet; each is tagged with the URL it waits for.
     */
    private ArrayList<ImageView> imageViews;

    public FeatureDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = AsyncImageLoader.getInstance();
        imageViews = new ArrayList<ImageView>();
    }

    /**
     * Only swaps the list reference; getCount and getView read it directly, and a null list gives
     * zero rows.
     */
    public void setItems(ArrayList<FeatureDetailModel> items){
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
            convertView = inflater.inflate(R.layout.layout_feature_detail_list_item, null);
            vh.nameView = (TextView) convertView.findViewById(R.id.book_name);
            vh.authorView = (TextView) convertView.findViewById(R.id.book_author);
            vh.summaryView = (TextView) convertView.findViewById(R.id.book_summary);
            vh.coverView = (ImageView) convertView.findViewById(R.id.book_cover);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        // Clearing first keeps a recycled row from showing the previous book's text or cover while
        // the new cover loads.
        resetHolder(vh);
        vh.nameView.setText(items.get(position).getBookName());
        vh.authorView.setText(items.get(position).getAuthor());
        vh.summaryView.setText(items.get(position).getDetail());
        loadImage(vh.coverView, items.get(position).getImageMid());
        return convertView;
    }

    private void loadImage(ImageView iv, String url){
        // A missing view or empty URL leaves the default cover that resetHolder set.
        if (iv == null || TextUtils.isEmpty(url)){
            return;
        }

        Bitmap bmp = imageLoader.getFromMemory(url);
        if (bmp != null){
            iv.setImageBitmap(bmp);
            return;
        }

        // A non-null result is drawn at once; null means the bitmap will arrive later through
        // onBitmapLoaded.
        bmp = imageLoader.loadBitmap(AppConfig.coverCacheDir, url, this);
        if (bmp != null){
            iv.setImageBitmap(bmp);
        }else {
            iv.setTag(url);
            imageViews.add(iv);
        }
    }

    private void resetHolder(ViewHolder vh) {
        vh.nameView.setText(null);
        vh.authorView.setText(null);
        vh.summaryView.setText(null);
        // With the tag nulled, a recycled view no longer matches the URL it waited on before, so a
        // late bitmap is not drawn onto another book's row.
        vh.coverView.setTag(null);
        vh.coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bookcover_default_skin_02));
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, String url) {
        if (bmp == null){
            return;
        }

        // Only the first view tagged with this URL is updated; the break is needed because
        // removing from the list inside the for-each loop would make the next iteration throw
        // ConcurrentModificationException.
        for (ImageView iv : imageViews){
            if (url.equals(iv.getTag())){
                iv.setImageBitmap(bmp);
                imageViews.remove(iv);
                break;
            }
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    class ViewHolder{
        TextView nameView, authorView, summaryView;
        ImageView coverView;
    }
}
