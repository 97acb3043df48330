package jb.activity.mbook.bean.user;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 登录返回的账号信息
 */
@Entity
public class GGLoginInfo {

    @Id
    private int ggid;
    private String ggidStr;
    private String pass;
    private String account;
    private int actionType;

    public GGLoginInfo(int ggid, String ggidStr, String pass, String account, int actionType) {
        this.ggid = ggid;
        this.ggidStr = ggidStr;
        this.pass = pass;
        this.account = account;
        this.actionType = actionType;
    }

    public GGLoginInfo() {
    }

    public int getGgid() {
        return this.ggid;
    }

    public void setGgid(int ggid) {
        this.ggid = ggid;
    }

    public String getGgidStr() {
        return this.ggidStr;
    }

    public void setGgidStr(String ggidStr) {
        this.ggidStr = ggidStr;
    }

    public String getPass() {
        return this.pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getActionType() {
        return this.actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public String toString() {
        return "GGLoginInfo{" + "ggid=" + ggid + ", ggidStr='" + ggidStr + '\'' + ", account='" + account + '\''
                + ", actionType=" + actionType + '}';
    }
}
