/*
 * Shows the account page: it inflates a fixed layout, looks up its profile, experience, level,
 * notes, notice and group views, and registers itself as the click handler for five of the row
 * containers. The lookups and listener wiring happen in onActivityCreated, after onCreateView has
 * returned the layout. Each of the five rows, when tapped, shows a short toast labelled for that
 * row. No account data is loaded or stored.
 */
package jb.activity.mbook.business.main.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jb.activity.mbook.R;

public class AccountFragment extends Fragment implements View.OnClickListener {

    private View infoLayout;
    private ImageView headImage;
    private TextView usernameText;
    private TextView guliText;
    private View experienceLayout;
    private TextView experienceText;
    private View levelLayout;
    private TextView levelText;
    private ImageView levelRedPoint;
    private View notesLayout;
    private TextView notesText;
    private View noticeLayout;
    private LinearLayout noticeContent;
    private LinearLayout groupsLayout1;
    private LinearLayout groupsLayout2;
    private LinearLayout groupsLayout3;

    /**
     * Alias of this, passed as the click listener to each row; it refers to the same instance as
     * this.
     */
    private AccountFragment self = this;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_account, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up only after the activity is created, because every lookup goes
        // through getActivity().findViewById and needs the fragment's layout to already be
        // attached to the activity's view tree.
        initViews();
        initData();
    }

    private void initViews() {
        // Lookups search the whole activity hierarchy, not just this fragment's view, so these ids
        // must stay unique across every layout shown in the activity at the same time.
        infoLayout = getActivity().findViewById(R.id.account_llyt_info);
        headImage = (ImageView) getActivity().findViewById(R.id.account_civ_head);
        usernameText = (TextView) getActivity().findViewById(R.id.account_tv_username);
        guliText = (TextView) getActivity().findViewById(R.id.account_tv_guli);

        experienceLayout = getActivity().findViewById(R.id.account_llyt_experience);
        experienceText = (TextView) getActivity().findViewById(R.id.account_tv_experience);

        levelLayout = getActivity().findViewById(R.id.account_rlyt_level);
        levelText = (TextView) getActivity().findViewById(R.id.account_tv_level);
        levelRedPoint = (ImageView) getActivity().findViewById(R.id.account_iv_levelredpoint);

        notesLayout = getActivity().findViewById(R.id.account_llyt_notes);
        notesText = (TextView) getActivity().findViewById(R.id.account_tv_notes);

        noticeLayout = getActivity().findViewById(R.id.account_llyt_notice);
        noticeContent = (LinearLayout) getActivity().findViewById(R.id.account_llyt_noticecontent);

        groupsLayout1 = (LinearLayout) getActivity().findViewById(R.id.account_llyt_groups1);
        groupsLayout2 = (LinearLayout) getActivity().findViewById(R.id.account_llyt_groups2);
        groupsLayout3 = (LinearLayout) getActivity().findViewById(R.id.account_llyt_groups3);

        // Only these five containers get the listener; the head image, texts, red point and the
        // three group layouts have no click handling, so onClick never sees their ids.
        infoLayout.setOnClickListener(self);
        experienceLayout.setOnClickListener(self);
        levelLayout.setOnClickListener(self);
        notesLayout.setOnClickListener(self);
        noticeLayout.setOnClickListener(self);
    }

    private void initData() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id against the five registered rows; the info row tap,
        // for example, shows the 登录 toast. An id matching none of the branches does nothing.
        int id = v.getId();
        if (id == R.id.account_llyt_info) {//登陆
            Toast.makeText(getActivity(), "登录", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.account_llyt_experience) {//阅历
            Toast.makeText(getActivity(), "阅历", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.account_rlyt_level) {//等级
            Toast.makeText(getActivity(), "等级", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.account_llyt_notes) {//笔记
            Toast.makeText(getActivity(), "笔记", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.account_llyt_notice) {//通知
            Toast.makeText(getActivity(), "通知", Toast.LENGTH_SHORT).show();
        }
    }
}
