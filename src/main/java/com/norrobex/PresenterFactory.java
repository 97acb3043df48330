/*
 * Lazily created singleton factory that builds a new DialogPresenter for each activity passing
 * through BaseFragmentActivity.onCreate.
 */
package com.norrobex;

import android.app.Activity;

public class PresenterFactory {
    private  static  PresenterFactory instance;
    public static PresenterFactory getInstance(){
        if(instance == null){
            instance = new PresenterFactory();
        }
        return instance;
    }
    public DialogPresenter createPresenter(Activity activity) {
        return  new DialogPresenter(activity);
    }

}
