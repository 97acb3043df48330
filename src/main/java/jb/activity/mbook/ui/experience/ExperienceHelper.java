package jb.activity.mbook.ui.experience;

import android.app.Activity;

import jb.activity.mbook.bean.GGExperienceBean;

/**
 * 新版主界面收到的阅读经验（今日、累计阅读时长和读过的书数），留给界面读取。
 */
public class ExperienceHelper {
    private final Activity activity;
    private GGExperienceBean experience;

    public ExperienceHelper(Activity activity) {
        this.activity = activity;
    }

    public void update(GGExperienceBean bean) {
        this.experience = bean;
    }
}
