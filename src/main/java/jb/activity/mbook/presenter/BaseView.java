/*
 * Contract for views: accept a presenter, show messages or error codes.
 */
package jb.activity.mbook.presenter;

public interface BaseView<T> {

    void setPresenter(T presenter);

    void showMessage(String message);

    void showErrorCode(int errorCode);

}
