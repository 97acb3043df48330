package com.norrobex.collect;

import com.norrobex.stat.Statistics;

/**
 * 本地采集：登录用户进入新版主界面时开启，记下本机设备 id；upload 为 true 时立即上报已采集的行为计数。
 */
public class LocalCollector {
    private static LocalCollector instance;
    private boolean started;
    private String deviceId;

    public static synchronized LocalCollector getInstance() {
        if (instance == null) {
            instance = new LocalCollector();
        }
        return instance;
    }

    public void start(boolean upload, String deviceId) {
        this.deviceId = deviceId;
        started = true;
        if (upload) {
            Statistics.reportBehavior();
        }
    }
}
