package com.obletec.sdk.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ContentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String contentID;

    private String chargeMode; // true（收费）、false（免费）

    private String chargeDesc; // 收费说明

    private String fascicleDesc; // 话数说明

    private String contentName; // 内容名称

    private String isFinished; // true（完结）、false（连载）

    private String contentType;

    private String smallLogo;// 内容小LOGO

    private String bigLogo;// 内容大LOGO

    private String authorID;

    private String authorName;

    private String description;// 内容简介

    private String longDescription;// 内容长简介

    private String mark;

    private String myMark;
    
    private String contentMark;

    private int markUsersCount;
    
    private int clickValue;
    
    private int subscriptionValue;
    
    private int commentValue;
    
    private int recommendedValue;
    
    private int flowerValue;
    
    private int readerValue;

    private int favoriteValue;
    
    private String count;
    
    private Map<String, String> lastestChapter; // 当前最新一期的信息(一期对应一本，就是最小的获取单元)

    private List<String> volumnInfoList;
    
    private int totalChapterCount; // 总章节个数

    private boolean canDownload; // 是否允许主动下载

    private boolean serial; // 是否是连载

    private String freeChapterSize; // 免费读的章节数

    public String getAuthorID() {
        return authorID;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getBigLogo() {
        return bigLogo;
    }

    public String getChargeDesc() {
        return chargeDesc;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public String getContentID() {
        return contentID;
    }

    public String getContentMark() {
        return contentMark;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCount() {
        return count;
    }
    
    public int getClickValue() {
        return clickValue;
    }
    
    public int getSubscriptionValue() {
        return subscriptionValue;
    }
    
    public int getCommentValue() {
        return commentValue;
    }
    
    public int getFlowerValue() {
        return flowerValue;
    }
    
    public int getRecommendedValue() {
        return recommendedValue;
    }
    
    public int getReaderValue() {
        return readerValue;
    }
    
    public String getDescription() {
        return description;
    }

    public String getFascicleDesc() {
        return fascicleDesc;
    }

    public int getFavoriteValue() {
        return favoriteValue;
    }

    public String getFreeChapterSize() {
        return freeChapterSize;
    }

    public String getIsFinished() {
        return isFinished;
    }

    public Map<String, String> getLastestChapter() {
        return lastestChapter;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getMark() {
        return mark;
    }

    public int getMarkUsersCount() {
        return markUsersCount;
    }
    
    public String getMyMark() {
        return myMark;
    }
    
    public String getSmallLogo() {
        return smallLogo;
    }

    public int getTotalChapterCount() {
        return totalChapterCount;
    }

    public List<String> getVolumnInfoList() {
        return volumnInfoList;
    }

    public boolean isCanDownload() {
        return canDownload;
    }

    public boolean isSerial() {
        return serial;
    }

    public void setAuthorID(String authorID) {
        this.authorID = authorID;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setBigLogo(String bigLogo) {
        this.bigLogo = bigLogo;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    public void setChargeDesc(String chargeDesc) {
        this.chargeDesc = chargeDesc;
    }

    public void setChargeMode(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public void setContentMark(String contentMark) {
        this.contentMark = contentMark;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCount(String count) {
        this.count = count;
    }
    
    public void setClickValue(int clickValue) {
        this.clickValue = clickValue;
    }
    
    public void setSubscriptionValue(int subscriptionValue) {
        this.subscriptionValue = subscriptionValue;
    }
    
    public void setCommentValue(int commentValue) {
        this.commentValue = commentValue;
    }
    
    public void setFlowerValue(int flowerValue) {
        this.flowerValue = flowerValue;
    }
    
    public void setRecommendedValue(int recommendedValue) {
        this.recommendedValue = recommendedValue;
    }
    
    public void setReaderValue(int readerValue) {
        this.readerValue = readerValue;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public void setFascicleDesc(String fascicleDesc) {
        this.fascicleDesc = fascicleDesc;
    }

    public void setFavoriteValue(int favoriteValue) {
        this.favoriteValue = favoriteValue;
    }

    public void setFreeChapterSize(String freeChapterSize) {
        this.freeChapterSize = freeChapterSize;
    }

    public void setIsFinished(String isFinished) {
        this.isFinished = isFinished;
    }

    public void setLastestChapter(Map<String, String> lastestChapter) {
        this.lastestChapter = lastestChapter;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setMarkUsersCount(int markUsersCount) {
        this.markUsersCount = markUsersCount;
    }

    public void setMyMark(String myMark) {
        this.myMark = myMark;
    }

    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public void setSmallLogo(String smallLogo) {
        this.smallLogo = smallLogo;
    }

    public void setTotalChapterCount(int totalChapterCount) {
        this.totalChapterCount = totalChapterCount;
    }

    

    public void setVolumnInfoList(List<String> volumnInfoList) {
        this.volumnInfoList = volumnInfoList;
    }
}
