package com.norrobex;

/**
 * 服务端接口地址（登录地址由服务端下发后保存在用户信息里）
 */
public class ApiUrls {
    /** 登录地址，未下发时为空 */
    public static String loginUrl = "";
}
