/*
 * Appends timestamped network log lines to a text file on external storage, only while
 * AppConfig.isLogToSdcard is set. Lines collect in pendingLines and are written in batches. The
 * file is opened lazily on the first write and stays open until close flushes the remaining lines
 * and releases it.
 */
package com.norrobex.util;

import android.os.Environment;

import com.norrobex.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetLogger
{
    private static NetLogger instance = null;
    private String logFileName;
    private StringBuffer buffer = new StringBuffer();
    private List<String> pendingLines = new ArrayList<String>();
    private FileOutputStream output = null;

    private final String timeFormat = "HH:mm:ss";

    public static NetLogger getInstance()
    {
        if (instance == null)
        {
            instance = new NetLogger();
        }
        return instance;
    }

    public void write(String tag, Object obj)
    {
        if (!AppConfig.isLogToSdcard)
            return;

        // If opening fails, output stays null and this write is dropped; the next call tries to
        // open the file again.
        if (output == null && SystemUtils.isExternalStorageReadable())
        {
            openLogFile();
        }

        if (output == null)
            return;

        String s = (null != obj) ? obj.toString() : "";

        // Each line has the form "HH:mm:ss;tag;text" plus a newline, and a null obj logs as empty
        // text.
        buffer.append(SystemUtils.formatNow(timeFormat)).append(';').append(tag).append(';').append(s)
                        .append('\n');
        String line = buffer.toString();
        // The shared buffer is emptied after every line so the next line starts fresh.
        buffer.delete(0, buffer.length());

        pendingLines.add(line);

        int size = pendingLines.size();
        // Writing starts when an eleventh line is pending, and all pending lines are written at
        // once.
        if (size > 10)
        {
            flushLines(size);
        }
    }

    private void flushLines(int size)
    {
        // Always takes from the head, so lines are written in the order they were added; a failed
        // write is printed and the loop goes on.
        for (int i = 0; i < size; ++i)
        {
            try
            {
                output.write(pendingLines.remove(0).getBytes());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            output.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void openLogFile()
    {
        if (output == null)
        {
            // The timestamp in the name makes each opening create a separate file, "syslog
            // <yyyy-MM-dd HH-mm-ss>.txt".
            logFileName = SystemUtils.formatNow("yyyy-MM-dd HH-mm-ss");

            File file;
            try
            {
                file = new File(Environment.getExternalStorageDirectory() + "/NorroBexNetLog");
                if (!file.exists())
                {
                    file.mkdirs();
                }
                file = new File(Environment.getExternalStorageDirectory() + "/NorroBexNetLog/syslog " + logFileName
                                + ".txt");
                // Opened in append mode, so an existing file of the same name is extended rather
                // than overwritten.
                output = new FileOutputStream(file, true);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void close()
    {
        if (output != null)
        {
            try
            {
                flushLines(pendingLines.size());
                output.close();
                // Setting output to null lets a later write open a new file.
                output = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
