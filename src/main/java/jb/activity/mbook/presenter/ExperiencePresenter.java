/*
 * Drives the experience screen: it relays UserManager user changes to the view, fetches experience
 * data, and from that data's update time builds a localized text of how long ago reading started.
 * Both results reach the view on the Android main thread. Their subscriptions share one
 * CompositeDisposable, which onDestroy disposes along with the UserManager registration.
 */
package jb.activity.mbook.presenter;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import com.norrobex.account.UserInfoListener;
import com.norrobex.account.UserManager;
import com.norrobex.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.bean.GGExperienceBean;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.utils.LogUtil;

public class ExperiencePresenter extends BasePresenter<ExperienceContract.View2>
        implements UserInfoListener, ExperienceContract.Presenter {

    private UserRequest userRequest;
    /**
     * Holds both request subscriptions; once onDestroy disposes it, RxJava disposes anything added
     * later at once, so late loads never reach the view.
     */
    private final CompositeDisposable experienceDisposables = new CompositeDisposable();

    public ExperiencePresenter(ExperienceContract.View2 view) {
        super(view);
        userRequest = Http.http.createApi(UserRequest.class);

        // Registration with the UserManager singleton is undone only in onDestroy, so onDestroy
        // must run when the view goes away.
        UserManager.getInstance().addListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().removeListener(this);
        experienceDisposables.dispose();
    }

    @Override
    public void onUserInfoChanged(Object o) {
        if (o != null && o instanceof GGUserInfo) {
            GGUserInfo userInfo = (GGUserInfo) o;
            getView().showUserInfo(userInfo);
        }
    }

    public void loadReadDuration(final String startTime) {
        experienceDisposables.add(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String durationText = null;
                // Empty or non-digit input leaves durationText null; RxJava 2 turns a null onNext
                // into an error, so the error consumer below passes null to the view.
                if (!TextUtils.isEmpty(startTime) && isDigits(startTime)) {
                    SimpleDateFormat df = new SimpleDateFormat(
                            "yyyyMMdd");

                    // Today is formatted and parsed with the same yyyyMMdd pattern, so both dates
                    // sit at local midnight and the gap is counted in whole days.
                    String currData = SystemUtils.formatNow("yyyyMMdd");
                    Date startDate = df.parse(startTime);
                    Date currentDate = df.parse(currData);

                    if (startDate.before(currentDate)) {

                        long time = currentDate.getTime() - startDate.getTime();
                        // Example: a start three days back gives time = 259,200,000 ms, so days =
                        // 3 and hours and minutes are 0; they are non-zero only if the local
                        // offset changes between the two dates.
                        int days = (int) (time / (1000 * 60 * 60 * 24));
                        int hours = (int) (time / (1000 * 60 * 60) - days * 24);
                        int minutes = (int) (time / (1000 * 60) - days * 24 * 60 - hours * 60);

                        // Each unit is dropped when zero, so only non-zero units appear between
                        // the prefix and suffix strings.
                        String dayStr = days > 0 ? days + NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_2) : "";
                        String hourStr = hours > 0 ? hours + NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_3) : "";
                        String minStr = minutes > 0 ? minutes + NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_4) : "";

                        durationText = NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_1) + dayStr
                                + hourStr + minStr + NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_5);
                    } else {
                        durationText = NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_6);

                    }
                }
                emitter.onNext(durationText);
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String durationText) throws Exception {
                        getView().showReadDuration(durationText);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Parse failures end here as null, for example a string of spaces that
                        // passes isDigits but not df.parse.
                        getView().showReadDuration(null);
                    }
                }));
    }

    @Override
    public void loadExperience() {
        // Failures are only logged and leave the view unchanged.
        experienceDisposables.add(userRequest.getExperience(RequestImpl.getExperice())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GGExperienceBean>() {
                    @Override
                    public void accept(GGExperienceBean bean) throws Exception {
                        LogUtil.log(bean);
                        // Starts the duration load from the bean's update time before showing the
                        // bean.
                        loadReadDuration(bean.getUpdate_time());
                        getView().showExperience(bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.error(throwable);
                    }
                }));
    }

    /**
     * Accepts a non-empty string whose trimmed form is all ASCII digits; because the pattern
     * allows zero digits, a string of only spaces also passes.
     */
    private boolean isDigits(String str) {
        if (str == null || str.equals("")) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str.trim());
        return matcher.matches();
    }
}
