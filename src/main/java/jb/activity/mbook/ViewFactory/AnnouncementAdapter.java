package jb.activity.mbook.ViewFactory;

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
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * 公告栏的一格：图标、名称；有打点 id 且未点过时显示小红点，点过后由 updateDot 去掉。
 */
public class AnnouncementAdapter extends BaseAdapter {
    private List<RecInfo> recInfos;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public AnnouncementAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = AsyncImageLoader.getInstance();
        recInfos = new ArrayList<>();
    }

    public void setRecInfos(List<RecInfo> recInfos) {
        this.recInfos = recInfos;
    }

    /**
     * 记下这一项已点过，隐藏它的小红点
     */
    public void updateDot(int position) {
        if (position < 0 || position >= recInfos.size()) {
            return;
        }
        String dotId = recInfos.get(position).getDotId();
        if (!TextUtils.isEmpty(dotId)) {
            BookStatusChecker.getInstance().addRecord(context, dotId, true);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return recInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return recInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_recom_grid_book, null);
            holder = new ViewHolder();
            holder.coverView = (ImageView) convertView.findViewById(R.id.grid_book_cover_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.grid_book_name_tv);
            holder.flagView = (TextView) convertView.findViewById(R.id.grid_book_flag_tv);
            holder.dotView = (ImageView) convertView.findViewById(R.id.grid_book_dot_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecInfo info = recInfos.get(position);
        holder.nameView.setText(info.getName());
        holder.flagView.setVisibility(View.GONE);
        String dotId = info.getDotId();
        boolean showDot = !TextUtils.isEmpty(dotId) && BookStatusChecker.getInstance().hasNoRecord(context, dotId);
        holder.dotView.setVisibility(showDot ? View.VISIBLE : View.GONE);
        showImage(holder.coverView, info.getImgsrc());
        return convertView;
    }

    private void showImage(final ImageView imageView, final String url) {
        imageView.setTag(url);
        imageView.setImageResource(R.drawable.ic_bookcover_default_skin_02);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap bitmap = imageLoader.getFromMemory(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageLoader.loadBitmap(AppConfig.coverCacheDir, url, new ImageLoader.ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap loaded, String loadedUrl) {
                // The view may have been reused for another item meanwhile.
                if (loaded != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(loaded);
                }
            }

            @Override
            public boolean isRecycle() {
                return false;
            }
        }, true);
    }

    static class ViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView flagView;
        ImageView dotView;
    }
}
