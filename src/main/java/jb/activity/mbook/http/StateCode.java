/*
 * Enum of status codes, each pairing a status string with a display message, plus lookups by
 * status string and checks that classify a thrown ServerException. LoggingInterceptor raises
 * C1000000 and ResponseBodyConverter raises C1000001. isNetWorkException and isUploadTokenInvalid
 * let callers test for C1000000 and C1000003.
 */
package jb.activity.mbook.http;

import android.content.Context;

public enum StateCode {

    C0000000("0000000", "未知异常"),
    C1000000("1000000", "网络异常"),
    C1000001("1000001", "返回数据格式有误"),
    C1000002("1000002", "图片上传失败"),
    C1000003("1000003", "图片上传Token失效"),

    C2000000("2000000", "调用成功"),
    C5000000("5000000", "通用的失败状态码"),
    C5000001("5000001", "找不到"),
    C5000103("5000103", "会话信息失效"),
    C50001030("50001030", "退出登录成功"),
    C50001031("50001031", "修改密码成功"),
    C5000104("5000104", "用户未登录"),
    C5000105("5000105", "帐号或密码错误"),
    C5000106("5000106", "帐号不存在"),
    C5000107("5000107", "手机校验码错误"),
    C5000108("5000108", "参数不完整"),
    C5000504("5000504", "用户已经被禁用"),
    C5000509("5000509", "该手机号已被注册"),
    C5000505("5000505", "手机号码不存在");

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    /**
     * Enum constants are shared, so setStatus or setMessage changes the value for every user of
     * that constant, and lookups by status then match the new string.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    StateCode() {

    }

    StateCode(String status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String toString() {
        return "StateCode{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * 根据状态码得到消息文本
     */
    public static String getMessage(Context context, String statusKey) {
        // Linear search for an exact status match; an unknown key returns the fixed fallback text.
        for (StateCode code : values()) {
            if (code.getStatus().equals(statusKey))
                return code.getMessage();
        }

        return "待添加的错误码";
    }

    /**
     * 根据状态码得到对象
     */
    public static StateCode getStateCode(String statusKey) {
        // Null and unknown keys both map to C0000000.
        if (statusKey != null) {
            for (StateCode code : values()) {
                if (code.getStatus().equals(statusKey)) {
                    return code;
                }
            }
        } else {
            return C0000000;
        }

        return C0000000;
    }

    /**
     * 根据异常的CODE返回 异常类型判别
     **/
    public static boolean isNetWorkException(Throwable e) {
        // Compares status strings rather than constants, so only a ServerException whose code has
        // C1000000's status counts; any other Throwable returns false.
        if (e instanceof ServerException) {
            if (((ServerException) e).getCode().getStatus().equals(C1000000.getStatus())) {
                return true;
            }
        }
        return false;
    }

    //判断上传Token是否失效
    public static boolean isUploadTokenInvalid(Throwable e) {
        if (e instanceof ServerException) {
            if (((ServerException) e).getCode().getStatus().equals(C1000003.getStatus())) {
                return true;
            }
        }
        return false;
    }

}
