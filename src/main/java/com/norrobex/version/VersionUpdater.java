/*
 * Asks the server for version information with protocol request 11, then reacts in
 * handleVersionResponse according to the returned action and whether the check was manual. On
 * action 2 it opens either a VersionTipDialog or a numbered change-log popup, depending on product
 * type. It also broadcasts action_version_update with isNew. Automatic checks also honour a
 * day-count cycle stored in LocalSettings and the checkforupdate preference, which the change-log
 * popup's check box toggles and onSmsReceived saves. Network errors show a toast on the UI thread.
 */
package com.norrobex.version;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.ReaderDialogHost;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.otherControl.VersionInfo;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.UrlParams;
import com.norrobex.view.dialog.SmsCodeListener;
import com.jb.kdbook.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 版本更新检测
 * */
public class VersionUpdater
        implements View.OnClickListener, ControlCallback, SmsCodeListener {
    private Activity activity;
    // 是否为手动检测
    private boolean manualCheck;
    /**
     * Check-box state of the change-log popup; loaded from the checkforupdate preference in
     * showChangeLog and written back in onSmsReceived.
     */
    private boolean checkForUpdate = false;
    /**
     * Set only by showChangeLog, so onClick must not run before a change-log popup has been built.
     */
    private ImageView checkIcon = null;
    /**
     * Static, so the latest result from any instance is shared; written only by
     * notifyVersionUpdate.
     */
    public static boolean isNewVersion = false;

    public VersionUpdater(ReaderDialogHost dialogHost, boolean manualCheck) {
        this.activity = dialogHost.getHostActivity();
        this.manualCheck = manualCheck;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the default dialog handling.
        return false;
    }

    public void checkUpdate() {
        if (!AppConfig.isUpdateEnabled) {
            return;
        }

        // For product type sgl, a start-data task whose getAppOnOff is 1 blocks the request and
        // only shows the versionmanager_1 toast.
        if (AppConfig.getProductType().equals("sgl")
            && AppConfig.startGetDataTask != null
            && AppConfig.startGetDataTask.getAppOnOff() == 1) {
            Toast.makeText(activity, activity.getString(R.string.versionmanager_1), Toast.LENGTH_SHORT).show();
            return;
        }

        if (manualCheck) {
            if (!AppConfig.getProductType().equals("sgl")) {
                Toast.makeText(activity, activity.getString(R.string.versionmanager_2),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, activity.getString(R.string.versionmanager_2),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Request 11 pairs with handleData, which ignores any result whose type is not 11.
        ProtocolRequest req = new ProtocolRequest(11);
        req.setListenerRef(this, true);
        RequestManager.getInstance().execute(req);
    }

    /**
     * 是否到了版本更新时间
     */
    private boolean isUpdateCycleDue() {
        // The stored date has day precision in yyyy-MM-dd form; an empty value means no date has
        // been recorded yet.
        String sysUpdateTime = LocalSettings.getInstance().getString("verupdatetime", "");
        if (sysUpdateTime.equals("")) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new java.util.Date());
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String curDate = df.format(cal.getTime());
            // First run stores today and falls through to return true, so the very first automatic
            // check is always due.
            LocalSettings.getInstance().putString("verupdatetime", curDate);
        } else {
            //先判断本地上次更新时间
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                java.util.Date date = df.parse(sysUpdateTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);//系统上次更新时间
                Calendar curCal = Calendar.getInstance();
                curCal.setTime(new java.util.Date());
                int difDay = daysBetween(cal, curCal);
                // Due only when the gap exceeds the cycle (default 1): a stored date two days back
                // gives 2 > 1, true; one day back gives 1, false. The stored date parses to
                // midnight while now carries the time of day, so yesterday at any hour counts as
                // 1.
                if (difDay > LocalSettings.getInstance().getInt("verupdatecycle", 1)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on the first run and also when the stored date cannot be parsed, so an
        // unreadable date counts as due.
        return true;
    }

    private int daysBetween(Calendar early, Calendar late) {
        long a = early.getTimeInMillis();
        long b = late.getTimeInMillis();
        // Whole days come from truncating division of the millisecond gap by 86,400,000, made
        // positive by Math.abs. A quotient outside int range makes parseInt throw
        // NumberFormatException, which isUpdateCycleDue catches and treats as due.
        return Math.abs(Integer.parseInt(String.valueOf((b - a) / (1000 * 60 * 60 * 24))));
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void notNetConnection(ProtocolRequest data) {
        // Toasts must be shown on the UI thread, so it is posted through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, R.string.net_state_no_well,
                               Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void handleData(ProtocolRequest data, IControl result) {
        if (result.getType() != 11)
            return;

        // The cast relies on every type-11 result being a VersionInfo.
        VersionInfo ver = (VersionInfo) result;
        handleVersionResponse(ver.getAction(), ver.getMsg(), ver.getDownUrl());
    }

    private void handleVersionResponse(final int action, final String msg, final String downUrl) {
        final String text;
        // 需要弹出的窗口的文本内容
        String tip = "";
        // When msg holds the marker sgl:, the text after it becomes the dialog tip; e.g. msg
        // "Fixes sgl:<b>New</b>" gives tip "<b>New</b>" and text "Fixes ".
        if (msg.contains("sgl:")) {
            String[] split = msg.split("sgl:");
            // String.split drops trailing empty pieces, so msg "abc sgl:" gives a single piece,
            // tip stays empty and text becomes "abc ".
            if (split.length > 1 && split[1] != null) {
                tip = split[1];
            }
        } else {
            // Without the marker the tip is a default HTML line built from versionmanager_3, and
            // the replace below finds nothing, so text equals msg.
            tip = "<font color=\"#444444\" size=\"6\">"
                    + activity.getString(R.string.versionmanager_3) + "</font>";

        }
        // 其他类型版本升级对话框
        text = msg.replace("sgl:" + tip, "");
        final String updateTip = tip;

        // Manual checks ignore the cycle and the checkforupdate preference: action 3 shows a
        // toast, action 2 shows a dialog, and other actions do nothing.
        if (manualCheck) {
            // 强制检测显示该对话框
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (action == 3) {
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                        notifyVersionUpdate(false);
                    } else if (action == 2) {
                        // For sgl builds that are not special, only the short VersionTipDialog is
                        // shown and no broadcast is sent; other builds broadcast isNew true and
                        // show the full change log.
                        if ("sgl".equals(AppConfig.getProductType())
                            && !AppConfig.isSpecialBuild()) {
                            // 如果是单版本
                            showUpdateDialog(downUrl, updateTip);
                        } else {
                            notifyVersionUpdate(true);
                            showChangeLog(downUrl, text);
                        }
                    }
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Automatic checks treat any action other than 2 as no new version.
                    if (action == 2) {
                        // 当有新版本更新
                        if (downUrl != null && !downUrl.equals("")) {
                            notifyVersionUpdate(true);
                            // isUpdateCycleDue may itself store today's date on its first run; the
                            // store below also restarts the cycle whenever a prompt is due.
                            boolean isCycle = isUpdateCycleDue();
                            if (isCycle) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(new java.util.Date());
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                String curDate = df.format(cal.getTime());
                                LocalSettings.getInstance().putString("verupdatetime", curDate);

                                // A true checkforupdate preference suppresses the prompt even when
                                // the cycle is due, although today's date has already been stored
                                // above.
                                if (!LocalSettings.getInstance().getBoolean("checkforupdate", Boolean.valueOf(false)) && isCycle) {
                                    if ("sgl".equals(AppConfig.getProductType())
                                        && !AppConfig.isSpecialBuild()) {
                                        // 如果是单版本
                                        showUpdateDialog(downUrl, updateTip);
                                    } else {
                                        showChangeLog(downUrl, text);
                                    }
                                }
                            }

                        }
                    } else {
                        notifyVersionUpdate(false);
                    }
                }
            });
        }
    }

    @Override
    public void finish(ProtocolRequest data) {
    }

    @Override
    public void error(ProtocolRequest data) {
        notNetConnection(data);
    }

    /**
     * 弹出版本更新对话框
     */
    private void showUpdateDialog(final String url, String msg) {
        new VersionTipDialog(activity, R.style.dialog_not_dim, url, msg).show();
    }

    // 弹出更新日志对话框
    private void showChangeLog(final String url, String msg) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.mb_version_tip, null);
        final ViewGroup content = (ViewGroup) view.findViewById(R.id.content);
        // Carriage returns are dropped so CRLF and LF messages split into the same lines.
        msg = msg.replaceAll("\r", "");
        String txt[] = msg.split("\n");
        for (int i = 0; i < txt.length; i++) {
            View child = layoutInflater.inflate(R.layout.mb_version_tip_item, null);
            TextView title = (TextView) child.findViewById(R.id.titletid);
            TextView content1 = (TextView) child.findViewById(R.id.content);
            String text = txt[i];
            // The first line is shown as a heading: title hidden, text in black.
            if (i == 0) {
                title.setVisibility(View.GONE);
                content1.setVisibility(View.VISIBLE);
                content1.setTextColor(Color.BLACK);
            } else {
                // 每行前面如果带有序号，就去除
                text = text.trim();
                // Up to two leading characters accepted by RegexUtil.isNumeric are removed, then
                // one more as the separator if any were removed. If digits pass, "12.Fix crash"
                // becomes "Fix crash" and "3、Add" becomes "Add". Lines shorter than two characters
                // are left as they are.
                if (text.length() >= 2) {
                    boolean flag = false;
                    String temp = "" + text.charAt(0);
                    if (RegexUtil.isNumeric(temp)) {
                        flag = true;
                        text = text.substring(1, text.length());
                    }
                    if (text.length() > 1) {
                        temp = text.charAt(0) + "";
                        if (RegexUtil.isNumeric(temp)) {
                            flag = true;
                            text = text.substring(1, text.length());
                        }
                    }
                    if (flag) {
                        // A line such as "1x" ends up empty here, because after the digit is
                        // removed only one character remains and the separator step removes it.
                        text = text.substring(1, text.length());
                    }
                }
                // 算上第一个空的条目，得到正确的编号
            }
            title.setText(i + ".");
            content1.setText(text);
            content.addView(child);
        }
        // The popup opened below casts activity to ReaderDialogHost, so the host activity must
        // implement it; onSmsReceived matches that popup by which == -2041 and reads the link from
        // extra.
        View check = view.findViewById(R.id.check);
        check.setOnClickListener(this);
        checkIcon = (ImageView) view.findViewById(R.id.ischeck);
        // The check box starts from the saved preference each time a change log opens.
        checkForUpdate = LocalSettings.getInstance().getBoolean("checkforupdate", Boolean.valueOf(false));
        if (checkForUpdate)
            checkIcon.setImageResource(R.drawable.mb_ischeck);
        else
            checkIcon.setImageResource(R.drawable.mb_uncheck);
        ((ReaderDialogHost) activity).showReaderPopup(this, -2041, view, 0,
                                                      R.string.tip_update, R.string.update_now,
                                                      R.string.cancel, url, null);
    }

    @Override
    public Object extractCode(String msg) {
        return null;
    }

    @Override
    public void onSmsReceived(DialogInterface dialog, int which, int what, String extra) {
        // The check-box choice is saved for every button, not only confirm, before the dialog is
        // cancelled.
        LocalSettings.getInstance().putBoolean("checkforupdate", Boolean.valueOf(checkForUpdate));
        // Only what 1 from popup -2041 starts a download: the outx value of extra is sent in an
        // action_slidemeu_update_app broadcast under update_url.
        if (what == 1 && which == -2041) {// 确定 下载最新版本

            String up_url = UrlParams.getDecodedString(extra, "outx");
            Intent it = new Intent();
            it.setAction("action_slidemeu_update_app");
            it.putExtra("update_url", up_url);
            if (activity != null) {
                activity.sendBroadcast(it);
            }
        }
        dialog.cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {
        // Toggles the in-memory flag and icon only; nothing is persisted until onSmsReceived.
        if (checkForUpdate) {
            checkForUpdate = false;
            checkIcon.setImageResource(R.drawable.mb_uncheck);
        } else {
            checkForUpdate = true;
            checkIcon.setImageResource(R.drawable.mb_ischeck);

        }
    }

    private void notifyVersionUpdate(boolean newVersion) {
        // The static flag and the isNew extra of the action_version_update broadcast always carry
        // the same value.
        VersionUpdater.isNewVersion = newVersion;
        Intent intent = new Intent();
        intent.setAction("action_version_update");
        intent.putExtra("isNew", newVersion);
        activity.sendBroadcast(intent);
    }
}
