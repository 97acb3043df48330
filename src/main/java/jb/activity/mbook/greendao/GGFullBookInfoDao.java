package jb.activity.mbook.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import jb.activity.mbook.bean.book.GGFullBookInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GGFULL_BOOK_INFO".
*/
public class GGFullBookInfoDao extends AbstractDao<GGFullBookInfo, Long> {

    public static final String TABLENAME = "GGFULL_BOOK_INFO";

    /**
     * Properties of entity GGFullBookInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property BookId = new Property(0, long.class, "bookId", true, "_id");
        public final static Property BookName = new Property(1, String.class, "bookName", false, "BOOK_NAME");
        public final static Property Author = new Property(2, String.class, "author", false, "AUTHOR");
        public final static Property ImageSrc = new Property(3, String.class, "imageSrc", false, "IMAGE_SRC");
        public final static Property ImageSrcHD = new Property(4, String.class, "imageSrcHD", false, "IMAGE_SRC_HD");
        public final static Property Detail = new Property(5, String.class, "detail", false, "DETAIL");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property Source = new Property(7, String.class, "source", false, "SOURCE");
        public final static Property SourceId = new Property(8, int.class, "sourceId", false, "SOURCE_ID");
        public final static Property Type = new Property(9, String.class, "type", false, "TYPE");
        public final static Property TypeId = new Property(10, int.class, "typeId", false, "TYPE_ID");
        public final static Property AllPrice = new Property(11, int.class, "allPrice", false, "ALL_PRICE");
        public final static Property NewestId = new Property(12, int.class, "newestId", false, "NEWEST_ID");
        public final static Property NewestName = new Property(13, String.class, "newestName", false, "NEWEST_NAME");
        public final static Property NewestTime = new Property(14, String.class, "newestTime", false, "NEWEST_TIME");
        public final static Property Isvip = new Property(15, int.class, "isvip", false, "ISVIP");
        public final static Property Isfree = new Property(16, int.class, "isfree", false, "ISFREE");
        public final static Property Isbuy = new Property(17, int.class, "isbuy", false, "ISBUY");
        public final static Property Wordsum = new Property(18, int.class, "wordsum", false, "WORDSUM");
        public final static Property Pv = new Property(19, int.class, "pv", false, "PV");
        public final static Property Comcount = new Property(20, int.class, "comcount", false, "COMCOUNT");
        public final static Property UnitPrice = new Property(21, double.class, "unitPrice", false, "UNIT_PRICE");
        public final static Property Tags = new Property(22, String.class, "tags", false, "TAGS");
        public final static Property YiFenQianBuy = new Property(23, int.class, "yiFenQianBuy", false, "YI_FEN_QIAN_BUY");
        public final static Property VipDiscount = new Property(24, float.class, "vipDiscount", false, "VIP_DISCOUNT");
        public final static Property Specialact = new Property(25, int.class, "specialact", false, "SPECIALACT");
        public final static Property Specialsave = new Property(26, String.class, "specialsave", false, "SPECIALSAVE");
        public final static Property Specialprice = new Property(27, float.class, "specialprice", false, "SPECIALPRICE");
    }


    public GGFullBookInfoDao(DaoConfig config) {
        super(config);
    }
    
    public GGFullBookInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GGFULL_BOOK_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: bookId
                "\"BOOK_NAME\" TEXT," + // 1: bookName
                "\"AUTHOR\" TEXT," + // 2: author
                "\"IMAGE_SRC\" TEXT," + // 3: imageSrc
                "\"IMAGE_SRC_HD\" TEXT," + // 4: imageSrcHD
                "\"DETAIL\" TEXT," + // 5: detail
                "\"STATUS\" INTEGER NOT NULL ," + // 6: status
                "\"SOURCE\" TEXT," + // 7: source
                "\"SOURCE_ID\" INTEGER NOT NULL ," + // 8: sourceId
                "\"TYPE\" TEXT," + // 9: type
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 10: typeId
                "\"ALL_PRICE\" INTEGER NOT NULL ," + // 11: allPrice
                "\"NEWEST_ID\" INTEGER NOT NULL ," + // 12: newestId
                "\"NEWEST_NAME\" TEXT," + // 13: newestName
                "\"NEWEST_TIME\" TEXT," + // 14: newestTime
                "\"ISVIP\" INTEGER NOT NULL ," + // 15: isvip
                "\"ISFREE\" INTEGER NOT NULL ," + // 16: isfree
                "\"ISBUY\" INTEGER NOT NULL ," + // 17: isbuy
                "\"WORDSUM\" INTEGER NOT NULL ," + // 18: wordsum
                "\"PV\" INTEGER NOT NULL ," + // 19: pv
                "\"COMCOUNT\" INTEGER NOT NULL ," + // 20: comcount
                "\"UNIT_PRICE\" REAL NOT NULL ," + // 21: unitPrice
                "\"TAGS\" TEXT," + // 22: tags
                "\"YI_FEN_QIAN_BUY\" INTEGER NOT NULL ," + // 23: yiFenQianBuy
                "\"VIP_DISCOUNT\" REAL NOT NULL ," + // 24: vipDiscount
                "\"SPECIALACT\" INTEGER NOT NULL ," + // 25: specialact
                "\"SPECIALSAVE\" TEXT," + // 26: specialsave
                "\"SPECIALPRICE\" REAL NOT NULL );"); // 27: specialprice
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GGFULL_BOOK_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GGFullBookInfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getBookId());

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(2, bookName);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }

        String imageSrc = entity.getImageSrc();
        if (imageSrc != null) {
            stmt.bindString(4, imageSrc);
        }

        String imageSrcHD = entity.getImageSrcHD();
        if (imageSrcHD != null) {
            stmt.bindString(5, imageSrcHD);
        }

        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(6, detail);
        }
        stmt.bindLong(7, entity.getStatus());

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(8, source);
        }
        stmt.bindLong(9, entity.getSourceId());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(10, type);
        }
        stmt.bindLong(11, entity.getTypeId());
        stmt.bindLong(12, entity.getAllPrice());
        stmt.bindLong(13, entity.getNewestId());

        String newestName = entity.getNewestName();
        if (newestName != null) {
            stmt.bindString(14, newestName);
        }

        String newestTime = entity.getNewestTime();
        if (newestTime != null) {
            stmt.bindString(15, newestTime);
        }
        stmt.bindLong(16, entity.getIsvip());
        stmt.bindLong(17, entity.getIsfree());
        stmt.bindLong(18, entity.getIsbuy());
        stmt.bindLong(19, entity.getWordsum());
        stmt.bindLong(20, entity.getPv());
        stmt.bindLong(21, entity.getComcount());
        stmt.bindDouble(22, entity.getUnitPrice());

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(23, tags);
        }
        stmt.bindLong(24, entity.getYiFenQianBuy());
        stmt.bindDouble(25, entity.getVipDiscount());
        stmt.bindLong(26, entity.getSpecialact());

        String specialsave = entity.getSpecialsave();
        if (specialsave != null) {
            stmt.bindString(27, specialsave);
        }
        stmt.bindDouble(28, entity.getSpecialprice());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GGFullBookInfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getBookId());

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(2, bookName);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }

        String imageSrc = entity.getImageSrc();
        if (imageSrc != null) {
            stmt.bindString(4, imageSrc);
        }

        String imageSrcHD = entity.getImageSrcHD();
        if (imageSrcHD != null) {
            stmt.bindString(5, imageSrcHD);
        }

        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(6, detail);
        }
        stmt.bindLong(7, entity.getStatus());

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(8, source);
        }
        stmt.bindLong(9, entity.getSourceId());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(10, type);
        }
        stmt.bindLong(11, entity.getTypeId());
        stmt.bindLong(12, entity.getAllPrice());
        stmt.bindLong(13, entity.getNewestId());

        String newestName = entity.getNewestName();
        if (newestName != null) {
            stmt.bindString(14, newestName);
        }

        String newestTime = entity.getNewestTime();
        if (newestTime != null) {
            stmt.bindString(15, newestTime);
        }
        stmt.bindLong(16, entity.getIsvip());
        stmt.bindLong(17, entity.getIsfree());
        stmt.bindLong(18, entity.getIsbuy());
        stmt.bindLong(19, entity.getWordsum());
        stmt.bindLong(20, entity.getPv());
        stmt.bindLong(21, entity.getComcount());
        stmt.bindDouble(22, entity.getUnitPrice());

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(23, tags);
        }
        stmt.bindLong(24, entity.getYiFenQianBuy());
        stmt.bindDouble(25, entity.getVipDiscount());
        stmt.bindLong(26, entity.getSpecialact());

        String specialsave = entity.getSpecialsave();
        if (specialsave != null) {
            stmt.bindString(27, specialsave);
        }
        stmt.bindDouble(28, entity.getSpecialprice());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    @Override
    public GGFullBookInfo readEntity(Cursor cursor, int offset) {
        GGFullBookInfo entity = new GGFullBookInfo( //
            cursor.getLong(offset + 0), // bookId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // author
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageSrc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageSrcHD
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // detail
            cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // source
            cursor.getInt(offset + 8), // sourceId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // type
            cursor.getInt(offset + 10), // typeId
            cursor.getInt(offset + 11), // allPrice
            cursor.getInt(offset + 12), // newestId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // newestName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // newestTime
            cursor.getInt(offset + 15), // isvip
            cursor.getInt(offset + 16), // isfree
            cursor.getInt(offset + 17), // isbuy
            cursor.getInt(offset + 18), // wordsum
            cursor.getInt(offset + 19), // pv
            cursor.getInt(offset + 20), // comcount
            cursor.getDouble(offset + 21), // unitPrice
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // tags
            cursor.getInt(offset + 23), // yiFenQianBuy
            cursor.getFloat(offset + 24), // vipDiscount
            cursor.getInt(offset + 25), // specialact
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // specialsave
            cursor.getFloat(offset + 27) // specialprice
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GGFullBookInfo entity, int offset) {
        entity.setBookId(cursor.getLong(offset + 0));
        entity.setBookName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageSrc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImageSrcHD(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDetail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setSource(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSourceId(cursor.getInt(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTypeId(cursor.getInt(offset + 10));
        entity.setAllPrice(cursor.getInt(offset + 11));
        entity.setNewestId(cursor.getInt(offset + 12));
        entity.setNewestName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNewestTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIsvip(cursor.getInt(offset + 15));
        entity.setIsfree(cursor.getInt(offset + 16));
        entity.setIsbuy(cursor.getInt(offset + 17));
        entity.setWordsum(cursor.getInt(offset + 18));
        entity.setPv(cursor.getInt(offset + 19));
        entity.setComcount(cursor.getInt(offset + 20));
        entity.setUnitPrice(cursor.getDouble(offset + 21));
        entity.setTags(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setYiFenQianBuy(cursor.getInt(offset + 23));
        entity.setVipDiscount(cursor.getFloat(offset + 24));
        entity.setSpecialact(cursor.getInt(offset + 25));
        entity.setSpecialsave(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSpecialprice(cursor.getFloat(offset + 27));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GGFullBookInfo entity, long rowId) {
        entity.setBookId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GGFullBookInfo entity) {
        if(entity != null) {
            return entity.getBookId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GGFullBookInfo entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
