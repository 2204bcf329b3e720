package de.dorrotix.dictanet_1.utils.Sql_DataBase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dorrotix.dictanet_1.mail.k9.MailObject;

import java.util.ArrayList;

/**
 * Files attached to a pending mail, linked by the mail's row id.
 */
public class db_PendingDataAttachments
{

	/**
	 * The mail's attachments in the order they were stored; empty when it has none.
	 */
	public static ArrayList<MailObject.Attachment> getAllRelatedAttachments ( long mailId )
	{
		ArrayList<MailObject.Attachment> list = new ArrayList<>();

		SQLiteDatabase db = DataBase_Manager.getInstance().openReadableDataBase();
		Cursor cursor = db.rawQuery( "SELECT file_path, sendname FROM mail_attachments WHERE mail_id = ? ORDER BY _id",
				new String[] { String.valueOf( mailId ) } );

		try {
			while ( cursor.moveToNext() ) {
				list.add( new MailObject.Attachment( cursor.getString( 0 ), cursor.getString( 1 ) ) );
			}
		} finally {
			cursor.close();
			DataBase_Manager.getInstance().closeReadeableDatabase();
		}

		return list;
	}
}
