/*
 * Sets up a guide screen made of pages. The constructor replaces the given activity's content with
 * the pager layout and binds the dot indicator to the ViewPager. Clicks on the skip, into and
 * free-download buttons are matched by view id and passed to the optional listener.
 */
package jb.activity.mbook.business.functionpager;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.indicator.Indicator;

/**
 * The button and layout ids kept in fields are the values onClick compares against.
 */
public class FunctionPagerController implements View.OnClickListener {
    /** 自身的引用 */
    private FunctionPagerController selfRef = this;

    /** 最后的-页面布局 */
    private int lastLayoutRes = R.layout.item_vpi_function_last;
    /** 最后的-进入-按钮 */
    private int intoButtonId = R.id.vpi_btn_into;

    /** 免费下载-页面布局 */
    private int downgoLayoutRes = R.layout.item_vpi_function_downgo;
    /** 免费下载-按钮 */
    private int freeDownButtonId = R.id.vpi_btn_freedown;


    /** 作用的Activity */
    private Activity activity;
    /** 主滑动活动支持 */
    private ViewPager pager;

    private boolean pendingFlag = false;
    /** 监听器 */
    private FunctionPagerListener listener;


    public FunctionPagerController(Activity activity) {
        this.activity = activity;
        // Replaces the activity's whole content view, so the controller should be created only
        // where that is intended.
        setupPager();
    }


    /**
     * 挂载界面引导页面
     */
    private void setupPager() {
        // setContentView has to come first, because the following findViewById calls search the
        // newly set layout.
        activity.setContentView(R.layout.mb_activity_functionpager);
        pager = (ViewPager)activity.findViewById(R.id.functionpager_vp_functions);
        Indicator dotsTab=(Indicator)activity.findViewById(R.id.functionpager_dts_dots);
        // The indicator is bound to the pager so its dots follow the pager's pages.
        dotsTab.setPager(pager);
    }


    /**
     * 点击事件监听处理器
     */
    @Override
    public void onClick(View v) {
        // 点击-跳过-按钮
        if (v.getId() == R.id.vpi_btn_skip) {
            // With no listener set, each of these clicks is ignored.
            if (listener != null)
                listener.onSkipClick(v);
        }
        // 点击-进入-按钮
        else if (v.getId() == intoButtonId) {
            if (listener != null)
                listener.onIntoClick(v);
        }
        // 点击-免费下载-按钮
        else if (v.getId() == freeDownButtonId) {
            if (listener != null)
                listener.onFreeDownClick(v);
        }
    }

    /**
     * 设置功能封面事件监听器
     */
    public final void setListener(FunctionPagerListener listener) {
        // A later call replaces the earlier listener, and null turns click forwarding off.
        this.listener = listener;
    }

    /**
     * 功能封面事件监听器
     */
    public interface FunctionPagerListener {
        /** 跳过-点击-事件 */
        public void onSkipClick(View source);

        /** 进入-点击-事件 */
        public void onIntoClick(View source);

        /** 免费下载-点击-事件 */
        public void onFreeDownClick(View source);

    }

}
