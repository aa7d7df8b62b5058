/*
 * Keeps the page's named SQLite databases and one of them as the target of every statement. addDb
 * opens or creates a database and seeds a new one once from a JSON array of SQL, and changeDb
 * switches the target. jsExecute turns a query's rows into JSON text, and importSql runs a batch
 * and leaves any error in message for getMessage. The map, the current database and message are
 * all the state, so every call goes to one target until changeDb moves it.
 */
package in.caltetor.yajan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The page's SQLite databases in the app's storage; statements run on the current one.
 */
public class DbCollection {
    Context context;
    /**
     * Name to open database; adding a name again replaces its entry with the database just opened.
     */
    HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
    SQLiteDatabase current;
    /**
     * Error text of the last importSql; "" after a success.
     */
    String message = "";

    public DbCollection(Context context) {
        this.context = context;
    }

    /**
     * Opens database name; when it is new, first runs queryJson, a JSON array of SQL statements.
     * The first database added is current.
     */
    public void addDb(String name, String queryJson) {
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // Version 0 until the schema has run whole, so a failed schema runs again next time.
        if (db.getVersion() == 0) {
            try {
                runAll(db, queryJson);
                db.setVersion(1);
            } catch (JSONException | SQLException e) {
                e.printStackTrace();
            }
        }
        databases.put(name, db);
        // Later adds leave the target alone; only changeDb moves it.
        if (current == null) {
            current = db;
        }
    }

    /**
     * Makes an added database current; false for a name never added.
     */
    public boolean changeDb(String name) {
        SQLiteDatabase db = databases.get(name);
        if (db == null) {
            return false;
        }
        current = db;
        return true;
    }

    /**
     * Runs one statement on the current database. Rows come back as a JSON array of objects,
     * column name to value; a statement without rows gives "[]", and an error
     * [{"type":"error","message":"..."}].
     */
    public String jsExecute(String query) throws JSONException {
        JSONArray rows = new JSONArray();
        try {
            // rawQuery also runs statements without rows, such as INSERT, which give an empty
            // cursor and "[]".
            Cursor cursor = current().rawQuery(query, null);
            try {
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Duplicate column names overwrite one another in the row object, so the
                        // last one is kept.
                        row.put(cursor.getColumnName(i), value(cursor, i));
                    }
                    rows.put(row);
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            JSONObject error = new JSONObject().put("type", "error").put("message", e.getMessage());
            return new JSONArray().put(error).toString();
        }
        return rows.toString();
    }

    /**
     * Runs each statement of jsql, a JSON array of SQL statements, on the current database in one
     * transaction. getMessage then tells why it failed, or is empty.
     */
    public void importSql(String jsql) {
        message = "";
        try {
            // Runs on whatever database is current at the call; with none added, current() throws
            // and message becomes "no database added".
            runAll(current(), jsql);
        } catch (JSONException | SQLException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
    }

    public String getMessage() {
        return message;
    }

    SQLiteDatabase current() {
        if (current == null) {
            throw new SQLException("no database added");
        }
        return current;
    }

    /**
     * The whole array is parsed before the transaction begins, so bad JSON runs nothing. An SQL
     * error skips setTransactionSuccessful, and endTransaction then rolls back every statement
     * already run.
     */
    static void runAll(SQLiteDatabase db, String queryJson) throws JSONException {
        JSONArray queries = new JSONArray(queryJson);
        db.beginTransaction();
        try {
            for (int i = 0; i < queries.length(); i++) {
                db.execSQL(queries.getString(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps each value by its stored SQLite type, not the declared one: INTEGER to Long, FLOAT to
     * Double, NULL to JSONObject.NULL so the key stays in the row, and anything else through
     * getString.
     */
    static Object value(Cursor cursor, int column) {
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_NULL:
                return JSONObject.NULL;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(column);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(column);
            default:
                return cursor.getString(column);
        }
    }
}
