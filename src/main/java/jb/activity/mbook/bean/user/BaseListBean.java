package jb.activity.mbook.bean.user;

/**
 * Desc: 分页列表接口返回的公共部分
 * pn : 当前页
 * pagecount : 总页数
 */
public class BaseListBean {

    private int pn;
    private int pagecount;

    public int getPn() {
        return pn;
    }

    public void setPn(int pn) {
        this.pn = pn;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }
}
