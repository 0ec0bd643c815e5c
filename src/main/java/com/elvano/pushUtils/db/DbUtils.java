/*
 * Small reflection-based object store on one SQLite database opened writable at construction.
 * Every public operation first calls createTableIfNotExist, which builds the table from the
 * class's fields once per class per instance. saveBindingId then writes the fields as text and
 * writes the row id back, and query reads rows ordered by id into new instances made with the
 * no-argument constructor. SQL and reflection failures surface as DbException.
 */
package com.elvano.pushUtils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvano.pushUtils.db.sqlite.Selector;
import com.elvano.pushUtils.db.sqlite.WhereBuilder;
import com.elvano.pushUtils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps entities onto SQLite tables: one table per class, named after it, one column per
 * non-static field, named after the field. A field named id is the generated primary key. The
 * table is created when the class is first used; every value goes in as a bound parameter.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final String ID = "id";
    private final SQLiteDatabase database;
    /**
     * Classes whose CREATE has run on this instance; read and written only inside the synchronized
     * createTableIfNotExist.
     */
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private DbUtils(Context context, String dbName, int version, final DbUpgradeListener listener) {
        database = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
            // Nothing is created up front; tables appear on the first use of each class.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // With a null listener a version increase changes nothing in existing tables.
                if (listener != null) {
                    listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    public static DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        return new DbUtils(context, dbName, version, listener);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        // Limit "1" with the id ordering gives the matching row with the lowest id; no condition
        // means the first row of the table; no row gives null.
        List<?> list = query(selector.getEntityType(), selector.getWhere(), "1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null);
    }

    /**
     * Inserts the entity and sets its id field to the generated row id.
     */
    public void saveBindingId(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : columns(entity.getClass())) {
                if (ID.equals(field.getName())) {
                    idField = field;
                } else {
                    Object value = field.get(entity);
                    // Each value is bound as text via String.valueOf; SQLite's INTEGER affinity
                    // stores numeric text in those columns as integers, and null stays NULL.
                    values.put(field.getName(), value == null ? null : String.valueOf(value));
                }
            }
            long rowId = database.insertOrThrow(entity.getClass().getSimpleName(), null, values);
            if (idField != null) {
                // int and Integer id fields get the row id cast to int, so a row id above
                // 2147483647 wraps.
                idField.set(entity, idField.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
            }
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            createTableIfNotExist(entityType);
            // where must not be null; deleteAll removes every row.
            database.delete(entityType.getSimpleName(), where.getClause(), where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            createTableIfNotExist(entityType);
            database.delete(entityType.getSimpleName(), null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Class<T> entityType, WhereBuilder where, String limit) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            createTableIfNotExist(entityType);
            // Selects all columns, sorted in ascending id order.
            cursor = database.query(entityType.getSimpleName(), null,
                    where == null ? null : where.getClause(), where == null ? null : where.getArgs(),
                    null, null, ID, limit);
            List<Field> fields = columns(entityType);
            // The entity class needs a no-argument constructor, which may be private.
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    // Each field needs a column: IF NOT EXISTS never adds columns to a table that
                    // already exists, and a missing one makes getColumnIndexOrThrow throw
                    // IllegalArgumentException.
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else {
                        // Every other type is read as a String, so only int, long, their wrappers
                        // and String fields load back.
                        field.set(entity, cursor.getString(index));
                    }
                }
                result.add(entity);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private synchronized void createTableIfNotExist(Class<?> entityType) {
        if (createdTables.contains(entityType)) {
            return;
        }
        // For NotifyEntity this gives CREATE TABLE IF NOT EXISTS NotifyEntity (id INTEGER PRIMARY
        // KEY AUTOINCREMENT, game_id INTEGER, alertTitle TEXT, ...), with columns in
        // getDeclaredFields order.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(entityType.getSimpleName()).append(" (");
        String separator = "";
        for (Field field : columns(entityType)) {
            sql.append(separator).append(field.getName());
            if (ID.equals(field.getName())) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else if (field.getType() != String.class) {
                sql.append(" INTEGER");
            } else {
                sql.append(" TEXT");
            }
            separator = ", ";
        }
        database.execSQL(sql.append(")").toString());
        createdTables.add(entityType);
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : entityType.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static fields such as serialVersionUID, transient fields and compiler-generated
            // fields get no column.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                // setAccessible lets private fields be read and written.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
