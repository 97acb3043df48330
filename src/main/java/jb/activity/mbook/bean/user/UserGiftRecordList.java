package jb.activity.mbook.bean.user;

import java.util.List;

/**
 * Desc: 赠送记录 (a=myGift)
 */
public class UserGiftRecordList extends BaseListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * info : 赠送说明
         * money : 金额
         * validate_date : 有效期
         * status : 状态
         */
        private String info;
        private String money;
        private String validate_date;
        private String status;

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getValidate_date() {
            return validate_date;
        }

        public void setValidate_date(String validate_date) {
            this.validate_date = validate_date;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
