/*
 * Reads and writes cached book records through greenDAO, behind a lazily created single instance.
 * The DAO is built on first use from the application's open helper and then reused by both
 * methods.
 */
package jb.activity.mbook.storage;

import android.database.sqlite.SQLiteDatabase;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.bean.book.GGFullBookInfo;
import jb.activity.mbook.greendao.DaoMaster;
import jb.activity.mbook.greendao.DaoSession;
import jb.activity.mbook.greendao.GGFullBookInfoDao;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class BookInfoStore {
    private static BookInfoStore instance;
    private GGFullBookInfoDao dao;

    /**
     * Created on the first call and returned on every later call.
     */
    public static BookInfoStore getInstance() {
        if (instance == null) {
            instance = new BookInfoStore();
        }
        return instance;
    }

    private GGFullBookInfoDao getDao() {
        if (dao == null) {
            DaoMaster.DevOpenHelper helper = NorroBexApplicationLike.getHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            //得到DaoMaster
            DaoMaster daoMaster = new DaoMaster(db);
            //使用DaoMaster获取DaoSession
            DaoSession daoSession = daoMaster.newSession();
            //调用Dao的对应方法
            dao = daoSession.getGGFullBookInfoDao();
        }
        return dao;
    }

    public GGFullBookInfo getBookById(int bookId) {
        QueryBuilder<GGFullBookInfo> builder = getDao().queryBuilder();

        WhereCondition condition = GGFullBookInfoDao.Properties.BookId.eq(bookId);
        builder.where(condition);
        // greenDAO's unique() returns null when no row has this bookId.
        return builder.unique();
    }

    public void saveBook(GGFullBookInfo bookInfo) {
        // Insert-or-replace keyed on bookId, so saving a book whose id already exists overwrites
        // the whole row.
        getDao().insertOrReplaceInTx(bookInfo);
    }
}
