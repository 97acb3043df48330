package jb.activity.mbook.bean.book;

import android.text.TextUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
/**
 * 书籍全部信息
 */
public class GGFullBookInfo {

    @Id
    private long bookId;
    private String bookName;// 书名
    private String author;// 作者
    // 图片
    private String imageSrc;
    private String imageSrcHD;// 高清图片
    private String detail;// 介绍
    private int status;// 状态 ：1连载,2完本,3停载
    private String source;// 来源
    private int sourceId;// 来源id
    private String type;// 类型
    private int typeId;// 类型id
    private int allPrice;// 全部K币
    private int newestId;// 最新章节Id
    private String newestName;// 最新章节名
    private String newestTime;// 最新章节时间
    private int isvip;// 是否是vip
    // 1:包月阅读
    private int isfree;// 是否免费
    // 1:免费
    private int isbuy;// 是否已经购包月 0则没有购买
    private int wordsum;// 总字数
    private int pv;// 网络访问数
    private int comcount;// 评论数
    private double unitPrice;// 单价
    private String tags;// 标签
    private int yiFenQianBuy;// 支持买一分钱 没有 0 有 1
    private float vipDiscount;// vip折扣
    // 签约的后端配置
    private int specialact = -1; // 配置的签约状态（0代表无配置 1支持免费读2支持优惠价） 本地存储不可仅作为判断的东西
    private String specialsave = "";//配置的签约折扣
    private float specialprice = -1;//配置的一些签约价格

    public boolean isBookFree() {
        return isfree == 1;
    }

    public boolean isVipBook() {
        return isvip == 1;
    }

    public float getVipDiscount() {
        return vipDiscount;
    }

    public void setVipDiscount(float vipDiscount) {
        this.vipDiscount = vipDiscount;
    }

    public int getSpecialact() {
        return specialact;
    }

    public void setSpecialact(int specialact) {
        this.specialact = specialact;
    }

    public String getSpecialsave() {
        return specialsave;
    }

    public void setSpecialsave(String specialsave) {
        this.specialsave = specialsave;
    }

    public float getSpecialprice() {
        return specialprice;
    }

    public void setSpecialprice(float specialprice) {
        this.specialprice = specialprice;
    }

    @Generated(hash = 479830086)
    public GGFullBookInfo(long bookId, String bookName, String author, String imageSrc,
            String imageSrcHD, String detail, int status, String source, int sourceId,
            String type, int typeId, int allPrice, int newestId, String newestName,
            String newestTime, int isvip, int isfree, int isbuy, int wordsum, int pv,
            int comcount, double unitPrice, String tags, int yiFenQianBuy, float vipDiscount,
            int specialact, String specialsave, float specialprice) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.author = author;
        this.imageSrc = imageSrc;
        this.imageSrcHD = imageSrcHD;
        this.detail = detail;
        this.status = status;
        this.source = source;
        this.sourceId = sourceId;
        this.type = type;
        this.typeId = typeId;
        this.allPrice = allPrice;
        this.newestId = newestId;
        this.newestName = newestName;
        this.newestTime = newestTime;
        this.isvip = isvip;
        this.isfree = isfree;
        this.isbuy = isbuy;
        this.wordsum = wordsum;
        this.pv = pv;
        this.comcount = comcount;
        this.unitPrice = unitPrice;
        this.tags = tags;
        this.yiFenQianBuy = yiFenQianBuy;
        this.vipDiscount = vipDiscount;
        this.specialact = specialact;
        this.specialsave = specialsave;
        this.specialprice = specialprice;
    }

    @Generated(hash = 925528459)
    public GGFullBookInfo() {
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getImageSrcHD() {
        return imageSrcHD;
    }

    public void setImageSrcHD(String imageSrcHD) {
        this.imageSrcHD = imageSrcHD;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(int allPrice) {
        this.allPrice = allPrice;
    }

    public int getNewestId() {
        return newestId;
    }

    public void setNewestId(int newestId) {
        this.newestId = newestId;
    }

    public String getNewestName() {
        return newestName;
    }

    public void setNewestName(String newestName) {
        this.newestName = newestName;
    }

    public String getNewestTime() {
        return newestTime;
    }

    public void setNewestTime(String newestTime) {
        this.newestTime = newestTime;
    }

    public int getIsVip() {
        return isvip;
    }

    public void setIsVip(int isVip) {
        this.isvip = isVip;
    }

    public int getIsFree() {
        return isfree;
    }

    public void setIsFree(int isFree) {
        this.isfree = isFree;
    }

    public int getIsBuy() {
        return isbuy;
    }

    public void setIsBuy(int isBuy) {
        this.isbuy = isBuy;
    }

    public int getWordsum() {
        return wordsum;
    }

    public void setWordsum(int wordsum) {
        this.wordsum = wordsum;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getComCount() {
        return comcount;
    }

    public void setComCount(int comCount) {
        this.comcount = comCount;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getYiFenQianBuy() {
        return yiFenQianBuy;
    }

    public void setYiFenQianBuy(int yiFenQianBuy) {
        this.yiFenQianBuy = yiFenQianBuy;
    }

    public String[] getTagList() {
        if (TextUtils.isEmpty(tags)) return null;
        return tags.split(",");
    }
    public int getIsvip() {
        return this.isvip;
    }
    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }
    public int getIsfree() {
        return this.isfree;
    }
    public void setIsfree(int isfree) {
        this.isfree = isfree;
    }
    public int getIsbuy() {
        return this.isbuy;
    }
    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }
    public int getComcount() {
        return this.comcount;
    }
    public void setComcount(int comcount) {
        this.comcount = comcount;
    }
}
