/*
 * Builds one section of the category screen: a title chosen from the type code, then one child row
 * per top-level category that has at least one subcategory. Each child row shows the category name
 * and up to twelve subcategory labels, laid out as four rows of three. Every clickable view
 * carries its ids and name as view tags, and the single onClick reads them back to open
 * BookSortListActivity with the section's type. The constructor binds the two view fields against
 * parent, so parent must already contain those ids. bind() then fills them, and it can run again
 * because it clears old rows first.
 */
package jb.activity.mbook.ui.main.feedsort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.main.FeedSortDataBean;
import jb.activity.mbook.ui.sort.BookSortListActivity;

/**
 * 主分类列表
 */

public class HolderSortMainItem implements View.OnClickListener {

    private ViewGroup parent;
    /**
     * Top-level categories for this section; null or empty gives a section with only its title.
     */
    private List<FeedSortDataBean.SortListBean> items ;
    /**
     * Forwarded unchanged on every click, alongside the tags.
     */
    private int type;
    private Context context;
    private LayoutInflater inflater;

    private String title = "";

    @BindView(R.id.tv_sort_main_title)
    TextView tv_sort_main_title;
    @BindView(R.id.ll_sort_content_item)
    LinearLayout ll_sort_content_item;



    public HolderSortMainItem(List<FeedSortDataBean.SortListBean> items,int type,ViewGroup parent,Context context){
        super();
        this.parent = parent;
        this.items = items;
        this.type = type;
        this.context = context;

        inflater = LayoutInflater.from(context);

        // 类型: 1 男频, 2 女频, 其他 出版
        if (type == 1){
            title = "男频";
        }else if (type == 2){
            title = "女频";
        }else {
            title = "出版";
        }
        // Binding is the constructor's last step, and the two view fields stay null until it runs.
        ButterKnife.bind(this,parent);
    }

    public void bind(){

        //先移除所有的子view
        if (ll_sort_content_item.getChildCount()>0){
            ll_sort_content_item.removeAllViews();
        }

        tv_sort_main_title.setText(title);

        //动态添加子分类数据
        if (items!=null && items.size()>0){
            for (int i =0; i < items.size();i++){
                FeedSortDataBean.SortListBean itemData = items.get(i);

                String ftypeId = itemData.getFtypeId();
                String titleName = itemData.getFtypeName();
                itemData.getCount();
                List<FeedSortDataBean.StypeBean> stype = itemData.getStype();

                // A category with no subcategories is skipped entirely, its name included, so a
                // section can show fewer rows than items.
                if (!(stype!=null && stype.size()>0)){
                    continue;
                }

                //填充子数据
                View viewItem = inflater.inflate(R.layout.mvp_layout_sort_child_item,null);

                TextView tv_sort_child_item_title = (TextView) viewItem.findViewById(R.id.tv_sort_child_item_title);
                tv_sort_child_item_title.setText(titleName);
                // The category name view gets ftypeId and its name but no id_content tag, so
                // clicking it sends an empty stypeId.
                tv_sort_child_item_title.setTag(R.id.titleid, ftypeId);
                tv_sort_child_item_title.setTag(R.id.title_1, titleName);
                tv_sort_child_item_title.setOnClickListener(this);

                // Slot k of row r shows subcategory index 3*(r-1)+(k-1), covering indices 0 to 11.
                // For example, 7 subcategories fill rows 1 and 2 and the first slot of row 3, and
                // row 4 is left as inflated. Indices above 11 are not shown.
                LinearLayout ll_child_item_1 = (LinearLayout) viewItem.findViewById(R.id.ll_child_item_1);
                LinearLayout ll_child_item_2 = (LinearLayout) viewItem.findViewById(R.id.ll_child_item_2);
                LinearLayout ll_child_item_3 = (LinearLayout) viewItem.findViewById(R.id.ll_child_item_3);
                LinearLayout ll_child_item_4 = (LinearLayout) viewItem.findViewById(R.id.ll_child_item_4);

                if (stype.size()>0){
                    ll_child_item_1.setVisibility(View.VISIBLE);

                    TextView tv_child_item_name_1_1 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_1_1);
                    TextView tv_child_item_name_1_2 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_1_2);
                    TextView tv_child_item_name_1_3 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_1_3);

                    // A slot with no matching subcategory keeps its inflated state and gets no
                    // listener, so clicking it opens nothing.
                    if (stype.size() > 0) {
                        tv_child_item_name_1_1.setTag(R.id.titleid,ftypeId);
                        // Each slot keeps the category id, its own subcategory id and its name as
                        // tags, which onClick reads back.
                        tv_child_item_name_1_1.setTag(R.id.id_content,stype.get(0).getStypeId());
                        tv_child_item_name_1_1.setTag(R.id.title_1, stype.get(0).getStypeName());
                        tv_child_item_name_1_1.setText(stype.get(0).getStypeName());
                        tv_child_item_name_1_1.setOnClickListener(this);
                    }
                    if (stype.size() > 1) {
                        tv_child_item_name_1_2.setTag(R.id.titleid,ftypeId);
                        tv_child_item_name_1_2.setTag(R.id.id_content,stype.get(1).getStypeId());
                        tv_child_item_name_1_2.setTag(R.id.title_1, stype.get(1).getStypeName());
                        tv_child_item_name_1_2.setText(stype.get(1).getStypeName());
                        tv_child_item_name_1_2.setOnClickListener(this);
                    }
                    if (stype.size() > 2) {
                        tv_child_item_name_1_3.setTag(R.id.titleid,ftypeId);
                        tv_child_item_name_1_3.setTag(R.id.id_content,stype.get(2).getStypeId());
                        tv_child_item_name_1_3.setTag(R.id.title_1, stype.get(2).getStypeName());
                        tv_child_item_name_1_3.setText(stype.get(2).getStypeName());
                        tv_child_item_name_1_3.setOnClickListener(this);
                    }
                }

                // Row 2 covers indices 3 to 5 and becomes visible once a fourth subcategory
                // exists.
                if (stype.size()>3){
                    ll_child_item_2.setVisibility(View.VISIBLE);
                    TextView tv_child_item_name_2_1 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_2_1);
                    TextView tv_child_item_name_2_2 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_2_2);
                    TextView tv_child_item_name_2_3 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_2_3);

                    if (stype.size() > 3) {
                        tv_child_item_name_2_1.setTag(R.id.titleid,ftypeId);
                        tv_child_item_name_2_1.setTag(R.id.id_content,stype.get(3).getStypeId());
                        tv_child_item_name_2_1.setTag(R.id.title_1, stype.get(3).getStypeName());
                        tv_child_item_name_2_1.setText(stype.get(3).getStypeName());
                        tv_child_item_name_2_1.setOnClickListener(this);
                    }
                    if (stype.size() > 4) {
                        tv_child_item_name_2_2.setTag(R.id.titleid,ftypeId);
                        tv_child_item_name_2_2.setTag(R.id.id_content,stype.get(4).getStypeId());
                        tv_child_item_name_2_2.setTag(R.id.title_1, stype.get(4).getStypeName());
                        tv_child_item_name_2_2.setText(stype.get(4).getStypeName());
                        tv_child_item_name_2_2.setOnClickListener(this);
                    }
                    if (stype.size() > 5) {
                        tv_child_item_name_2_3.setTag(R.id.titleid,ftypeId);
                        tv_child_item_name_2_3.setTag(R.id.id_content,stype.get(5).getStypeId());
                        tv_child_item_name_2_3.setTag(R.id.title_1, stype.get(5).getStypeName());
                        tv_child_item_name_2_3.setText(stype.get(5).getStypeName());
                        tv_child_item_name_2_3.setOnClickListener(this);
                    }

                }
                // Row 3 covers indices 6 to 8.
                if (stype.size()>6){
                    ll_child_item_3.setVisibility(View.VISIBLE);

                    TextView tv_child_item_name_3_1 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_3_1);
                    TextView tv_child_item_name_3_2 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_3_2);
                    TextView tv_child_item_name_3_3 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_3_3);

                    if (stype.size() > 6) {
                        tv_child_item_name_3_1.setTag(R.id.titleid,ftypeId);
                        tv_child_item_name_3_1.setTag(R.id.id_content,stype.get(6).getStypeId());
                        tv_child_item_name_3_1.setTag(R.id.title_1, stype.get(6).getStypeName());
                        tv_child_item_name_3_1.setText(stype.get(6).getStypeName());
                        tv_child_item_name_3_1.setOnClickListener(this);
                    }
                    if (stype.size() > 7) {
                        tv_child_item_name_3_2.setTag(R.id.titleid,ftypeId);
                        tv_child_item_name_3_2.setTag(R.id.id_content,stype.get(7).getStypeId());
                        tv_child_item_name_3_2.setTag(R.id.title_1, stype.get(7).getStypeName());
                        tv_child_item_name_3_2.setText(stype.get(7).getStypeName());
                        tv_child_item_name_3_2.setOnClickListener(this);
                    }
                    if (stype.size() > 8) {
                        tv_child_item_name_3_3.setTag(R.id.titleid,ftypeId);
                        tv_child_item_name_3_3.setTag(R.id.id_content,stype.get(8).getStypeId());
                        tv_child_item_name_3_3.setTag(R.id.title_1, stype.get(8).getStypeName());
                        tv_child_item_name_3_3.setText(stype.get(8).getStypeName());
                        tv_child_item_name_3_3.setOnClickListener(this);
                    }

                }
                // Row 4 covers indices 9 to 11, the last the layout can show.
                if (stype.size()>9){
                    ll_child_item_4.setVisibility(View.VISIBLE);

                    TextView tv_child_item_name_4_1 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_4_1);
                    TextView tv_child_item_name_4_2 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_4_2);
                    TextView tv_child_item_name_4_3 = (TextView) viewItem.findViewById(R.id.tv_child_item_name_4_3);

                    if (stype.size() > 9) {
                        tv_child_item_name_4_1.setTag(R.id.titleid,ftypeId);
                        tv_child_item_name_4_1.setTag(R.id.id_content,stype.get(9).getStypeId());
                        tv_child_item_name_4_1.setTag(R.id.title_1, stype.get(9).getStypeName());
                        tv_child_item_name_4_1.setText(stype.get(9).getStypeName());
                        tv_child_item_name_4_1.setOnClickListener(this);
                    }
                    if (stype.size() > 10) {
                        tv_child_item_name_4_2.setTag(R.id.titleid,ftypeId);
                        tv_child_item_name_4_2.setTag(R.id.id_content,stype.get(10).getStypeId());
                        tv_child_item_name_4_2.setTag(R.id.title_1, stype.get(10).getStypeName());
                        tv_child_item_name_4_2.setText(stype.get(10).getStypeName());
                        tv_child_item_name_4_2.setOnClickListener(this);
                    }
                    if (stype.size() > 11) {
                        tv_child_item_name_4_3.setTag(R.id.titleid,ftypeId);
                        tv_child_item_name_4_3.setTag(R.id.id_content,stype.get(11).getStypeId());
                        tv_child_item_name_4_3.setTag(R.id.title_1, stype.get(11).getStypeName());
                        tv_child_item_name_4_3.setText(stype.get(11).getStypeName());
                        tv_child_item_name_4_3.setOnClickListener(this);
                    }

                }

                // Rows are appended in list order, so categories appear in the order the server
                // data gives them.
                ll_sort_content_item.addView(viewItem);
            }
        }

    }

    @Override
    public void onClick(View v) {

        // The tags are read back exactly as bind set them; name views set titleid and title_1, and
        // subcategory slots also set id_content.
        Object stypeTag = v.getTag(R.id.id_content); // 页面传递的类型
        Object ftypeTag= v.getTag(R.id.titleid); // 页面传递的id
        Object titleTag = v.getTag(R.id.title_1); // 页面传递id对应的title

        // A missing tag becomes an empty string. title is the category name for a name view and
        // the subcategory name for a slot.
        String ftypeId = ftypeTag != null ? (String) ftypeTag :"";
        String title = titleTag != null ? (String) titleTag : "";
        String stypeId = stypeTag != null ? (String) stypeTag : "";

        // The section's type goes along with the tag values, so the list screen gets 1, 2 or the
        // publish code.
        BookSortListActivity.start(context,title,ftypeId,stypeId,type);

    }
}
