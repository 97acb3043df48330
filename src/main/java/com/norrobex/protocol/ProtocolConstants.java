package com.norrobex.protocol;

/**
 * 协议号常量
 */
public final class ProtocolConstants {
    /** 在线阅读章节页 */
    public static final int FUNID_NET_READ = 4009;
    /** 在线阅读已购章节页 */
    public static final int FUNID_NET_READ_BOUGHT = 4010;
    /** 在线阅读已购章节页（另一入口） */
    public static final int FUNID_NET_READ_BOUGHT2 = 4021;

    private ProtocolConstants() {
    }

    /**
     * 是否为在线阅读页协议
     */
    public static boolean isNetReadPage(int funid) {
        return funid == FUNID_NET_READ || funid == FUNID_NET_READ_BOUGHT || funid == FUNID_NET_READ_BOUGHT2;
    }
}
