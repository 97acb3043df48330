package jb.activity.mbook.bean.user;

import java.util.List;

/**
 * Desc: 充值记录 (a=myRecharge)
 */
public class UserRechargeRecordList extends BaseListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * reach_time : 到账时间
         * info : 充值说明
         */
        private String reach_time;
        private String info;

        public String getReach_time() {
            return reach_time;
        }

        public void setReach_time(String reach_time) {
            this.reach_time = reach_time;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }
}
