/*
 * Shows a fixed list of questions and answers. loadSummaries pairs the entries of the
 * summary_title and summary_answer string arrays by index into SummaryItem objects. It hands them
 * to a SummaryAdapter, which sits below an inflated description header. The list is built once in
 * onCreate, before the toolbar skin and the overlay are applied.
 */
package jb.activity.mbook.business.setting.feedback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class ProblemSummaryActivity extends BaseActivity {
    private ProblemSummaryActivity self = this;

    private TopView                topView;
    private ListView                         summaryList       = null;
    private ArrayList<SummaryItem> summaries         = null;
    private SummaryAdapter adapter           = null;
    private View         overlayView;       // dim overlay

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback_problem_summary);
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(self,topView);
        topView.setBacktTitle(R.string.summary_title);
        topView.setBaseActivity(self);
        topView.setRightButtomsVisibility(View.GONE);

        initViews();

        applySkin();
        overlayView = new View(this);
        overlayView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, overlayView, false);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        summaryList = (ListView) findViewById(R.id.summarys);
        // The header is inflated without a parent, hence the lint suppression; it is added before
        // the adapter is set.
        summaryList.addHeaderView(LayoutInflater.from(this).inflate(R.layout.item_des_header, null));

        loadSummaries();

    }

    @Override
    protected void applySkin() {
        super.applySkin();
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(self),
            SkinResources.getSearchIcon(self));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, overlayView, true);
    }

    private void loadSummaries() {
        String[] titles = getResources().getStringArray(R.array.summary_title);
        String[] answers = getResources().getStringArray(R.array.summary_answer);

        summaries = new ArrayList<ProblemSummaryActivity.SummaryItem>();
        // Pairs the arrays by index, so summary_answer needs at least as many entries as
        // summary_title; any extra answers are ignored.
        for (int i = 0; i < titles.length; i++) {
            summaries.add(new SummaryItem(titles[i], answers[i]));
        }

        adapter = new SummaryAdapter(this);
        adapter.setSummaries(summaries);
        summaryList.setAdapter(adapter);
    }

    /**
     * One question title and its answer, which SummaryAdapter reads through the getters.
     */
    class SummaryItem {
        String title;
        String answer;

        public SummaryItem(String title, String answer) {
            this.title = title;
            this.answer = answer;
        }

        public String getTitle() {
            return title;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
