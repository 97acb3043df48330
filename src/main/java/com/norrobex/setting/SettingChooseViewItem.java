/*
 * Inflates one choose-list row into this vertical LinearLayout and keeps its container, label,
 * check image and divider in package-visible fields. SystemSettingChooseView fills these fields in
 * and wires them to touches.
 */
package com.norrobex.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.kdbook.R;

public class SettingChooseViewItem extends LinearLayout {

    public SettingChooseViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // context must be set before init, which inflates the row from it.
        this.context = context;
        init();
    }

    public SettingChooseViewItem(Context context) {
        super(context);
        this.context = context;
        init();
    }

    LayoutInflater inflater;
    TextView nameView;
    ImageView checkImage;
    ImageView dividerLine;
    RelativeLayout container;
    Context context;

    public void init() {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated row to this view, so layoutView is this
        // item and the lookups search inside it.
        View layoutView = inflater.inflate(R.layout.mb_sys_setting_choose_view_item, this);
        container = (RelativeLayout) layoutView.findViewById(R.id.relativeLayout);
        nameView = (TextView) layoutView.findViewById(R.id.settingName);
        checkImage = (ImageView) layoutView.findViewById(R.id.img);
        dividerLine = (ImageView) layoutView.findViewById(R.id.devideLine);
    }

}
