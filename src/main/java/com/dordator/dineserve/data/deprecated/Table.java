/*
 * Base for SQLiteOpenHelpers that share one database name and version; onCreate builds the
 * subclass's table from its two answers.
 */
package com.dordator.dineserve.data.deprecated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table of the DatabaseConfig database. A subclass names the table and its columns; the id
 * column that DMO selects and updates by comes first.
 */
public abstract class Table extends SQLiteOpenHelper {

    public Table(Context context) {
        super(context, DatabaseConfig.DATABASE_NAME, null, DatabaseConfig.DATABASE_VERSION);
    }

    public abstract String defineTableNameToCreate();

    public abstract String defineTableColumnsToCreate();

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column text must be comma-separated definitions with no leading comma, since it
        // follows the id column: "name TEXT, price REAL" gives CREATE TABLE t (id INTEGER PRIMARY
        // KEY AUTOINCREMENT, name TEXT, price REAL);.
        db.execSQL("CREATE TABLE " + defineTableNameToCreate() + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                defineTableColumnsToCreate() + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
