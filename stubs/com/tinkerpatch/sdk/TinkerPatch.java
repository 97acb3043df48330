package com.tinkerpatch.sdk;

import com.tencent.tinker.entry.ApplicationLike;

/**
 * Stand-in for the TinkerPatch hot-patch service client (com.tinkerpatch.sdk), which no package
 * registry serves. It only keeps the settings it is given; it fetches and applies no patch.
 */
public class TinkerPatch {
    private static TinkerPatch instance;

    private final ApplicationLike applicationLike;
    private String appChannel;
    private int fetchIntervalHours;
    private boolean rollbackOnScreenOff;
    private boolean restartOnScreenOff;

    private TinkerPatch(ApplicationLike applicationLike) {
        this.applicationLike = applicationLike;
    }

    public static TinkerPatch init(ApplicationLike applicationLike) {
        if (instance == null) {
            instance = new TinkerPatch(applicationLike);
        }
        return instance;
    }

    public static TinkerPatch with() {
        if (instance == null) {
            throw new IllegalStateException("TinkerPatch is not initialized");
        }
        return instance;
    }

    public TinkerPatch reflectPatchLibrary() {
        return this;
    }

    public TinkerPatch setPatchRollbackOnScreenOff(boolean rollbackOnScreenOff) {
        this.rollbackOnScreenOff = rollbackOnScreenOff;
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean restartOnScreenOff) {
        this.restartOnScreenOff = restartOnScreenOff;
        return this;
    }

    public TinkerPatch setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public TinkerPatch setFetchPatchIntervalByHours(int hours) {
        this.fetchIntervalHours = hours;
        return this;
    }

    /** No patch is ever applied here. */
    public Integer getPatchVersion() {
        return null;
    }

    /** No patch server is asked. */
    public TinkerPatch fetchPatchUpdateAndPollWithInterval() {
        return this;
    }
}
