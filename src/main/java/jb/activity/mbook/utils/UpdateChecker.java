package jb.activity.mbook.utils;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norrobex.AppConfig;

import jb.activity.mbook.bean.UpdateBean;
import jb.activity.mbook.cache.CacheHelper;
import jb.activity.mbook.ui.dialog.GGVersionDialog;

/**
 * 新版主界面的版本检查：读出缓存的更新信息（gg_update_cache_day_json，测试页可清除），
 * 其版本名与本机不同则弹出更新对话框；manual 为手动检查，无新版本时提示。
 */
public class UpdateChecker {
    private final FragmentActivity activity;

    public UpdateChecker(FragmentActivity activity) {
        this.activity = activity;
    }

    public void check(boolean manual) {
        String json = CacheHelper.getInstance(activity).getString("gg_update_cache_day_json");
        UpdateBean bean = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UpdateBean.class);
        if (bean != null && !TextUtils.isEmpty(bean.getVersionname()) && !bean.getVersionname().equals(AppConfig.versionName)) {
            GGVersionDialog dialog = new GGVersionDialog();
            dialog.setUpdateBean(bean);
            dialog.show(activity.getSupportFragmentManager(), "GGVersionDialog");
        } else if (manual) {
            com.norrobex.util.ToastUtils.showShortToast(activity, "已是最新版本");
        }
    }
}
