package jb.activity.mbook.bean.main;

import java.util.List;

import jb.activity.mbook.bean.book.GGFullBookInfo;

/**
 * 书城首页的一个区块：名称、类型（materialType 决定用哪种样式显示）、书籍或图文条目
 */
public class FeedDataBean {
    private String blockId;
    private String name;
    private String materialType;
    private String itemId;
    private List<GGFullBookInfo> bookData;
    private List<DetailDataBean> detailData;

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public List<GGFullBookInfo> getBookData() {
        return bookData;
    }

    public void setBookData(List<GGFullBookInfo> bookData) {
        this.bookData = bookData;
    }

    public List<DetailDataBean> getDetailData() {
        return detailData;
    }

    public void setDetailData(List<DetailDataBean> detailData) {
        this.detailData = detailData;
    }

    public static class DetailDataBean {
        private String msg;
        private String title;
        private String subtitle;
        private String text;
        private String imageUrl;
        private RedirectDataBean redirectData;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public RedirectDataBean getRedirectData() {
            return redirectData;
        }

        public void setRedirectData(RedirectDataBean redirectData) {
            this.redirectData = redirectData;
        }

    }

    public static class RedirectDataBean {
        private int type;
        private String content;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }

}
