/*
 * Bottom-anchored filter dialog for picking one big category, its sub-categories, a word-count
 * range, an update-time range and extra options, then opening the result screen with them. Options
 * come from JSON cached in LocalSettings under "selection_dialog_data", or from bundled string
 * arrays when nothing usable is cached. Each construction also requests fresh JSON, which
 * handleData stores for the next dialog rather than applying here. Choices are kept as prefixed
 * tags in a static list so a later dialog can replay them, and a static reference keeps one dialog
 * showing at a time.
 */
package jb.activity.mbook.business.selecter.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.view.LabelWrapLayout;
import com.norrobex.view.dialog.BaseDialog;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.selecter.dialog.SelectLabelItemView.OnSelectChangeListener;
import jb.activity.mbook.business.selecter.result.SelectionerResultActivity;
import jb.activity.mbook.utils.OverlayUtils;

import org.json.JSONException;

public class SelectionDialog extends BaseDialog implements OnClickListener,ControlCallback,OnSelectChangeListener {
	
	private ViewGroup bgLayout;
	private LabelWrapLayout categoryBigLayout;
	private LabelWrapLayout categoryMinLayout;
	private LabelWrapLayout wordsLayout;
	private LabelWrapLayout timeLayout;
	private LabelWrapLayout otherLayout;
	private Button okButton;
	private Button resetButton;
	private View closeView;
	private LayoutInflater inflater;
	private int contentWidth;
	private int contentHeight;
	/**
	 * Option data bound by bindLabels; refreshSubLabels looks up the chosen big category in it by
	 * the label's position.
	 */
	private LabelList data;
	private Context context;
	/**
	 * Translucent overlay over the dialog body, shown only in night mode; it is created once, in
	 * the runnable posted by the constructor.
	 */
	private View maskView ;
	/**
	 * The dialog last shown; show dismisses it before taking its place, and dismiss clears it.
	 */
	private static SelectionDialog current=null;  
	/**筛选器选择结果数据*/
	private static ArrayList<String> selectedTags = new ArrayList<String>();
	
	/**
	 * The content view must be set before the findViewById calls, and the layouts must exist
	 * before bindLabels fills them.
	 */
	public SelectionDialog(Context context) {
		super(context, R.style.dialog_tran);
		this.context = context;
		getWindow().setGravity(Gravity.BOTTOM);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true); 
		getWindow().setWindowAnimations(R.style.dialogWindowAnim); 
		inflater = LayoutInflater.from(context); 
		setContentView(inflater.inflate(R.layout.mb_selectioner_dialog, null));
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = LayoutParams.MATCH_PARENT; 
		p.height = LayoutParams.WRAP_CONTENT;
		
		categoryBigLayout = (LabelWrapLayout) findViewById(R.id.category_big_lab);
		categoryMinLayout = (LabelWrapLayout) findViewById(R.id.category_min_lab);
		wordsLayout = (LabelWrapLayout) findViewById(R.id.words_lab);
		timeLayout = (LabelWrapLayout) findViewById(R.id.time_lab);
		otherLayout = (LabelWrapLayout) findViewById(R.id.other_lab); 
		okButton = (Button) findViewById(R.id.button_ok);
		resetButton = (Button) findViewById(R.id.button_reset);
		closeView = findViewById(R.id.close);
		bgLayout = (ViewGroup) findViewById(R.id.bglayout);
		 
		okButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		closeView.setOnClickListener(this);  
		  
		//通过本地SharedPref获得数据填充Dialog上内容
		bindLabels(); 
		//请求网络筛选器数据
		requestSelectionData();
		// Posted so it runs after layout, when bgLayout has measured sizes; the mask is added with
		// the measured height so it covers the whole body.
		bgLayout.post(new Runnable() { 
			@Override
			public void run() { 
				 contentWidth = bgLayout.getMeasuredWidth();
				 contentHeight = bgLayout.getMeasuredHeight();
				 if (maskView == null) {
					 maskView = new View(context);
					 maskView.setBackgroundColor(context.getResources().getColor(R.color._B5000000));
					 if (OverlayUtils.isNightModeOn(context)) {
						 maskView.setVisibility(View.VISIBLE); 
					 } else {
						 maskView.setVisibility(View.GONE);
					 }
				}  
				bgLayout.addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
			} 
		});
		
	}
	
	
	@Override
	public void show() {
		super.show();
		// The mask may not exist yet on the first show, since the posted runnable creates it;
		// night mode is read again on each show so a change between shows applies.
		if (maskView != null) {
			if (OverlayUtils.isNightModeOn(context)) {
				maskView.setVisibility(View.VISIBLE); 
			} else {
				maskView.setVisibility(View.GONE);
			}
		}
		
		// Dismissing the previous dialog sets current to null through the dismiss override, and
		// this dialog is then recorded.
		if (current != null) {
			if (current.isShowing()) {
				current.dismiss();
			}
		}  
		current = this;
	}
	
	
	@Override
	public void dismiss() {
		try {
			// Exceptions from the base dismiss are swallowed, and current is cleared only when it
			// succeeds.
			super.dismiss();
			current = null;
		} catch (Exception e) {
		
		}
		
	}
	
	@Override
	protected void buildView(Context context) {
		
	}
	
	
	/**
	 * Requests the filter configuration as JSON; the callbacks below receive the outcome, and
	 * error and notNetConnection do nothing, so the cached or default data stays in use.
	 */
	private void requestSelectionData(){
		//筛选器配置请求
		ProtocolRequest protocolRequest = new ProtocolRequest(4626);
		protocolRequest.setListener(this);
		protocolRequest.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
		protocolRequest.submit();
	}
	

	/**
	 * Makes one label per big category and per entry of the three fixed groups, tags each view
	 * with its data object and registers this dialog as its listener, then restores the last
	 * selection. Sub-category labels are not made here; refreshSubLabels fills them when a big
	 * category is chosen.
	 */
	private void bindLabels() {
		data = loadSelectionData();
		//bind 大类
		for(SelectionCategory category:data.getItems()){
			SelectLabelItemView l = new SelectLabelItemView(getContext());
			l.setLabe(category.getName());
			l.setInfoId(category.getAttribution());
			l.setTag(category);
			// Only big-category labels get the compound drawable.
			l.setCompoundDrawable(true);
			l.setSelectListener(this);
			categoryBigLayout.addView(l);
		}
		 //bind 字数
		for(SelectionItem item:data.getFirstGroup()){
			SelectLabelItemView l = new SelectLabelItemView(getContext());
			l.setLabe(item.getName());
			l.setInfoId(item.getId());
			l.setTag(item);
			l.setSelectListener(this);
			wordsLayout.addView(l);
		}
		 //bind 更新时间
		for(SelectionItem item:data.getSecondGroup()){
			SelectLabelItemView l = new SelectLabelItemView(getContext());
			l.setLabe(item.getName());
			l.setInfoId(item.getId());
			l.setTag(item);
			l.setSelectListener(this);
			timeLayout.addView(l);
		}
		 //bind 其它
		for(SelectionItem item:data.getThirdGroup()){
			SelectLabelItemView l = new SelectLabelItemView(getContext());
			l.setLabe(item.getName());
			l.setInfoId(item.getId());
			l.setTag(item);
			l.setSelectListener(this);
			// Every extra-option label is made cancelable; the first one, the prepended "all"
			// option, is then switched back below.
			l.setNeedCancel(true);  
			otherLayout.addView(l); 
		}
		//其它的第一个选项不设置取消
		View first = otherLayout.getChildAt(0);
		if(first!=null&&first instanceof SelectLabelItemView){
			((SelectLabelItemView) first).setNeedCancel(false);
		}
		//完成后更新selectedTags中选中内容
		restoreSelection();
	}
	//reset 恢复界面默认状态
	private void resetSelection(){
		//大类  第一个
		View l = categoryBigLayout.getChildAt(0);
		// Labels are clicked rather than set, so the same selection handling runs as for a tap; an
		// empty layout is skipped.
		if(l!=null){
			l.performClick();
		}
		//子类点下去
		for(int i=0;i<categoryMinLayout.getChildCount();i++){
			 // Only sub-category labels that are currently selected are clicked.
			 l = categoryMinLayout.getChildAt(i);
			 if(l!=null)
			 if(l.isSelected()){
				 l.performClick();
			 }
		}
		//字数   第一个
		l = wordsLayout.getChildAt(0);
		if(l!=null){
			l.performClick();
		}
		//更新时间     第一个
		l = timeLayout.getChildAt(0);
		if(l!=null){
			l.performClick();
		}
		//第三组    第一个
		l = otherLayout.getChildAt(0);
		if(l!=null){
			l.performClick();
		}
	}
	
	/**
	 * Replays the saved tags, each a group prefix plus a label's info id, e.g. "w_3" for the words
	 * label with id 3. Big categories go first, because choosing one rebuilds categoryMinLayout,
	 * whose labels are then matched. With no saved tags every group falls back to its first
	 * option.
	 */
	private void restoreSelection(){
		if(selectedTags!=null&&selectedTags.size()>0){
			//大类  都对比
			for(int i=0;i<categoryBigLayout.getChildCount();i++){
				View l = categoryBigLayout.getChildAt(i);
				if(l!=null&&l instanceof SelectLabelItemView){
					if(selectedTags.contains("l_"+((SelectLabelItemView)l).getInfoId())){
						l.performClick();
					}
				} 
			}
			//子类恢复选中状态
			for(int i=0;i<categoryMinLayout.getChildCount();i++){
				 View l = categoryMinLayout.getChildAt(i);
				 if(l!=null&&l instanceof SelectLabelItemView){
					 // Sub labels get setSelected instead of a click, so no click handling runs
					 // for them.
					 l.setSelected(selectedTags.contains("m_"+((SelectLabelItemView)l).getInfoId()));
				 } 
			}
			//字数    
			for(int i=0;i<wordsLayout.getChildCount();i++){
				View l = wordsLayout.getChildAt(i);
				if(l!=null&&l instanceof SelectLabelItemView){
					if(selectedTags.contains("w_"+((SelectLabelItemView)l).getInfoId())){
						l.performClick();
					}
				} 
			} 
			//更新时间
			for(int i=0;i<timeLayout.getChildCount();i++){
				View l = timeLayout.getChildAt(i);
				if(l!=null&&l instanceof SelectLabelItemView){
					if(selectedTags.contains("t_"+((SelectLabelItemView)l).getInfoId())){
						l.performClick();
					}
				} 
			} 
			//第三组   
			for(int i=0;i<otherLayout.getChildCount();i++){
				View l = otherLayout.getChildAt(i);
				 if(l!=null&&l instanceof SelectLabelItemView){
					if(selectedTags.contains("o_"+((SelectLabelItemView)l).getInfoId())){
						l.performClick();
					}
				}  
			}  
		}else{ 
			resetSelection();
		}
	}
	
	/**按选中的大类更新其下小类的信息
	 * 
	 * @param layout
	 * @param selectedTag
	 */
	private void refreshSubLabels(LabelWrapLayout layout, SelectLabelItemView selectedTag){
		// Position of the tapped label among the big categories; it indexes data, so labels and
		// data items must keep the same order, as bindLabels adds them.
		int selectedIndex = -1;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child == selectedTag) {
				selectedIndex = i;
				break;
			}
		}
		SelectionCategory label = data.getItem(selectedIndex);
		if (label != null) {
			 // A category with no sub-options leaves the current sub labels as they are.
			 if(label.getItems() != null && label.getItems().size() != 0) {
				 for (int i = 0; i < label.getItems().size(); i++) { 
				 // Existing sub labels are reused by position and only missing ones are created:
				 // going from 5 sub-options to 3 reuses labels 0-2, and the loop below removes
				 // labels 4 and 3, while going to 7 reuses 5 and adds 2.
				 SelectLabelItemView l = getItemAt(		categoryMinLayout, i);
				 if(l==null){
					 l = new SelectLabelItemView(getContext());
						categoryMinLayout.addView(l);
				 }
				 SelectionItem item = label.getItems().get(i);
				 // Each reused label is deselected so no earlier choice carries into the new
				 // category.
				 l.deselect();
				 l.setLabe(item.getName());
				 l.setInfoId(item.getId());
				 l.setTag(item);  
				 l.setSelectListener(this);
				 l.setNeedCancel(true); 
				}
				 //多余的删除
				 while(label.getItems().size() < categoryMinLayout.getChildCount()){
					 categoryMinLayout.removeViewAt(categoryMinLayout.getChildCount()-1);
				 }
			 }
		}
	}

	//切换选中状态，读取数据
	@Override
	public void onSelectChanged(SelectLabelItemView selectedTag, boolean selected) {  
		// The parent layout tells which group the tap belongs to; index 0 of the sub-category and
		// extra-option layouts holds the "all" option.
		ViewParent category = selectedTag.getParent();
		LabelWrapLayout layout = null;
		if(category != null && category instanceof LabelWrapLayout) {
			layout = (LabelWrapLayout) category;
		}
		// Big categories are single-choice, and every change, selected or not, rebuilds the sub
		// labels.
		if (layout == categoryBigLayout) {  
			//清空其它大类的选择
			clearOtherSelections(layout, selectedTag);
			//按照大类更新其下小类
			refreshSubLabels(layout, selectedTag);
		} else if(layout == categoryMinLayout && layout.getChildAt(0) == selectedTag){
			// Toggling the sub-category "all" option selects or deselects every sub label with it.
			setLayoutSelected(layout, selectedTag, selected);
		}else if(layout == categoryMinLayout && layout.getChildAt(0) != selectedTag && !selected){
			// Dropping any single sub-category means "all" no longer holds.
			deselectFirst(layout, selectedTag);
		}else if(layout == categoryMinLayout && layout.getChildAt(0) != selectedTag && selected){
			// Selecting the last unselected sub-category also turns on "all": with "all" plus
			// three subs, picking the third after the first two selects index 0.
			if (allOthersSelected(layout, selectedTag)) {
				selectFirst(layout);
			} 
		}else if(layout == otherLayout && layout.getChildAt(0) != selectedTag && selected){
			// Extra options are multi-choice: picking one clears "all", and clearing the last one
			// falls back to "all".
			deselectFirst(layout, selectedTag);
		}else if(layout == otherLayout && layout.getChildAt(0) != selectedTag && !selected){
			if (noOthersSelected(layout, selectedTag)) {
				selectFirst(layout);
			} 
		}else if(layout == otherLayout && layout.getChildAt(0) == selectedTag && selected){
			//清空其它选项的选择
			clearOtherSelections(layout, selectedTag); 
		}else if (layout == wordsLayout || layout == timeLayout || layout == otherLayout) {
			//清空其它选项的选择
			clearOtherSelections(layout, selectedTag);	
		}  
	}
	/**清掉其他所有的选择
	 * 
	 * @param layout
	 * @param tag
	 */
	public void clearOtherSelections(LabelWrapLayout layout, SelectLabelItemView tag){
		// Deselects every other label in the group, keeping it single-choice.
		for(int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child != null && child != tag && child instanceof SelectLabelItemView) {
				((SelectLabelItemView)child).deselect();
			}  
		}
	}
	/**按selected设置所有选项的选中状态
	 * 
	 * @param layout
	 * @param tag
	 * @param selected
	 */
	public void setLayoutSelected(LabelWrapLayout layout, SelectLabelItemView tag, boolean selected){
		// Every label, the "all" option included, takes the given state.
		for (int i = 0; i < layout.getChildCount(); i++) {
			SelectLabelItemView l = getItemAt(layout, i);
			if(l != null && selected) {
				l.select();
			}else if(l != null && !selected){
				l.deselect();
			} 
		}
	}
	/**取消第一个选项的选中
	 * 
	 * @param layout
	 * @param tag
	 */
	public void deselectFirst(LabelWrapLayout layout, SelectLabelItemView tag){
		SelectLabelItemView l = getItemAt(layout, 0);
		if (l != null) {
			l.deselect();
		}
	}

	private void selectFirst(LabelWrapLayout layout){ 
		SelectLabelItemView l = getItemAt(layout, 0);
		if (l != null) {
			l.select();
		}
	}
	
	public boolean allOthersSelected(LabelWrapLayout layout,  SelectLabelItemView tag){
		boolean allSelected = true;
		// Starts at index 1 so the "all" option is not counted; with no other labels the result is
		// true, and children that are not SelectLabelItemView are ignored.
		for (int i = 1; i < layout.getChildCount(); i++) {
			SelectLabelItemView l = getItemAt(layout, i);
			if (l != null && !l.isSelected()) {
				allSelected = false;
				break;
			}
		}
		return allSelected;
	}
	
	private boolean noOthersSelected(LabelWrapLayout layout, SelectLabelItemView tag) {
		boolean noSelected = true;
		// Same scan as allOthersSelected, but looking for any selected label after the first.
		for (int i = 1; i < layout.getChildCount(); i++) {
			SelectLabelItemView l = getItemAt(layout, i);
			if (l != null && l.isSelected()) {
				noSelected = false;
				break;
			} 
		}
		return noSelected;
	}

	/**
	 * Gives null for an out-of-range index or a child of another view type, so callers need only a
	 * null check.
	 */
	private SelectLabelItemView getItemAt(LabelWrapLayout layout, int index){
		View child = layout.getChildAt(index);
		if (child != null && child instanceof SelectLabelItemView) {
			return (SelectLabelItemView) child;
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		if (v == resetButton) {
			resetSelection();
		} else if (v == okButton) {
			// collectSelections must run first, because launchResult reads the static tag list it
			// fills.
			collectSelections();
			launchResult();
		} else if(v == closeView) {
			if (isShowing()) {
				dismiss();
			}
		}
	}
	
	
	
	@Override
	public boolean isRecycle() {
		 
		return false;
	}
	@Override
	public void notNetConnection(ProtocolRequest request) {
	
	}


	@Override
	public void error(ProtocolRequest request) {
		 
		
	}

	@Override
	public void handleData(ProtocolRequest request, IControl control) {
		// The cast relies on the JSON parser type set in requestSelectionData yielding a
		// RawControl.
		RawControl rc = (RawControl) control;
		if (rc != null) {
			if (rc.getDatas() != null && !"".equals(rc.getDatas())) {
				 try {
					// The text is stored only if it parses; the parsed object is dropped, so new
					// options appear when the next dialog loads them.
					new LabelList(rc.getDatas());
					LocalSettings.getInstance().putString("selection_dialog_data", rc.getDatas());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}


	@Override
	public void finish(ProtocolRequest request) {
		 
		
	}
	 
	//加载本地筛选器数据
	public LabelList loadSelectionData(){
		String selectionStr = LocalSettings.getInstance().getString("selection_dialog_data","");
		LabelList dto = null;
		if(selectionStr!=null&&!"".equals(selectionStr)){
			 try {
				// A parse failure leaves dto null, so the bundled defaults are used.
				dto = new LabelList(selectionStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		 //本地没有数据时使用预置数据
		if(dto==null)
			dto = buildDefaultData(); 
		//全部 全部放第一个
		String names[] = getContext().getResources().getStringArray(R.array.selection_all);
		// names[0] is prepended to each category's sub-options and names[1] to each fixed group,
		// so selection_all needs at least two entries; like every array here, its entries use
		// "id_label" form.
		for(SelectionCategory category:dto.getItems())
			addAllOption(category.getItems(), names[0]);
		//字数
		String[] entries = getContext().getResources().getStringArray(R.array.selection_words);
		// The words, time and extra groups are rebuilt from string arrays on each load, each with
		// the "all" option at index 0.
		ArrayList<SelectionItem> groupItems = new ArrayList<SelectionItem>();
		addAllOption(groupItems, names[1]);
		for (String label:entries) {
			SelectionItem item = new SelectionItem();
			item.setName(parseLabel(label));
			item.setId(parseId(label));
			groupItems.add(item);
		} 
		dto.setFirstGroup(groupItems);
	    //更新时间
		entries = getContext().getResources().getStringArray(R.array.selection_time);
		groupItems = new ArrayList<SelectionItem>();
		addAllOption(groupItems, names[1]);
		for (String label:entries) {
			SelectionItem item = new SelectionItem();
			item.setName(parseLabel(label));
			item.setId(parseId(label));
			groupItems.add(item);
		} 
		dto.setSecondGroup(groupItems);
		//其它
		entries = getContext().getResources().getStringArray(R.array.selection_other);
		groupItems = new ArrayList<SelectionItem>();
		addAllOption(groupItems, names[1]);
		for (String label:entries) {
			SelectionItem item = new SelectionItem();
			item.setName(parseLabel(label));
			item.setId(parseId(label));
			groupItems.add(item);
		} 
		dto.setThirdGroup(groupItems);
		return dto;
	}
	
	/**生成预置的筛选选项内容
	 * 
	 * @return
	 */
	private LabelList buildDefaultData(){
		// Sub-option arrays are attached by position: selection_list1 to the first category, list2
		// to the second and list3 to the third; any later category gets none.
		LabelList dto = new LabelList();
		String[] maxs = getContext().getResources().getStringArray(R.array.selection_data);
		for (String label : maxs) {
			SelectionCategory category = new SelectionCategory();
			category.setName(parseLabel(label));
			category.setAttribution(parseId(label));
			dto.addItem(category); 
		}
		String[] mins = null;
		mins = getContext().getResources().getStringArray(R.array.selection_list1);
		SelectionCategory category = dto.getItem(0);
		if(category!=null)
		for (String label : mins) {
			SelectionItem item = new SelectionItem();
			item.setName(parseLabel(label));
			item.setId(parseId(label));
			category.addItem(item);
		}   
		
		mins = getContext().getResources().getStringArray(R.array.selection_list2);
		category = dto.getItem(1);
		if(category!=null)
		for (String label : mins) {
			SelectionItem item = new SelectionItem();
			item.setName(parseLabel(label));
			item.setId(parseId(label));
			category.addItem(item);
		}
		
		mins = getContext().getResources().getStringArray(R.array.selection_list3);
		category = dto.getItem(2);
		if(category!=null)
		for (String label : mins) {
			SelectionItem item = new SelectionItem();
			item.setName(parseLabel(label));
			item.setId(parseId(label));
			category.addItem(item);
		}
		return dto;
	}
	

	private void addAllOption(ArrayList<SelectionItem> labels, String name) {
		if (labels != null) {
			SelectionItem lab = new SelectionItem();
			lab.setName(parseLabel(name));
			lab.setId(parseId(name));
			// Inserted at index 0, so the "all" option is the first label of its group, which the
			// index-0 rules in onSelectChanged and launchResult depend on.
			labels.add(0, lab);
		}
	}

	
	
	/**
	 * Reads the part before "_" only when the label splits into exactly two parts: "12_abc" gives
	 * 12, while "abc", "1_a_b" or a non-numeric prefix give 0.
	 */
	private int parseId(String label){
		int id = 0;
		try{
			String arr[] = label.split("_");
			if(arr.length==2)
				id = Integer.valueOf(arr[0]);
		}catch(Exception e){
			e.printStackTrace();
		}
		return id;
	}
	
	
	/**
	 * Same split as parseId, but returns the second part, or "" when the label does not have
	 * exactly two parts.
	 */
	private String parseLabel(String label){
		String value = "";
		try{
			String arr[] = label.split("_");
			if(arr.length==2)
				value = arr[1]; 
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
		
	}
	
	
	/**
	 * Reads the number after a saved tag's prefix: "m_7" gives 7, and anything else gives 0.
	 */
	private int parseSortValue(String sortSrc){
		int value =0;
		try{
			String arr[] = sortSrc.split("_");
			if(arr.length==2)
				value = Integer.valueOf(arr[1]); 
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	
	
	
	  /**
	   * Rebuilds the static tag list from the selected state of every label, using the prefixes
	   * that restoreSelection matches.
	   */
	  private void collectSelections(){ 
		  	selectedTags.clear();
			//大类取得选中项index
			for(int i=0;i<categoryBigLayout.getChildCount();i++){
				View l = categoryBigLayout.getChildAt(i);
				if(l!=null&&l.isSelected()&& l instanceof SelectLabelItemView)
					selectedTags.add("l_"+((SelectLabelItemView)l).getInfoId());
			}
			//子类取得选中项index
			for(int i=0;i<categoryMinLayout.getChildCount();i++){
				 View l = categoryMinLayout.getChildAt(i);
				 if(l!=null&&l.isSelected()&& l instanceof SelectLabelItemView)
					 selectedTags.add("m_"+((SelectLabelItemView)l).getInfoId());
			}
			//字数 取得字数index
			for(int i=0;i<wordsLayout.getChildCount();i++){
				View l = wordsLayout.getChildAt(i);
				if(l!=null&&l.isSelected()&& l instanceof SelectLabelItemView)
					selectedTags.add("w_"+((SelectLabelItemView)l).getInfoId());
			}
			//更新时间 取得更新选中项
			for(int i=0;i<timeLayout.getChildCount();i++){
				View l = timeLayout.getChildAt(i);
				if(l!=null&&l.isSelected()&& l instanceof SelectLabelItemView)
					selectedTags.add("t_"+((SelectLabelItemView)l).getInfoId());
			}
			//第三组 取得选中项
			for(int i=0;i<otherLayout.getChildCount();i++){
				View l = otherLayout.getChildAt(i);
				if(l!=null&&l.isSelected()&& l instanceof SelectLabelItemView)
					selectedTags.add("o_"+((SelectLabelItemView)l).getInfoId());
			}  
			
		} 
	
	 
	  
	  private void launchResult(){  
		  	Intent intent = new Intent(getContext(), SelectionerResultActivity.class);
			String other = "";
			String small = "";
			boolean smallAll;
			boolean wordsAll;
			boolean timeAll;
			boolean otherAll;
			// When a group's "all" option is selected its tags are skipped, so no extra is sent
			// for that group; the same holds when nothing in it is selected.
			smallAll = categoryMinLayout.getChildAt(0) != null && categoryMinLayout.getChildAt(0).isSelected();
			wordsAll = wordsLayout.getChildAt(0) != null && wordsLayout.getChildAt(0).isSelected();
			timeAll = timeLayout.getChildAt(0) != null && timeLayout.getChildAt(0).isSelected();
			otherAll = otherLayout.getChildAt(0) != null && otherLayout.getChildAt(0).isSelected();
			for (String tag : selectedTags) {
				if (tag.startsWith("l")) {
					// Only one big category stays selected, so "l" is set once, as an int.
					intent.putExtra("l", parseSortValue(tag)); 
				} else if (tag.startsWith("m") && smallAll == false) {
					// Sub-categories and extra options are multi-choice, so their values are
					// joined with "_" and the extra is overwritten with the longer string each
					// time: tags m_3 and m_7 give "3_7".
					small = small.equals("") ? parseSortValue(tag) + "" : small + "_" +parseSortValue(tag);
					intent.putExtra("m", small);
				} else if (tag.startsWith("w") && wordsAll  == false) {
					// Words and time are single-choice, so each is sent as an int.
					intent.putExtra("w", parseSortValue(tag));
				} else if(tag.startsWith("t")&& timeAll == false) {
					intent.putExtra("t", parseSortValue(tag));
				} else if(tag.startsWith("o") && otherAll == false) {
					other = other.equals("") ? parseSortValue(tag) + "" : other + "_" + parseSortValue(tag);
					intent.putExtra("o", other);
				}
			}
			
			getContext().startActivity(intent);  
		}
    

}
