package com.norrobex.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类：构造时调用 buildView 搭建内容；带 SmsCodeListener 时由它接收取消和按键
 */
public class BaseDialog extends Dialog {
    protected SmsCodeListener listener;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        buildView(context);
    }

    public BaseDialog(Context context, int theme, SmsCodeListener listener) {
        super(context, theme);
        this.listener = listener;
        if (listener != null) {
            setOnCancelListener(listener);
            setOnKeyListener(listener);
        }
        buildView(context);
    }

    /**
     * 搭建对话框内容，子类按需覆盖
     */
    protected void buildView(Context context) {
    }
}
