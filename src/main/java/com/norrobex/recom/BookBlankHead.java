package com.norrobex.recom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BookBlankHead  extends FrameLayout{

	public BookBlankHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
}
