/*
 * Stand-in for LitePal's DataSupport, which no registry here serves: the members the app calls. Each model
 * class is a table named after it, with a text column for each of its (String) fields; values always go in as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.LitePal;

public class DataSupport {

    /**
     * conditions[0] is a where clause with ? placeholders; the rest are its values.
     */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return table(modelClass).delete(modelClass.getSimpleName(), conditions.length == 0 ? null : conditions[0], arguments(conditions));
    }

    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                values.put(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Always inserts a new row, whereas LitePal's save updates a row the model already saved
        // and gives the model its id.
        return table(getClass()).insert(getClass().getSimpleName(), null, values) != -1;
    }

    public static class Query {
        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> rows = new ArrayList<>();
            try (Cursor cursor = table(modelClass).query(modelClass.getSimpleName(), null,
                    conditions.length == 0 ? null : conditions[0], arguments(conditions), null, null, "rowid")) {
                while (cursor.moveToNext()) {
                    T row = modelClass.getDeclaredConstructor().newInstance();
                    for (Field field : fields(modelClass)) {
                        // Every field is set from a String here, while LitePal converts each value
                        // to the field's own type.
                        field.set(row, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
                    }
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return rows;
        }
    }

    private static String[] arguments(String[] conditions) {
        return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * The database, with the model's table made on first use.
     */
    private static SQLiteDatabase table(Class<?> modelClass) {
        StringBuilder columns = new StringBuilder();
        for (Field field : fields(modelClass)) {
            columns.append(columns.length() == 0 ? "" : ", ").append(field.getName());
        }
        SQLiteDatabase database = LitePal.getDatabase();
        // Every field becomes an untyped column, made on first use; LitePal builds typed tables,
        // with an id column, from litepal.xml.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName() + " (" + columns + ")");
        return database;
    }
}
