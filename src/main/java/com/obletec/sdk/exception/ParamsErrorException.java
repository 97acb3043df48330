package com.obletec.sdk.exception;

public class ParamsErrorException extends CodedException {

    private static final long serialVersionUID = -2326207056610710616L;
    
    public static final int EMPTY_CLIENTID = 1571;

    public static final int EMPTY_CLIENT_SECRET = 1572;

    public static final int EMPTY_CHANNEL_CODE = 1573;
    
    public static final int EMPTY_REDIRECT_URI = 1574;

    public ParamsErrorException(int code, String msg) {
        super(code, msg);
    }
}
