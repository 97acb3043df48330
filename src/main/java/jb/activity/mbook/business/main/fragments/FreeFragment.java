/*
 * Hosts the free-books page: it inflates its layout and, once the activity is created, looks up
 * the info view and the content layout. The load step that follows contains no code.
 */
package jb.activity.mbook.business.main.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jb.activity.mbook.R;
import jb.activity.mbook.widget.InfoView;

public class FreeFragment extends Fragment {

    private InfoView infoView;
    private LinearLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_free, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        loadData();
    }

    private void initViews() {
        // These lookups go through the activity, so they run in onActivityCreated, after the
        // fragment's layout is attached.
        infoView = (InfoView) getActivity().findViewById(R.id.free_ifv_info);
        contentLayout = (LinearLayout) getActivity().findViewById(R.id.free_llyt_content);
    }

    private void loadData() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
