package com.obletec.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChapterInfo implements Serializable, Comparable<ChapterInfo> {
    private static final long serialVersionUID = 7574993925658374971L;

    private String chapterID;

    private String chapterName;

    private int type; // 1.图片格式的简单章节页
              // 2.文本格式的简单章节页
              // 3.图片格式，电子书有多个章节需要进行章节信息展示活导航展示的章节
              // 4.文本格式，电子书有多个章节需要进行章节信息展示活导航展示的章节

    private int totalCount; // 章节包含的图片或文本内容总数

    private int totalPage; // 章节包含的页码总数

    private String pageContent;

    private String fascicleID;

    private String volumnID;

    private String volumnName;
    
    private String nextChapterId;

    private String nextChapterName;

    private String previousChapterId;

    private String previousChapterName;

    private int playOrder; // 章节播放顺序索引，无法确定则为-1
    
    private int orderNum;

    private List<PageInfo> pageList = new ArrayList<PageInfo>();

    @Override
    public int compareTo(ChapterInfo rhs) {
        if (playOrder == rhs.playOrder) {
            return 0;
        }
        return playOrder > rhs.playOrder ? 1 : -1;
    }

    public String getChapterID() {
        return chapterID;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getFascicleID() {
        return fascicleID;
    }
    
    public String getNextChapterId() {
        return nextChapterId;
    }
    
    public String getNextChapterName() {
        return nextChapterName;
    }
    
    public int getOrderNum() {
        return orderNum;
    }

    public String getPageContent() {
        return pageContent;
    }

    public List<PageInfo> getPageList() {
        return pageList;
    }

    public int getPlayOrder() {
        return playOrder;
    }

    public String getPreviousChapterId() {
        return previousChapterId;
    }

    public String getPreviousChapterName() {
        return previousChapterName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getType() {
        return type;
    }

    public String getVolumnID() {
        return volumnID;
    }

    public String getVolumnName() {
        return volumnName;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setFascicleID(String fascicleID) {
        this.fascicleID = fascicleID;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public void setNextChapterName(String nextChapterName) {
        this.nextChapterName = nextChapterName;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
    
    public void setPageContent(String pageContent) {
        this.pageContent = pageContent;
    }

    public void setPageList(List<PageInfo> pageList) {
        this.pageList = pageList;
    }

    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
    }

    public void setPreviousChapterId(String previousChapterId) {
        this.previousChapterId = previousChapterId;
    }

    public void setPreviousChapterName(String previousChapterName) {
        this.previousChapterName = previousChapterName;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVolumnID(String volumnID) {
        this.volumnID = volumnID;
    }

    public void setVolumnName(String volumnName) {
        this.volumnName = volumnName;
    }

}
