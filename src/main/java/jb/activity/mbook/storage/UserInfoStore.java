/*
 * Stores user records through greenDAO behind a lazily created single instance, and keeps the
 * current token and login info in static fields. The DAO is opened on first use from the
 * application's helper and reused afterwards; saveToken copies the static token into settings.
 */
package jb.activity.mbook.storage;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.bean.user.GGLoginInfo;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.greendao.DaoMaster;
import jb.activity.mbook.greendao.DaoSession;
import jb.activity.mbook.greendao.GGUserInfoDao;
import jb.activity.mbook.utils.SettingsStore;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class UserInfoStore {
    private static UserInfoStore instance;
    private GGUserInfoDao dao;

    public static String token;

    /**
     * Writes under the key GGLoginInfotoken; a null or empty token skips the write, so any value
     * saved earlier stays.
     */
    public static void saveToken() {
        if (!TextUtils.isEmpty(token)) {
            SettingsStore.setString(NorroBexApplicationLike.getAppContext(), GGLoginInfo.class.getSimpleName() + "token", token);
        }
    }

    public static GGLoginInfo loginInfo;

    public static UserInfoStore getInstance() {
        if (instance == null) {
            instance = new UserInfoStore();
        }
        return instance;
    }

    private GGUserInfoDao getDao() {
        if (dao == null) {
            DaoMaster.DevOpenHelper helper = NorroBexApplicationLike.getHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            //得到DaoMaster
            DaoMaster daoMaster = new DaoMaster(db);
            //使用DaoMaster获取DaoSession
            DaoSession daoSession = daoMaster.newSession();
            //调用Dao的对应方法
            dao = daoSession.getGGUserInfoDao();
        }
        return dao;
    }

    public GGUserInfo getUserByGgid(String ggid) {
        QueryBuilder<GGUserInfo> builder = getDao().queryBuilder();

        WhereCondition condition = GGUserInfoDao.Properties.Ggid.eq(ggid);
        builder.where(condition);
        // Returns null when no user has this ggid.
        return builder.unique();
    }

    public void saveUser(GGUserInfo userInfo) {
        // Replaces an existing row with the same key instead of adding a second one.
        getDao().insertOrReplaceInTx(userInfo);
    }

}
