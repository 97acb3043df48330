/*
 * Works out the current user's avatar address and draws an avatar into an ImageView through Glide.
 * The address comes from the logged-in user's info, with the stored head url used for login
 * classes 3 and 5. Loading falls back to a drawable resource when the address is empty, and both
 * paths apply AvatarTransformation.
 */
package jb.activity.mbook.business.avatar;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norrobex.account.UserManager;

import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.ui.widget.AvatarTransformation;
import jb.activity.mbook.utils.SettingsStore;

/**
 * 用户头像辅助处理类
 */

public class AvatarHelper {

    public static String getAvatarUrl(Context context) {
        GGUserInfo info = UserManager.getInstance().getUserInfo();
        int loginClass = info.getLoginclass();
        // A non-empty image source on the user info wins over any login-class rule, so the
        // settings store is read only when that source is empty.
        if (!TextUtils.isEmpty(info.getImgsrc())){
            return info.getImgsrc();
        }

        if (loginClass == 3) {
            return SettingsStore.getUserHeadUrl(context);
        } else if (loginClass == 5) {
            return SettingsStore.getUserHeadUrl(context);
        } else {
            return UserManager.getInstance().getUserInfo().getImgsrc();
        }
    }

    public static void loadAvatar(ImageView headView, String url, int resId) {
        displayAvatar(headView, url, resId);
    }

    private static void displayAvatar(ImageView headView, String url, int resId) {
        // An empty or null url loads the resource id instead, so a caller can pass getAvatarUrl's
        // result even when it is empty and still get a placeholder.
        if (TextUtils.isEmpty(url)) {
            Glide.with(headView.getContext()).load(resId)
                    .transform(new BitmapTransformation[]{new AvatarTransformation(headView.getContext())})
                    .into(headView);
        } else {
            Glide.with(headView.getContext()).load(url)
                    .transform(new BitmapTransformation[]{new AvatarTransformation(headView.getContext())})
                    .into(headView);
        }

    }
}
