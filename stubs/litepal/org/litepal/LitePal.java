/*
 * Stand-in for LitePal, which no registry here serves: the one call the app makes to hand it a Context.
 * Rows are kept for real in an SQLite database of the app (see crud/DataSupport).
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {

    private static SQLiteDatabase database;

    public static void initialize(Context context) {
        // Fixed name litepal.db, unlike LitePal, which reads litepal.xml.
        database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }
}
