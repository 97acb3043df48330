/*
 * Defines the user-header screen: the view shows user info, experience and raw protocol results
 * with their request, while the presenter loads the avatar, submits requests by URL, checks or
 * records a daily reset and loads experience.
 */
package jb.activity.mbook.presenter;

import android.widget.ImageView;

import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;

import jb.activity.mbook.bean.GGExperienceBean;
import jb.activity.mbook.bean.user.GGUserInfo;

public interface UserHeadContract {

    interface View2 extends BaseView<Presenter> {

        void showUserInfo(GGUserInfo userInfo);

        void showExperience(GGExperienceBean experienceBean);

        void showData(ProtocolRequest request, IControl iControl);

    }


    interface Presenter extends Lifecycle {

        void loadHead(ImageView imageView);

        void requestData(String url);

        int getFunId();

        boolean checkDailyReset(boolean record);

        void loadExperience();

    }
}
