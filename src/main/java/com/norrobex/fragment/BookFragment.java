package com.norrobex.fragment;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrobex.bookshelf.BookshelfItem;
import com.norrobex.bookshelf.BookshelfManager;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.main.BaseFragment;
import jb.activity.mbook.ui.widget.GGTopView;

/**
 * 新版主界面的书架标签页：列出书架上的书名；bookShelf.refresh() 重新读取书架。
 */
public class BookFragment extends BaseFragment {
    public Shelf bookShelf;

    @Override
    protected int getLayoutId() {
        return R.layout.mvp_layout_book_fragment;
    }

    @Override
    protected void initViews() {
        View root = getView();
        ((GGTopView) root.findViewById(R.id.topview)).setCenterTitle(R.string.areaA_tab_shelf);
        bookShelf = new Shelf((ListView) root.findViewById(android.R.id.list));
        bookShelf.refresh();
    }

    public class Shelf {
        private final ListView listView;

        Shelf(ListView listView) {
            this.listView = listView;
        }

        public void refresh() {
            List<String> titles = new ArrayList<String>();
            List<BookshelfItem> items = BookshelfManager.getInstance().getBookItems();
            if (items != null) {
                for (BookshelfItem item : items) {
                    titles.add(item.getTitle());
                }
            }
            listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles));
        }
    }
}
