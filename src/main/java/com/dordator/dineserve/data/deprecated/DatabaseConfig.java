/*
 * Shared database name and version settings; Database reads the name from here.
 */
package com.dordator.dineserve.data.deprecated;

public class DatabaseConfig {

    public static int DATABASE_VERSION = 1;
    public static String DATABASE_NAME = "dineserve.db";

}
