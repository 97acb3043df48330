/*
 * Turns each recommendation list into a view chosen by its style number, appends it to the given
 * LinearLayout and records the created views in recViews. Style 13 views also get an increasing
 * pace from nextPace, a counter that clearViews does not reset. As an image callback, it fades a
 * loaded bitmap into the first ImageView in imageViews whose tag equals the image URL.
 */
package com.norrobex.special;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.free.BookFreeBannerView;
import com.norrobex.free.BookFreeBookView;
import com.norrobex.free.BookFreeLumpView;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.recom.RecomItemView;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecListContainer implements ImageLoader.ImageCallback {
    private Context context;
    private LinearLayout container;
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<RecomItemView> recViews = new ArrayList<RecomItemView>();
    /**
     * Starts at 1 and is raised before use, so the first style-13 view gets pace 2.
     */
    int pace = 1;

    public RecListContainer(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
        // Starting from an empty container makes getViewCount count only the views added through
        // this object.
        clearViews();
    }

    public void clearViews() {
        container.removeAllViews();
        recViews.clear();
    }

    /**
     * A null list, or one whose style has no matching view, adds nothing.
     */
    public void addRecList(DCRecList reclist) {
        if (null != reclist) {
            View v = createRecView(reclist);
            if (v != null) {
                container.addView(v);
            }
        }
    }

    public int getViewCount() {
        return (container != null) ? container.getChildCount() : 0;
    }

    /**
     * Returns null when context is null or the style is not 10 to 13. Otherwise the new view is
     * also recorded in recViews before it is returned.
     */
    private View createRecView(DCRecList reclist) {
        View v = null;
        if (context != null) {
            switch (reclist.getStyle()) {
            case 10: {
                BookFreeBannerView bFreeBannerView = new BookFreeBannerView(
                        context, null);
                bFreeBannerView.setData(reclist);
                v = bFreeBannerView;
                recViews.add((RecomItemView) v);
            }
                break;
            case 11: {
                BookFreeLumpView bFreeLumpView = new BookFreeLumpView(context,
                        null);
                bFreeLumpView.setData(reclist);
                v = bFreeLumpView;
                recViews.add((RecomItemView) v);

            }
                break;

            case 12: {
                BookFreeBookView bFreeBookView = new BookFreeBookView(context,
                        null);
                bFreeBookView.setData(reclist);
                v = bFreeBookView;
                recViews.add((RecomItemView) v);
            }
                break;

            case 13: {
                BookSpecialBookView bookFreeBookView = new BookSpecialBookView(
                        context, null);
                bookFreeBookView.setData(reclist);
                // Example: the second style-13 list raises pace from 2 to 3.
                bookFreeBookView.setPace(nextPace());
                v = bookFreeBookView;
                recViews.add((RecomItemView) v);

            }
                break;
            default:
                break;
            }

        }

        return v;
    }

    /**
     * Increments before returning, so values run 2, 3, 4 and so on for the life of this object.
     */
    public int nextPace() {
        pace++;
        return pace;
    }

    @Override
    public void onBitmapLoaded(Bitmap imageBitmap, String imageUrl) {
        if (null != imageBitmap) {
            for (int i = 0; i < imageViews.size(); i++) {
                ImageView imageView = imageViews.get(i);
                if (imageView.getTag().equals(imageUrl)) {
                    AnimationHelper.fadeInImage(imageView, imageBitmap);
                    break;
                }
            }
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }
}
