/*
 * Builds one session's set of DAOs from shared per-DAO configurations and exposes them. For each
 * DAO, the constructor clones its config from the given map and attaches an identity scope of the
 * requested type to the clone. It then builds the DAO on that clone together with this session and
 * registers the DAO under its entity class. clear() later empties those same per-session scopes.
 */
package jb.activity.mbook.greendao;

import java.util.Map;

import jb.activity.mbook.bean.book.GGFullBookInfo;
import jb.activity.mbook.bean.user.GGLoginInfo;
import jb.activity.mbook.bean.user.GGUserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig gGFullBookInfoDaoConfig;
    private final DaoConfig gGLoginInfoDaoConfig;
    private final DaoConfig gGUserInfoDaoConfig;

    private final GGFullBookInfoDao gGFullBookInfoDao;
    private final GGLoginInfoDao gGLoginInfoDao;
    private final GGUserInfoDao gGUserInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each config is cloned so this session's identity scope stays separate from other
        // sessions built from the same map. A map with no entry for a DAO class makes get return
        // null, and the clone call then throws.
        gGFullBookInfoDaoConfig = daoConfigMap.get(GGFullBookInfoDao.class).clone();
        gGFullBookInfoDaoConfig.initIdentityScope(type);

        gGLoginInfoDaoConfig = daoConfigMap.get(GGLoginInfoDao.class).clone();
        gGLoginInfoDaoConfig.initIdentityScope(type);

        gGUserInfoDaoConfig = daoConfigMap.get(GGUserInfoDao.class).clone();
        gGUserInfoDaoConfig.initIdentityScope(type);

        gGFullBookInfoDao = new GGFullBookInfoDao(gGFullBookInfoDaoConfig, this);
        gGLoginInfoDao = new GGLoginInfoDao(gGLoginInfoDaoConfig, this);
        gGUserInfoDao = new GGUserInfoDao(gGUserInfoDaoConfig, this);

        // Registering maps each entity class to its DAO, so the session's generic entity
        // operations can route an entity to the right DAO.
        registerDao(GGFullBookInfo.class, gGFullBookInfoDao);
        registerDao(GGLoginInfo.class, gGLoginInfoDao);
        registerDao(GGUserInfo.class, gGUserInfoDao);
    }
    
    /**
     * Empties only the cached entity instances held by the three scopes; rows in the database are
     * not touched.
     */
    public void clear() {
        gGFullBookInfoDaoConfig.clearIdentityScope();
        gGLoginInfoDaoConfig.clearIdentityScope();
        gGUserInfoDaoConfig.clearIdentityScope();
    }

    public GGFullBookInfoDao getGGFullBookInfoDao() {
        return gGFullBookInfoDao;
    }

    public GGLoginInfoDao getGGLoginInfoDao() {
        return gGLoginInfoDao;
    }

    public GGUserInfoDao getGGUserInfoDao() {
        return gGUserInfoDao;
    }

}
