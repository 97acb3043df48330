package com.obletec.sdk.model;

import java.io.Serializable;

public class PageInfo implements Serializable {

    private static final long serialVersionUID = -8138662049582737664L;

    private int count;

    private String order;

    private String src;

    private int offset; // 偏移量，该页内容相对于章节开始时候的位移

    private String pageContent; // 页码内容

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public String getOrder() {
        return order;
    }
    
    public String getPageContent() {
        return pageContent;
    }

    public String getSrc() {
        return src;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOrder(String order) {
        this.order = order;
    }
    
    public void setPageContent(String pageContent) {
        this.pageContent = pageContent;
    }

    public void setSrc(String src) {
        this.src = src;
    }

}
