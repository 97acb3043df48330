/*
 * Bottom-anchored dialog listing an import-local-books entry first, then one RecommendItemView per
 * recommendation group loaded from BookshelfRecommend. Each item view takes click positions from
 * the shared clickIndex field while it is built, so statistics positions run in order across the
 * whole dialog. show() caps the list height at 80% of the screen and hides the last item's
 * divider. It also handles a night mode mask in the same way as ConfirmDialog.
 */
package com.norrobex.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.stat.Statistics;
import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

import java.util.List;

import jb.activity.mbook.business.bookimport.activity.BookImportActivity;
import jb.activity.mbook.utils.OverlayUtils;

public class RecommendDialog extends Dialog {

    // 获得的推荐管理类数据
    private List<DCRecList> recList = null;
    /** 用户记录点击的index，用于统计 */
    public int clickIndex = -1;
    /** 外层的容器 */
    private LinearLayout itemList;
    /** 提供背景用的容器 */
    private LinearLayout bgLayout;
    //整个弹窗根布局
    public ViewGroup rootLayout;
    //根布局的宽度
    private int rootWidth;
    //根布局的高度
    private int rootHeight;

    /**
     * Added after layout by the runnable in setupContent; null until then, so show() checks for
     * null.
     */
    private View mask;

    public RecommendDialog(Context context) {
        super(context, R.style.dialog_tran);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        // Loaded before setupContent, which builds one item per entry; null or empty leaves only
        // the import entry.
        recList = BookshelfRecommend.getInstance().saveOrLoad(1);
        setupContent(context);
    }

    /**
     * 初始化内容
     *
     * @param context
     */
    public void setupContent(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mb_bookshlef_recom_dialog, null);
        bgLayout = (LinearLayout) view.findViewById(R.id.bglayout);
        itemList = (LinearLayout) view.findViewById(R.id.item_list);
        // 导入本地书入口
        itemList.addView(createImportItem(context));

        // The import item is built with null data, so it does not advance clickIndex; the first
        // recommendation click gets position 0.
        if (recList != null && recList.size() > 0) {
            for (int i = 0; i < recList.size(); i++) {
                // Each item view raises clickIndex for every click target it makes, so positions
                // keep counting across items in list order.
                RecommendItemView rc = new RecommendItemView(context, recList.get(i), this);
                itemList.addView(rc);
            }
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim); //设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        rootLayout = (ViewGroup) view.findViewById(R.id.root_layout);
        // Runs after layout so the mask height matches the measured root height; it is added on
        // top of the other children.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                rootWidth = rootLayout.getMeasuredWidth();
                rootHeight = rootLayout.getMeasuredHeight();
                if (mask == null) {
                    mask = new View(getContext());
                    mask.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
                    if (jb.activity.mbook.utils.OverlayUtils.isNightModeOn(getContext())) {
                        mask.setVisibility(View.VISIBLE);
                    } else {
                        mask.setVisibility(View.GONE);
                    }
                }
                rootLayout.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight));
            }
        });
    }

    /**
     * 创建导入本地书item
     *
     * @param context
     * @return
     */
    private RecommendItemView createImportItem(final Context context) {
        // Null data makes the item view skip its recommendation setup, leaving title, icon and
        // click handler to be set here.
        RecommendItemView importBookItem = new RecommendItemView(context, null, this);
        importBookItem.title.setText(R.string.bookshelfrecomdialog_1);
        final Drawable bookIcon = context.getResources().getDrawable(R.drawable.mb_bookshlef_recomdialog_icon01);
        importBookItem.icon.setImageDrawable(bookIcon);
        // This click is counted under its own statistics key, not under the positional keys used
        // by recommendation items.
        importBookItem.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 导入本地书
                Statistics.incrementBehaviorCount("shelf_more_import");
                // The dialog is dismissed before the import screen starts, so it is not left open
                // behind it.
                RecommendDialog.this.dismiss();
                Intent intent = new Intent(context, BookImportActivity.class);
                context.startActivity(intent);
            }
        });
        return importBookItem;
    }

    @Override
    public void show() {
        // Limit is 80% of the screen height; e.g. a 2000 px screen gives 1600 px.
        int maxHeightPx = (int) (ScreenUtil.screenHeight * 0.8);

        int itemListHeight = 0;
        if (itemList != null) {
            // Measured with no size limits to get the full natural height of all items, even
            // though the dialog is not shown yet.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            itemList.measure(w, h);
            itemListHeight = itemList.getMeasuredHeight();
            int childCount = itemList.getChildCount();
            // Only the last row's divider is hidden; INVISIBLE keeps its space in the layout.
            if (childCount > 0) {
                View child = itemList.getChildAt(childCount - 1);
                if (child instanceof RecommendItemView) {
                    ((RecommendItemView) child).divider.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Only too-tall lists are capped; e.g. 1900 px against a 1600 px limit sets the background
        // layout to 1600 px, a shorter list keeps its height.
        if (itemListHeight > maxHeightPx) {
            // When no layout params exist yet, new params of full width and capped height are
            // made.
            ViewGroup.LayoutParams mLayoutParams = bgLayout.getLayoutParams();
            if (mLayoutParams != null) {
                mLayoutParams.height = maxHeightPx;
            } else {
                mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeightPx);
            }
            bgLayout.setLayoutParams(mLayoutParams);
        }
        // Night mode is re-checked on each show; the mask exists only once the posted layout
        // runnable has run.
        if (mask != null) {
            if (OverlayUtils.isNightModeOn(getContext())) {
                mask.setVisibility(View.VISIBLE);
            } else {
                mask.setVisibility(View.GONE);
            }
        }
        // Sizing and mask are set before super.show(), so the dialog opens with them in place.
        super.show();
    }
}
