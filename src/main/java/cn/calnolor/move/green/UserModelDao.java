/*
 * Maps UserModel objects to and from rows of the USER_MODEL table for greenDAO. createTable and
 * dropTable manage the schema, bindValues copies an entity's sixteen fields into a prepared
 * statement, and readKey and readEntity rebuild keys and entities from cursor columns. Four places
 * share one column order: the Properties ordinals, the CREATE TABLE list, the bind indexes
 * (ordinal + 1) and the cursor offsets (offset + ordinal). Adding or moving a field means changing
 * all four together. The three list-valued fields are turned into text by StringConverter when
 * written and parsed back when read, and the Long key is filled in by SQLite when it is left null.
 */
package cn.calnolor.move.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.calnolor.move.manager.StringConverter;
import cn.calnolor.move.model.UserModel;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "USER_MODEL".
 */
public class UserModelDao extends AbstractDao<UserModel, Long> {

    /**
     * Must match the quoted table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "USER_MODEL";

    /**
     * Properties of entity UserModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which readEntity uses as the cursor offset and
         * bindValues uses minus one as the bind index. Only Id is flagged as the primary key, and
         * it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");
        public final static Property Date = new Property(2, String.class, "date", false, "DATE");
        public final static Property StartTime1 = new Property(3, String.class, "startTime1", false, "START_TIME1");
        /**
         * The int-typed properties are primitives: their columns are NOT NULL, they are bound
         * unconditionally and they are read with getInt without any null check.
         */
        public final static Property Count = new Property(4, int.class, "count", false, "COUNT");
        public final static Property CountClick1 = new Property(5, int.class, "countClick1", false, "COUNT_CLICK1");
        public final static Property CountValid1 = new Property(6, int.class, "countValid1", false, "COUNT_VALID1");
        /**
         * Declared as String because the column holds the converter's joined text, while the
         * entity field is a List<String>.
         */
        public final static Property ValidTime1 = new Property(7, String.class, "validTime1", false, "VALID_TIME1");
        public final static Property StartTime2 = new Property(8, String.class, "startTime2", false, "START_TIME2");
        public final static Property CountClick2 = new Property(9, int.class, "countClick2", false, "COUNT_CLICK2");
        public final static Property CountValid2 = new Property(10, int.class, "countValid2", false, "COUNT_VALID2");
        public final static Property ValidTime2 = new Property(11, String.class, "validTime2", false, "VALID_TIME2");
        public final static Property StartTime3 = new Property(12, String.class, "startTime3", false, "START_TIME3");
        public final static Property CountClick3 = new Property(13, int.class, "countClick3", false, "COUNT_CLICK3");
        public final static Property CountValid3 = new Property(14, int.class, "countValid3", false, "COUNT_VALID3");
        public final static Property ValidTime3 = new Property(15, String.class, "validTime3", false, "VALID_TIME3");
    }

    /**
     * One converter per list column. StringConverter keeps no fields, so the three instances
     * behave identically.
     */
    private final StringConverter validTime1Converter = new StringConverter();
    private final StringConverter validTime2Converter = new StringConverter();
    private final StringConverter validTime3Converter = new StringConverter();

    public UserModelDao(DaoConfig config) {
        super(config);
    }
    
    public UserModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, calling this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id lets SQLite pick the key when bindValues leaves it unbound. NOT
        // NULL appears only on the columns whose entity fields are primitive ints.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHONE\" TEXT," + // 1: phone
                "\"DATE\" TEXT," + // 2: date
                "\"START_TIME1\" TEXT," + // 3: startTime1
                "\"COUNT\" INTEGER NOT NULL ," + // 4: count
                "\"COUNT_CLICK1\" INTEGER NOT NULL ," + // 5: countClick1
                "\"COUNT_VALID1\" INTEGER NOT NULL ," + // 6: countValid1
                "\"VALID_TIME1\" TEXT," + // 7: validTime1
                "\"START_TIME2\" TEXT," + // 8: startTime2
                "\"COUNT_CLICK2\" INTEGER NOT NULL ," + // 9: countClick2
                "\"COUNT_VALID2\" INTEGER NOT NULL ," + // 10: countValid2
                "\"VALID_TIME2\" TEXT," + // 11: validTime2
                "\"START_TIME3\" TEXT," + // 12: startTime3
                "\"COUNT_CLICK3\" INTEGER NOT NULL ," + // 13: countClick3
                "\"COUNT_VALID3\" INTEGER NOT NULL ," + // 14: countValid3
                "\"VALID_TIME3\" TEXT);"); // 15: validTime3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, UserModel entity) {
        // Null fields are skipped rather than bound, so old bindings must be cleared first.
        // Otherwise a reused statement whose previous entity had phone "x" would write "x" again
        // for an entity whose phone is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so an insert gets a key assigned by SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }
 
        String startTime1 = entity.getStartTime1();
        if (startTime1 != null) {
            stmt.bindString(4, startTime1);
        }
        // Bind index is ordinal + 1: count has ordinal 4 and is bound at index 5.
        stmt.bindLong(5, entity.getCount());
        stmt.bindLong(6, entity.getCountClick1());
        stmt.bindLong(7, entity.getCountValid1());
 
        List<String> validTime1 = entity.getValidTime1();
        // A null list stays NULL in the column. ["a","b"] is stored as "a><b><", and an empty list
        // is stored as "", which reads back as an empty list.
        if (validTime1 != null) {
            stmt.bindString(8, validTime1Converter.convertToDatabaseValue(validTime1));
        }
 
        String startTime2 = entity.getStartTime2();
        if (startTime2 != null) {
            stmt.bindString(9, startTime2);
        }
        stmt.bindLong(10, entity.getCountClick2());
        stmt.bindLong(11, entity.getCountValid2());
 
        List<String> validTime2 = entity.getValidTime2();
        if (validTime2 != null) {
            stmt.bindString(12, validTime2Converter.convertToDatabaseValue(validTime2));
        }
 
        String startTime3 = entity.getStartTime3();
        if (startTime3 != null) {
            stmt.bindString(13, startTime3);
        }
        stmt.bindLong(14, entity.getCountClick3());
        stmt.bindLong(15, entity.getCountValid3());
 
        List<String> validTime3 = entity.getValidTime3();
        if (validTime3 != null) {
            // Index 16 is the last column, ordinal 15. This must stay in step with the
            // SQLiteStatement overload below.
            stmt.bindString(16, validTime3Converter.convertToDatabaseValue(validTime3));
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for Android's SQLiteStatement. Both must
     * change together.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, UserModel entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }
 
        String startTime1 = entity.getStartTime1();
        if (startTime1 != null) {
            stmt.bindString(4, startTime1);
        }
        stmt.bindLong(5, entity.getCount());
        stmt.bindLong(6, entity.getCountClick1());
        stmt.bindLong(7, entity.getCountValid1());
 
        List<String> validTime1 = entity.getValidTime1();
        if (validTime1 != null) {
            stmt.bindString(8, validTime1Converter.convertToDatabaseValue(validTime1));
        }
 
        String startTime2 = entity.getStartTime2();
        if (startTime2 != null) {
            stmt.bindString(9, startTime2);
        }
        stmt.bindLong(10, entity.getCountClick2());
        stmt.bindLong(11, entity.getCountValid2());
 
        List<String> validTime2 = entity.getValidTime2();
        if (validTime2 != null) {
            stmt.bindString(12, validTime2Converter.convertToDatabaseValue(validTime2));
        }
 
        String startTime3 = entity.getStartTime3();
        if (startTime3 != null) {
            stmt.bindString(13, startTime3);
        }
        stmt.bindLong(14, entity.getCountClick3());
        stmt.bindLong(15, entity.getCountValid3());
 
        List<String> validTime3 = entity.getValidTime3();
        if (validTime3 != null) {
            stmt.bindString(16, validTime3Converter.convertToDatabaseValue(validTime3));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. A NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserModel readEntity(Cursor cursor, int offset) {
        // Arguments go to UserModel's all-fields constructor in property order, so their sequence
        // must match that constructor's parameter list.
        UserModel entity = new UserModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // date
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // startTime1
            cursor.getInt(offset + 4), // count
            cursor.getInt(offset + 5), // countClick1
            cursor.getInt(offset + 6), // countValid1
            cursor.isNull(offset + 7) ? null : validTime1Converter.convertToEntityProperty(cursor.getString(offset + 7)), // validTime1
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // startTime2
            cursor.getInt(offset + 9), // countClick2
            cursor.getInt(offset + 10), // countValid2
            cursor.isNull(offset + 11) ? null : validTime2Converter.convertToEntityProperty(cursor.getString(offset + 11)), // validTime2
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // startTime3
            cursor.getInt(offset + 13), // countClick3
            cursor.getInt(offset + 14), // countValid3
            cursor.isNull(offset + 15) ? null : validTime3Converter.convertToEntityProperty(cursor.getString(offset + 15)) // validTime3
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserModel entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets and null
        // handling as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime1(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCount(cursor.getInt(offset + 4));
        entity.setCountClick1(cursor.getInt(offset + 5));
        entity.setCountValid1(cursor.getInt(offset + 6));
        entity.setValidTime1(cursor.isNull(offset + 7) ? null : validTime1Converter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setStartTime2(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCountClick2(cursor.getInt(offset + 9));
        entity.setCountValid2(cursor.getInt(offset + 10));
        entity.setValidTime2(cursor.isNull(offset + 11) ? null : validTime2Converter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setStartTime3(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCountClick3(cursor.getInt(offset + 13));
        entity.setCountValid3(cursor.getInt(offset + 14));
        entity.setValidTime3(cursor.isNull(offset + 15) ? null : validTime3Converter.convertToEntityProperty(cursor.getString(offset + 15)));
     }
    
    @Override
    public final Long updateKeyAfterInsert(UserModel entity, long rowId) {
        // Copies SQLite's row id into the entity after an insert, so a model inserted with a null
        // id carries its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserModel entity) {
        // Tolerates a null entity by returning null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserModel entity) {
        // Unlike getKey, this needs a non-null entity. A null id means the entity has no row yet.
        return entity.getId() != null;
    }

    @Override    
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update operations on this entity type.
        return true;
    }
    
}
