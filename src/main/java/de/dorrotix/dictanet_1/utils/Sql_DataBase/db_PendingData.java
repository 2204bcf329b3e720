package de.dorrotix.dictanet_1.utils.Sql_DataBase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dorrotix.dictanet_1.mail.k9.MailObject;

/**
 * Mails waiting to be sent (pending_mails) with their attachments (mail_attachments). pending_mail
 * is 1 while a mail waits to be sent; the sender clears it while sending and sets it back when
 * sending fails.
 */
public class db_PendingData
{

	/**
	 * The stored mail with its attachments, or null when there is no row with this id.
	 */
	public static MailObject get ( long id )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openReadableDataBase();
		Cursor cursor = db.rawQuery( "SELECT * FROM pending_mails WHERE _id = ?", new String[] { String.valueOf( id ) } );

		try {
			return cursor.moveToFirst() ? new MailObject( cursor ) : null;
		} finally {
			cursor.close();
			DataBase_Manager.getInstance().closeReadeableDatabase();
		}
	}


	/**
	 * False also when there is no row with this id.
	 */
	public static boolean isPending ( long id )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openReadableDataBase();
		Cursor cursor = db.rawQuery( "SELECT pending_mail FROM pending_mails WHERE _id = ?", new String[] { String.valueOf( id ) } );

		try {
			return cursor.moveToFirst() && cursor.getInt( 0 ) != 0;
		} finally {
			cursor.close();
			DataBase_Manager.getInstance().closeReadeableDatabase();
		}
	}


	public static void setPendingState ( long id, boolean pending )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openWritableDataBase();

		try {
			ContentValues values = new ContentValues();
			values.put( "pending_mail", pending ? 1 : 0 );
			db.update( "pending_mails", values, "_id = ?", new String[] { String.valueOf( id ) } );
		} finally {
			DataBase_Manager.getInstance().closeWritableDatabase();
		}
	}


	/**
	 * Deletes the mail and its attachment rows together. A mail still waiting to be sent is kept
	 * unless force is set.
	 */
	public static void deletePendingData ( long id, boolean force )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openWritableDataBase();
		String[] args = new String[] { String.valueOf( id ) };

		try {
			db.beginTransaction();
			try {
				int deleted = force ? db.delete( "pending_mails", "_id = ?", args )
						: db.delete( "pending_mails", "_id = ? AND pending_mail = 0", args );
				if ( deleted > 0 ) {
					db.delete( "mail_attachments", "mail_id = ?", args );
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			DataBase_Manager.getInstance().closeWritableDatabase();
		}
	}
}
