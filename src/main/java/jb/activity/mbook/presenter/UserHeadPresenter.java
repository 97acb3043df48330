/*
 * Backs the user header. It caches user info pushed by UserManager and loads the avatar from it.
 * It fetches experience data for both the view and RxBus subscribers, and it submits
 * ProtocolRequests whose results return through the ControlCallback methods. Results move to the
 * Android main thread before reaching the view, and every view call is guarded against a null
 * view. A per-day key in SettingsStore lets callers detect the first check of a new day.
 */
package jb.activity.mbook.presenter;

import android.text.TextUtils;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.norrobex.AppConfig;
import com.norrobex.account.UserInfoListener;
import com.norrobex.account.UserManager;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCAccountSelectList;
import com.norrobex.protocol.control.dataControl.DCActionResult;
import com.norrobex.util.UrlParams;

import java.util.Calendar;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.bean.GGExperienceBean;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.business.avatar.AvatarHelper;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.LogUtil;

public class UserHeadPresenter extends BasePresenter<UserHeadContract.View2>
        implements UserInfoListener, ControlCallback, UserHeadContract.Presenter {

    /**
     * Last user info from onUserInfoChanged; it is null until the first callback, and until then
     * loadHead does nothing.
     */
    private GGUserInfo userInfo;

    private UserRequest userRequest;

    private RxBus eventBus;

    public UserHeadPresenter(UserHeadContract.View2 view) {
        super(view);
        // The listener is added only when a view exists, while onDestroy removes it
        // unconditionally.
        if (view != null) {
            UserManager.getInstance().addListener(this);
        }
        userRequest = Http.http.createApi(UserRequest.class);
        eventBus = RxBus.getInstance();
    }


    @Override
    public void onUserInfoChanged(Object o) {
        // Stored with an unchecked cast even when no view is attached, so a later loadHead uses
        // the newest info.
        userInfo = (GGUserInfo) o;
        if (getView() != null) {
            LogUtil.log("onInfoChange>>>" + o.toString());
            getView().showUserInfo(userInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().removeListener(this);
    }

    /**
     * With record false it only compares, returning true when no key is stored or the stored key
     * differs from today's; with record true it stores today's key and returns false.
     * Calendar.MONTH counts from 0, so the fifth day of the third month yields a key ending in
     * -2-5.
     */
    public boolean checkDailyReset(boolean record) {
        boolean isReset = false;
        StringBuilder sb = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        sb.append(calendar.get(Calendar.YEAR)).append('-').append(calendar.get(Calendar.MONTH)).append('-').append(calendar.get(Calendar.DAY_OF_MONTH));
        String lastRecordTime = SettingsStore.getVipLastRecordTime(NorroBexApplicationLike.getAppContext());
        if (record) {
            SettingsStore.setVipLastRecordTime(NorroBexApplicationLike.getAppContext(), sb.toString());
        } else {
            // 比较时间
            if (TextUtils.isEmpty(lastRecordTime) || !lastRecordTime.equals(sb.toString())) {
                isReset = true;
            }
        }
        return isReset;
    }

    public void loadHead(ImageView imageView) {
        if (userInfo != null) {
            AvatarHelper.loadAvatar(imageView,
                    userInfo.getImgsrc(),
                    R.drawable.mb_head_default);
        }
    }

    public void requestData(String url) {
        // Results come back through handleData, finish and the other ControlCallback methods,
        // because this presenter is set as the listener before submit.
        ProtocolRequest request = new ProtocolRequest(url);
        request.setListener(this);
        request.submit();
    }

    @Override
    public int getFunId() {
        return 4012;
    }

    @Override
    public void loadExperience() {

        // The returned Disposable is not kept and onDestroy does not cancel it, so both callbacks
        // check for a null view; a failure shows null experience.
        userRequest.getExperience(RequestImpl.getExperice())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GGExperienceBean>() {
                    @Override
                    public void accept(GGExperienceBean bean) throws Exception {
                        LogUtil.log(bean);
                        // Posting is skipped when nothing subscribes to the bus.
                        if (eventBus.hasSubscribers()) {
                            eventBus.post(bean);
                        }
                        if (getView() != null) {
                            getView().showExperience(bean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.error(throwable);
                        if (getView() != null) {
                            getView().showExperience(null);
                        }
                    }
                });
    }

    @Override
    public void handleData(final ProtocolRequest request, final IControl data) {
        if (data == null) {
            return;
        }
        if (data instanceof DCAccountSelectList) {
            // Account lists are stored in the global AppConfig field on the callback's thread and
            // never reach the view.
            AppConfig.accountSelectList = (DCAccountSelectList) data;
        } else {
            // Other results are re-emitted so that the view receives them on the main thread.
            Observable.create(new ObservableOnSubscribe<IControl>() {
                @Override
                public void subscribe(ObservableEmitter<IControl> emitter) throws Exception {
                    emitter.onNext(data);
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IControl>() {
                        @Override
                        public void accept(IControl iControl) throws Exception {

                            if (iControl instanceof DCActionResult) {
                                DCActionResult res = (DCActionResult) iControl;
                                int funid = res.getFunid();
                                int flag = res.getFlag();
                                String msg = res.getMsg();
                                // Only action results for function 4493 are handled: the message
                                // is shown, and a positive flag triggers a user info refresh;
                                // action results with any other funid are dropped.
                                switch (funid) {
                                    case 4493:
                                        if (getView() != null) {
                                            getView().showMessage(msg);
                                        }
                                        if (flag > 0) {
                                            UserManager.getInstance().refreshUserInfo(false, SettingsStore.getCommentNotify(NorroBexApplicationLike.getAppContext()));
                                        }
                                        break;
                                }
                            } else {
                                if (getView() != null) {
                                    getView().showData(request, iControl);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.log(throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * The no-network and error callbacks do nothing here.
     */
    @Override
    public void notNetConnection(ProtocolRequest protocolRequest) {

    }

    @Override
    public void error(ProtocolRequest protocolRequest) {

    }

    @Override
    public void finish(ProtocolRequest request) {
        // Reads the funid request parameter, passing 0 to UrlParams.parseInt as the fallback.
        int funid = UrlParams.parseInt((String) request.getParam("funid"), 0);
        // 在网络请求结束之后判断需要刷新用户信息
        if (funid == 4023) {
            UserManager.getInstance().refreshUserInfo(false, SettingsStore.getCommentNotify(NorroBexApplicationLike.getAppContext()));
        }
        if (getView() != null) {
            // Every finished request reports error code 69905 to the view, whatever its outcome.
            getView().showErrorCode(69905);
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }
}
