/*
 * Shows the book category screen. It configures the top bar, builds a BookCategoryContainer over
 * the root layout, and hands that container to a CategoryTypeRequest together with the loading,
 * network-failure and empty views so the request can fill it. Skin and a dimming mask are applied
 * at creation. Loading waits until onResume, where loadIfEmpty runs on every return to the screen.
 */
package com.norrobex.category;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norrobex.BaseActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class BookCategoryActivity extends BaseActivity implements
        View.OnClickListener {

    private TopView topView = null;
    private CategoryTypeRequest categoryController = null;
    private BookCategoryContainer categoryListController = null;

    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_category);
        topView = (TopView) findViewById(R.id.topview);
        topView.setCenterTitle(R.string.mb_tab_bottom_view_3);
        topView.setLeftTitle(R.string.mb_tab_bottom_view_0);
        topView.setLeftTitleVisibility(View.VISIBLE);
        topView.setCenterTitleVisibility(View.VISIBLE);
        topView.setBackIconVisibility(View.GONE);
        topView.setBackTitleVisibility(View.GONE);
        topView.setBaseActivity(this);
        // The back view is routed to this activity's onClick, which finishes the screen.
        topView.getBackView().setOnClickListener(this);
        TopViewUtil.setup(this, topView);

        LinearLayout root = (LinearLayout) findViewById(R.id.ly);
        NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
        LoadingView loading = (LoadingView) findViewById(R.id.loading);
        NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);

        // The container must exist before the request is built, because the request is given it as
        // its target and applySkin below dereferences it.
        categoryListController = new BookCategoryContainer(this, root);

        categoryController = new CategoryTypeRequest(
                this, categoryListController);
        // No view is passed in the second slot here, unlike the paged list screen, which passes a
        // list footer there.
        categoryController.init(loading, null, netFailView,
                notRecordView, root);
        // Must run after categoryListController is assigned, since applySkin calls setPlaceholder
        // on it.
        applySkin();

        // The mask starts hidden (false) and is shown through refreshOverlay, which passes true.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    @Override
    public void applySkin() {
        super.applySkin();
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(topView.getContext()), SkinResources.getSearchIcon(topView.getContext()));
        categoryListController.setPlaceholder(SkinResources.getBannerDefaultDrawable(topView.getContext()));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so data that failed or never loaded is requested again when the
        // user comes back to the screen.
        categoryController.loadIfEmpty();
    }

    @Override
    public int getFunId() {
        return 4007;
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's back view is handled; clicks from any other view are ignored.
        if (v == topView.getBackView()) {
            // 按下返回按钮
            finish();
            Statistics.incrementBehaviorCount("");
        }
    }

}
