package com.obletec.sdk.model;

import com.obletec.sdk.entity.base.BaseModel;

import java.io.Serializable;

public class UserInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = -596581742332768775L;

    public String uid;

    public String account;

    public String nickname;

    public UserInfo() {
        uid = null;
        account = null;
        nickname = null;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(super.toString())).append("[")
                .append("\nuid=").append(uid).append(", ")
                .append("\naccount=").append(account).append(", ")
                .append("\nnickname=").append(nickname).append(", ")
                .append("]").toString();
    }

}
