/*
 * Shows the book category page by wiring a category container and a request controller onto the
 * fragment's content layout. Once the activity exists, it looks up the views, builds the container
 * around the content layout, then the controller around the container and the info view, and asks
 * the controller to load.
 */
package jb.activity.mbook.business.main.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrobex.category.BookCategoryContainer;
import com.norrobex.category.CategoryTypeRequest;

import jb.activity.mbook.R;
import jb.activity.mbook.widget.InfoView;

public class ClassifyFragment extends Fragment {

    private InfoView infoView;
    private LinearLayout contentLayout;

    private CategoryTypeRequest controller = null;
    private BookCategoryContainer categoryList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_classify, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        loadData();
    }

    private void initViews() {
        infoView = (InfoView) getActivity().findViewById(R.id.classify_ifv_info);
        contentLayout = (LinearLayout) getActivity().findViewById(R.id.classify_llyt_content);
        // The container must exist before the controller, since the controller is constructed with
        // it and with the info view.
        categoryList = new BookCategoryContainer(getActivity(), contentLayout);
        controller = new CategoryTypeRequest(getActivity(), categoryList, infoView);
    }

    private void loadData() {
        // Loading is delegated entirely to the controller's loadIfEmpty.
        controller.loadIfEmpty();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
