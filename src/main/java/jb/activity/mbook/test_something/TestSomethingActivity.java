/*
 * A manual test screen. onCreate styles a ConciseLabelLayout from the layout as a discount label
 * that becomes selected on click. The public methods take a View, the signature Android uses for
 * onClick handlers named in XML. Each one either adds a freshly built test view to
 * content_container or opens another screen.
 */
package jb.activity.mbook.test_something;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norrobex.feeList.BookPurchaseActivity;
import com.norrobex.feeList.ConciseLabelLayout;
import com.norrobex.feeList.LabelTextView;
import com.norrobex.util.DebugLog;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.AnimLoginView;
import jb.activity.mbook.business.ranklist.RankListActivity;

public class TestSomethingActivity extends Activity {

    private ConciseLabelLayout labelLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_something);
        labelLayout = (ConciseLabelLayout) findViewById(R.id.cll_label);
        // Every setter returns the layout, which lets the calls chain. The text size, stroke width
        // and corner radius come from dimension resources, so they follow the screen density.
        labelLayout.setCornerRatio(2.2f)
                .setText("8.8折")
                .setTextSize(getResources().getDimension(R.dimen.sp_12))
                .setTextColor(Color.parseColor("#ffffff"))
                .setFillColor(Color.parseColor("#68A2FD"))
                .setStrokeWidth(getResources().getDimension(R.dimen.dp_1))
                .setCornerRadius(getResources().getDimension(R.dimen.dp_6))
                .setFillBackgroundColor(Color.parseColor("#F8F7F2"))
                .setStrokeColor(Color.parseColor("#808080"))
                .setSelectedStrokeColor(Color.parseColor("#68A2FD"));
        labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logError("ConciseLayout", "onclick : " + (v == labelLayout));
                // A click only ever selects the label. Nothing here clears the selection, so later
                // clicks change nothing.
                if (!labelLayout.isSelected()){
                    labelLayout.setSelected(true);
                }
            }
        });

    }

    /*
     *
     * 测试登录按钮效果
     * */
    public void testAnimLoginView(View view) {
        // Each call adds a new view. Because content_container is a FrameLayout, repeated taps
        // stack the views on top of one another.
        AnimLoginView animLoginView = new AnimLoginView(this);
        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.content_container);
        contentLayout.addView(animLoginView);
    }

    /**
     * 测试排行榜页面
     *
     * @param view
     */
    public void testRankList(View view) {
        Intent rankIntent = new Intent(this, RankListActivity.class);
        // The rank list is opened with the int extra "funid" set to 4629.
        rankIntent.putExtra("funid", 4629);
        startActivity(rankIntent);
    }

    /**
     * 测试购书页面
     * @param view
     */
    public void testBookPurchase(View view) {
        Intent intent = new Intent(this, BookPurchaseActivity.class);
        startActivity(intent);
    }

    /**
     * 测试标签View
     * @param view
     */
    public void testLabelView(View view) {
        // Unlike the label in onCreate, the sizes and corner radius here are literal floats rather
        // than resource dimensions. The colors still come from color resources.
        LabelTextView labelView = new LabelTextView(this);
        labelView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        labelView.setCornerRadius(20f)
                .setCornerRatio(2.5f)
                .setBorderColor(getResources().getColor(R.color.white))
                .setOriginalPriceStrike(true)
                .setCornerText("8.8折")
                .setCornerTextSize(30f)
                .setCornerTextColor(getResources().getColor(R.color.white))
                .setCornerColor(getResources().getColor(R.color._FF68A2FD))
                .setChapterCountText("购买2000章")
                .setChapterCountSize(50f)
                .setChapterCountColor(getResources().getColor(R.color._FF68A2FD))
                .setOriginalPriceText("原价88谷粒")
                .setOriginalPriceSize(35f)
                .setOriginalPriceColor(getResources().getColor(R.color._FF808080))
                .setDiscountPriceText("现价20谷粒")
                .setDiscountPriceSize(40f)
                .setDiscountPriceColor(getResources().getColor(R.color._FFF56601));
        // As in testAnimLoginView, each tap adds another overlapping view to the same container.
        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.content_container);
        contentLayout.addView(labelView);
    }
}
