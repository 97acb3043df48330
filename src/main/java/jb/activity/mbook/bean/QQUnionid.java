/*
 * Plain data holder whose three public string fields stay null until assigned.
 */
package jb.activity.mbook.bean;

public class QQUnionid {

    public String client_id;
    public String openid;
    public String unionid;
}
