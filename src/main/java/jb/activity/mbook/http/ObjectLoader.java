/*
 * Its observe method runs a source's subscription and disposal on the io scheduler and delivers
 * results on the Android main thread.
 */
package jb.activity.mbook.http;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ObjectLoader {

    protected <T> Observable<T> observe(Observable<T> source) {
        return source.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

}
