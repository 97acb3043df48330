/*
 * Shows a block of text cut to a line limit, with an expand row that appears only when the text
 * runs past that limit. The layout is inflated into this LinearLayout and its two child views are
 * bound to fields. setTextWithLimit sets the text and limit, then waits for one layout pass before
 * comparing the line count to the limit. It then either shows the expand row, whose click raises
 * the limit to 100 lines and hides the row, or hides it.
 */
package jb.activity.mbook.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jb.activity.mbook.R;

public class ExandableTextView extends LinearLayout {

    @BindView(R.id.tv_content)
    TextView tvContent;

    @BindView(R.id.ll_expand_more)
    LinearLayout llExpandView;

    public ExandableTextView(Context context) {
        this(context, null);
    }


    public ExandableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.mvp_layout_expanable_textview, this);
        // Binding must come after the inflate call, because the bound views exist only once the
        // layout is inside this view.
        ButterKnife.bind(this);
    }

    public void setText(String text) {
        // Uses 100 lines as the limit, the same count the expand click sets.
        setTextWithLimit(text,100);
    }

    public void setTextWithLimit(final String text,final int maxLines){
        tvContent.setText(text);
        tvContent.setMaxLines(maxLines);

        // The line count is known only after layout, so the check waits for the next global layout
        // pass.
        tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(tvContent.getLineCount() > maxLines){
                    llExpandView.setVisibility(VISIBLE);
                    llExpandView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tvContent.setMaxLines(100);
                            tvContent.setText(text);
                            llExpandView.setVisibility(GONE);
                        }
                    });
                }else {
                    llExpandView.setVisibility(GONE);
                }
                // Removing the listener makes the check run once per setTextWithLimit call instead
                // of on every later layout.
                tvContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
