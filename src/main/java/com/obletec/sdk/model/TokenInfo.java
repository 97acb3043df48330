package com.obletec.sdk.model;

import com.obletec.sdk.entity.base.BaseModel;

import java.io.Serializable;

public class TokenInfo extends BaseModel implements Serializable {

    private static final long serialVersionUID = -8772268505204882158L;

    /**
     * base64编码
     */
    public String tokenid;

    public String token_state;

    public String token_type;

    /**
     * 有效期
     */
    public String expires_in;

    public String ext_uid;

    public TokenInfo() {
        tokenid = null;
        token_state = null;
        token_type = null;
        expires_in = null;
        ext_uid = null;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(super.toString())).append("[")
                .append("\ntokenid=").append(tokenid).append(", ")
                .append("\ntoken_state=").append(token_state).append(", ")
                .append("\ntoken_type=").append(token_type).append(", ")
                .append("\nexpires_in=").append(expires_in).append(", ")
                .append("\next_uid=").append(ext_uid).append(", ").append("]")
                .toString();
    }

}
