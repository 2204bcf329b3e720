package de.dorrotix.dictanet_1.utils.Sql_DataBase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The OSE state, pid and language of a contact, one row per contact. A contact without a row
 * reads as OSE off and an empty pid. The row refers to the person row, so a contact id without a
 * person is not stored.
 */
public class db_OSE
{

	public static String getPID ( long contactId )
	{
		String pid = getValue( "pid", contactId );
		return ( pid == null ) ? "" : pid;
	}


	/**
	 * On only when 1 is stored; the table's default -1 means never set.
	 */
	public static boolean getOSE ( long contactId )
	{
		return "1".equals( getValue( "ose", contactId ) );
	}


	public static void setOSE ( long contactId, boolean ose )
	{
		ContentValues values = new ContentValues();
		values.put( "ose", ose ? 1 : 0 );
		setValues( values, contactId );
	}


	public static void setLang ( long contactId, String lang )
	{
		ContentValues values = new ContentValues();
		values.put( "lang", lang );
		setValues( values, contactId );
	}


	private static String getValue ( String column, long contactId )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openReadableDataBase();
		Cursor cursor = db.query( "ose", new String[] { column }, "contact_id = ?",
				new String[] { String.valueOf( contactId ) }, null, null, null );

		try {
			return cursor.moveToFirst() ? cursor.getString( 0 ) : null;
		} finally {
			cursor.close();
			DataBase_Manager.getInstance().closeReadeableDatabase();
		}
	}


	/**
	 * Updates the contact's row, or adds one with the table's defaults for the other columns.
	 */
	private static void setValues ( ContentValues values, long contactId )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openWritableDataBase();

		try {
			if ( db.update( "ose", values, "contact_id = ?", new String[] { String.valueOf( contactId ) } ) == 0 ) {
				values.put( "contact_id", contactId );
				db.insert( "ose", null, values );
			}
		} finally {
			DataBase_Manager.getInstance().closeWritableDatabase();
		}
	}
}
