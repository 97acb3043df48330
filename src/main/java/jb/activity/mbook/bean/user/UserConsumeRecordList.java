package jb.activity.mbook.bean.user;

import java.util.List;

/**
 * Desc: 消费记录 (a=userOrderList)
 */
public class UserConsumeRecordList extends BaseListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        /**
         * info : 消费说明
         * add_time : 消费时间
         * msg : 附加信息
         */
        private String info;
        private String add_time;
        private String msg;

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
