/*
 * Reports that the splash has finished or that its link was tapped.
 */
package com.norrobex.startpage;

public interface SplashCallback {

    void onSplashFinished();

    void onSplashHref(String href);

}
