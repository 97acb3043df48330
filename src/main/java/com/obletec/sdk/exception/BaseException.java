package com.obletec.sdk.exception;

class BaseException extends Exception {
    private static final long serialVersionUID = -8694796085235882499L;
    
    private int code;
    
    public BaseException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
