/*
 * Shows a panel of search keywords. The layout has three fixed rows of TextView slots, with 8, 9
 * and 8 slots, and each refresh picks one row at random and fills it from the recommendation list.
 * setData shows or hides the whole panel and calls refreshKeywords; the reload button calls it
 * again to pick anew. Tapping a keyword starts SearchRecomActivity with the RecInfo stored in that
 * view's tag. The picking sets and lists are fields reused across refreshes and cleared at the
 * start of each one.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;
import com.norrobex.search.SearchRecomActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AnimationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import jb.activity.mbook.R;

public class BookRecomSearchKeyWordView extends FrameLayout implements View.OnClickListener, RecomItemView {
    private Context context;
    private RecomViewFactory clickHandler;
    private DCRecList recData;
    private List<RecInfo> recList;
    private TextView titleView;
    private TextView reloadView;
    /**
     * Slots of row A (eight); rows B and C below hold nine and eight.
     */
    private TextView keywordA1View, keywordA2View, keywordA3View, keywordA4View, keywordA5View, keywordA6View, keywordA7View, keywordA8View;
    private TextView keywordB1View, keywordB2View, keywordB3View, keywordB4View, keywordB5View, keywordB6View, keywordB7View, keywordB8View, keywordB9View;
    private TextView keywordC1View, keywordC2View, keywordC3View, keywordC4View, keywordC5View, keywordC6View, keywordC7View, keywordC8View;
    private Random random = new Random();
    private List<TextView> rowAViews = new ArrayList<TextView>();
    private List<TextView> rowBViews = new ArrayList<TextView>();
    private List<TextView> rowCViews = new ArrayList<TextView>();
    /**
     * Row being filled. When there are fewer entries than slots, it is replaced by a new list
     * holding just the picked slots.
     */
    private List<TextView> activeRow = new ArrayList<TextView>();
    /**
     * Distinct entries chosen for the current refresh; as a HashSet, its iteration order decides
     * which slot each keyword lands in.
     */
    private Set<RecInfo> pickedInfos = new HashSet<RecInfo>();
    /**
     * pickedInfos copied into a list so entries can be read by slot position.
     */
    private List<RecInfo> shownInfos = new ArrayList<RecInfo>();
    /**
     * Slots chosen when the list has fewer entries than the row has slots.
     */
    private Set<TextView> pickedViews = new HashSet<TextView>();
    /**
     * Raw list of the three row lists, which is why hideAllRows casts each element.
     */
    private List<List> rows = new ArrayList<List>();

    public BookRecomSearchKeyWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        clickHandler = RecomViewFactory.getInstance();
        inflate(context, R.layout.mb_searchkeywordview_layout, this);
        reloadView = (TextView) findViewById(R.id.keyword_reload);
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(this);
        keywordA1View = (TextView) findViewById(R.id.keyword_A1);
        keywordA2View = (TextView) findViewById(R.id.keyword_A2);
        keywordA3View = (TextView) findViewById(R.id.keyword_A3);
        keywordA4View = (TextView) findViewById(R.id.keyword_A4);
        keywordA5View = (TextView) findViewById(R.id.keyword_A5);
        keywordA6View = (TextView) findViewById(R.id.keyword_A6);
        keywordA7View = (TextView) findViewById(R.id.keyword_A7);
        keywordA8View = (TextView) findViewById(R.id.keyword_A8);

        // Rows are filled only here, so each slot appears exactly once in its row.
        rowAViews.clear();
        rowAViews.add(keywordA1View);
        rowAViews.add(keywordA2View);
        rowAViews.add(keywordA3View);
        rowAViews.add(keywordA4View);
        rowAViews.add(keywordA5View);
        rowAViews.add(keywordA6View);
        rowAViews.add(keywordA7View);
        rowAViews.add(keywordA8View);

        keywordB1View = (TextView) findViewById(R.id.keyword_B1);
        keywordB2View = (TextView) findViewById(R.id.keyword_B2);
        keywordB3View = (TextView) findViewById(R.id.keyword_B3);
        keywordB4View = (TextView) findViewById(R.id.keyword_B4);
        keywordB5View = (TextView) findViewById(R.id.keyword_B5);
        keywordB6View = (TextView) findViewById(R.id.keyword_B6);
        keywordB7View = (TextView) findViewById(R.id.keyword_B7);
        keywordB8View = (TextView) findViewById(R.id.keyword_B8);
        keywordB9View = (TextView) findViewById(R.id.keyword_B9);

        rowBViews.clear();
        rowBViews.add(keywordB1View);
        rowBViews.add(keywordB2View);
        rowBViews.add(keywordB3View);
        rowBViews.add(keywordB4View);
        rowBViews.add(keywordB5View);
        rowBViews.add(keywordB6View);
        rowBViews.add(keywordB7View);
        rowBViews.add(keywordB8View);
        rowBViews.add(keywordB9View);

        keywordC1View = (TextView) findViewById(R.id.keyword_C1);
        keywordC2View = (TextView) findViewById(R.id.keyword_C2);
        keywordC3View = (TextView) findViewById(R.id.keyword_C3);
        keywordC4View = (TextView) findViewById(R.id.keyword_C4);
        keywordC5View = (TextView) findViewById(R.id.keyword_C5);
        keywordC6View = (TextView) findViewById(R.id.keyword_C6);
        keywordC7View = (TextView) findViewById(R.id.keyword_C7);
        keywordC8View = (TextView) findViewById(R.id.keyword_C8);

        rowCViews.clear();
        rowCViews.add(keywordC1View);
        rowCViews.add(keywordC2View);
        rowCViews.add(keywordC3View);
        rowCViews.add(keywordC4View);
        rowCViews.add(keywordC5View);
        rowCViews.add(keywordC6View);
        rowCViews.add(keywordC7View);
        rowCViews.add(keywordC8View);

        rows.clear();
        rows.add(rowAViews);
        rows.add(rowBViews);
        rows.add(rowCViews);

        // Every keyword slot shares the reload button's onClick; the view id tells the two apart.
        keywordA1View.setOnClickListener(this);
        keywordA2View.setOnClickListener(this);
        keywordA3View.setOnClickListener(this);
        keywordA4View.setOnClickListener(this);
        keywordA5View.setOnClickListener(this);
        keywordA6View.setOnClickListener(this);
        keywordA7View.setOnClickListener(this);
        keywordA8View.setOnClickListener(this);

        keywordB1View.setOnClickListener(this);
        keywordB2View.setOnClickListener(this);
        keywordB3View.setOnClickListener(this);
        keywordB4View.setOnClickListener(this);
        keywordB5View.setOnClickListener(this);
        keywordB6View.setOnClickListener(this);
        keywordB7View.setOnClickListener(this);
        keywordB8View.setOnClickListener(this);
        keywordB9View.setOnClickListener(this);

        keywordC1View.setOnClickListener(this);
        keywordC2View.setOnClickListener(this);
        keywordC3View.setOnClickListener(this);
        keywordC4View.setOnClickListener(this);
        keywordC5View.setOnClickListener(this);
        keywordC6View.setOnClickListener(this);
        keywordC7View.setOnClickListener(this);
        keywordC8View.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.keyword_title);
    }

    @Override
    public void setData(DCRecList data) {
        // Null data and the same object as before are both ignored.
        if (data != null) {
            if (data == this.recData) {
                return;
            }
            recData = data;
            recList = recData.getRecList();
            // A null or empty list hides the whole panel together with its title and reload
            // button.
            if (recList != null && recList.size() > 0) {
                setVisibility(View.VISIBLE);
                titleView.setText(recData.getTitle());
                titleView.setVisibility(View.VISIBLE);
                refreshKeywords();
                reloadView.setVisibility(View.VISIBLE);
            }else {
                titleView.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
                setVisibility(View.GONE);
            }
        }

    }

    public DCRecList getData() {
        return recData;
    }

    private void refreshKeywords() {
        // All 25 slots become INVISIBLE rather than GONE, so the layout keeps its space and
        // unfilled slots leave gaps.
        hideAllRows();
        // Random row index from 0 to 2.
        activeRow = rows.get(random.nextInt(rows.size()));
        pickedInfos.clear();
        pickedViews.clear();
        int loop = 0;
        // Caps the random draws at 200. Duplicate entries add nothing to a HashSet, so with many
        // repeats fewer distinct entries than slots may be collected, and the extra slots stay
        // hidden.
        final int MAX_LOOP = 200;
        // Example: a row of 8 with 20 entries keeps drawing entries until 8 distinct ones are
        // collected or 200 draws are used.
        if (activeRow.size() <= recList.size()) {
            // pick keywords
            while (pickedInfos.size() < activeRow.size() && loop < MAX_LOOP) {
                pickedInfos.add(recList.get(random.nextInt(recList.size())));
                loop++;
            }

        } else {//recList size is not enough
            // pick corresponding view
            while (pickedViews.size() < recList.size() && loop < MAX_LOOP) {
                pickedViews.add(activeRow.get(random.nextInt(activeRow.size())));
                loop++;
            }
            pickedInfos.addAll(recList);
            // Slot order now follows the HashSet's iteration order, not the layout order.
            activeRow = new ArrayList<TextView>(pickedViews);
        }
        shownInfos.clear();
        shownInfos.addAll(pickedInfos);

        // The size check skips slots beyond the number of collected entries; those stay invisible.
        for (int i = 0; i < activeRow.size(); i++) {
            TextView tv = activeRow.get(i);
            if (shownInfos.size() > i && tv != null) {
                tv.setText(shownInfos.get(i).getName());
                // The tag carries the entry to onClick.
                tv.setTag(shownInfos.get(i));
                tv.setVisibility(View.VISIBLE);
                AnimationHelper.slideInFromAbove(tv);
            }
        }
    }


    private void hideAllRows() {
        for (List tvList : rows) {
            for (Object obj : tvList) {
                TextView tv = (TextView) obj;
                tv.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemType() {
        // Always 0, whatever the data's style.
        return 0;
    }

    public List<RecInfo> getList() {
        return recList;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Reload picks keywords again and counts the action as a behaviour statistic.
        if (id == R.id.keyword_reload) {
            refreshKeywords();
            Statistics.incrementBehaviorCount("refresh_hot_word");
        } else if (v instanceof TextView) {
            RecInfo ri = (RecInfo) v.getTag();
            Intent intent = new Intent(getContext(), SearchRecomActivity.class);
            // The keyword's name and its st value are passed as the "search_key_word" and
            // "search_st" extras.
            intent.putExtra("search_key_word", ri.getName());
            intent.putExtra("search_st", ri.getSt());
            getContext().startActivity(intent);
        }
    }

}
