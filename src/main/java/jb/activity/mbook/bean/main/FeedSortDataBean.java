/*
 * Models a category listing: three lists of top-level category entries plus a string id, where
 * each entry holds an id, a name, a count and a list of subcategories, and each subcategory holds
 * an id, a name and an int selection value. All fields are private with plain getters and setters
 * that return the stored list objects themselves, so callers share and can modify the same lists.
 * Unset fields stay null, or 0 for Selected.
 */
package jb.activity.mbook.bean.main;

import java.util.List;

public class FeedSortDataBean {
    private List<SortListBean> boylist;
    private List<SortListBean> girllist;
    private List<SortListBean> orderlist;
    private String sellid;

    public String getSellid() {
        return sellid;
    }

    public void setSellid(String sellid) {
        this.sellid = sellid;
    }

    public List<SortListBean> getBoylist() {
        return boylist;
    }

    public void setBoylist(List<SortListBean> boylist) {
        this.boylist = boylist;
    }

    public List<SortListBean> getGirllist() {
        return girllist;
    }

    public void setGirllist(List<SortListBean> girllist) {
        this.girllist = girllist;
    }

    public List<SortListBean> getOrderlist() {
        return orderlist;
    }

    public void setOrderlist(List<SortListBean> orderlist) {
        this.orderlist = orderlist;
    }

    public static class SortListBean {

        private String FtypeId;
        private String FtypeName;
        /**
         * The count is kept as a String, so numeric use needs parsing by the caller, and it may be
         * null.
         */
        private String Count;
        private List<StypeBean> Stype;

        public String getFtypeId() {
            return FtypeId;
        }

        public void setFtypeId(String FtypeId) {
            this.FtypeId = FtypeId;
        }

        public String getFtypeName() {
            return FtypeName;
        }

        public void setFtypeName(String FtypeName) {
            this.FtypeName = FtypeName;
        }

        public String getCount() {
            return Count;
        }

        public void setCount(String Count) {
            this.Count = Count;
        }

        public List<StypeBean> getStype() {
            return Stype;
        }

        public void setStype(List<StypeBean> Stype) {
            this.Stype = Stype;
        }

    }

    public static class StypeBean {

        private String StypeName;
        private String StypeId;
        /**
         * An int rather than a boolean; it is 0 when unset, and nothing here limits its range.
         */
        private int Selected;

        public String getStypeId() {
            return StypeId;
        }

        public void setStypeId(String StypeId) {
            this.StypeId = StypeId;
        }

        public String getStypeName() {
            return StypeName;
        }

        public void setStypeName(String StypeName) {
            this.StypeName = StypeName;
        }

        public int getSelected() {
            return Selected;
        }

        public void setSelected(int Selected) {
            this.Selected = Selected;
        }
    }
}
