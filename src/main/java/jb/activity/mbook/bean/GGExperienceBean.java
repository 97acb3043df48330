/*
 * Holds a reader's trial-period reading stats and turns the per-hour JSON object into a flat float
 * array of (hour, value) pairs, 25 pairs in all, for charting. getHourDatas refills the array from
 * hour_datas on every call, so hour_datas must be set first with integer entries h0 to h23.
 */
package jb.activity.mbook.bean;

import com.google.gson.JsonObject;

/**
 * 体验期阅读数据
 *
 */
public class GGExperienceBean {
    /**
     * Sized 50 to hold 25 pairs: hours 0 to 23 plus a closing hour 24.
     */
    private float[] hourDatas = new float[50];
    /* 今日阅读时间 */
    private int today_read_time;
    /* 累计阅读时间 */
    private int total_read_time;
    /* 累计阅读书籍数量 */
    private int total_read_rook;
    /* 最喜欢时差 */
    private String favorite_read_time;
    /* 扫描到读数据时间 */
    private String update_time;
    /* 逐小时数据，key为h0至h23 */
    private JsonObject hour_datas;

    /**
     * Overwrites indexes 0 to 49 each time, so an array passed to setHourDatas needs at least 50
     * slots.
     */
    public float[] getHourDatas() {
        if (hourDatas != null) {
            for (int i = 0; i < 25; i++) {
                addToArry(hourDatas, hour_datas, i);
            }
        }
        return hourDatas;
    }

    /**
     * Writes into the hourDatas field rather than dest; for example h3 = 40 sets slot 6 to 3 and
     * slot 7 to 40.
     */
    private void addToArry(float[] dest, JsonObject source, int index) {
        if (index == 24) {
            hourDatas[48] = 24;
            // Hour 24 repeats the value of h0 so the series wraps back to its start.
            hourDatas[49] = hourDatas[1];
        } else {
            int value = source.get("h" + index).getAsInt();
            hourDatas[index * 2] = index;
            hourDatas[index * 2 + 1] = value;
        }
    }

    public void setHourDatas(float[] hourDatas) {
        this.hourDatas = hourDatas;
    }

    public int getToday_read_time() {
        return today_read_time;
    }

    public void setToday_read_time(int today_read_time) {
        this.today_read_time = today_read_time;
    }

    public int getTotal_read_time() {
        return total_read_time;
    }

    public void setTotal_read_time(int total_read_time) {
        this.total_read_time = total_read_time;
    }

    public int getTotal_read_rook() {
        return total_read_rook;
    }

    public void setTotal_read_rook(int total_read_rook) {
        this.total_read_rook = total_read_rook;
    }

    public String getFavorite_read_time() {
        return favorite_read_time;
    }

    public void setFavorite_read_time(String favorite_read_time) {
        this.favorite_read_time = favorite_read_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public JsonObject getHour_datas() {
        return hour_datas;
    }

    public void setHour_datas(JsonObject hour_datas) {
        this.hour_datas = hour_datas;
    }
}
