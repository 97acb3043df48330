package com.norrobex.protocol.control.baseControl;

public interface IBCInterface {

	public int getAlign(); // 对齐方式

	public boolean isSelected(int x, int y); // 是否被鼠标点中

	public String getHref(); // 超链接

	public void setX(int x); // 设置x方向的值

	public void setY(int y); // 设置y方向的值

	public int getX(); // 取得x方向的值
}
