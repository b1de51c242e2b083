/*
 * Concrete DMO that takes its database name from DatabaseConfig, not from its own DATABASE_NAME
 * field, which holds the same value.
 */
package com.dordator.dineserve.data.deprecated;

import android.content.Context;

public class Database extends DMO {

    public static int DATABASE_VERSION = 1;
    public static String DATABASE_NAME = "dineserve.db";

    public Database(Context appContext, Table tableToOpen) {
        super(appContext, tableToOpen);

    }

    @Override
    public String defineDatabaseNameToCreate() {
        return DatabaseConfig.DATABASE_NAME;
    }



}
