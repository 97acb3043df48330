/*
 * Maps GGUserInfo objects to rows of the GGUSER_INFO table, keyed by the text ggid. Every value is
 * located by position alone. So the positions in Properties, the column order in createTable, the
 * bind slots (position plus one) and the cursor reads in readKey and readEntity must all agree.
 * Booleans are stored as INTEGER 1 or 0, and only the TEXT columns other than the key may hold
 * NULL. AbstractDao calls these methods when inserting, updating and loading entities.
 */
package jb.activity.mbook.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import jb.activity.mbook.bean.user.GGUserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GGUSER_INFO".
*/
public class GGUserInfoDao extends AbstractDao<GGUserInfo, String> {

    public static final String TABLENAME = "GGUSER_INFO";

    /**
     * Properties of entity GGUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Position 0 and the true flag make ggid the primary key. Each later position is both the
         * cursor column offset and, plus one, the bind slot. Adding a field therefore means
         * updating createTable, both bindValues overloads and both readEntity methods in the same
         * order.
         */
        public final static Property Ggid = new Property(0, String.class, "ggid", true, "GGID");
        public final static Property Balance = new Property(1, int.class, "balance", false, "BALANCE");
        public final static Property Chargebalance = new Property(2, int.class, "chargebalance", false, "CHARGEBALANCE");
        public final static Property Giftbalance = new Property(3, int.class, "giftbalance", false, "GIFTBALANCE");
        public final static Property IsBindMobile = new Property(4, int.class, "isBindMobile", false, "IS_BIND_MOBILE");
        public final static Property Phone = new Property(5, String.class, "phone", false, "PHONE");
        public final static Property Nickname = new Property(6, String.class, "nickname", false, "NICKNAME");
        public final static Property Sex = new Property(7, int.class, "sex", false, "SEX");
        /**
         * isNewUser, and hasNewMsgNotify below, are boolean fields stored in INTEGER columns as 1
         * or 0.
         */
        public final static Property IsNewUser = new Property(8, boolean.class, "isNewUser", false, "IS_NEW_USER");
        public final static Property Loginclass = new Property(9, int.class, "loginclass", false, "LOGINCLASS");
        public final static Property Faceid = new Property(10, String.class, "faceid", false, "FACEID");
        public final static Property Imgsrc = new Property(11, String.class, "imgsrc", false, "IMGSRC");
        public final static Property Rechargetip = new Property(12, int.class, "rechargetip", false, "RECHARGETIP");
        public final static Property HasNewMsgNotify = new Property(13, boolean.class, "hasNewMsgNotify", false, "HAS_NEW_MSG_NOTIFY");
        public final static Property VipPageUrl = new Property(14, String.class, "vipPageUrl", false, "VIP_PAGE_URL");
        public final static Property VipRedPoint = new Property(15, int.class, "vipRedPoint", false, "VIP_RED_POINT");
        public final static Property VipTipMsg = new Property(16, String.class, "vipTipMsg", false, "VIP_TIP_MSG");
        public final static Property IsVipUser = new Property(17, int.class, "isVipUser", false, "IS_VIP_USER");
        public final static Property Isauto = new Property(18, int.class, "isauto", false, "ISAUTO");
        public final static Property Ggid_code = new Property(19, String.class, "ggid_code", false, "GGID_CODE");
        public final static Property Status = new Property(20, int.class, "status", false, "STATUS");
    }


    public GGUserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public GGUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call run on a database that already has the table without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every int and boolean column is NOT NULL, matching Java primitives that cannot hold
        // null. Only the String columns other than GGID allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GGUSER_INFO\" (" + //
                "\"GGID\" TEXT PRIMARY KEY NOT NULL ," + // 0: ggid
                "\"BALANCE\" INTEGER NOT NULL ," + // 1: balance
                "\"CHARGEBALANCE\" INTEGER NOT NULL ," + // 2: chargebalance
                "\"GIFTBALANCE\" INTEGER NOT NULL ," + // 3: giftbalance
                "\"IS_BIND_MOBILE\" INTEGER NOT NULL ," + // 4: isBindMobile
                "\"PHONE\" TEXT," + // 5: phone
                "\"NICKNAME\" TEXT," + // 6: nickname
                "\"SEX\" INTEGER NOT NULL ," + // 7: sex
                "\"IS_NEW_USER\" INTEGER NOT NULL ," + // 8: isNewUser
                "\"LOGINCLASS\" INTEGER NOT NULL ," + // 9: loginclass
                "\"FACEID\" TEXT," + // 10: faceid
                "\"IMGSRC\" TEXT," + // 11: imgsrc
                "\"RECHARGETIP\" INTEGER NOT NULL ," + // 12: rechargetip
                "\"HAS_NEW_MSG_NOTIFY\" INTEGER NOT NULL ," + // 13: hasNewMsgNotify
                "\"VIP_PAGE_URL\" TEXT," + // 14: vipPageUrl
                "\"VIP_RED_POINT\" INTEGER NOT NULL ," + // 15: vipRedPoint
                "\"VIP_TIP_MSG\" TEXT," + // 16: vipTipMsg
                "\"IS_VIP_USER\" INTEGER NOT NULL ," + // 17: isVipUser
                "\"ISAUTO\" INTEGER NOT NULL ," + // 18: isauto
                "\"GGID_CODE\" TEXT," + // 19: ggid_code
                "\"STATUS\" INTEGER NOT NULL );"); // 20: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a table that is not there does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GGUSER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GGUserInfo entity) {
        // Clearing first matters because the null checks below skip slots. A reused statement
        // would otherwise keep values from the previous entity, while a skipped slot after
        // clearing is written as NULL.
        stmt.clearBindings();
 
        // A null ggid leaves slot 1 unbound, i.e. NULL. The NOT NULL primary key on GGID then
        // rejects the insert.
        String ggid = entity.getGgid();
        if (ggid != null) {
            stmt.bindString(1, ggid);
        }
        // Primitive ints are bound unconditionally, so a field left at 0 is stored as 0 and never
        // as NULL.
        stmt.bindLong(2, entity.getBalance());
        stmt.bindLong(3, entity.getChargebalance());
        stmt.bindLong(4, entity.getGiftbalance());
        stmt.bindLong(5, entity.getIsBindMobile());
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(7, nickname);
        }
        stmt.bindLong(8, entity.getSex());
        // true is bound as 1 and false as 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(9, entity.getIsNewUser() ? 1L: 0L);
        stmt.bindLong(10, entity.getLoginclass());
 
        String faceid = entity.getFaceid();
        if (faceid != null) {
            stmt.bindString(11, faceid);
        }
 
        String imgsrc = entity.getImgsrc();
        if (imgsrc != null) {
            stmt.bindString(12, imgsrc);
        }
        stmt.bindLong(13, entity.getRechargetip());
        stmt.bindLong(14, entity.getHasNewMsgNotify() ? 1L: 0L);
 
        String vipPageUrl = entity.getVipPageUrl();
        if (vipPageUrl != null) {
            stmt.bindString(15, vipPageUrl);
        }
        stmt.bindLong(16, entity.getVipRedPoint());
 
        String vipTipMsg = entity.getVipTipMsg();
        if (vipTipMsg != null) {
            stmt.bindString(17, vipTipMsg);
        }
        stmt.bindLong(18, entity.getIsVipUser());
        stmt.bindLong(19, entity.getIsauto());
 
        // Slot 20 holds ggid_code and slot 21 holds status, matching positions 19 and 20 in
        // Properties.
        String ggid_code = entity.getGgid_code();
        if (ggid_code != null) {
            stmt.bindString(20, ggid_code);
        }
        stmt.bindLong(21, entity.getStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GGUserInfo entity) {
        // Duplicate of the DatabaseStatement overload for a raw Android SQLiteStatement; both must
        // bind the same fields to the same slots.
        stmt.clearBindings();
 
        String ggid = entity.getGgid();
        if (ggid != null) {
            stmt.bindString(1, ggid);
        }
        stmt.bindLong(2, entity.getBalance());
        stmt.bindLong(3, entity.getChargebalance());
        stmt.bindLong(4, entity.getGiftbalance());
        stmt.bindLong(5, entity.getIsBindMobile());
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(7, nickname);
        }
        stmt.bindLong(8, entity.getSex());
        stmt.bindLong(9, entity.getIsNewUser() ? 1L: 0L);
        stmt.bindLong(10, entity.getLoginclass());
 
        String faceid = entity.getFaceid();
        if (faceid != null) {
            stmt.bindString(11, faceid);
        }
 
        String imgsrc = entity.getImgsrc();
        if (imgsrc != null) {
            stmt.bindString(12, imgsrc);
        }
        stmt.bindLong(13, entity.getRechargetip());
        stmt.bindLong(14, entity.getHasNewMsgNotify() ? 1L: 0L);
 
        String vipPageUrl = entity.getVipPageUrl();
        if (vipPageUrl != null) {
            stmt.bindString(15, vipPageUrl);
        }
        stmt.bindLong(16, entity.getVipRedPoint());
 
        String vipTipMsg = entity.getVipTipMsg();
        if (vipTipMsg != null) {
            stmt.bindString(17, vipTipMsg);
        }
        stmt.bindLong(18, entity.getIsVipUser());
        stmt.bindLong(19, entity.getIsauto());
 
        String ggid_code = entity.getGgid_code();
        if (ggid_code != null) {
            stmt.bindString(20, ggid_code);
        }
        stmt.bindLong(21, entity.getStatus());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. With offset 5, ggid is read
        // from column 5 and status from column 25. A NULL key is returned as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GGUserInfo readEntity(Cursor cursor, int offset) {
        // Values are passed positionally to the all-fields constructor, so the order must match
        // both its parameters and the column order. For example, a stored 1 at offset+8 gives
        // getShort value 1, and 1 != 0 yields isNewUser true.
        GGUserInfo entity = new GGUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // ggid
            cursor.getInt(offset + 1), // balance
            cursor.getInt(offset + 2), // chargebalance
            cursor.getInt(offset + 3), // giftbalance
            cursor.getInt(offset + 4), // isBindMobile
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // phone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nickname
            cursor.getInt(offset + 7), // sex
            cursor.getShort(offset + 8) != 0, // isNewUser
            cursor.getInt(offset + 9), // loginclass
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // faceid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // imgsrc
            cursor.getInt(offset + 12), // rechargetip
            cursor.getShort(offset + 13) != 0, // hasNewMsgNotify
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // vipPageUrl
            cursor.getInt(offset + 15), // vipRedPoint
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // vipTipMsg
            cursor.getInt(offset + 17), // isVipUser
            cursor.getInt(offset + 18), // isauto
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // ggid_code
            cursor.getInt(offset + 20) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GGUserInfo entity, int offset) {
        // Fills an existing instance in place, reading the same columns as the constructor-based
        // reader. greenDAO may use this because isEntityUpdateable returns true.
        entity.setGgid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBalance(cursor.getInt(offset + 1));
        entity.setChargebalance(cursor.getInt(offset + 2));
        entity.setGiftbalance(cursor.getInt(offset + 3));
        entity.setIsBindMobile(cursor.getInt(offset + 4));
        entity.setPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNickname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSex(cursor.getInt(offset + 7));
        // A row holding 1 at offset+8 sets isNewUser to true, and 0 sets it to false.
        entity.setIsNewUser(cursor.getShort(offset + 8) != 0);
        entity.setLoginclass(cursor.getInt(offset + 9));
        entity.setFaceid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImgsrc(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRechargetip(cursor.getInt(offset + 12));
        entity.setHasNewMsgNotify(cursor.getShort(offset + 13) != 0);
        entity.setVipPageUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVipRedPoint(cursor.getInt(offset + 15));
        entity.setVipTipMsg(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIsVipUser(cursor.getInt(offset + 17));
        entity.setIsauto(cursor.getInt(offset + 18));
        entity.setGgid_code(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setStatus(cursor.getInt(offset + 20));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GGUserInfo entity, long rowId) {
        // The key is the text ggid the entity already carries, so the SQLite row id is ignored.
        return entity.getGgid();
    }
    
    @Override
    public String getKey(GGUserInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getGgid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GGUserInfo entity) {
        // Reports whether a key is set. Unlike getKey, this dereferences entity, so passing null
        // throws NullPointerException.
        return entity.getGgid() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
