/*
 * Hosts the book-import screen, a two-page ViewPager with an intelligent-scan fragment on page 0
 * and a custom-scan fragment on page 1, switched by two tab buttons or by swiping. Tab clicks move
 * the pager, and page changes keep both buttons' selected state and the top bar's batch-select
 * control in step, with batch select shown only on the custom page. Skin refresh loads the
 * toolbar, tab and batch-select drawables, and these must exist before the custom fragment is
 * bound to the top bar. Fragments re-attached after a restore are captured in onAttachFragment so
 * that the pager reuses them.
 */
package jb.activity.mbook.business.bookimport.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrobex.BaseFragmentActivity;
import com.norrobex.view.TopView;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.a.ImportPagerAdapter;
import jb.activity.mbook.business.bookimport.fragment.ImportCustomFragment;
import jb.activity.mbook.business.bookimport.fragment.ImportIntelligentFragment;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

@SuppressWarnings("ConstantConditions")
public class BookImportActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TopView topView;

    private LinearLayout scanTypeLayout;
    private Button intelligentScanButton;
    private Button customScanButton;

    private ViewPager viewPager;
    private ImportPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    /**
     * Set by onAttachFragment when the fragment manager re-attaches a saved fragment during
     * super.onCreate. initViews then reuses it instead of creating a new one, so the pager and the
     * manager hold the same instance.
     */
    private Fragment restoredIntelligentFragment;
    private Fragment restoredCustomFragment;

    private View maskView;

    private BookImportActivity activityContext = this;

    /**
     * Batch-select images filled by onSkinRefresh. The unselected one is shown on the top bar, and
     * both are handed to the custom fragment.
     */
    Drawable unselectedDrawable = null;
    Drawable selectedDrawable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_import);
        // initViews runs before TopViewUtil.setup, so topView has already been looked up when it
        // is passed in.
        initViews();
        TopViewUtil.setup(this, topView);
    }

    private void initViews() {
        topView = (TopView) findViewById(R.id.topview);
        topView.setBacktTitle(R.string.book_import_title_tips_1);
        topView.getBackView().setOnClickListener(this);
        topView.setSelcetorVisibility(View.GONE);
        topView.setSearchVisibility(View.GONE);
        topView.setBatchselectVisibility(View.GONE);

        scanTypeLayout = (LinearLayout) findViewById(R.id.import_llyt_scantype);

        intelligentScanButton = (Button) findViewById(R.id.import_btn_intelligent_scan);
        // The intelligent tab starts selected to match the pager's initial page 0.
        intelligentScanButton.setSelected(true);
        intelligentScanButton.setOnClickListener(this);

        customScanButton = (Button) findViewById(R.id.import_btn_custom_scan);
        customScanButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.main_vp_bookimport);
        fragments = new ArrayList<>();
        // List order fixes the page indexes: 0 is intelligent scan and 1 is custom scan, which
        // onClick and onPageSelected both rely on.
        fragments.add(restoredIntelligentFragment != null ? restoredIntelligentFragment : new ImportIntelligentFragment());
        fragments.add(restoredCustomFragment != null ? restoredCustomFragment : new ImportCustomFragment());
        pagerAdapter = new ImportPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Called before the custom fragment is bound to the top bar, because this is what fills
        // unselectedDrawable and selectedDrawable. Without it the fragment would receive nulls.
        onSkinRefresh();

        ((ImportCustomFragment) fragments.get(1)).bindTopView(topView, unselectedDrawable, selectedDrawable);

        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        // Adds the dim mask overlay with false. onNightModeRefresh calls the same helper with true
        // when night mode changes.
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ImportIntelligentFragment) {
            restoredIntelligentFragment = fragment;
        } else if (fragment instanceof ImportCustomFragment) {
            restoredCustomFragment = fragment;
        }
    }

    @Override
    protected void onSkinRefresh() {
        super.onSkinRefresh();
        // Re-reads every skinned drawable and colour, so a skin change repaints the toolbar, the
        // tab strip, both tab buttons and the batch-select image.
        topView.setBackgroundDrawable(SkinResources.getToolbarBackground(activityContext));
        scanTypeLayout.setBackgroundDrawable(SkinResources.getImportBackground(activityContext));
        intelligentScanButton.setTextColor(SkinResources.getImportTextColors(activityContext));
        intelligentScanButton.setBackgroundDrawable(SkinResources.getImportLeftTabBackground(activityContext));
        customScanButton.setTextColor(SkinResources.getImportTextColors(activityContext));
        customScanButton.setBackgroundDrawable(SkinResources.getImportRightTabBackground(activityContext));

        unselectedDrawable = SkinResources.getBatchSelectAllBackground(activityContext);
        selectedDrawable = SkinResources.getBatchSelectAllIcon(activityContext);
        topView.getBatchSelectView().setImageDrawable(unselectedDrawable);
    }

    @Override
    protected void onNightModeRefresh() {
        super.onNightModeRefresh();
        OverlayUtils.updateOverlay(this, maskView, true);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back view id is checked first. Other ids go to the tab switch, and unknown ids do
        // nothing.
        if (id == topView.getBackViewID()) {
            finish();
        } else {
            switch (id) {
                case R.id.import_btn_intelligent_scan:
                    topView.setBatchselectVisibility(View.GONE);
                    customScanButton.setSelected(false);
                    intelligentScanButton.setSelected(true);
                    // Smooth-scrolls to page 0. The resulting onPageSelected call sets the same
                    // button and batch-select state again.
                    viewPager.setCurrentItem(0, true);
                    break;
                case R.id.import_btn_custom_scan:
                    topView.setBatchselectVisibility(View.VISIBLE);
                    intelligentScanButton.setSelected(false);
                    customScanButton.setSelected(true);
                    viewPager.setCurrentItem(1, true);
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors onClick for swipes, so the tab highlight and batch-select visibility follow the
        // page however it was reached.
        switch (position) {
            case 0:
                topView.getBatchSelect().setVisibility(View.GONE);
                customScanButton.setSelected(false);
                intelligentScanButton.setSelected(true);
                break;
            case 1:
                topView.getBatchSelect().setVisibility(View.VISIBLE);
                intelligentScanButton.setSelected(false);
                customScanButton.setSelected(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
