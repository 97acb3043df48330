package com.norrobex.sign;

import java.util.Date;

/**
 * 签到日历中一个日期格子的信息: 日期, 是否本月, 是否今天, 几号, 签到状态(DCSignData.SIGNTYPE_*), 以及格子的边框位置
 */
public class MonthCellDescriptor {

    private final Date date;
    private final boolean inMonth;
    private final boolean today;
    private final int day;
    private final int signType;

    public boolean isLeftEdge;
    public boolean isRightEdge;
    public boolean isTopEdge;
    public boolean isBottomEdge;

    public MonthCellDescriptor(Date date, boolean inMonth, boolean today, int day, int signType) {
        this.date = date;
        this.inMonth = inMonth;
        this.today = today;
        this.day = day;
        this.signType = signType;
    }

    public Date getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public int getSignType() {
        return signType;
    }

    public boolean isInMonth() {
        return inMonth;
    }

    /**
     * 今天的格子以醒目的颜色显示
     */
    public boolean isToday() {
        return today;
    }
}
