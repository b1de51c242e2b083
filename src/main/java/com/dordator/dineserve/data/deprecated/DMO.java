/*
 * Base mapper that opens a writable SQLite database from a Table on construction and runs inserts,
 * updates by id and queries against it. The constructor rejects null arguments first, then opens
 * the connection held in db, which every other method uses. update closes that connection when it
 * finishes, so openTable must run again before any later call.
 */
package com.dordator.dineserve.data.deprecated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DMO {

    private SQLiteDatabase db;

    public DMO(Context applicationContext, Table tableToOpen) throws NullPointerException {
        grantConnection(applicationContext, tableToOpen);

        openTable(tableToOpen);
    }

    //should be a private method...
    public void openTable(Table tableToOpen) {

        // Reopens only when there is no connection yet or an earlier close left it shut.
        if(db == null || !db.isOpen()) {
            db = tableToOpen.getWritableDatabase();
        }
    }

    public void close() {

        if(db != null) {
            db.close();
        }

    }

    public void insert(String table, ContentValues rows) {
        db.insert(table, null, rows);
    }

    public void update(String table, int rowIdToUpdate, ContentValues rowToUpdate) {

        // Matches the id column; for example, rowIdToUpdate 5 gives "id=5" with no selection
        // arguments.
        String whereClause = "id=" + rowIdToUpdate;

        db.update(table, rowToUpdate, whereClause, null);

        close();

    }

    public Cursor selectAll(String table, String[] columnNamesToShow) {

        //return the cursor to the retrieved result set
        Cursor cursor =  db.query(table, columnNamesToShow, null, null, null, null, null);

        return cursor;

    }

    public Cursor selectRowById(String table, int id) {

        String selection_spec = "id=" + id;

        return db.query(table, null, selection_spec, null, null, null, null);


    }

    /**
     * Forces the database mapper to require a method name for the database it creates..
     */
    public abstract String defineDatabaseNameToCreate();

    private void grantConnection(Context appContext, Table tableToOpen) {

        if(appContext == null || tableToOpen == null) throw new NullPointerException("appContext or tableToOpen cannot be null");

    }

}
