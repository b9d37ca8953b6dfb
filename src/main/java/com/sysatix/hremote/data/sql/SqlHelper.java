package com.sysatix.hremote.data.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sysatix.R;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.model.Base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's SQLite database. A model's table is its class name in lower case and its columns are
 * its public non-static fields. The schema and the code database come from res/raw/hremote.sql,
 * run when the database is created.
 */
public class SqlHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "hremote.db";
    private static final int DB_VERSION = 1;

    /**
     * Replaced when the application context changes; only touched under getDb's class lock.
     */
    private static SqlHelper instance;

    private final Context context;

    private SqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * The database of the current application context; a new context (a new Application) opens
     * its own.
     */
    private static synchronized SQLiteDatabase getDb() {
        Context context = ContextWrap.getApplicationContext();
        // Compared by identity: a different Application object closes the old helper before a new
        // one opens.
        if (instance == null || instance.context != context) {
            if (instance != null) {
                instance.close();
            }
            instance = new SqlHelper(context);
        }
        // The first open creates the file and runs onCreate, which loads the whole script.
        return instance.getWritableDatabase();
    }

    /**
     * Runs the statements of hremote.sql; they are separated by ';', and lines starting with "--"
     * are comments.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // Only lines starting with "--" are dropped; a comment after a statement on the same line
        // is kept and passed to SQLite.
        for (String line : readRaw(R.raw.hremote).split("\n")) {
            if (!line.trim().startsWith("--")) {
                sql.append(line).append('\n');
            }
        }
        // Statements are cut at every ';', so the script must not have ';' inside a string literal
        // or a trigger body.
        for (String statement : sql.toString().split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String readRaw(int id) {
        try (InputStream in = this.context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // For a non-empty buffer read never returns 0, so this loop ends only at the -1 end
            // marker.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the database script", e);
        }
    }

    private static String tableOf(Class<?> cls) {
        // Locale.ROOT keeps names stable whatever the device language: AirCodes gives "aircodes".
        return cls.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static List<Field> columnsOf(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        // getFields also returns public fields inherited from superclasses; static ones are
        // skipped so constants never become columns.
        for (Field field : cls.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * The rows of the model's table that match selection (with "?" taking args), as models.
     * Never null.
     */
    public static List<Base> readFromDb(Class<? extends Base> cls, String selection, String[] args, String groupBy, String orderBy) {
        List<Base> items = new ArrayList<Base>();
        List<Field> fields = columnsOf(cls);
        // Passing null selects every column; columns are then matched to fields by name, and a
        // column without a field is ignored.
        Cursor cursor = getDb().query(tableOf(cls), null, selection, args, groupBy, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                // Each model needs a no-argument constructor; without one the failure is rethrown
                // as IllegalStateException.
                Base item = cls.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int column = cursor.getColumnIndex(field.getName());
                    // A missing column or NULL cell leaves the field at its initial value.
                    if (column < 0 || cursor.isNull(column)) {
                        continue;
                    }
                    // Only int is special-cased; every other field must be a String, or set
                    // throws.
                    if (field.getType() == int.class) {
                        field.setInt(item, cursor.getInt(column));
                    } else {
                        field.set(item, cursor.getString(column));
                    }
                }
                items.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + cls.getName(), e);
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * The item's columns; an int key of 0 is left out (the database numbers the row).
     */
    private static ContentValues valuesOf(Base item) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnsOf(item.getClass())) {
                Object value = field.get(item);
                if (field.getType() == int.class) {
                    // For example a Userremote with _id 0 leaves _id out so SQLite numbers the
                    // row; a non-zero key, or any other int, is always written.
                    if ((Integer) value != 0 || !field.getName().equals(item.getKeyColumn())) {
                        values.put(field.getName(), (Integer) value);
                    }
                } else {
                    // A null String is stored as SQL NULL.
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Inserts each item; a row with the same primary key is replaced.
     */
    public static void insertToDb(List<? extends Base> items) {
        SQLiteDatabase db = getDb();
        for (Base item : items) {
            // REPLACE deletes any row clashing on a primary key or UNIQUE column, then inserts;
            // each item is written in its own implicit transaction.
            db.insertWithOnConflict(tableOf(item.getClass()), null, valuesOf(item), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Updates each item's row, found by its key column.
     */
    public static void updateDb(List<? extends Base> items) {
        SQLiteDatabase db = getDb();
        for (Base item : items) {
            try {
                String key = item.getKeyColumn();
                // The key must be a public field; a model keeping the default "_id" without such a
                // field ends in IllegalStateException.
                Object value = item.getClass().getField(key).get(item);
                // The key is bound as text, e.g. uid 12 as "12"; no matching row means nothing is
                // changed or inserted.
                db.update(tableOf(item.getClass()), valuesOf(item), key + "=?", new String[]{String.valueOf(value)});
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no key column in " + item.getClass().getName(), e);
            }
        }
    }
}
