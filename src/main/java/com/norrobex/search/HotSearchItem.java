package com.norrobex.search;

/**
 * 热搜关键字信息
 */
public class HotSearchItem extends SearchSuggestion {

    /** 排名 */
    private int rank;
    /** 推荐关键字Flag */
    private int flag;
    /** 关键字权重 */
    private int weight;

    /**
     * initial holds the pinyin initial's char code, and pinyin holds the pinyin that
     * searchSuggestions matches against. The second constructor leaves rank at 0.
     */
    public HotSearchItem(int rank, String name, int flag, int weight, int initial, String pinyin) {
        super();
        this.rank = rank;
        this.keyword = name;
        this.flag = flag;
        this.weight = weight;
        this.initial = initial;
        this.pinyin = pinyin;
    }

    public HotSearchItem(String name, int flag, int weight, int initial, String pinyin) {
        super();
        this.keyword = name;
        this.flag = flag;
        this.weight = weight;
        this.initial = initial;
        this.pinyin = pinyin;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    public int getFlag() {
        return flag;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public int getInitial() {
        return initial;
    }

    @Override
    public String getPinyin() {
        return pinyin;
    }

}
