/*
 * Maps GGLoginInfo objects to rows of the GGLOGIN_INFO table, keyed by the integer ggid.
 * Properties fixes each field's column position, and createTable lays the columns out in that
 * order. bindValues writes fields to statement slots at position plus one, and readKey and
 * readEntity read them back from a cursor starting at a given offset. AbstractDao calls these
 * hooks when inserting, updating and loading.
 */
package jb.activity.mbook.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import jb.activity.mbook.bean.user.GGLoginInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GGLOGIN_INFO".
*/
public class GGLoginInfoDao extends AbstractDao<GGLoginInfo, Integer> {

    public static final String TABLENAME = "GGLOGIN_INFO";

    /**
     * Properties of entity GGLoginInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the cursor column position and, plus one, the bind slot. The
         * fourth argument marks ggid as the primary key.
         */
        public final static Property Ggid = new Property(0, int.class, "ggid", true, "GGID");
        public final static Property GgidStr = new Property(1, String.class, "ggidStr", false, "GGID_STR");
        public final static Property Pass = new Property(2, String.class, "pass", false, "PASS");
        public final static Property Account = new Property(3, String.class, "account", false, "ACCOUNT");
        public final static Property ActionType = new Property(4, int.class, "actionType", false, "ACTION_TYPE");
    }


    public GGLoginInfoDao(DaoConfig config) {
        super(config);
    }
    
    public GGLoginInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, a call against a database that already has the table succeeds
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GGLOGIN_INFO\" (" + //
                "\"GGID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: ggid
                "\"GGID_STR\" TEXT," + // 1: ggidStr
                "\"PASS\" TEXT," + // 2: pass
                "\"ACCOUNT\" TEXT," + // 3: account
                "\"ACTION_TYPE\" INTEGER NOT NULL );"); // 4: actionType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GGLOGIN_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GGLoginInfo entity) {
        // Bindings are cleared first because the null checks below skip slots. A reused statement
        // would otherwise keep the previous entity's strings there; an unbound slot is written as
        // NULL.
        stmt.clearBindings();
 
        // Slots are 1-based: slot 1 holds ggid and slot 5 holds actionType.
        stmt.bindLong(1, entity.getGgid());
 
        String ggidStr = entity.getGgidStr();
        if (ggidStr != null) {
            stmt.bindString(2, ggidStr);
        }
 
        String pass = entity.getPass();
        if (pass != null) {
            stmt.bindString(3, pass);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(4, account);
        }
        stmt.bindLong(5, entity.getActionType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GGLoginInfo entity) {
        // Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement;
        // both must keep the same slot order.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getGgid());
 
        String ggidStr = entity.getGgidStr();
        if (ggidStr != null) {
            stmt.bindString(2, ggidStr);
        }
 
        String pass = entity.getPass();
        if (pass != null) {
            stmt.bindString(3, pass);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(4, account);
        }
        stmt.bindLong(5, entity.getActionType());
    }

    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so column offset+0 is
        // GGID.
        return cursor.getInt(offset + 0);
    }    

    @Override
    public GGLoginInfo readEntity(Cursor cursor, int offset) {
        // isNull is checked only for the nullable TEXT columns, so NULL becomes null; the NOT NULL
        // INTEGER columns are read directly.
        GGLoginInfo entity = new GGLoginInfo( //
            cursor.getInt(offset + 0), // ggid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ggidStr
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pass
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // account
            cursor.getInt(offset + 4) // actionType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GGLoginInfo entity, int offset) {
        // Refreshes an existing instance in place, reading the same columns as the
        // constructor-based reader.
        entity.setGgid(cursor.getInt(offset + 0));
        entity.setGgidStr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPass(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActionType(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Integer updateKeyAfterInsert(GGLoginInfo entity, long rowId) {
        // The key is the entity's own ggid, so the SQLite row id is not used.
        return entity.getGgid();
    }
    
    @Override
    public Integer getKey(GGLoginInfo entity) {
        if(entity != null) {
            return entity.getGgid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GGLoginInfo entity) {
        // ggid is a primitive int and cannot be absent, so this check is not offered and callers
        // get an UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh a loaded instance through the three-argument
        // readEntity.
        return true;
    }
    
}
