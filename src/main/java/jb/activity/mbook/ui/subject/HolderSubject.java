/*
 * Fills one subject row with the name, detail text, issue label and cover image, and makes the
 * whole row open that subject when tapped. The row's views are bound by id into the annotated
 * fields before bind runs. The click listener is set again on every bind, so a reused row opens
 * the subject it currently shows.
 */
package jb.activity.mbook.ui.subject;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.SubjectListBean;
import jb.activity.mbook.ui.feed.BaseFeedHolder;
import jb.activity.mbook.utils.RedirectHelper;

public class HolderSubject extends BaseFeedHolder<SubjectListBean.SubjectBean> {
    @BindView(R.id.iv_cover)
    ImageView iv_cover;

    @BindView(R.id.tv_subject_book_name)
    TextView tv_subject_book_name;

    @BindView(R.id.tv_subject_book_content)
    TextView tv_subject_book_content;

    @BindView(R.id.tv_sub_content)
    TextView tv_sub_content;

    public HolderSubject(Activity activity, View itemView) {
        super(activity, itemView);
    }


    @Override
    public void bind(final SubjectListBean.SubjectBean subject) {
        super.bind(subject);
        tv_subject_book_name.setText(subject.getSubjectname());
        tv_subject_book_content.setText(subject.getDetail());
        // The issue number is wrapped in a label, e.g. issue 12 is shown as 第12期.
        tv_sub_content.setText("第" + subject.getIssue() + "期");
        // The placeholder is shown while the cover image loads.
        Glide.with(activity).load(subject.getImgsrc())
                .placeholder(R.drawable.bg_banner_default)
                .into(iv_cover);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes redirect type 2 and the subject id captured in this bind call.
                RedirectHelper.redirect(activity, 2, subject.getSubjectid());
            }
        });
    }
}
