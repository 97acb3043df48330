package com.norrobex.sign;

import java.util.Date;

/**
 * 签到日历当前显示的月份: 月(Calendar.MONTH, 从0起), 年, 选中的日期和月份标题
 */
public class MonthInfo {

    private final int month;
    private final int year;
    private final Date date;
    private final String label;

    public MonthInfo(int month, int year, Date date, String label) {
        this.month = month;
        this.year = year;
        this.date = date;
        this.label = label;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
