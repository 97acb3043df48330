package com.norrobex.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norrobex.fragment.BookFragmentActivity;

/**
 * 推荐项 rType 为 -1 时的动作：回到主界面的书架页。
 */
public class RecActionHandler {

    public void handle(Context context) {
        Intent intent = new Intent(context, BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("bookFragment_side", 1);
        context.startActivity(intent);
    }
}
