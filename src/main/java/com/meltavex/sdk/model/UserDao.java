/*
 * Maps User to the USER table for greenDAO: it creates and drops the table, binds a user's fields
 * into statements and reads rows back. The Properties ordinals, the bind order in bindValues and
 * the cursor offsets in readEntity all follow the column order of createTable. A new column must
 * therefore take the same position in all four places.
 */
package com.meltavex.sdk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER", in the shape greenDAO's generator gives.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * id maps to _id, the key column that Android cursors expect; true marks it as the primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property DeviceID = new Property(3, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property IsGuest = new Property(4, boolean.class, "isGuest", false, "IS_GUEST");
        public final static Property LastActive = new Property(5, long.class, "lastActive", false, "LAST_ACTIVE");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        public final static Property PhoneNum = new Property(7, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property Token = new Property(8, String.class, "token", false, "TOKEN");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table makes the statement do nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"USERNAME\" TEXT," +
                "\"PASSWORD\" TEXT," +
                "\"DEVICE_ID\" TEXT," +
                "\"IS_GUEST\" INTEGER NOT NULL ," +
                "\"LAST_ACTIVE\" INTEGER NOT NULL ," +
                "\"EMAIL\" TEXT," +
                "\"PHONE_NUM\" TEXT," +
                "\"TOKEN\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clearing comes first because a null value is left unbound, so a binding left from an
        // earlier use of the statement would otherwise stay in place.
        stmt.clearBindings();
        // Array order is column order, so index i binds parameter i + 1. isGuest becomes 1L or 0L
        // and lastActive is boxed to Long, so both bind as integers.
        Object[] values = {entity.getId(), entity.getUsername(), entity.getPassword(), entity.getDeviceID(),
                entity.getIsGuest() ? 1L : 0L, entity.getLastActive(), entity.getEmail(), entity.getPhoneNum(),
                entity.getToken()};
        // An absent value stays unbound (NULL).
        for (int i = 0; i < values.length; i++) {
            // Example: a guest with id 5 and a null email binds 5 at 1 and 1 at 5, and leaves
            // parameter 7 unbound, which stores NULL.
            if (values[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) values[i]);
            } else if (values[i] != null) {
                stmt.bindString(i + 1, (String) values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Wraps the raw SQLite statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as null, not 0, so an unsaved key stays distinct from id 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // offset + n matches Properties ordinal n, so the columns can start anywhere in the
        // cursor.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUsername(cursor.getString(offset + 1));
        entity.setPassword(cursor.getString(offset + 2));
        entity.setDeviceID(cursor.getString(offset + 3));
        // IS_GUEST holds 0 or 1, so any nonzero value reads as true.
        entity.setIsGuest(cursor.getShort(offset + 4) != 0);
        entity.setLastActive(cursor.getLong(offset + 5));
        entity.setEmail(cursor.getString(offset + 6));
        entity.setPhoneNum(cursor.getString(offset + 7));
        entity.setToken(cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // When a user is inserted without an id, SQLite's new row id becomes its id here.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        // A user with a null id counts as not yet saved.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
