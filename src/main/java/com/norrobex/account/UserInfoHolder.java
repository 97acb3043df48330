/*
 * Keeps the current GGUserInfo and a list of UserInfoListener callbacks, and uses RxJava to
 * deliver that info to listeners on the Android main thread. A listener gets the info once when it
 * registers and again on each notifyListeners call. Both happen only while userInfo is non-null,
 * so clearing it produces no callback at all. getDisplayName also writes the nickname into
 * UserInfoPrefs as a side effect.
 */
package com.norrobex.account;

import android.text.TextUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;

import com.norrobex.AppConfig;
import com.norrobex.prefs.UserInfoPrefs;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.utils.LogUtil;

public class UserInfoHolder {
    private ArrayList<UserInfoListener> listeners = new ArrayList<>();
    protected GGUserInfo userInfo;

    /**
     * Returns the nickname if set, else the ggid as text, else AppConfig.getBuglyUid(); with no
     * user it returns an empty string. Example: an empty nickname and ggid 1234 give "1234".
     */
    public String getDisplayName(){
        String strUserName = "";
        String nickName = "";
        String ggid = "";
        if (userInfo == null) {
            strUserName="";
        } else {
            strUserName = userInfo.getPhone();
            nickName = userInfo.getNickname();
            ggid = String.valueOf(userInfo.getGgid());
            AppConfig.pageTurnModeIndex = nickName;
            UserInfoPrefs.getInstance().setNickname(nickName);
            if (TextUtils.isEmpty(nickName)) {
                strUserName = TextUtils.isEmpty(ggid) ? AppConfig.getBuglyUid() : ggid;
            } else {
                strUserName = nickName;
            }
        }
        return strUserName;
    }

    public void addListener(final UserInfoListener listener) {
        if (listener == null) {
            return;
        }
        // There is no subscribeOn, so the create callback runs on the calling thread and the
        // listener is in the list before this method returns; only the replay of the current info
        // is posted to the main thread.
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> objectG) throws Exception {
                // There is no duplicate check, so adding the same listener twice delivers each
                // event to it twice.
                listeners.add(listener);
                objectG.onNext(0);
            }
        }, BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (userInfo != null) {
                    listener.onUserInfoChanged(userInfo);
                }
            }
        });
    }

    public void notifyListeners() {
        // The live list is iterated on the calling thread while each callback is posted to the
        // main thread; a delivery error is logged and ends that pass.
        Flowable.fromIterable(listeners).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<UserInfoListener>() {
                @Override
                public void accept(UserInfoListener userInfoListener) throws Exception {
                    if (userInfo != null) {
                        userInfoListener.onUserInfoChanged(userInfo);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtil.log(throwable.getMessage());
                }
            });
    }

    public void removeListener(UserInfoListener listener) {
        if(listener == null) return;
        if (listeners == null) return;
        if (!listeners.contains(listener)) return;
        // Compares by identity and removes every matching entry, which also clears duplicates that
        // addListener allowed.
        Iterator iterator = listeners.iterator();
        UserInfoListener userInfoListener;
        while (iterator.hasNext()) {
            userInfoListener = (UserInfoListener) iterator.next();
            if (userInfoListener == (listener)){
                iterator.remove();
            }
        }
    }
}
