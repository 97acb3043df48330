/*
 * Stacks three panels from one inflated layout (a progress panel, a no-record panel with an image
 * and text, and a view box for caller content) and switches their visibility. Callers add their
 * content with addToViewBox and then call one of the state setters, such as loading, no records or
 * showContent; setTheme restyles the panels and resizes the no-record image.
 */
package com.norrobex.introduction;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.kdbook.R;
import com.jb.theme.ThemeStyle;

//配合ViewBox使用
public class ListViewFrame extends FrameLayout {
	LayoutInflater inflater;
	private LinearLayout progressBar; // 进度条(GONE时view box出现)
	private TextView noRecordText;// 无记录时的文字描述
	private ImageView noRecordImage = null;// 无记录时的状态图
    private LinearLayout imgView;// 放置无记录时的状态图
    private View rootView = null;
    private FrameLayout viewBox; // 正常情况下显示的框
    /**
     * Captured from the no-record image in init and resized in setTheme.
     */
    private ViewGroup.LayoutParams imageParams;// 状态图大小
    Context context;
	
	public ListViewFrame(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ListViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
    /**初始化方法*/
    private void init() {
        // These fill-parent params are applied to the frame and reused for the image and progress
        // panels.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
	            ViewGroup.LayoutParams.FILL_PARENT);
        this.setLayoutParams(params);
        inflater = LayoutInflater.from(context);
        // If inflation throws, rootView stays null and no child view is looked up.
        try {
            rootView = inflater.inflate(R.layout.mb_listview_frame_layout, this);
        } catch (Exception e) {
        }
        if (rootView != null) {
	        progressBar = (LinearLayout) rootView
	                .findViewById(R.id.progressshow);
	        noRecordText = (TextView) rootView.findViewById(R.id.text_norecord);
	        
	        viewBox = (FrameLayout) rootView.findViewById(R.id.view_box);
	        imgView = (LinearLayout) rootView.findViewById(R.id.imgview);
	        imgView.setLayoutParams(params);
	        progressBar.setLayoutParams(params);
	        noRecordImage = (ImageView) imgView.findViewById(R.id.norecord);
	        imageParams = noRecordImage.getLayoutParams();
	        // Setting even a null click listener makes the view clickable, so taps on it are
	        // consumed instead of reaching views underneath.
	        rootView.setOnClickListener(null);
        }
    }
    
    public FrameLayout getViewBox(){
    	return viewBox;
    }
    
    public void setNoRecordText(String s) {
    	noRecordText.setText(s);
    }
    public void setProgressBarVisibility(boolean state) {
        if (state) {            
            progressBar.setVisibility(View.VISIBLE);
            viewBox.setVisibility(View.INVISIBLE);
            imgView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            viewBox.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Sets the same visibilities as setProgressBarVisibility.
     */
    public void setProgressBarAndBottonBarVisibility(boolean state) {
        if (state) {
            progressBar.setVisibility(View.VISIBLE);
            viewBox.setVisibility(View.INVISIBLE);
            imgView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            viewBox.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Unlike the two setters above, the content box stays visible under the progress panel while
     * loading.
     */
    public void setProgressBarLoadingVisibility(boolean state) {
        if (state) {
            progressBar.setVisibility(View.VISIBLE);
            viewBox.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            viewBox.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 显示无记录状态图时隐藏progressBar，内容区域不可见
     */
    public void setNoRecordView(boolean state) {
        // GONE takes the hidden panel out of layout, while INVISIBLE keeps its space.
        if (state) {
        	imgView.setVisibility(View.VISIBLE);
        	progressBar.setVisibility(View.GONE);
            viewBox.setVisibility(View.INVISIBLE);
        } else {     
        	progressBar.setVisibility(View.INVISIBLE);
        	imgView.setVisibility(View.GONE);
            viewBox.setVisibility(View.VISIBLE);
        }
        this.invalidate();
    }
    /**
     * 显示ListView,隐藏其他；若ListView有数据，需调用该方法显示
     */
    public void showContent(){
    	imgView.setVisibility(View.INVISIBLE);
    	progressBar.setVisibility(View.GONE);
    	viewBox.setVisibility(View.VISIBLE);
    }
    /**
	* 往ViewBox中添加内容
	*/
	public void addToViewBox(View v) {
		viewBox.addView(v);
	}
	/**设置网络失败等提示信息的颜色、背景*/
	public void setTheme(ThemeStyle theme){
		imgView.setBackgroundDrawable(theme.getBackground());
		viewBox.setBackgroundColor(Color.TRANSPARENT);
		progressBar.setBackgroundColor(Color.TRANSPARENT);
		noRecordText.setTextColor(theme.damTextColor);
		noRecordImage.setBackgroundResource(theme.damNoData);
		if(imageParams!=null){
			// Layout params are in pixels, so this size does not scale with screen density.
			imageParams.height = 179;
			imageParams.width = 169;
			noRecordImage.setLayoutParams(imageParams);
		}
	}
}
