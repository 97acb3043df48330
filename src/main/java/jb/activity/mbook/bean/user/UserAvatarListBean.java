package jb.activity.mbook.bean.user;

import java.util.List;

/**
 * Desc: 可选头像列表 (a=headfacelists)
 */
public class UserAvatarListBean {

    private List<UserAvatarBean> data;

    public List<UserAvatarBean> getData() {
        return data;
    }

    public void setData(List<UserAvatarBean> data) {
        this.data = data;
    }
}
