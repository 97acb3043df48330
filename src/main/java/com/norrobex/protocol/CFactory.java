/*
 * Turns a numeric control code and its payload into the matching IControl object. The byte-array
 * factory covers the data-control codes in the 20000 range and builds a DC class from the array.
 * The DataInputStream factory covers codes 30001 to 30003 and builds an OC class from the stream.
 * Both return null when there is no payload, before the code is looked at. Both throw a plain
 * Exception for any code outside their own switch, so callers must send each code to the overload
 * that lists it.
 */
package com.norrobex.protocol;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCAccountSelectList;
import com.norrobex.protocol.control.dataControl.DCActionResult;
import com.norrobex.protocol.control.dataControl.DCApplicationRecommend;
import com.norrobex.protocol.control.dataControl.DCBookBagList;
import com.norrobex.protocol.control.dataControl.DCBookContent;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.protocol.control.dataControl.DCBookSummary;
import com.norrobex.protocol.control.dataControl.DCChapter;
import com.norrobex.protocol.control.dataControl.DCCommentList;
import com.norrobex.protocol.control.dataControl.DCCommentListNew;
import com.norrobex.protocol.control.dataControl.DCDirList;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.control.dataControl.DCGetGuliFreeAuthData;
import com.norrobex.protocol.control.dataControl.DCLevelGuide;
import com.norrobex.protocol.control.dataControl.DCMessageList;
import com.norrobex.protocol.control.dataControl.DCMonthlyDetail;
import com.norrobex.protocol.control.dataControl.DCMonthlyList;
import com.norrobex.protocol.control.dataControl.DCNewestList;
import com.norrobex.protocol.control.dataControl.DCOrderNumber;
import com.norrobex.protocol.control.dataControl.DCPersonalMonthlyList;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.control.dataControl.DCRecListAndBookList;
import com.norrobex.protocol.control.dataControl.DCRecordList;
import com.norrobex.protocol.control.dataControl.DCSignHistoryList;
import com.norrobex.protocol.control.dataControl.DCStartDisplayAtTimeList;
import com.norrobex.protocol.control.dataControl.DCTopicList;
import com.norrobex.protocol.control.dataControl.DCTypeFaceList;
import com.norrobex.protocol.control.dataControl.DCTypeList;
import com.norrobex.protocol.control.dataControl.DCUserAvatar;
import com.norrobex.protocol.control.dataControl.DCUserInfo;
import com.norrobex.protocol.control.dataControl.DCUserLevelScore;
import com.norrobex.protocol.control.otherControl.OCCommonPage;
import com.norrobex.protocol.control.otherControl.OCPopupPage;
import com.norrobex.protocol.control.otherControl.OCToast;

import java.io.DataInputStream;

/**
 * 数据命令协议接口实现工厂类
 */
public class CFactory {

    /**
     * 通过web 协议数据命令生成对应的数据命令处理类实例
     *
     * @param code 数据命令
     * @param data 数据流，如果为null或者字节为0 则DataControl返回null
     */
    public static IControl factory(int code, byte data[]) throws Exception {
        IControl l_result = null;
        // The empty check runs before the switch, so an unknown code with a null or zero-length
        // array yields null instead of an exception; for example factory(99999, new byte[0])
        // returns null.
        if (data == null || data.length == 0)
            return null;
        // Each case hands the whole array to one constructor. The codes are not contiguous: 20014,
        // 20016, 20026, 20027, 20030 to 20032 and 20039 fall to the default branch.
        switch (code) {
            case 20001:
                l_result = new DCTypeList(data);
                break;
            case 20002:
                l_result = new DCBookList(data);
                break;
            case 20003:
                l_result = new DCCommentList(data);
                break;
            case 20004:
                l_result = new DCDirList(data);
                break;
            case 20005:
                l_result = new DCTopicList(data);
                break;
            case 20006:
                l_result = new DCBookSummary(data);
                break;
            case 20007:
                l_result = new DCBookContent(data);
                break;
            case 20008:
                l_result = new DCFeeList(data);
                break;
            case 20009:
                l_result = new DCRecList(data);
                break;
            case 20010:
                l_result = new DCUserInfo(data);
                break;
            case 20011:
                l_result = new DCRecordList(data);
                break;
            case 20012:
                l_result = new DCOrderNumber(data);
                break;
            case 20013:
                l_result = new DCGetGuliFreeAuthData(data);
                break;
            case 20015:
                l_result = new DCApplicationRecommend(data);
                break;
            case 20017:
                l_result = new DCBookBagList(data);
                break;
            case 20018:
                l_result = new DCMessageList(data);
                break;
            case 20019:
                l_result = new DCNewestList(data);
                break;
            case 20020:
                l_result = new DCAccountSelectList(data);
                break;
            case 20021:
                l_result = new DCMonthlyList(data);
                break;
            case 20022:
                l_result = new DCPersonalMonthlyList(data);
                break;
            case 20023:
                l_result = new DCMonthlyDetail(data);
                break;
            case 20024:
                l_result = new DCUserAvatar(data);
                break;
            case 20025:
                l_result = new DCActionResult(data);
                break;
            case 20028:
                l_result = new DCStartDisplayAtTimeList(data);
                break;
            case 20029:
                l_result = new DCTypeFaceList(data);
                break;
            case 20033:
                l_result = new DCChapter(data);
                break;
            case 20034:
                l_result = new DCUserLevelScore(data);
                break;
            case 20035:
                l_result = new DCLevelGuide(data);
                break;
            case 20036:
                l_result = new DCSignHistoryList(data);
                break;
            case 20037:
                l_result = new DCRecListAndBookList(data);
                break;
            case 20038:
                l_result = new DCCommentListNew(data);
                break;
            // Code 20040 builds the same DCFeeList class as 20008, so the class of the result
            // alone cannot tell the two codes apart.
            case 20040:
                l_result = new DCFeeList(data);
                break;
            // Any code not listed above ends here with a checked Exception carrying a fixed
            // message. This includes 30001 to 30003, which only the stream overload knows.
            default:
                throw new Exception("!!!!!未知控件类型!!!!!");
        }
        // Every case assigns a freshly constructed object, so a non-empty array returns a new
        // control unless a constructor or the default branch throws.
        return l_result;
    }

    /**
     * 根据操作协议控件码 生成对应的操作数据命令处理类对象
     *
     * @param code         操作协议控件码
     * @param inputStream  数据流，如果为null 则返回null
     */
    public static IControl factory(int code, DataInputStream inputStream) throws Exception {
        IControl l_result = null;
        // Only null is rejected here; an empty or exhausted stream still reaches the switch and
        // its constructor.
        if (inputStream == null)
            return null;
        // Just three operation codes are known, and unlike the array overload there is no length
        // check, so the constructor sees whatever the stream holds.
        switch (code) {
            case 30001:
                l_result = new OCToast(inputStream);
                break;
            case 30002:
                l_result = new OCPopupPage(inputStream);
                break;
            case 30003:
                l_result = new OCCommonPage(inputStream);
                break;
            default:
                throw new Exception("!!!!!未知控件类型!!!!!");
        }
        return l_result;
    }
}
