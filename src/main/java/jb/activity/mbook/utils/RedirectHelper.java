package jb.activity.mbook.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.util.RegexUtil;
import com.norrobex.webView.X5WebViewActivity;

import jb.activity.mbook.bean.main.FeedDataBean;
import jb.activity.mbook.business.feature.FeatureDetailActivity;

/**
 * 书城区块条目的跳转：type 1 书籍详情（content 为书号），2 专题详情（content 为专题号），
 * 104 网页（content 为地址）；其它类型不跳转。
 */
public class RedirectHelper {

    public static final int TYPE_BOOK = 1;
    public static final int TYPE_SUBJECT = 2;
    public static final int TYPE_URL = 104;

    public static void redirect(Context context, FeedDataBean.RedirectDataBean redirectData) {
        if (redirectData == null) {
            return;
        }
        redirect(context, redirectData.getType(), redirectData.getContent());
    }

    public static void redirect(Context context, int type, String content) {
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }
        switch (type) {
            case TYPE_BOOK:
                if (RegexUtil.isNumeric(content)) {
                    BookIntroductionActivity.start(context, Integer.parseInt(content));
                }
                break;
            case TYPE_SUBJECT:
                if (RegexUtil.isNumeric(content)) {
                    Intent subject = new Intent(context, FeatureDetailActivity.class);
                    subject.putExtra("featureId", Integer.parseInt(content));
                    context.startActivity(subject);
                }
                break;
            case TYPE_URL:
                Intent web = new Intent(context, X5WebViewActivity.class);
                web.putExtra("url", content);
                context.startActivity(web);
                break;
            default:
                break;
        }
    }
}
