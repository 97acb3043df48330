/*
 * Pairs an experience view, which shows user info, experience data and reading-duration text, with
 * a presenter that loads experience and has a teardown hook.
 */
package jb.activity.mbook.presenter;

import jb.activity.mbook.bean.GGExperienceBean;
import jb.activity.mbook.bean.user.GGUserInfo;

public interface ExperienceContract {

    interface View2 extends BaseView<Presenter> {

        void showUserInfo(GGUserInfo userInfo);

        void showExperience(GGExperienceBean experienceBean);

        void showReadDuration(String readDuration);


    }


    interface Presenter extends Lifecycle {

        void loadExperience();

    }
}
