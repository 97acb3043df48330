/*
 * RelativeLayout subclass that only forwards the three standard constructors to its parent, adding
 * no drawing, layout or state of its own.
 */
package com.norrobex.feeList;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TestLayout extends RelativeLayout {


    public TestLayout(Context context) {
        super(context);
    }

    public TestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
