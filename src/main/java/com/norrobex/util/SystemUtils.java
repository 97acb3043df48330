/*
 * Collects static helpers for an Android activity or context: reading phone identity, showing and
 * hiding the soft keyboard, formatting and parsing dates, building URL-encoded device descriptions
 * and an MD5 signature from AppConfig values, reading and writing whole files, and adjusting
 * screen timeout, orientation, fullscreen and brightness. The class keeps no state of its own, but
 * the device-info builders write the display size into AppConfig.screenSize, and several methods
 * read AppConfig or UiConstants fields set elsewhere. Most I/O helpers print or swallow exceptions
 * and report failure as null or false rather than throwing.
 */
package com.norrobex.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.norrobex.AppConfig;
import com.jb.util.UiConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jb.activity.mbook.device.AppInfo;
import jb.activity.mbook.utils.LogUtil;

public class SystemUtils
{

    /**
     * 
     * @desp:获取手机号
     */
    public static String getPhoneId(Context context)
    {
        // Tries sources in order: the SIM's line number, then the device ID when that is null or
        // empty, then AppConfig.getBuglyUid() when both are empty. Any exception, such as a
        // SecurityException from a missing telephony permission, is swallowed, and whatever
        // strPhone held at that point is returned.
        String strPhone = "";
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            strPhone = tm.getLine1Number();
            // A line number longer than 11 characters keeps only its last 11. For example, a
            // 14-character value with a 3-character country prefix loses that prefix.
            if (strPhone == null || strPhone.equals(""))
                strPhone = tm.getDeviceId();
            else if (strPhone != null && strPhone.length() > 11)
                strPhone = strPhone.substring(strPhone.length() - 11);
            if (strPhone == null || strPhone.equals(""))
                strPhone = AppConfig.getBuglyUid();
        }
        catch (Exception e)
        {
        }
        return strPhone;
    }
    
    /**
     * Asks the PackageManager whether this app's own package holds permName. It returns true only
     * for PERMISSION_GRANTED.
     */
    public static boolean hasPermission(String permName,Context context){
        PackageManager pkm = context.getPackageManager();
        return pkm.checkPermission(permName, context.getPackageName())== PackageManager.PERMISSION_GRANTED;
    }

    public static void hideKeyboard(Activity activity)
    {
        if (activity == null)
            return;
        // Uses the window token of the currently focused view. With no focused view, nothing
        // happens. HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
        View view = activity.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void hideKeyboard(Context context, View view)
    {
        // A null context or view makes this a no-op. Otherwise it hides the keyboard through that
        // view's window token.
        if (context == null || view == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(Context context, View view)
    {
        // SHOW_IMPLICIT makes this a non-forced request, which the input method may decline.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

    }

    public static String formatNow(String strFormat)
    {
        // Builds a new SimpleDateFormat on every call, using the default locale and time zone, so
        // no formatter instance is shared between threads.
        Date date = new Date();
        SimpleDateFormat simpleFormat = new SimpleDateFormat(strFormat);
        return simpleFormat.format(date);
    }

    public static Calendar parseDate(String dateStr, String strFormat)
    {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        // Returns null for a null or empty value or pattern, and also when the text does not match
        // the pattern. Otherwise it returns a default-time-zone Calendar set to the parsed
        // instant. For example, pattern "HH:mm" with "07:30" gives hour of day 7 and minute 30.
        if (strFormat == null || dateStr == null || dateStr.length() <= 0 || strFormat.length() <= 0)
            return null;
        SimpleDateFormat simpleFormat = new SimpleDateFormat(strFormat);
        try
        {
            date = simpleFormat.parse(dateStr);
            calendar.setTime(date);
            return calendar;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static String encodeDeviceInfoHash(Activity activity)
    {
        String phoneType = "android" + Build.VERSION.RELEASE;
        String model = android.os.Build.MODEL;
        Display display = activity.getWindowManager().getDefaultDisplay();
        String screen = display.getWidth() + "_" + display.getHeight();
        // Side effect: stores the display width and height in AppConfig.screenSize, so each call
        // refreshes that shared value.
        AppConfig.screenSize.x = display.getWidth();
        AppConfig.screenSize.y = display.getHeight();
        // Joins "1", "android" plus the OS release, model, qrCodeUrl, extraInfo, "width_height"
        // (such as "720_1280") and versionName with '#'. URL encoding then turns each '#' into
        // "%23" and each space into '+'. If UTF-8 is reported unsupported, the unencoded string is
        // returned.
        String deviceInfo = "1#" + phoneType + "#" + model + "#" + AppConfig.qrCodeUrl + "#" + AppConfig.extraInfo + "#"
                + screen + "#" + AppConfig.versionName;
        try
        {
            deviceInfo = URLEncoder.encode(deviceInfo, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    public static String encodeDeviceInfoAt(Activity activity)
    {
        String phoneType = "android" + Build.VERSION.RELEASE;
        String model = android.os.Build.MODEL;
        Display display = activity.getWindowManager().getDefaultDisplay();
        String screen = display.getWidth() + "_" + display.getHeight();
        AppConfig.screenSize.x = display.getWidth();
        AppConfig.screenSize.y = display.getHeight();
        // Uses the same fields, order and screen-size side effect as encodeDeviceInfoHash, but
        // joins them with '@', which encodes as "%40". Keep the two builders in step when a field
        // changes.
        String deviceInfo = "1@" + phoneType + "@" + model + "@" + AppConfig.qrCodeUrl + "@" + AppConfig.extraInfo + "@"
                + screen + "@" + AppConfig.versionName;
        try
        {
            deviceInfo = URLEncoder.encode(deviceInfo, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * 
     * @desp:校验
     */
    public static String makeSignature()
    {
        StringBuffer sb = new StringBuffer();
        // Concatenates the uid, qrCodeUrl, versionName, "android", OS release, AppInfo.channel and
        // a constant string with no separators, then returns Md5Util's hex MD5 of the result.
        // Reordering, adding or dropping a field changes every signature. The log line records
        // only a fixed tag, not the signed data.
        sb.append(AppConfig.getBuglyUid()).append(AppConfig.qrCodeUrl).append(AppConfig.versionName).append("android")
                .append(android.os.Build.VERSION.RELEASE).append(AppInfo.channel).append("YOUR_SIGNATURE_SALT");
        LogUtil.log("OneCentBuy");
        return Md5Util.getInstance().md5Hex(sb.toString());
    }

    public static void writeBytesToFile(byte[] bytes, String path, String filename)
    {
        FileOutputStream fio = null;
        try
        {
            // Creates any missing directories for path, then opens filename exactly as passed (not
            // resolved against path) and writes all of bytes, replacing an existing file. Errors
            // are printed rather than thrown, and the finally block closes the stream whenever it
            // was opened.
            File filepath = new File(path);
            if (!filepath.exists())
            {
                filepath.mkdirs();
            }
            fio = new FileOutputStream(filename);
            fio.write(bytes, 0, bytes.length);

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fio != null)
            {
                try
                {
                    fio.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 
     * @param path
     * @return byte[]
     */
    public static byte[] readFileBytes(String path)
    {
        File file = new File(path);
        byte[] temp = null;
        FileInputStream fi = null;
        if (file.exists())
        {
            try
            {
                fi = new FileInputStream(file);
                // Returns null when the file is absent, when available() reports 0 (an empty
                // file), or when opening or reading throws. Otherwise one read() fills a buffer
                // sized from available(), which for a local FileInputStream is the remaining file
                // length.
                int length = fi.available();
                if (length != 0)
                {
                    byte[] data = new byte[length];
                    fi.read(data);
                    temp = data;
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (fi != null)
                {
                    try
                    {
                        fi.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return temp;
        }
        return null;
    }

    public static void deleteFile(String path)
    {
        File file = new File(path);
        if (file.exists())
        {
            // The boolean result of delete() is ignored, so a failed delete goes unreported.
            file.delete();
        }
    }

    public static void setScreenOffTimeout(Activity activity, int millis)
    {
        try
        {
            // Writes the system-wide screen-off timeout in milliseconds. Catching Throwable means
            // a refused write, such as a SecurityException when the app may not change system
            // settings, is only printed.
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, millis);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @desp:设置横竖屏
     * @param activity
     * @param ori 0 竖屏, 1 横屏
     */
    public static boolean setOrientation(Activity activity, int ori)
    {
        boolean bRet = false;
        // Accepts only 0 (portrait) or 1 (landscape); any other value returns false.
        if (ori == 0 || ori == 1)
        {
            Configuration config = activity.getResources().getConfiguration();
            // Requests a change and returns true only when the current configuration differs. For
            // example, ori 1 while portrait requests landscape and returns true, while ori 0 when
            // already portrait requests nothing and returns false.
            if (!(ori == 0 && config.orientation == Configuration.ORIENTATION_PORTRAIT)
                    && !(ori == 1 && config.orientation == Configuration.ORIENTATION_LANDSCAPE))
            {
                if (ori == 0)
                {
                    LogUtil.log("SCREEN_ORIENTATION_PORTRAIT");
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if (ori == 1)
                {
                    LogUtil.log("SCREEN_ORIENTATION_LANDSCAPE");
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * 
     * @desp:设置全屏
     * @param activity
     * @param on
     */
    public static void setFullscreen(Activity activity, boolean on)
    {
        // When AppConfig.isStatusBarShown is set, FLAG_FULLSCREEN is cleared whatever on says;
        // otherwise true sets the flag and false clears it. Each branch reads the window
        // attributes, changes only that bit with | or & ~, and writes them back, so all other
        // flags keep their values.
        if (AppConfig.isStatusBarShown)
        {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags = attrs.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
        }
        else
        {
            if (on)
            {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags = attrs.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
            }
            else
            {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags = attrs.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
            }
        }
    }

    public static boolean isExternalStorageReadable()
    {
        try
        {
            // Checks that the external storage root directory exists and is readable. Any
            // exception yields false.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            return file.exists() && file.canRead();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static String readAssetText(Context context, String filename)
    {
        String strContent = null;
        try
        {
            // Reads a whole asset as UTF-8 text via readStreamText. It returns null when the asset
            // cannot be opened or is empty, and swallows exceptions.
            InputStream fi = context.getAssets().open(filename);
            strContent = readStreamText(fi);
            fi.close();
        }
        catch (Exception e)
        {
        }
        return strContent;
    }

    public static String readFileText(String filename)
    {
        String strContent = null;
        try
        {
            // Does the same as readAssetText but for a filesystem path. A missing or unreadable
            // file yields null.
            FileInputStream fi = new FileInputStream(filename);
            strContent = readStreamText(fi);
            fi.close();
        }
        catch (Exception e)
        {
        }
        return strContent;
    }

    public static String readStreamText(InputStream istream)
    {
        String strContent = null;
        try
        {
            // Sizes the buffer from available() and fills it with a single read() before decoding
            // it as UTF-8, so the text holds what the stream reports as immediately available. A
            // count of 0 gives null.
            int lenght = istream.available();
            if (lenght != 0)
            {
                byte[] temp = new byte[lenght];
                istream.read(temp);
                strContent = new String(temp, "UTF-8");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return strContent;
    }

    /**
     * 
     * @desp:设置待机时间
     * @param activity
     */
    public static void applyScreenOffTimeoutSetting(Activity activity)
    {
        // Maps UiConstants.screenTimeoutLevel to a timeout: 0 to 60000 ms, 1 to 180000 ms, 2 to
        // 300000 ms and 3 to Integer.MAX_VALUE ms. Any other level leaves the system setting
        // untouched.
        switch (UiConstants.screenTimeoutLevel)
        {
        case 0:
            setScreenOffTimeout(activity, 60000); // 1分钟
            break;
        case 1:
            setScreenOffTimeout(activity, 3 * 60000);// 3分钟
            break;
        case 2:
            setScreenOffTimeout(activity, 5 * 60000);// 5分钟
            break;
        case 3:
            setScreenOffTimeout(activity, Integer.MAX_VALUE); // 永远
        default:
            break;
        }
    }

    /**
     * Screen Brightness
     */
    public static void setScreenBrightness(Activity activity, float brightness)
    {
        if (activity == null)
            return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Takes brightness on a 0–100 scale and stores brightness / 100 in the window's
        // screenBrightness, so 50 becomes 0.5. BRIGHTNESS_OVERRIDE_NONE (−1) passes through
        // unchanged so the window follows system brightness again. The override affects only this
        // activity's window.
        if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
            lp.screenBrightness = brightness;
        else
            lp.screenBrightness = (brightness / 100);
        activity.getWindow().setAttributes(lp);
    }

    public static float getScreenBrightness(Activity activity)
    {
        float defaultBrightness = -1;
        if (activity == null)
            return defaultBrightness;
        ContentResolver contentResolver = activity.getContentResolver();
        try
        {
            // Returns the raw system SCREEN_BRIGHTNESS integer as a float; Android stores it on
            // its own scale, commonly 0–255, not the 0–100 scale that setScreenBrightness takes.
            // It returns −1 when activity is null or the setting is missing.
            defaultBrightness = android.provider.Settings.System.getInt(contentResolver,
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (SettingNotFoundException e)
        {
        }
        return defaultBrightness;
    }

}
