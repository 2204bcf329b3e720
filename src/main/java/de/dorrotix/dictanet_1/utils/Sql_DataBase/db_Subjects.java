package de.dorrotix.dictanet_1.utils.Sql_DataBase;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Subject suggestions per contact. last_used holds the time of last use in milliseconds, as text.
 */
public class db_Subjects
{

	/**
	 * Stores the subject for the contact. A subject the contact already has only gets the new
	 * time.
	 * @return true only when the subject was new for this contact and is now stored
	 */
	public static boolean add ( String subject, long contactId, long lastUsed )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openWritableDataBase();

		try {
			ContentValues values = new ContentValues();
			values.put( "last_used", String.valueOf( lastUsed ) );

			if ( db.update( "subjects", values, "subject = ? AND contact_id = ?",
					new String[] { subject, String.valueOf( contactId ) } ) > 0 ) {
				return false;
			}

			values.put( "subject", subject );
			values.put( "contact_id", contactId );
			return db.insert( "subjects", null, values ) != -1;
		} finally {
			DataBase_Manager.getInstance().closeWritableDatabase();
		}
	}


	/**
	 * Number of stored subjects of all contacts.
	 */
	public static int getCount ()
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openReadableDataBase();

		try {
			return (int) DatabaseUtils.queryNumEntries( db, "subjects" );
		} finally {
			DataBase_Manager.getInstance().closeReadeableDatabase();
		}
	}
}
