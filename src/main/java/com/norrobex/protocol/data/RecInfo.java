/*
 * Holds one recommendation record as a flat set of fields. The fields are filled in one of three
 * ways: from a server JSONObject through DCBase lookups, from an Android Parcel through CREATOR,
 * or through setters. The JSON constructor and the Parcel path work independently. JSON fills most
 * fields, while writeToParcel and CREATOR carry a fixed subset in one fixed order that both sides
 * must share exactly. The rtype and rcss values read from JSON are meant to be matched against the
 * RTYPE_ and RCSS_ constants. Two public cache fields hold image objects that callers attach;
 * nothing in the class fills them.
 */
package com.norrobex.protocol.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.util.Reserved;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Parcelable so a record can be put into Intents and Bundles. Fields that writeToParcel
 * skips come back at their initializer values on the receiving side.
 */
public class RecInfo implements Parcelable, DataInfo {
    /*Reader不支持的情况*/
    public static final int RTYPE_GO_READER_INSTALL = -1;
    /*其他书籍介绍*/
    public static final int RTYPE_BOOK_INTRODUCE = 1;
    /*热门书籍排行榜*/
    public static final int RTYPE_BOOK_TOPIC = 2;
    /*图片大图显示*/
    public static final int RTYPE_BOOK_LARGE_TOPIC = 10;
    /*书籍Tab新增列表*/
    public static final int RTYPE_BOOK_LIST = 7;
    /*独家推荐*/
    public static final int RTYPE_BOOK_SPECIAL = 11;
    /*书架推荐列表,免费送*/
    public static final int RTYPE_BOOK_LIMIT_FREE = 4;
    /*独家推荐列表*/
    public static final int RTYPE_BOOK_SPECIAL_SEC = 12;
    /*独家推荐列表*/
    public static final int RTYPE_BOOK_SPECIAL_THI = 13;
    /*启动时书籍广告，包括精彩推荐*/
    public static final int RTYPE_BOOK_LIST_SEC = 9;
    /*查询控件跳转二级界面*/
    public static final int RTYPE_BOOK_SEARCH = 6;
    /*书籍查询格式,查询结果*/
    public static final int RTYPE_BOOK_SEARCH_SEC = 8;
    /*UC9 SDK广告位*/
    public static final int RTYPE_BOOK_UC9_SDK = 14;
    /*推荐活动*/
    public static final int RTYPE_BOOK_RECOM_ACTIVITY = 15;
    /*公告活动*/
    public static final int RTYPE_BOOK_ANNUNCIATION_ACTIVITY = 16;
    /*uc9 sdk广告位*/
    public static final int RTYPE_17 = 17;

    /*书架-弹出的小图标*/
    public static final int RTYPE_BOOK_SELECTION_DIALOG = 18;
	/*书架-阅读后的红包弹窗*/
    public static final int RTYPE_BOOK_REWARD_DIALOG = 19;

    /* 福利中心 优惠券列表 */
    public static final int RTYPE_COLLECT_BOOK_COUPONS = 20;
    /* 云下功能 obletec  百度下书橱窗 */
    public static final int RTYPE_OBLETEC_BOOK = 100;
    /* 专题评论 查楼中楼 */
    public static final int RTYPE_TOPIC_COMMENT_BUILDING = 21;
    /* 漫画查楼中楼 */
    public static final int RTYPE_COMIC_INTRODUCTION = 22;
    /* 漫画阅读中心 进行跳转到漫画阅读activity */
    public static final int RTYPE_COMIC_READ = 23;
    /* 漫画按类别搜索 */
    public static final int RTYPE_COMIC_CATEGORY_RESULT = 24;
    /* 书籍专题列表 */
    public static final int RTYPE_FEATURE_LIST = 25;
    /* 书籍专题详情 */
    public static final int RTYPE_FETURE_DETAIL = 26;
    /* 用户红包 */
    public static final int RTYPE_USER_PACK = 101;
    /*h5活动*/
    public static final int RTYPE_H5_FEATURE = 27;
    /* 大家排行 top100 */
    public static final int RTYPE_RANK_LIST = 29;
    /*购物车推荐列表*/
    public static final int RTYPE_50 = 50;

    /**
     * RCSS_ codes belong to the rcss field, not to rType. RCSS_MORE shares the value 6 with
     * RTYPE_BOOK_SEARCH, so comparing a code against the wrong field gives a false match.
     */
    public static final int RCSS_BOOK_LIST = 5; /* 编辑推荐 */
    public static final int RCSS_MORE = 6; /* 更多 */

    /**
     * jumpFunid has no JSON key in the constructor. It holds only what setJumpFunid stores or what
     * a parcel restores, and is 0 otherwise.
     */
    public int getJumpFunid() {
        return jumpFunid;
    }

    private int jumpFunid;
    /**
     * Read from the JSON key closejump; it is also parcelled.
     */
    private int closeJump;
    /**
     * Starts as "" so records built by the no-arg or two-argument constructor return an empty
     * author instead of null. CREATOR overwrites it with whatever string was parcelled.
     */
    private String author = "";
    private String detail;
    private String href;
    /**
     * Built only by the JSON constructor and never parcelled. After unparcelling it is null, while
     * coverID still carries its id.
     */
    private BCImage cover;
    private String picid;
    private String picsrc;
    private String bookname;
    private int pv;
    private int status;
    private String source;
    private String type;
    private float price;
    private float allprice;
    private int isBuy;
    private int isBag;
    private int wordSum;
    /**
     * Read from the JSON key st and parcelled; it stays 0 when the record comes from the
     * two-argument constructor.
     */
    private int st = 0;
    private String specname;
    private int number;
    private String pubtime;
    /**
     * Raw comma-separated tag text, trimmed as a whole in the JSON constructor; it is parcelled
     * together with the split array.
     */
    private String tagstr;
    /**
     * Stays null unless the trimmed tag text is non-empty. Callers must check for null before
     * iterating.
     */
    private String[] tags;

    private int id;
    /**
     * The default of 1 holds only for records not built from JSON or a parcel, because both of
     * those paths overwrite it.
     */
    private int anime = 1;
    private String name;
    /**
     * Public copy of cover's id, taken right after cover is built. It is parcelled in cover's
     * place, so code that only needs the id works on unparcelled records too.
     */
    public String coverID;

    /**
     * 图片缓存
     */
    public Reserved gifCache = null;
    /**
     * Neither cache is assigned anywhere in this class except here, and neither is parcelled. Both
     * are null on any freshly built or unparcelled record.
     */
    public Bitmap bmCache = null;
    /**
     * 图片是否可用(0代表不可用，1代表可用)
     */
    private int isImagUseable = 1;
    private String imgsrc;
    private int isfree;
    private int comcount;
    /**
     * Read from JSON but not parcelled, so an unparcelled record reports 0 here.
     */
    private int searchcount = 0;
    private int specialact = -1; /* 独家模式评测 */
    private float specialsave = 0; /* 独家模式节省价格 */
    private float specialprice = -1; /* 独家模式特价 */
    private int buyCount = 0; /* 出售册次 */
    /**
     * Read from the JSON key ishtml and parcelled, so the 0 default holds only for records built
     * without JSON or a parcel.
     */
    private int ishtml = 0;
    /**
     * Read from JSON but not parcelled. An unparcelled record returns the initial "" from
     * getSummary, not the server text.
     */
    private String summary = "";
    private String flag;
    // 独家应用 角标读取地址
    private String flagurl;

    public int getSigned() {
        return signed;
    }

    public void setSigned(int signed) {
        this.signed = signed;
    }

    /**
     * Read from the JSON key signed. The constructor's note on that line lists the codes 0, 1 and
     * 2.
     */
    private int signed;// 是否签到

    public int getNoSign() {
        return noSign;
    }

    public void setNoSign(int noSign) {
        this.noSign = noSign;
    }

    private int noSign;// 是否不签到

    public int getTy() {
        return ty;
    }

    public void setTy(int ty) {
        this.ty = ty;
    }

    /**
     * ty, lid and mid have no JSON key and are not parcelled. They start at 0 and hold only what
     * their setters store.
     */
    private int ty;

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    private int lid;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    private int mid;

    public void setSt(int st) {
        this.st = st;
    }

    public int getSearchcount() {
        return searchcount;
    }

    /**
     * defaultcolor and clickColor come from JSON but are not parcelled. Both are null after
     * unparcelling.
     */
    private String defaultcolor;
    private String clickColor;
    /**
     * dotId, dotStyle and tabDot are read from JSON keys of the same camel-case names and are
     * parcelled in that order.
     */
    private String dotId;

    public void setDotId(String dotId) {
        this.dotId = dotId;
    }

    public String getDotId() {
        return dotId;
    }// 点 ID

    private String dotStyle;// dot样式 new即可

    public String getDotStyle() {
        return dotStyle;
    }

    public void setDotStyle(String dotStyle) {
        this.dotStyle = dotStyle;
    }

    public String getTabDot() {
        return tabDot;
    }

    public void setTabDot(String tabDot) {
        this.tabDot = tabDot;
    }

    private String tabDot; // 标签上的dot

    public void setrType(int rType) {
        this.rType = rType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRcss(int rcss) {
        this.rcss = rcss;
    }

    public int getrType() {
        return rType;
    }

    public int getRcss() {
        return rcss;
    }

    public void setJumpFunid(int jumpFunid) {
        this.jumpFunid = jumpFunid;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setSpecname(String specname) {
        this.specname = specname;
    }

    /**
     * Read from the JSON key rtype, written in lower case even though the field name uses a
     * capital T.
     */
    private int rType;
    /**
     * Read from the JSON key rcss and parcelled right after rType.
     */
    private int rcss; /* 控制描述 */

    private String title;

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

    public String getButtonMsg() {
        return buttonMsg;
    }

    public void setButtonMsg(String buttonMsg) {
        this.buttonMsg = buttonMsg;
    }

    private String subtitle;
    private String buttonMsg;

    public String getComicCategory() {
        return comicCategory;
    }

    /**
     * Has no setter, so only the JSON constructor or a parcel can give it a value.
     */
    private String comicCategory;

    public String getCouponsType() {
        return couponsType;
    }

    public void setCouponsType(String couponsType) {
        this.couponsType = couponsType;
    }

    public String getCouponsText() {
        return couponsText;
    }

    public void setCouponsText(String couponsText) {
        this.couponsText = couponsText;
    }

    public String getUserCouponsStatus() {
        return userCouponsStatus;
    }

    public void setUserCouponsStatus(String userCouponsStatus) {
        this.userCouponsStatus = userCouponsStatus;
    }

    private String userCouponsStatus;
    private String couponsText;
    private String couponsType;
    /**
     * Read from the JSON key recommendComment and parcelled. It is exposed by getRecommedComment,
     * whose name is spelled differently from the field.
     */
    private String recommendComment;
    private String comicId;
    /**
     * Read from JSON but, unlike comicId and comicFirstChapterUrl, not parcelled.
     * getComicLattestChapter returns null after unparcelling.
     */
    private String comicLattestChapter;
    private String comicFirstChapterUrl;

    // 是否html5阅读，0代表否，1代表是
    public int getIshtml() {
        return ishtml;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public int getSpecialact() {
        return specialact;
    }

    public float getSpecialsave() {
        return specialsave;
    }

    public float getSpecialprice() {
        return specialprice;
    }

    // 简介概述
    public String getSummary() {
        return summary;
    }

    public int getSt() {
        return st;
    }

    public String[] getTags() {
        return tags;
    }

    // 获得背景颜色
    public String getDefaultcolor() {
        return defaultcolor;
    }

    // 获得点击效果颜色
    public String getClickColor() {
        return clickColor;
    }

    public int getComcount() {
        return comcount;
    }

    public String getBookName() {
        return bookname;
    }

    public int getCloseJump() {
        return closeJump;
    }

    public String getSpecName() {
        return specname;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    /**
     * Leaves every field at its initializer value. CREATOR relies on this and then overwrites only
     * the parcelled fields.
     */
    public RecInfo() {

    }

    /**
     * Sets only detail and picsrc. Every other field, including rType, keeps its initializer
     * value, so rType is 0, which matches no RTYPE_ constant.
     */
    public RecInfo(String detail, String picsrc) {
        this.detail = detail;
        this.picsrc = picsrc;
    }

    /**
     * 解析JSONObject
     *
     * @param jo 推荐数据
     */
    public RecInfo(JSONObject jo) {
        // A null object gives a record with all initializer defaults, and no exception is thrown.
        if (jo != null) {
            // Fields are assigned top to bottom. If a lookup throws JSONException, the fields
            // before it keep their JSON values and the rest keep their defaults. The exception is
            // printed, not rethrown, so the caller still receives a partly filled record with no
            // signal of failure.
            try {
                rType = DCBase.getInt("rtype", jo);
                rcss = DCBase.getInt("rcss", jo);
                id = DCBase.getInt("id", jo);
                name = DCBase.getString("name", jo);
                author = DCBase.getString("author", jo);
                detail = DCBase.getString("detail", jo);
                href = DCBase.getString("href", jo);
                // cover must be assigned before coverID on the next line, because coverID is read
                // from it.
                cover = DCBase.getBCImage(jo);
                coverID = cover.getId();
                picid = DCBase.getString("picid", jo);
                picsrc = DCBase.getString("picsrc", jo);
                bookname = DCBase.getString("bookname", jo);
                pv = DCBase.getInt("pv", jo);
                status = DCBase.getInt("status", jo);
                source = DCBase.getString("source", jo);
                type = DCBase.getString("type", jo);
                price = DCBase.getFloat("price", jo);
                allprice = DCBase.getFloat("allprice", jo);
                isBuy = DCBase.getInt("isbuy", jo);
                isBag = DCBase.getInt("isbag", jo);
                wordSum = DCBase.getInt("wordsum", jo);
                st = DCBase.getInt("st", jo);
                specname = DCBase.getString("specname", jo);
                number = DCBase.getInt("number", jo);
                pubtime = DCBase.getString("pubtime", jo);
                // Trimming applies to the whole string only, not to each tag. For example, "  a, b
                // " becomes "a, b", which splits into "a" and " b" with the leading space kept.
                tagstr = DCBase.getString("tag", jo).trim();
                closeJump = DCBase.getInt("closejump", jo);
                // Empty text leaves tags null rather than splitting. Splitting "" would give a
                // one-element array holding "".
                if (!"".equals(tagstr)) {
                    // String.split drops trailing empty pieces, so "a,b," gives ["a","b"], while
                    // "a,,b" keeps the empty middle element.
                    tags = tagstr.split(",");
                }
                searchcount = DCBase.getInt("searchcount", jo);
                imgsrc = DCBase.getString("imgsrc", jo);
                anime = DCBase.getInt("anime", jo);
                isfree = DCBase.getInt("isfree", jo);
                // Uses the three-argument getInt overload with -1, unlike most int reads here.
                // comcount is not parcelled, so an unparcelled record has 0, not -1.
                comcount = DCBase.getInt("comcount", jo, -1);
                defaultcolor = DCBase.getString("defaultcolor", jo);
                clickColor = DCBase.getString("clickcolor", jo);
                // 独家活动
                specialact = DCBase.getInt("specialact", jo);
                // 独家活动已经省钱
                specialsave = DCBase.getFloat("specialsave", jo);
                // 独家活动特价
                specialprice = DCBase.getFloat("specialprice", jo);
                // Also passes -1 as the extra argument. buyCount is parcelled, so whatever value
                // this stores survives unparcelling.
                buyCount = DCBase.getInt("buycount", jo, -1);
                ishtml = DCBase.getInt("ishtml", jo);
                // 简介概述
                summary = DCBase.getString("summary", jo);
                // 角标
                flag = DCBase.getString("flag", jo);
                // flagurl, similar, description, group, clickcount and readcount are all read as
                // strings, even the two counts. ranking, tcount, wcount and mcount on the
                // following lines are read as ints.
                flagurl = DCBase.getString("flagurl", jo);
                similar = DCBase.getString("similar", jo);
                description = DCBase.getString("description", jo);
                group = DCBase.getString("group", jo);
                clickcount = DCBase.getString("clickcount", jo);
                readcount = DCBase.getString("readcount", jo);
                ranking = DCBase.getInt("ranking", jo);
                tcount = DCBase.getInt("tcount", jo);
                wcount = DCBase.getInt("wcount", jo);
                mcount = DCBase.getInt("mcount", jo);
                dotId = DCBase.getString("dotId", jo);//点 id
                dotStyle = DCBase.getString("dotStyle", jo);//dot样式
                tabDot = DCBase.getString("tabDot", jo);//标签上的dot
                userCouponsStatus = DCBase.getString("userCouponsStatus", jo);
                couponsType = DCBase.getString("couponsType", jo);
                couponsText = DCBase.getString("couponsText", jo);
                recommendComment = DCBase.getString("recommendComment", jo);//推荐理由
                comicId = DCBase.getString("comicId", jo);//漫画ID
                comicLattestChapter = DCBase.getString("comicLattestChapter", jo);//漫画最新话数
                comicFirstChapterUrl = DCBase.getString("comicFirstChapterUrl", jo);//漫画第一话url
                comicCategory = DCBase.getString("comicCategory", jo);
                title = DCBase.getString("title", jo);//签到标题
                subtitle = DCBase.getString("subtitle", jo);//签到二级标题
                buttonMsg = DCBase.getString("buttonMsg", jo);//按钮上文字
                signed = DCBase.getInt("signed", jo);// 0签到 1未签到 2不需要签到的状态
                noSign = DCBase.getInt("noSign", jo);// 0签到 1未签到 2不需要签到的状态
            } catch (JSONException e) {
                // Only logs the trace. The partly built record is still returned to the caller.
                e.printStackTrace();
            }
        }
    }

    /**
     * 作者
     */
    public String getAuthor() {
        return author;
    }

    public String getDetail() {
        return detail;
    }

    public String getHref() {
        return href;
    }

    public BCImage getCover() {
        return cover;
    }

    public int getPv() {
        return pv;
    }

    public int getStatus() {
        return status;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public float getPrice() {
        return price;
    }

    public String getPicid() {
        return picid;
    }

    /**
     * 全场价格文字
     *
     * @return 全场价格取整后的文字
     */
    public String getAllpriceStr() {
        // Casting truncates toward zero. For example, 12.9 gives "12" and -1.5 gives "-1". The
        // decimal part is never shown.
        return "" + (int) allprice;
    }

    /**
     * 设置全场价格
     */
    public void setAllprice(float allprice) {
        this.allprice = allprice;
    }

    /**
     * 是否免费
     *
     * @return 0收费 1免费
     */
    public int getIsfree() {
        return isfree;
    }

    /**
     * 设置是否免费
     *
     * @param isfree 0收费 1免费
     */
    public void setIsfree(int isfree) {
        // Read from the JSON key isfree and parcelled.
        this.isfree = isfree;
    }

    public String getPicsrc() {
        return picsrc;
    }

    public int getNumber() {
        return number;
    }

    public String getPubtime() {
        return pubtime;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public int getIsBag() {
        return isBag;
    }

    public void setIsBag(int isOrder) {
        this.isBag = isOrder;
    }

    public int getWordSum() {
        return wordSum;
    }

    public int getAnime() {
        return anime;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFlagurl() {
        return flagurl;
    }

    public void setFlagurl(String flagurl) {
        this.flagurl = flagurl;
    }

    public String getSimilar() {
        return similar;
    }

    public void setSimilar(String similar) {
        this.similar = similar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getClickcount() {
        return clickcount;
    }

    public void setClickcount(String clickcount) {
        this.clickcount = clickcount;
    }

    public String getReadcount() {
        return readcount;
    }

    public void setReadcount(String readcount) {
        this.readcount = readcount;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getTcount() {
        return tcount;
    }

    public void setTcount(int tcount) {
        this.tcount = tcount;
    }

    public int getWcount() {
        return wcount;
    }

    public void setWcount(int wcount) {
        this.wcount = wcount;
    }

    public int getMcount() {
        return mcount;
    }

    public void setMcount(int mcount) {
        this.mcount = mcount;
    }

    public String getRecommedComment() {
        return recommendComment;
    }

    public String getComicId() {
        return comicId;
    }

    public String getComicLattestChapter() {
        return comicLattestChapter;
    }

    public String getComicFirstChapterUrl() {
        return comicFirstChapterUrl;
    }

    //描述
    private String description;
    //特征属性<key=value\nkey=value>
    private String similar;
    //分组
    private String group;
    //总点击次数
    private String clickcount;
    //总阅读次数
    private String readcount;
    //排名
    private int ranking, tcount, wcount, mcount;

    /**
     * Defaults to 1 and is parcelled, so the value a setter stored survives a trip through a
     * Bundle.
     */
    public int getisImagUseable() {
        return isImagUseable;
    }

    public void setImagUseable(int isImagUseable) {
        this.isImagUseable = isImagUseable;
    }

    /**
     * Must read exactly the same types in exactly the same order that writeToParcel writes. A
     * Parcel stores no field names. Dropping, adding or swapping one line on only one side shifts
     * every later value: for example, reading pv before bookname would turn the next string's
     * bytes into an int.
     */
    public static final Parcelable.Creator<RecInfo> CREATOR = new Parcelable.Creator<RecInfo>() {

        @Override
        public RecInfo createFromParcel(Parcel source) {
            // Starts from the no-arg constructor, so fields that are not parcelled keep their
            // initializers. For example, searchcount is 0, summary is "", comcount is 0 and cover
            // is null.
            RecInfo c = new RecInfo();
            c.rType = source.readInt();
            c.rcss = source.readInt();
            c.id = source.readInt();
            c.name = source.readString();
            c.author = source.readString();
            c.detail = source.readString();
            c.href = source.readString();
            c.picid = source.readString();
            c.picsrc = source.readString();
            c.bookname = source.readString();
            c.pv = source.readInt();
            c.status = source.readInt();
            c.source = source.readString();
            c.type = source.readString();
            c.price = source.readFloat();
            c.allprice = source.readFloat();
            c.isBuy = source.readInt();
            c.isBag = source.readInt();
            c.wordSum = source.readInt();
            c.specname = source.readString();
            c.number = source.readInt();
            c.pubtime = source.readString();
            c.imgsrc = source.readString();
            c.anime = source.readInt();
            // Only the id is restored here. The BCImage object itself does not cross the parcel.
            c.coverID = source.readString();
            c.isImagUseable = source.readInt();
            // specialact, specialsave and specialprice come back as int, float, float, matching
            // the write side. Their -1/0/-1 initializers are always overwritten.
            c.specialact = source.readInt();
            c.specialsave = source.readFloat();
            c.specialprice = source.readFloat();
            c.flag = source.readString();
            c.flagurl = source.readString();
            c.similar = source.readString();
            c.description = source.readString();
            c.group = source.readString();
            c.clickcount = source.readString();
            c.readcount = source.readString();
            c.ranking = source.readInt();
            c.tcount = source.readInt();
            c.wcount = source.readInt();
            c.mcount = source.readInt();
            c.dotId = source.readString();
            c.dotStyle = source.readString();
            c.tabDot = source.readString();
            c.userCouponsStatus = source.readString();
            c.couponsType = source.readString();
            c.couponsText = source.readString();
            c.recommendComment = source.readString();
            c.comicCategory = source.readString();
            c.title = source.readString();
            c.subtitle = source.readString();
            c.buttonMsg = source.readString();
            // signed and noSign are read back to back as ints, in the same order they are written.
            c.signed = source.readInt();
            c.noSign = source.readInt();
            c.comicId = source.readString();
            c.comicFirstChapterUrl = source.readString();
            c.ishtml = source.readInt();
            c.isfree = source.readInt();
            c.st = source.readInt();
            c.jumpFunid = source.readInt();
            c.closeJump = source.readInt();
            c.buyCount = source.readInt();
            // tagstr and the already split tags are both restored, so the tags are not split again
            // on the receiving side.
            c.tagstr = source.readString();
            // Pairs with writeStringArray. A null tags array written on the sending side comes
            // back as null here, not as an empty array.
            c.tags = source.createStringArray();
            return c;
        }

        @Override
        public RecInfo[] newArray(int size) {
            // Required by Parcelable.Creator for typed arrays. The slots stay null until the
            // framework fills them.
            return new RecInfo[size];
        }

    };

    /**
     * The flags argument is not used. Each write here has a matching read at the same position in
     * createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rType);
        dest.writeInt(rcss);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(detail);
        dest.writeString(href);
        dest.writeString(picid);
        dest.writeString(picsrc);
        dest.writeString(bookname);
        dest.writeInt(pv);
        dest.writeInt(status);
        dest.writeString(source);
        dest.writeString(type);
        dest.writeFloat(price);
        dest.writeFloat(allprice);
        dest.writeInt(isBuy);
        dest.writeInt(isBag);
        dest.writeInt(wordSum);
        dest.writeString(specname);
        dest.writeInt(number);
        dest.writeString(pubtime);
        dest.writeString(imgsrc);
        dest.writeInt(anime);
        // coverID is written in place of cover, which is not written at all.
        dest.writeString(coverID);
        dest.writeInt(isImagUseable);
        dest.writeInt(specialact);
        dest.writeFloat(specialsave);
        dest.writeFloat(specialprice);
        dest.writeString(flag);
        dest.writeString(flagurl);
        dest.writeString(similar);
        dest.writeString(description);
        dest.writeString(group);
        dest.writeString(clickcount);
        dest.writeString(readcount);
        dest.writeInt(ranking);
        dest.writeInt(tcount);
        dest.writeInt(wcount);
        dest.writeInt(mcount);
        dest.writeString(dotId);
        dest.writeString(dotStyle);
        dest.writeString(tabDot);
        dest.writeString(userCouponsStatus);
        dest.writeString(couponsType);
        dest.writeString(couponsText);
        dest.writeString(recommendComment);
        dest.writeString(comicCategory);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(buttonMsg);
        dest.writeInt(signed);
        dest.writeInt(noSign);
        dest.writeString(comicId);
        dest.writeString(comicFirstChapterUrl);
        dest.writeInt(ishtml);
        dest.writeInt(isfree);
        dest.writeInt(st);
        dest.writeInt(jumpFunid);
        dest.writeInt(closeJump);
        dest.writeInt(buyCount);
        dest.writeString(tagstr);
        // Writes the split tags after tagstr. writeStringArray accepts a null array.
        dest.writeStringArray(tags);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public String toString() {
        // Builds a debug string. It prints gifCache and bmCache through their own toString, and
        // prints tags through Arrays.toString, so a null array shows as "null" instead of
        // throwing.
        return "RecInfo [rType=" + rType + ", rcss=" + rcss + ", id=" + id + ", name=" + name + ", author=" + author + ", detail=" + detail + ", href=" + href + ", cover="
                + cover + ", coverID=" + coverID + ", picid=" + picid + ", picsrc=" + picsrc + ", bookname=" + bookname + ", pv=" + pv + ", status=" + status + ", source="
                + source + ", type=" + type + ", price=" + price + ", allprice=" + allprice + ", isBuy=" + isBuy + ", isBag=" + isBag + ", wordSum=" + wordSum + ", st="
                + st + ", specname=" + specname + ", number=" + number + ", pubtime=" + pubtime + ", anime=" + anime
                + ", imgsrc=" + imgsrc + ", gifCache=" + gifCache + ", bmCache=" + bmCache + ", isfree=" + isfree
                + ", isImagUseable=" + isImagUseable + ", comcount=" + comcount + ", searchcount=" + searchcount
                + ", jumpFunid=" + jumpFunid + ", ty=" + ty + ", lid=" + lid
                + ", mid=" + mid + ", defaultcolor=" + defaultcolor + ", clickColor=" + clickColor
                + ", tagstr=" + tagstr + ", tags=" + Arrays.toString(tags)
                + ", specialact=" + specialact + ", specialsave=" + specialsave + ", specialprice=" + specialprice
                + ", buyCount=" + buyCount + ", ishtml=" + ishtml + ", flag=" + flag + ", flagurl=" + flagurl + ", similar=" + similar + ", description=" + description
                + ", group=" + group + ", clickcount=" + clickcount + ", readcount=" + readcount + ", ranking=" + ranking + ", tcount=" + tcount + ", wcount=" + wcount
                + ", mcount=" + mcount
                + ", dotId=" + dotId + ", dotStyle=" + dotStyle + ", tabDot=" + tabDot + ", userCouponsStatus=" + userCouponsStatus + ", couponsType=" + couponsType + ", couponsText=" + couponsText + ", recommendComment="
                + recommendComment + ", title=" + title + ", subtitle=" + subtitle + ", buttonMsg=" + buttonMsg + ", signed=" + signed + ", noSign=" + noSign + ", comicCategory=" + comicCategory + "]";
    }

}
