/*
 * Creates the app's three SQLite tables when they are absent, or drops two of them and recreates
 * all three.
 */
package com.solnerio.android.bluetooth.Powerpole;

import android.database.sqlite.SQLiteDatabase;

public class Database
{
	public static void reinitDBStructure(SQLiteDatabase db)
	{
      // Only these two tables are dropped. powerpole_deviceudname keeps its rows, because the
      // create-if-not-exists call below leaves an existing table alone.
      db.execSQL("drop table if exists powerpole_devicelist;");
      db.execSQL("drop table if exists powerpole_bindselected;");

      Database.insureDBStructure(db);
	}

	public static void insureDBStructure(SQLiteDatabase db)
	{
      // The primary key is name, not address, so two devices reporting the same name cannot both
      // have a row.
      db.execSQL("create table if not exists powerpole_devicelist (address text not null, name text not null, selected text,PRIMARY KEY (name));");
      db.execSQL("create table if not exists powerpole_bindselected (name_bind text not null, selected text, checkselected text, PRIMARY KEY(name_bind));");
      db.execSQL("create table if not exists powerpole_deviceudname (name_actual text not null, udname text, PRIMARY KEY(name_actual));");
	}
}
