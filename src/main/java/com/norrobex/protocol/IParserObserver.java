/*
 * Callback contract for reporting a data parse: a start notice, a failure carrying one of the six
 * byte error codes declared here, a success call carrying an IControl, and a finish notice. The
 * codes run from 1 to 6; PARSER_LOGIN_ERROR and PARSER_BG_DATA_START_DATA_ERROR exist beside the
 * four named in the onParserFailure doc.
 */
package com.norrobex.protocol;

import com.norrobex.protocol.control.IControl;

public interface IParserObserver {

    /** 解析图片出错 */
    public static final byte PARSER_IMAGE_ERROR = 1;

    /** 解析背景版本控制文件出错 */
    public static final byte PARSER_BG_DATA_VersionControl_ERROR = 2;

    /** 更新本地书籍出错 */
    public static final byte PARSER_BOOK_UPDATE_ERROR = 3;

    /** 解析控制类出错 */
    public static final byte PARSER_CONTROLS_ERROR = 4;

    /** 解析登录出错 */
    public static final byte PARSER_LOGIN_ERROR = 5;

    /** 开始data引导页时，数据下载后解析出错 */
    public static final byte PARSER_BG_DATA_START_DATA_ERROR = 6;

    /**
     * 数据获得解析开始
     * */
    public void onParserStart();

    /**
     * 解析出错
     * 
     * @param errorCode
     *            类型有 【IParserObserver.PARSER_IMAGE_ERROR】 ,
     *            【IParserObserver.PARSER_BG_DATA_VersionControl_ERROR】.
     *            【IParserObserver
     *            .PARSER_BOOK_UPDATE_ERROR】.【IParserObserver.PARSER_CONTROLS_ERROR
     *            】 <br>
     *            当值为【IParserObserver.PARSER_CONTROLS_ERROR】时，需要 判断具体是哪个数据解析出错，
     *            这里需要看具体请求的接口
     * */
    public void onParserFailure(byte errorCode);

    /**
     * Receives a parsed IControl whose concrete type the interface does not fix, so implementers
     * must check it before casting, as VersionUpdater.handleData does with getType.
     */
    public void onParserDataSuccess(IControl qtControl);

    /**
     * 数据解析完毕
     */
    public void onParserFinish();
}
