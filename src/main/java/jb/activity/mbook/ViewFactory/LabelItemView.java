/*
 * Shows a recommendation block as a row of two or three tab labels, taken from the
 * underscore-separated subtitle, with a vertical list of book rows below for the selected tab.
 * setData stores the block and calls bindData. bindData builds the label row, sorts the items into
 * per-tab lists by their 1-based group number, and then clicks the first label so that selectLabel
 * draws that tab's list. When a label row exists it is child 0 and the current list is child 1,
 * and createItemList relies on that order when it swaps lists. Clicks on labels and on book rows
 * both arrive at the same onClick.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class LabelItemView extends LinearLayout implements View.OnClickListener, RecomItemView {

    private DCRecList data;
    private List<RecInfo> items;

    private String[] subtitleParts;
    /**
     * Maps a tab index (group number minus one) to that tab's items; groupItems fills it and
     * selectLabel and onClick read it with selectedIndex.
     */
    private SparseArray<ArrayList<RecInfo>> groupedItems;

    /**
     * Index of the selected tab; it starts at 0 and only selectLabel changes it.
     */
    private int selectedIndex;
    
    private Context context;
    private RecomViewFactory dispatcher;
    /**
     * Label TextViews in display order from left to right; they are created only when the subtitle
     * splits into two or three parts.
     */
    private ArrayList<TextView> labelViews;

    public LabelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedIndex =0;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        dispatcher = RecomViewFactory.getInstance();
        if (groupedItems == null)
            groupedItems = new SparseArray<ArrayList<RecInfo>>();
        else
            groupedItems.clear();
    }

    
    private void bindData() {
        if (data != null && items.size() > 0) {
            String label = data.getSubtitle();
            showSubtitleLabels(label);
            
            groupItems();
            
            // Clicking the first label goes through onClick and selectLabel, which mark it
            // selected and add its item list, so tab 0 shows first. Without labels, the list for
            // selectedIndex is added directly.
            if (labelViews != null) {
                labelViews.get(0).performClick();
            } else {
                if (groupedItems != null && groupedItems.size() > 0) {
                    ArrayList<RecInfo> recInfos = groupedItems.get(selectedIndex);
                    View itemList = createItemList(recInfos);
                    addView(itemList);
                }
            }
        }
    }

    private void showSubtitleLabels(String label) {

        if (label == null)
            return;
        if (label.equals("") && !label.contains("_"))
            return;
        // For example "A_B_C" gives three parts and three labels, while a subtitle with no
        // underscore gives one part and no label row.
        subtitleParts = label.split("_");
        View labelRow = createLabelRow(subtitleParts);
        if (labelRow != null)
            addView(labelRow);
    }

    private View createLabelRow(String[] subtitleParts) {
        LinearLayout labelRow = null;
        // Removes every child, including any earlier item list, before rebuilding; with one part
        // or more than three parts no row is built and null is returned.
        removeAllViews();
            if (subtitleParts.length > 1 && subtitleParts.length <= 3) {
                labelViews = new ArrayList<TextView>();
                labelRow = new LinearLayout(context);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                labelRow.setLayoutParams(lp);
                labelRow.setOrientation(LinearLayout.HORIZONTAL);
                labelRow.setGravity(Gravity.CENTER);
                int top = (int) getResources().getDimension(R.dimen.factory_view_padding_margin);
                labelRow.setPadding(0, top, 0, 0);
                labelRow.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                int width = (int) getResources().getDimension(R.dimen.label_item_width);
                int height = (int) getResources().getDimension(R.dimen.label_item_height);
                TextView leftLabel = new TextView(context);
                TextView rightLabel = new TextView(context);
                LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(width, height);
                leftLabel.setLayoutParams(rparams);
                leftLabel.setGravity(Gravity.CENTER);
                leftLabel.setClickable(true);
                leftLabel.setTextSize(12.0F);
                leftLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.mb_book_recom_label_left_selector));
                leftLabel.setTextColor(createTextColors("", ""));
                leftLabel.setText(subtitleParts[0]);
                leftLabel.setOnClickListener(this);
                labelViews.add(leftLabel);
                labelRow.addView(leftLabel);
                // With two parts the right label shows part 1; with three, a middle label takes
                // part 1 and the right label part 2, so the left, middle and right selectors form
                // a segmented row.
                int rightIndex = 1;
                if (subtitleParts.length > 2) {
                    rightIndex = 2;
                    TextView midLabel = new TextView(context);
                    midLabel.setLayoutParams(rparams);
                    midLabel.setGravity(Gravity.CENTER);
                    midLabel.setClickable(true);
                    midLabel.setTextSize(12.0F);
                    midLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.mb_book_recom_label_middle_selector));
                    midLabel.setTextColor(createTextColors("", ""));
                    midLabel.setText(subtitleParts[1]);
                    midLabel.setOnClickListener(this);
                    labelViews.add(midLabel);
                    labelRow.addView(midLabel);
                }
                rightLabel.setLayoutParams(rparams);
                rightLabel.setGravity(Gravity.CENTER);
                rightLabel.setClickable(true);
                rightLabel.setTextSize(12.0F);
                rightLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.mb_book_recom_label_right_selector));
                rightLabel.setTextColor(createTextColors("", ""));
                rightLabel.setText(subtitleParts[rightIndex]);
                rightLabel.setOnClickListener(this);
                labelViews.add(rightLabel);
                labelRow.addView(rightLabel);
            }

        return labelRow;
    }

    /**
     * Builds a two-state text color: selected labels use slColor (white by default) and every
     * other state uses tsColor (#00a3fe by default); null or empty arguments fall back to these
     * defaults.
     */
    public ColorStateList createTextColors(String tsColor, String slColor) {
        String white =   "#ffffff";
        String end =     "#00a3fe";

        if (tsColor == null || tsColor.equals(""))
            tsColor = end;
        if (slColor == null || slColor.equals(""))
            slColor = white;

        int[] colors = new int[] {
                Color.parseColor(slColor), Color.parseColor(tsColor)
        };
        int[][] states = new int[2][];
        states[0] = new int[] {
                android.R.attr.state_selected
        };
        // The empty state set matches any state, so it must come after the selected entry, because
        // ColorStateList uses the first set that matches.
        states[1] = new int[] {};

        return new ColorStateList(states, colors);
    }
    
    
    private void selectLabel(View currentView) {
        int labelCount = subtitleParts.length;
       
        // Only the first three parts ever get a label, so the count is capped at three to stay
        // within labelViews.
        if(subtitleParts.length > 3)
            labelCount = 3; 
        for (int i = 0; i < labelCount; i ++) {
            TextView tv = labelViews.get(i);
            if (currentView == tv) {
                selectedIndex = i;
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
        }
        
        // Replaces the list under the labels with the items of the newly selected tab.
        View itemList = createItemList(groupedItems.get(selectedIndex));
        addView(itemList);
    }

    /**
     * Creates an empty list for each subtitle part, then puts each item into the list at its group
     * number minus one. Items with no group, or with a group number above the part count, are left
     * out; with three parts, group "2" goes to index 1 and group "4" is dropped.
     */
    private void groupItems() {
        if (items == null || !(items.size() > 0))
            return;
        for (int i = 0; i < subtitleParts.length; i++) {
            ArrayList<RecInfo> recInfos = new ArrayList<RecInfo>();
            groupedItems.put(i, recInfos);
        }

        for (int i = 0; i < items.size(); i++) {
            RecInfo item = items.get(i);
            String group = item.getGroup();
            if (group == null || group.equals(""))
                continue;
            int index = Integer.valueOf(group) - 1;
            if (index < subtitleParts.length) {
               ArrayList<RecInfo> recinfos = groupedItems.get(index);
               recinfos.add(item);
            }
        }
    }
    /**
     * Drops the child at index 1, the previous tab's list, so only one list sits under the label
     * row; the caller adds the returned layout. Each row is tagged with its position in recInfos,
     * which onClick uses to find the item in the selected group.
     */
    private View createItemList(ArrayList<RecInfo> recInfos) {
        
        if(getChildCount() >= 2)
            this.removeViewAt(1);
        
        LinearLayout vtLayout = new LinearLayout(context);
        AbsListView.LayoutParams rparams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vtLayout.setLayoutParams(rparams);
        vtLayout.setOrientation(LinearLayout.VERTICAL);
        vtLayout.setGravity(Gravity.CENTER);
        vtLayout.setPadding(0, 0, 0, 0);
        vtLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        for (int i = 0; recInfos != null && i < recInfos.size(); i++) {
            BookRecomItemView bookView = new BookRecomItemView(context, null);
            bookView.setData(recInfos.get(i));
            bookView.setTag(Integer.valueOf(i));
            bookView.setClickable(true);
            bookView.setOnClickListener(this);
            vtLayout.addView(bookView);
        }
        return vtLayout;

    }

    @Override
    public void setData(DCRecList data) {
        // A block with no subtitle or an empty list is ignored, and the previous content stays on
        // screen.
        if (data == null || data.getSubtitle() == null || data.getSubtitle().equals("") || data.getRecList() == null
                || data.getRecList().size() == 0)
            return;
        // Rebinds only for a different object, so passing the same instance again does not redraw.
        if (data != this.data) {
            this.data = data;
            this.items = data.getRecList();
            bindData();
        }
    }
    
    public DCRecList getData() {
        return this.data;
    }

    @Override
    public int getItemType() {
        // Reports type 0 until data has been set, and the block's style after that.
        if (data == null)
            return 0;
        return data.getStyle();
    }

    @Override
    public void refresh() {

    }

    public List<RecInfo> getList() {
        return this.items;
    }

    
    @Override
    public void onClick(View v) {
        try {
            // Book rows carry the Integer tag set by createItemList; any other clicked view is
            // handled as a label.
            if (v != null && v instanceof BookRecomItemView && v.getTag()!=null && v.getTag() instanceof Integer) {
                int idx = (Integer) v.getTag();
                if(groupedItems!=null && groupedItems.get(selectedIndex)!=null){
                    if(groupedItems!=null && groupedItems.get(selectedIndex)!=null && groupedItems.get(selectedIndex).get(idx)!=null){
                        // Opens the item from the selected tab's group; the row then hides its dot
                        // using the item's dot style and id.
                        dispatcher.openRecInfo(context, groupedItems.get(selectedIndex).get(idx));
                    }
                }
                ((BookRecomItemView) v).hideDot(groupedItems.get(selectedIndex).get(idx).getDotStyle(), groupedItems.get(selectedIndex).get(idx).getDotId(), true);
                
            } else
                selectLabel(v);
        } catch (Exception e) {
            // An exception thrown while handling the click is printed and not rethrown, so the
            // click has no further effect.
            e.printStackTrace();
        }
    }
}
