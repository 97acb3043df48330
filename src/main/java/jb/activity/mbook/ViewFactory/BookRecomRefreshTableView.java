/*
 * Shows up to six recommendations from a DCRecList in a three-column grid, and reshuffles them
 * when the title bar is tapped. setData stores the list and calls showList, which builds shownList
 * and a new adapter over it. getNewData later refills that same shownList in place, so the adapter
 * and onItemClick both keep indexing the current selection. The column width is set once, after
 * the grid's first layout pass.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jb.activity.mbook.R;

public class BookRecomRefreshTableView extends LinearLayout implements AdapterView.OnItemClickListener,RecomItemView {

    private Context context;
    private DCRecList recData;
    
    private NoScrollGridView gridView;
    private TextView titleView;
    private ImageView refreshButton;
    private RecomViewFactory clickHandler;
    private RecommendAdapter adapter;//适配器
    /**
     * Entries now in the grid; onItemClick maps grid positions onto this list.
     */
    private List<RecInfo> shownList;
    /**
     * Full list from the last accepted setData; getNewData draws its random picks from it.
     */
    private List<RecInfo> recList;
    /**
     * Created lazily on the first reshuffle and reused after that.
     */
    private Random random;
    private RelativeLayout titleLayout;
    /**
     * Number of grid cells filled by showList, capped at six; getNewData reuses it as the size of
     * each reshuffle.
     */
    private int showCount;

    public BookRecomRefreshTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        clickHandler = RecomViewFactory.getInstance();
        inflate(context, R.layout.item_book_recom_refresh_table, this);
        titleView = (TextView) findViewById(R.id.refresh_table_title_book_recom_tv);
        refreshButton = (ImageView) findViewById(R.id.refresh_table_btn_title_book_recom_iv);
        gridView = (NoScrollGridView) findViewById(R.id.refresh_table_book_recom_gv);
        titleLayout = (RelativeLayout) findViewById(R.id.refresh_table_title_lay_book_recom_llyt);
        
        // The whole title bar triggers a reshuffle, not only the refresh icon. Before setData has
        // run, the tap does nothing.
        titleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getNewData();
			}
		});
        adjustColumnWidth();
    }
    
    private void showList(List<RecInfo> src){
    	// The refresh icon appears only when there are entries beyond the six shown: 9 entries
    	// show it, 6 hide it.
    	if(src.size() <= 6){
    		refreshButton.setVisibility(View.GONE);
    	}else{
    		refreshButton.setVisibility(View.VISIBLE);
    	}
    	// Each new data set gets a new list and adapter; getNewData afterwards changes this list
    	// in place rather than replacing it.
    	shownList = new ArrayList<RecInfo>();
    	showCount = src.size();
    	if(showCount > 6){
    		showCount = 6;
    	}
    	// Copies the first showCount entries in source order, so 10 entries give entries 0 to 5.
    	for(int i=0;i<showCount;i++){
    		shownList.add(src.get(i));
    	}
    	adapter = new RecommendAdapter(context);
        adapter.setRecInfos(shownList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }
    
    /**
     * Draws showCount distinct entries at random from recList, or all of them when recList holds
     * fewer entries that are not equal to each other. Before setData has built shownList it does
     * nothing.
     */
    private void getNewData(){
    	if(shownList == null || recList == null){
    		return;
    	}
    	shownList.clear();
    	if(random == null){
    		random = new Random();
    	}
    	// Duplicates are collapsed by equals so that target never exceeds the number of distinct
    	// entries. Otherwise the loop below could never finish. For example, 8 entries with two
    	// equal give 7 distinct, and with showCount 6 the target is 6.
    	List<RecInfo> distinct = new ArrayList<RecInfo>();
    	for(RecInfo info : recList){
    		if(!distinct.contains(info)){
    			distinct.add(info);
    		}
    	}
    	int target = Math.min(showCount, distinct.size());
    	while(shownList.size()<target){
    		// Rejection sampling over the full recList: a repeated value is simply tried more
    		// often and skipped once present.
    		int index = random.nextInt(recList.size());
    		if(!shownList.contains(recList.get(index))){
    			shownList.add(recList.get(index));
    		}
    	}
    	// The adapter already holds shownList; setting it again and notifying makes the grid
    	// redraw with the new picks.
    	if(adapter != null){
    		adapter.setRecInfos(shownList);
    		adapter.notifyDataSetChanged();
    	}
    }

    private void adjustColumnWidth() {
        // Posting defers the work until after layout, when getWidth returns the measured width
        // instead of zero.
        gridView.post(new Runnable() {
            @Override
            public void run() {
            	// Integer division over a fixed three columns: a 1000 px grid gives 333 px per
            	// column.
            	int width = gridView.getWidth() / 3;
                gridView.setColumnWidth(width);
            }
        });
    }

    @Override
    public void setData(DCRecList data) {
        if (data != null) {
            // Identity check: binding the same object again is skipped, so a reshuffled grid is
            // not reset to the first six.
            if (data == this.recData) {
                return;
            }
            recData = data;
            recList = data.getRecList();
            String title = data.getTitle();
            // A null or empty title hides the title text.
            if(title == null || title.equals("")){
            	titleView.setVisibility(View.GONE);
            }else{
            	titleView.setText(title);
            }
            showList(recList);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes shownList, which after a reshuffle holds the random picks rather than the
        // first six.
        RecInfo recInfo = shownList.get(pos);
        clickHandler.openRecInfo(context, recInfo);
    }

	public DCRecList getData() {
		return recData;
	}

	@Override
	public int getItemType() {
		// Reports style 0 until data has been set.
		return recData == null ?0:recData.getStyle();
	}

	public List<RecInfo> getList() {
		return recList;
	}

    @Override
    public void refresh() {
    }

}
