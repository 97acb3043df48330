/*
 * Generic presenter base that holds its view and, when the view is non-null, registers itself with
 * it.
 */
package jb.activity.mbook.presenter;

public class BasePresenter<U extends BaseView> {

    U view;

    public BasePresenter(U view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    public U getView() {
        return view;
    }

    protected void onDestroy() {

    }

}
