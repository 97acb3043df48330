/*
 * Base for list adapters with images, whose public mode defaults to 0.
 */
package com.norrobex.image;

import android.widget.BaseAdapter;

/**
 * 带有图片的ListViewAdapter抽象
 *
 */
public abstract class BaseListAdapter extends BaseAdapter {
	public int mode = 0; //列表模式
}
