package jb.activity.mbook.utils;

import android.content.Context;
import android.graphics.Color;

import java.util.Random;

import jb.activity.mbook.R;

/**
 * 标签的配色：按标签文字取固定颜色，或随机取色；标签的背景和文字颜色资源。
 */
public class LabelStyleHelper {

    private static final int[] COLORS = {
            Color.parseColor("#F76A6A"), Color.parseColor("#F5A623"), Color.parseColor("#7ED321"),
            Color.parseColor("#4A90E2"), Color.parseColor("#9B59B6"), Color.parseColor("#1ABC9C"),
            Color.parseColor("#E67E22"), Color.parseColor("#3F51B5"), Color.parseColor("#E91E63")
    };

    private static LabelStyleHelper instance;

    private final Random random = new Random();
    private int lastIndex = -1;

    public static synchronized LabelStyleHelper getInstance() {
        if (instance == null) {
            instance = new LabelStyleHelper();
        }
        return instance;
    }

    /**
     * 同一个标签文字总是得到同一种颜色
     */
    public int getColorByKey(Context context, String key) {
        if (key == null) {
            return COLORS[0];
        }
        return COLORS[(key.hashCode() & 0x7fffffff) % COLORS.length];
    }

    /**
     * 随机取一种颜色；differentFromLast 为 true 时不与上一次相同
     */
    public synchronized int getRandomColor(Context context, boolean differentFromLast) {
        int index = random.nextInt(COLORS.length);
        if (differentFromLast && index == lastIndex) {
            index = (index + 1) % COLORS.length;
        }
        lastIndex = index;
        return COLORS[index];
    }

    /**
     * 书籍详情里标签的背景
     */
    public int getIntroLabelRes(String label) {
        return R.drawable.mb_bookist_label_item_bg_selector9;
    }

    /**
     * 书单标签的背景
     */
    public int getLabelItemBgRes(String label) {
        return R.drawable.mb_bookist_label_item_bg_selector9;
    }

    /**
     * 书单标签的文字颜色
     */
    public int getLabelItemRes(String label) {
        return R.color.txt_gray_default;
    }
}
