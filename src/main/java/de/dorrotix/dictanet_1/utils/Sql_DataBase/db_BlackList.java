/*
 * Adds and removes names in the blacklist table; each call opens the writable database from
 * DataBase_Manager and closes it again in finally, so the close also runs when the insert or
 * delete throws.
 */
package de.dorrotix.dictanet_1.utils.Sql_DataBase;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Names kept in the blacklist table. remove deletes every row with that name.
 */
public class db_BlackList
{

	public static void add ( String ident )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openWritableDataBase();

		try {
			ContentValues values = new ContentValues();
			values.put( "ident", ident );
			db.insert( "blacklist", null, values );
		} finally {
			DataBase_Manager.getInstance().closeWritableDatabase();
		}
	}


	public static void remove ( String ident )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openWritableDataBase();

		try {
			// The name is passed as a bound argument for the "?", not joined into the where
			// clause.
			db.delete( "blacklist", "ident = ?", new String[] { ident } );
		} finally {
			DataBase_Manager.getInstance().closeWritableDatabase();
		}
	}
}
