package de.dorrotix.dictanet_1.utils.Sql_DataBase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Passwords kept per contact id and password type; one row for each pair.
 */
public class db_EncPwd
{

	/**
	 * Returns null when no password is stored for the pair.
	 */
	public static String get ( long contactId, int type )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openReadableDataBase();
		Cursor cursor = db.rawQuery( "SELECT pwd FROM passwords_enc WHERE contact_id = ? AND pwd_type = ?",
				new String[] { String.valueOf( contactId ), String.valueOf( type ) } );

		try {
			return cursor.moveToFirst() ? cursor.getString( 0 ) : null;
		} finally {
			cursor.close();
			DataBase_Manager.getInstance().closeReadeableDatabase();
		}
	}


	/**
	 * Replaces the stored password of the pair, or stores the first one.
	 */
	public static void add ( String pwd, long contactId, int type )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openWritableDataBase();

		try {
			ContentValues values = new ContentValues();
			values.put( "pwd", pwd );

			String[] args = new String[] { String.valueOf( contactId ), String.valueOf( type ) };
			if ( db.update( "passwords_enc", values, "contact_id = ? AND pwd_type = ?", args ) == 0 ) {
				values.put( "contact_id", contactId );
				values.put( "pwd_type", type );
				db.insert( "passwords_enc", null, values );
			}
		} finally {
			DataBase_Manager.getInstance().closeWritableDatabase();
		}
	}
}
