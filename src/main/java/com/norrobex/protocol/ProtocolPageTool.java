package com.norrobex.protocol;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.ReaderDialogHost;
import com.norrobex.activity.BookServerPageActivity;
import com.norrobex.appcenter.AppCenterActivity;
import com.norrobex.category.BookCategoryBookListActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.popup.ImagePopup;
import com.norrobex.popup.TipPopup;
import com.norrobex.limitFree.LimitFreeActivity;
import com.norrobex.monthly.MonthlyListActivity;
import com.norrobex.msgcenter.BookMsgCenterActivity;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.baseControl.BCButton;
import com.norrobex.protocol.control.baseControl.BCHyperlink;
import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.control.baseControl.BCInputbox;
import com.norrobex.protocol.control.baseControl.BCText;
import com.norrobex.protocol.control.otherControl.OCCommonPage;
import com.norrobex.protocol.control.otherControl.OCPopupPage;
import com.norrobex.protocol.control.otherControl.OCToast;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.rank.BookRankActivity;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.rechargerecord.BookRechargeRecordActivity;
import com.norrobex.recom.BookRecomActivity;
import com.norrobex.sign.SignActivity;
import com.norrobex.superbook.SuperBookActivity;
import com.norrobex.topic.BookTopicActivity;
import com.norrobex.topic.BookTopicItemActivity;
import com.norrobex.view.ProtocolPageView;
import com.norrobex.view.dialog.RechargeDialog;
import com.norrobex.webView.X5WebViewActivity;
import com.jb.login.QqLoginHelper;
import com.jb.kdbook.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.ViewFactory.RecomViewFactory;
import jb.activity.mbook.bean.rxbus.AdWallEvent;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.ui.user.LoginActivity;

/**
 * 解析协议渲染界面时的工具类，解析数据，并且渲染协议界面
 *
 */
public class ProtocolPageTool {
    /**
     * 采取懒加载的模式解析OCCommonPage，不需要的时候不去进行解析
     *
     * @param host
     * @param control
     */
    public static ProtocolPageView handleControlPage(ReaderDialogHost host,
                                                     IControl control) {

        // Stays null when either argument is null, or when the control type is neither 30002 nor
        // 30003, so callers must check for null before showing the view.
        ProtocolPageView returnView = null;
        if (control == null || host == null)
            return returnView;
        // Type 30002 controls are cast to OCPopupPage here and to OCCommonPage below, so a popup
        // page must be usable as both.
        if (control.getType() == 30002) {
            OCPopupPage pop = (OCPopupPage) control;
            // A popup with funid -2098 is shown as a RechargeDialog, not as a protocol page. The
            // check on isDialogShowing keeps a second dialog from stacking on one already open.
            if (pop.getFunid() == -2098) {
                // 单独进行充值弹出框显示判断
                if(!RechargeDialog.isDialogShowing()){
                    new RechargeDialog(host.getHostActivity(),pop).show();
                }
                // Returning null makes handle_OC_Control skip its showShareDialog call, so the
                // recharge dialog is the only thing shown.
                return null;
            }

        }

        int type = control.getType();
        if (30003 == type || 30002 == type) {
            OCCommonPage ocCommonPage = (OCCommonPage) control;
            // fun is 1 for a popup (30002) and -1 for a full page (30003); it only picks which
            // size branch runs below.
            int fun = (30002 == type ? 1
                    : -1);
            Resources resource = host.getHostActivity().getResources();
            int paddingHor = 0;
            if (1 == fun) {
                // Popup width leaves both paddings on each side. For example, a 1080-pixel screen
                // with dimensions of 30 and 20 gives paddingHor 50 and maxWidth 1080 - 100 = 980,
                // and a 1920-pixel screen height gives maxHeight 1920 * 2 / 3 = 1280.
                paddingHor = resource
                        .getDimensionPixelSize(R.dimen.popOutPaddingHorForProtcl)
                        + resource
                        .getDimensionPixelSize(R.dimen.popPaddingHor);
                //正常弹出框
                ocCommonPage.maxWidth = (int) (ScreenUtil.screenWidth - paddingHor * 2);
                ocCommonPage.maxHeight = (int) (ScreenUtil.screenHeight * 2 / 3);
                // paddingHor is then reset to popPaddingHor alone. The outer padding only narrows
                // maxWidth and is not passed on to ProtocolLayout.
                paddingHor = resource
                        .getDimensionPixelSize(R.dimen.popPaddingHor);

            } else {

                // A full page keeps the whole screen width and loses only the top bar height. For
                // example, a height of 1920 with a 120-pixel top view gives maxHeight 1800, laid
                // out with a fixed horizontal padding of 10.
                int topviewHeight = resource
                        .getDimensionPixelSize(R.dimen.topview_height);
                ocCommonPage.maxWidth = (int) (ScreenUtil.screenWidth);
                ocCommonPage.maxHeight = (int) (ScreenUtil.screenHeight - topviewHeight);
                paddingHor = 10;

            }

            // Decoration runs before layout, so the scaled font sizes and the image and button
            // sizes are already set when ProtocolLayout reads the page.
            decorateCommomPage(ocCommonPage);

            // isLayout is stored on the page itself. A page object passed in again keeps its first
            // layout, even if maxWidth or maxHeight were just given new values above.
            if (!ocCommonPage.isLayout) {
                //如果还没有layout，就进行重新隐式
                ProtocolLayout layout = new ProtocolLayout(ocCommonPage, (int) (10 * AppConfig.screenScaleX), (int) (20 * AppConfig.screenScaleX), paddingHor);
                layout.layout();
                ocCommonPage.isLayout = true;
            }

            // A new view is built on every call, even when layout was skipped, so callers should
            // not expect the same instance back.
            returnView = new ProtocolPageView(host,ocCommonPage);

        }

        return returnView;

    }

    /**
     * 根据配置信息，对服务器返回的页面进行装饰
     *
     * @param oCCommonPage
     */
    private static void decorateCommomPage(OCCommonPage oCCommonPage) {

        // isDecorate makes decoration run once per page. Font sizes are multiplied in place, so a
        // second pass would scale them again.
        if (!oCCommonPage.isDecorate) {
            oCCommonPage.isDecorate = true;

            //设置背景色
            if (-1 == oCCommonPage.getBgColor()) {
                // A background colour of -1 means no colour was given and falls back to white; any
                // other value is cast to int and used as a colour.
                oCCommonPage.mBgColorDrawable = new ColorDrawable(
                        Color.WHITE);
            } else {
                oCCommonPage.mBgColorDrawable = new ColorDrawable((int) oCCommonPage
                        .getBgColor());
            }

            //设置字号，字体


            List<IControl> controlList = oCCommonPage.getControls();
            // The whole control list is visited, but only the base control types handled in
            // handleSpecailInfoForBCControl are changed; other types pass through untouched.
            int controlSize = controlList.size();
            for (int i = 0; i < controlSize; i++) {
                IControl c = controlList.get(i);
                handleSpecailInfoForBCControl(c);
            }


        }
    }

    /**
     * Fills in default font sizes and colours and scales sizes for one control, chosen by its
     * numeric type. It changes the control in place and returns nothing.
     */
    private static void handleSpecailInfoForBCControl(IControl c) {
        int type = c.getType();

        // Scaling is skipped when screenScaleX is exactly 1, so a screen at that scale keeps the
        // server values unchanged.
        boolean needMutiple = (AppConfig.screenScaleX != 1 ? true : false);
        switch (type) {
            case 10001:
                //处理文字的字号属性
                BCText text = (BCText) c;
                // -1 means no font size was given. The default AppConfig.protocolFontSize is used
                // as is and is not multiplied by screenScaleX. A given size of 20 at a scale of
                // 1.5 becomes (int) 30.0 = 30.
                if (-1 == text.getFontsize()) {
                    //默认设置状态栏的字号
                    text.setFontsize(AppConfig.protocolFontSize);

                } else {
                    if (needMutiple) {
                        text.setFontsize((int) (text.getFontsize() * AppConfig.screenScaleX));
                    }
                }

                // Only text controls get a default colour. Hyperlinks (10002) keep whatever colour
                // they arrived with.
                if (-1 == text.getColor()) {
                    //默认黑色
                    text.setColor(Color.BLACK);
                }
                break;

            // Hyperlinks get the same font size rule as text: -1 falls back to the protocol
            // default, and any other value is scaled when needMutiple is set.
            case 10002:
                //超链的字号属性
                BCHyperlink link = (BCHyperlink) c;
                if (-1 == link.getFontsize()) {
                    //默认设置状态栏的字号
                    link.setFontsize(AppConfig.protocolFontSize);

                } else {
                    if (needMutiple) {
                        link.setFontsize((int) (link.getFontsize() * AppConfig.screenScaleX));
                    }
                }
                break;
            case 10003:
                BCImage image = (BCImage) c;
                // The width is measured against the screen width minus 20. A percentage width is
                // resolved from that value, and a pixel width larger than it is clamped to it.
                int screenWidth = (int) (ScreenUtil.screenWidth - 20);
                image.w = calculatePix(needMutiple, image.getWidth(), screenWidth, true);
                // The height uses the full screen height with isMax false. A pixel height is
                // scaled but never clamped, so it can be taller than the screen.
                image.boxHeight = calculatePix(needMutiple, image.getHeight(), (int) (ScreenUtil
                        .screenHeight), false);
                break;
            // Types 10004 and 10007 are both treated as BCButton and share this sizing and font
            // size logic.
            case 10004:
            case 10007:
                BCButton button = (BCButton) c;
                // screenWidth is reassigned rather than declared again, because all case labels
                // share one switch scope with the image case.
                screenWidth = (int) (ScreenUtil.screenWidth - 20);
                button.w = calculatePix(needMutiple, button.getWidth(), screenWidth, true);
                button.h = calculatePix(needMutiple, button.getHeight(), (int) (ScreenUtil
                        .screenHeight), false);
                if (-1 == button.getFontsize()) {
                    //默认设置状态栏的字号
                    button.setFontsize(AppConfig.protocolFontSize);

                } else {
                    if (needMutiple) {
                        button.setFontsize((int) (button.getFontsize() * AppConfig.screenScaleX));
                    }
                }
                break;

            case 10006:
                // Input boxes only get the font size rule; their box size is not changed here.
                BCInputbox inputbox = (BCInputbox) c;
                if (-1 == inputbox.getFontsize()) {
                    //默认设置状态栏的字号
                    inputbox.setFontsize(AppConfig.protocolFontSize);

                } else {
                    if (needMutiple) {
                        inputbox.setFontsize((int) (inputbox.getFontsize() * AppConfig.screenScaleX));
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Turns a size string into pixels. Text containing '%' is read as a percentage of sreenValue,
     * and anything else is read as a pixel count. Both Integer.parseInt calls throw
     * NumberFormatException on text that is not a number.
     */
    private static int calculatePix(boolean needMutiple, String str, int sreenValue, boolean isMax) {
        int result = 0;
        // The '%' is assumed to be the last character, since only the final character is removed
        // before parsing.
        if (str.indexOf('%') != -1) {
            //含%百分比的大小
            int value = Integer.parseInt(str.substring(0, str.length() - 1));
            // A percentage is neither scaled by screenScaleX nor clamped, and the division
            // truncates. For example, "50%" of 700 gives 350, and "33%" of 700 gives 23100 / 100 =
            // 231.
            result = value * sreenValue / 100;
        } else {

            result = Integer.parseInt(str);

            //对于高加倍
            if (needMutiple) {
                // A pixel value is scaled first and clamped afterwards. For example, "800" at a
                // scale of 1.5 becomes 1200, and with isMax set on a width of 700 it ends as 700.
                result = (int) (result * AppConfig.screenScaleX);
            }

            //需要和screensize进行比较，求最小值
            if (result > sreenValue && isMax) {
                //result大于屏幕宽度的话，就要使用sreenValue
                result = sreenValue;
            }
        }

        return result;
    }



    /**
     * 便于用户接入点击协议URL事件
     */
    public static boolean handleServerOrder(ReaderDialogHost host, DialogInterface dialog, final ControlCallback taskCallback, final String url, int limitedFlag, String[] requestKeys, String[] requestValues) {

        // The activity is read before the URL is checked, so host must not be null even when the
        // URL turns out to be empty.
        final Activity activity = host.getHostActivity();

        // An empty or null URL is the only case that returns false. Every other path either
        // handles the URL or starts a request, and then returns true.
        if (url == null || url.length() == 0)
            return false;

        //如果协议有跳转到书籍用的rtype
        boolean isLocalProtocol = url.startsWith("local://");
        int funid = UrlParams.getIntParam(url, "funid");
        int rtype = UrlParams.getIntParam(url, "rtype");
        if (rtype != 0) {//rtype为0的时候不代表协议不对
            String desc = UrlParams.getString(url,
                    "desc");
            int id = UrlParams.getIntParam(url, "id");
            // A positive id is used as the book id; otherwise the bookid parameter is used. This
            // is the reverse of the funid 4009 branch, which prefers bookid.
            int bookid = (id > 0 ? id : UrlParams.getIntParam(url, "bookid"));
            String specname = UrlParams.getString(url, "specname");
            String pubtime = UrlParams.getString(url, "pubtime");
            String bookname = UrlParams.getString(url, "bookname");
            int number = UrlParams.getIntParam(url, "number");
            String href = UrlParams.getString(url, "href");
            String name = UrlParams.getString(url, "name");
            String imgsrc = UrlParams.getString(url, "imgsrc");
            int st = UrlParams.getIntParam(url, "st");
            int ty = UrlParams.getIntParam(url, "ty");
            int lid = UrlParams.getIntParam(url, "lid");
            int mid = UrlParams.getIntParam(url, "mid");
            RecInfo recInfo = new RecInfo();
            recInfo.setrType(rtype);
            recInfo.setId(bookid);
            recInfo.setSpecname(specname);
            recInfo.setPubtime(pubtime);
            recInfo.setNumber(number);
            recInfo.setBookname(bookname);
            recInfo.setDetail(desc);
            recInfo.setHref(href);
            recInfo.setName(name);
            recInfo.setImgsrc(imgsrc);
            // The URL's funid is stored as the jump funid, so RecomViewFactory can still act on it
            // after the rtype has chosen this path.
            recInfo.setJumpFunid(funid);
            recInfo.setSt(st);
            recInfo.setTy(ty);
            recInfo.setLid(lid);
            recInfo.setMid(mid);

            RecomViewFactory.getInstance().openRecInfo(activity, recInfo);
            return true;

        }

        if (isLocalProtocol) {

            // isProtocalFuntion gets the first chance at any local URL. Only when it returns false
            // are the -3001 and -2050 checks below reached.
            if (isProtocalFuntion(host, url))
                return true;
            //如果是退出
            if (-3001 == funid) {
                // The keyboard is hidden before the dialog or activity closes. It is hidden only
                // if a view has focus and that view has a window token.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    InputMethodManager imm1 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm1 != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                        imm1.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // With a dialog given, only that dialog is cancelled; without one, the whole host
                // activity is finished.
                if (dialog != null)
                    dialog.cancel();
                else
                    activity.finish();
                return true;
            }
            // This is reached only when isProtocalFuntion did not handle -2050, which happens when
            // its force parameter is missing or not an integer. In that case the exit dialog is
            // shown anyway.
            if (-2050 == funid) {
                host.showExitDialog();
                return true;
            }
        } else {
            if (funid == 4022) {
                //充值
                activity.startActivity(new Intent(activity, RechargeActivity.class));
                return true;
            }
            // These funids return true even when the app center is not opened, so no network
            // request is made for them in that case. The app center opens only when
            // startGetDataTask exists and getAppOnOff() returns 0.
            if (4495 == funid || funid == 4106) {
                if (AppConfig.startGetDataTask != null && AppConfig.startGetDataTask.getAppOnOff() == 0) {
                    Intent intent = new Intent(activity, AppCenterActivity.class);
                    intent.putExtra("appCenter_funid", funid);
                    activity.startActivity(intent);
                }
                return true;
            }
            if (4006 == funid) {
                BookTopicItemActivity.startFromUrl(activity, url);
                return true;
            }
            if (4009 == funid) {
                int bookid = UrlParams.getIntParam(url, "bookid");
                // Here bookid comes first and id is the fallback; the title falls back from
                // bookname to name when bookname is null or empty.
                int id = (bookid == 0 ? UrlParams.getIntParam(url, "id") : bookid);
                String bookname = UrlParams.getString(url, "bookname");
                BookReadActivity.openBookById(activity, id, bookname == null || bookname.equals("") ? UrlParams.getString(url, "name") : bookname);
                return true;
            }
            if (funid == 4481) {
                activity.startActivity(new Intent(activity, MonthlyListActivity.class));
                return true;
            }
            if (funid == 4485) {
                Intent intent = new Intent(activity, LimitFreeActivity.class);
                String desc = UrlParams.getString(url, "desc");
                String imgsrc = UrlParams.getString(url, "imgsrc");
                intent.putExtra("extra_detail", desc);
                intent.putExtra("extra_picsrc", imgsrc);
                activity.startActivity(intent);
                return true;
            }
            if (funid == 4454) {
                activity.startActivity(new Intent(activity, SuperBookActivity.class));
                return true;
            }
            // Funids 4673, 4012 and several local ones call back into the host rather than
            // starting an activity, so what they do depends on the ReaderDialogHost
            // implementation.
            if (funid == 4673) {
                host.hideMenu();
                return true;
            }
            if (4012 == funid) {
                host.onReaderReady();
                return true;
            }
            if (funid == 4005) {
                Intent intent = new Intent();
                intent.setClass(activity, BookTopicActivity.class);
                activity.startActivity(intent);
                return true;
            }
            if (funid == 4565) {
                activity.startActivity(new Intent(activity, SignActivity.class));
                return true;
            }
            if (funid == 4516) {
                Intent intent = new Intent(activity, BookCategoryBookListActivity.class);
                // The list is positional. The receiver gets st, name, lid, mid and id in that
                // order, with number values turned into strings and a missing id sent as an empty
                // string.
                ArrayList<String> list = new ArrayList<>();
                list.add("" + UrlParams.getIntParam(url, "st"));
                list.add(UrlParams.getString(url, "name"));
                list.add("" + UrlParams.getIntParam(url, "lid"));
                list.add("" + UrlParams.getIntParam(url, "mid"));
                String id = UrlParams.getString(url, "id");
                list.add(id == null ? "" : id);
                intent.putStringArrayListExtra("data", list);
                activity.startActivity(intent);
                return true;
            }
            if (funid == 4014) {
                activity.startActivity(new Intent(activity, BookRechargeRecordActivity.class));
                return true;
            }
            if (funid == 4457) {
                activity.startActivity(new Intent(activity, BookMsgCenterActivity.class));
                return true;
            }
            if (funid == -2080) {
                String outx = UrlParams.getDecodedString(url, "outx");
                Intent intent = new Intent(activity, RechargeActivity.class);
                intent.putExtra(RechargeActivity.EXTRA_OUTX, outx);
                activity.startActivity(intent);
                return true;
            }
            // -2081 opens X5WebViewActivity with type 0 and the decoded outx as the page address.
            if (funid == -2081) {
                String outx = UrlParams.getDecodedString(url, "outx");
                Intent intent = new Intent(activity, X5WebViewActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("url", outx);
                activity.startActivity(intent);
                return true;
            }
            if (funid == 4300) {
                Intent intent = new Intent(activity, BookRecomActivity.class);
                intent.putExtra("funid", 4300);
                intent.putExtra("name", activity.getString(R.string.free));
                activity.startActivity(intent);
                return true;
            }
            if (funid == 4002) {
                activity.startActivity(new Intent(activity, BookRankActivity.class));
                return true;
            }
            if (funid == 4568) {
                // The event is posted only when RxBus has subscribers, but true is returned either
                // way, so an unhandled event is dropped silently.
                if (RxBus.getInstance().hasSubscribers()) {
                    RxBus.getInstance().post(new AdWallEvent());
                }
                return true;
            }
        }

        //解析
        ProtocolRequest request = new ProtocolRequest(url);
        // Extra parameters are added only when both arrays are non-null and of equal length. A
        // mismatch drops all of them rather than some.
        if (requestKeys != null && requestValues != null && requestValues.length == requestKeys.length) {
            for (int i = 0; i < requestValues.length; i++) {
                request.putParam(requestKeys[i], requestValues[i]);
            }
        }

        // The progress dialog 69905 is opened only on the default-callback path, and it is closed
        // again in that callback's finish method. A caller who supplies taskCallback handles
        // progress itself.
        if (taskCallback == null && activity != null)
            activity.showDialog(69905);
        request.SetSaveRes(false);
        if (taskCallback != null) {
            request.setListenerRef(taskCallback, true);
        } else {
            // The default callback does all UI work through runOnUiThread and skips it once the
            // activity is finishing. A late response after the screen closes therefore shows no
            // toast and builds no page.
            request.setListenerRef(new ControlCallback() {

                @Override
                public boolean isRecycle() {
                    return false;
                }


                @Override
                public void notNetConnection(ProtocolRequest request) {
                    // The no-network case and the error case show the same net_state_no_well
                    // toast.
                    if (!(activity == null || activity.isFinishing())) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.net_state_no_well, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void handleData(final ProtocolRequest request, final IControl control) {
                    if (!(activity == null || activity.isFinishing())) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Results go back through handle_OC_Control with the same host, so
                                // a server reply can open a page, a popup or a toast.
                                ProtocolPageTool.handle_OC_Control(host, request, control);
                            }
                        });
                    }
                }

                @Override
                public void finish(ProtocolRequest request) {
                    if (!(activity == null || activity.isFinishing())) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                host.cancelDialog(69905);
                            }
                        });
                    }
                }

                @Override
                public void error(ProtocolRequest request) {
                    if (!(activity == null || activity.isFinishing())) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.net_state_no_well, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }, true);
        }
        // The request runs asynchronously through RequestManager, so the true returned next only
        // means it was dispatched, not that it succeeded.
        RequestManager.getInstance().execute(request);
        return true;
    }

    /**
     * Acts on a control returned by the server according to its type. Types other than 30001,
     * 30002 and 30003 are ignored. It shows UI, so it has to be called on the UI thread.
     */
    public static void handle_OC_Control(ReaderDialogHost host, ProtocolRequest request, IControl control) {

        int type = control.getType();
        if (30003 == type) {

            // The request's funid is passed along with the page so BookServerPageActivity knows
            // which request produced it.
            BookServerPageActivity.start(host.getHostActivity(), (OCCommonPage) control, request.getFunId());

        } else if (30002 == type) {//弹出框一般是普通弹出框

            OCPopupPage popupCommonPage = (OCPopupPage) control;
            // This goes through handleControlPage, so a -2098 popup shows a RechargeDialog and
            // returns null, and the share dialog below is skipped.
            ProtocolPageView view = ProtocolPageTool.handleControlPage(host, popupCommonPage);

            if (view != null) {
                // Dialog id 0 and an empty string are passed along with the popup's title, button
                // labels and button actions, so the buttons run whatever actions the server
                // attached.
                host.showShareDialog(0, view, "",
                        popupCommonPage.getTitle(),
                        popupCommonPage.getLstr(),
                        popupCommonPage.getRstr(),
                        popupCommonPage.getLaction(),
                        popupCommonPage.getRaction());
            }

        } else if (30001 == type) {
            OCToast toast = (OCToast) control;
            // getShowTime() is passed straight to Toast as the duration, so the server value must
            // be one the Toast class accepts.
            Toast.makeText(host.getHostActivity(), toast.getMsg(), toast.getShowTime()).show();

        }
    }

    /**
     * 便于用户接入点击协议URL事件
     */
    public static boolean handleServerOrder(ReaderDialogHost host, DialogInterface dialog, ControlCallback taskCallback, final String url, int limitedFlag) {
        // Passes null request arrays, so no extra parameters are added to any request this call
        // starts.
        return handleServerOrder(host, dialog, taskCallback, url, limitedFlag, null, null);
    }


    /**
     * 便于用户接入点击协议URL事件
     */
    public static boolean handleServerOrder(ReaderDialogHost host, DialogInterface dialog, final String url, int limitedFlag) {
        // Passes a null callback, so a network request from this call shows progress dialog 69905
        // and uses the default callback.
        return handleServerOrder(host, dialog, null, url, limitedFlag, null, null);
    }

    /**
     * 处理本地协议功能，已处理时返回true
     *
     * @param host
     * @param url
     */
    private static boolean isProtocalFuntion(ReaderDialogHost host, String url) {
        // Returns true when the URL was handled here and false when handleServerOrder should keep
        // going; only the -2050 failure case and unknown funids return false.
        boolean flag = false;
        int funid = 0;
        final Activity activity = host.getHostActivity();
        if (url.indexOf("funid") != -1) {
            // funid stays 0 when the URL has no "funid" text. Otherwise the raw string is parsed
            // directly, so a non-number value throws here instead of falling back to 0.
            funid = Integer.parseInt(UrlParams.getString(url, "funid"));
        }

        if (funid == -2080) {
            String outx = UrlParams.getDecodedString(url, "outx");
            UrlParams.openBrowser(activity, outx);
            flag = true;
        } else if (funid == -2050) {
            try {
                String force = UrlParams.getString(url, "force");
                // force 0 shows the exit dialog and force 1 ends the process. Any other integer
                // still returns true with no action, while a missing or non-integer force is
                // caught and returns false.
                int currForce = Integer.parseInt(force);
                if (currForce == 0) {
                    host.showExitDialog();
                } else if (currForce == 1) {
                    //退出应用
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return true;
            } catch (Exception ex) {
                flag = false;
            }
        } else if (url.startsWith("local://sms")) {
            try {
                String phone = UrlParams.getString(url,
                        "to");
                String msg = UrlParams.getString(url,
                        "content");
                // Both a successful send and a caught exception lead to a true return, so the
                // caller never sends an SMS URL on to the server.
                UrlParams.sendSms(host, phone, msg, null);
                return true;
            } catch (Exception e) {
                flag = true;
            }
        } else if (url.startsWith("local://tel")) {
            String phoneNumber = UrlParams.getString(url,
                    "phone");

            // Dialling starts only when CALL_PHONE is granted. Without it, dialog -2082 shows the
            // protocol_1 text followed by the number, and the URL is still treated as handled.
            if (UrlParams.hasPermission(activity, Manifest.permission.CALL_PHONE)) {
                try {
                    Uri uri = Uri.parse("tel:" + phoneNumber);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
                    activity.startActivity(callIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // After the first dial attempt fails, an error toast is shown and the same
                    // dial intent is tried once more; a second failure only shows the toast again.
                    try {
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.exception), Toast.LENGTH_LONG).show();
                        Uri uri = Uri.parse("tel:" + phoneNumber);
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                        activity.startActivity(dialIntent);
                    } catch (Exception et) {
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.exception), Toast.LENGTH_LONG).show();
                    }

                }
            } else {


                host.showShareDialog(-2082,
                        null,
                        activity.getString(R.string.protocol_1) +
                                phoneNumber,
                        activity.getString(R.string.tip_title),
                        activity.getString(R.string.sure),
                        null,
                        null,
                        null);

            }
            return true;
        } else if (funid == -2044 || funid == -2047) {
            // The bind phone dialog opens only when AppConfig.getBuglyUid() returns a non-empty
            // string, but true is returned either way.
            if (!AppConfig.getBuglyUid().equals("")) {
                host.showBindPhoneDialog();
            }
            return true;
        } else if (funid == -2060) {
            //充值
            activity.startActivity(new Intent(activity, RechargeActivity.class));
            return true;
        } else if (funid == -2031) {
            // 需要登录
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return true;
        } else if (funid == -88) {
            host.openBookShelfTab();
            return true;
        } else if (funid == -1189) {
            host.hideMenu();
            return true;
        } else if (funid == 4628) {
            host.refreshView();
            return true;
        } else if (funid == 4007) {
            host.onPageChanged();
            return true;
        } else if (funid == -1190) {// 显示图片
            // The image path and the tip text are both URL-decoded, unlike the msg parameter of
            // -1191, which is read raw.
            String pinpath = UrlParams.getDecodedString(url, "outx");// 图片路径
            String tip = UrlParams.getDecodedString(url, "alt");// 问题提示内容
            ImagePopup imagePopup = new ImagePopup(activity);
            imagePopup.setImagePath(pinpath);
            imagePopup.setTipText(tip);
            imagePopup.show();
            return true;
        } else if (funid == -1191) {// 显示帮助提示页面

            String message = UrlParams.getString(
                    url, "msg");

            // Coordinates that are missing or cannot be read default to 0.0, and tipType defaults
            // to 0.
            float tx = UrlParams.getFloatWithDefault(url,
                    "x", 0.0F);

            float ty1 = UrlParams.getFloatWithDefault(url,
                    "y1", 0.0F);

            float ty2 = UrlParams.getFloatWithDefault(url,
                    "y2", 0.0F);

            int tipType = UrlParams.getIntWithDefault(url,
                    "tipType", 0);

            String outx = URLDecoder.decode(UrlParams.getString(url, "outx"));
            TipPopup tipPopup = new TipPopup(activity,
                    tx, ty1, ty2, message, tipType);

            tipPopup.setOutx(outx);
            tipPopup.show();
            return true;
        } else if (funid == -1200) {
            String outx = UrlParams.getString(url, "outx");
            // keytype defaults to 1. Types 1, 5 and 6 each fill the bundle with their own keys,
            // and any other type sends an empty bundle with outx to shareToQQ.
            int keyType = UrlParams.getIntWithDefault(url, "keytype", 1);

            String title = UrlParams.getString(url, "title");
            String summary = UrlParams.getString(url, "summary");
            String targetUrl = UrlParams.getString(url, "targeturl");
            String imageUrl = UrlParams.getString(url, "imageurl");
            String appName = UrlParams.getString(url, "appname");
            UrlParams.getIntWithDefault(url, "extint", 1);

            Bundle params = new Bundle();
            if (keyType == 1) {
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", targetUrl);
                params.putString("imageUrl", imageUrl);
                params.putString("appName", appName);

            } else if (keyType == 5) {
                params.putInt("req_type", 5);
                params.putString("appName", appName);
                // For type 5 the imageurl value is stored under imageLocalUrl, and title, summary
                // and target are left out.
                params.putString("imageLocalUrl", imageUrl);
            } else if (keyType == 6) {
                params.putInt("req_type", 6);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("imageUrl", imageUrl);
                params.putString("appName", appName);
            }
            QqLoginHelper.getInstance().shareToQQ(host, params, outx);
            return true;
        } else if (funid == -1201) {
            String outx = UrlParams.getString(url, "outx");
            int keyType = UrlParams.getIntWithDefault(url, "keytype", 1);
            String title = UrlParams.getString(url, "title");
            String summary = UrlParams.getString(url, "summary");
            String targetUrl = UrlParams.getString(url, "targeturl");
            String imageUrl = UrlParams.getString(url, "imageurl");
            UrlParams.getString(url, "appname");
            UrlParams.getIntWithDefault(url, "extint", 1);

            Bundle params = new Bundle();
            // Only keytype 1 fills the bundle. The single image address is wrapped in a
            // one-element list, so shareToQzone receives imageUrl as a string list.
            if (keyType == 1) {
                ArrayList<String> images = new ArrayList<String>();
                images.add(imageUrl);
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", targetUrl);
                params.putStringArrayList("imageUrl", images);
            }
            QqLoginHelper.getInstance().shareToQzone(host, params, outx);
            flag = true;
        }

        // Reaching here without a match leaves flag false, so the caller goes on to its own local
        // funid checks and then to a network request.
        return flag;
    }
}
