/*
 * Renders one large category as a card. It shows an icon and title looked up in DCTypeList. It
 * then groups the given TypeInfo entries by mid id, in first-seen order, and adds a
 * BookCategorymidView for each group, styled by the group's position. An icon that is not in the
 * memory cache is queued in pendingIcons, tagged with its source, and filled later when
 * onBitmapLoaded receives the bitmap or refreshImages finds it.
 */
package com.norrobex.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.protocol.control.dataControl.DCTypeList;
import com.norrobex.protocol.data.TypeInfo;
import com.norrobex.protocol.data.TypeLargeInfo;
import com.norrobex.util.ImageLoader;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class BookCategoryLargeView extends FrameLayout implements ImageLoader.ImageCallback {
    ViewGroup rootView = null; /** 根视图 */
    ImageView iconView = null; /** 图片 */
    TextView titleView = null;  /** 标题 */
    LinearLayout contentLayout = null;/** 中类列表 */
    ImageLoader imageLoader = ImageLoader.getInstance(); /** 图片加载器 */
    /**
     * Each queued view carries its image source as its tag, and that tag is used to match load
     * callbacks.
     */
    private List<ImageView> pendingIcons = new ArrayList<ImageView>(); /** 未加载图标 */
    /**
     * Makes the first-layout work in onLayout run once per view.
     */
    boolean loaded = false;
    /**
     * Set by the caller; -1 means no position, and only position 0 triggers the onLayout work.
     */
    public int position = -1;//大类列表中位置
    private Context context;

    /**
     * Collects the entries that share one mid id, in the order they appear in the data.
     */
    class MidGroup {
        int midId = 0; // 中类id
        List<TypeInfo> items; // 该中类下的分类列表
        public MidGroup(int midId) {
            this.midId = midId;
            items = new ArrayList<TypeInfo>();
        }
    }

    public BookCategoryLargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        rootView = (ViewGroup) inflate(getContext(), R.layout.mb_book_category_largeview, this);
        iconView = (ImageView) rootView.findViewById(R.id.book_category_lagerview_icon);
        titleView = (TextView) rootView.findViewById(R.id.book_category_lagerview_title);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.book_category_lagerview_ly);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On the first layout of the card at position 0, this clears the category-teaching flag if
        // it is set.
        if (position == 0 && !loaded) {
            int[] location = new int[2];
            this.getLocationInWindow(location);
            if (LocalSettings.getInstance().isTeachingCategoryIndex()) {
                LocalSettings.getInstance().setTeachingCategoryIndex(false);
            }
            loaded = true;
        }
    }

    public View bindData(List<TypeInfo> data, DCTypeList dcTypeList) {
        // Null or empty data binds nothing and returns null, so callers must handle a null view.
        if ((null == data) || (data.size() < 1))
            return null;
        // The large id is read from the first entry only and is used for the whole card.
        TypeInfo firstData = (TypeInfo) data.get(0);
        int largeId = firstData.getLargeid();
        String largeTitle = "";
        TypeLargeInfo typeLarge = dcTypeList.getLargeType(largeId);
        // If the large type is unknown, the title is set empty and the icon is left unchanged.
        if (typeLarge != null) {
            largeTitle = typeLarge.getName();
            String src = typeLarge.getImgsrc();
            Bitmap bm = imageLoader.getFromMemory(src);
            if (bm != null) {
                iconView.setImageBitmap(bm);
            } else {
                // The source is stored as the tag so onBitmapLoaded can match the returned key to
                // this view.
                iconView.setTag(src);
                pendingIcons.add(iconView);
                imageLoader.loadBitmap(AppConfig.coverCacheDir, src, this, true);
            }
        }
        titleView.setText(largeTitle);

        List<MidGroup> midTypeList = new ArrayList<MidGroup>();
        List<Integer> idsList = new ArrayList<Integer>();
        midTypeList.clear();
        idsList.clear();
        // Groups entries with a linear search over the ids seen so far. For example, mid ids 5, 7,
        // 5 give the groups 5:[first, third] and 7:[second].
        for (TypeInfo typeInfo : data) {
            int midId = typeInfo.getMidid();
            boolean exist = false;
            for (int i = 0; i < idsList.size(); i++) {
                if (midId == idsList.get(i)) {
                    exist = true;
                }
            }
            if (exist) {
                for (MidGroup midGroup : midTypeList) {
                    if (midGroup.midId == midId) {
                        midGroup.items.add(typeInfo);
                    }
                }
            } else {
                MidGroup midGroup = new MidGroup(midId);
                midGroup.items.add(typeInfo);
                midTypeList.add(midGroup);
                idsList.add(Integer.valueOf(midId));
            }
        }

        for (MidGroup midGroupItem : midTypeList) {
            BookCategorymidView middleView = null;
            // Reference comparisons against the first and last groups choose the style: 1 when
            // there is only one group, 2 for the first of several, 3 for the last of several, and
            // 4 for any group in between.
            if ((midGroupItem == midTypeList.get(midTypeList.size() - 1)) && (midGroupItem == midTypeList.get(0))) {
                middleView = new BookCategorymidView(context, null, 1);
            } else if ((midGroupItem == midTypeList.get(0)) && (midGroupItem != midTypeList.get(midTypeList.size() - 1))) {
                middleView = new BookCategorymidView(context, null, 2);
            } else if ((midGroupItem != midTypeList.get(0)) && (midGroupItem == midTypeList.get(midTypeList.size() - 1))) {
                middleView = new BookCategorymidView(context, null, 3);
            } else {
                middleView = new BookCategorymidView(context, null, 4);
            }

            View midView = middleView.bindView(midGroupItem.items, largeId, dcTypeList);
            // A group whose view comes back null is skipped and adds nothing to the layout.
            if (null != midView) {
                contentLayout.addView(midView);
            }
        }

        return rootView;
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String loadKey) {
        // A null bitmap is ignored, and the view stays pending for a later refreshImages.
        if (bitmap != null) {
            ImageView imageView = null;
            for (int i = 0; i < pendingIcons.size(); i++) {
                ImageView candidate = pendingIcons.get(i);
                // Only the first view whose tag equals the key is filled; it is then removed from
                // the queue after the loop ends.
                if (candidate.getTag().equals(loadKey)) {
                    candidate.setImageBitmap(bitmap);
                    imageView = candidate;
                    break;
                }
            }
            if (null != imageView) {
                pendingIcons.remove(imageView);
            }
        }
    }

    /**
     * 刷新图标
     */
    public void refreshImages() {
        // Views found in the memory cache are filled but stay in the queue; the rest are requested
        // again with this view as the callback.
        if ((pendingIcons != null) && (pendingIcons.size() > 0)) {
            ImageView imageView = null;
            for (int i = 0; i < pendingIcons.size(); i++) {
                imageView = pendingIcons.get(i);
                Bitmap data = imageLoader.getFromMemory(imageView.getTag().toString());
                if (null != data) {
                    imageView.setImageBitmap(data);
                } else {
                    imageLoader.loadBitmap(AppConfig.coverCacheDir, imageView.getTag().toString(), this, true);
                }
            }
        }
    }
}
