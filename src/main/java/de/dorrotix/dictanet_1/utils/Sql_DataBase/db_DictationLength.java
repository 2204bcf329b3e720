package de.dorrotix.dictanet_1.utils.Sql_DataBase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dorrotix.dictanet_1.components.main_screen.main_screen_component.Main_Screen_History_Item;

import java.util.ArrayList;

/**
 * Recorded dictation length per day: date is the start of the day and length the milliseconds
 * recorded on it.
 */
public class db_DictationLength
{

	/**
	 * Length recorded on the day starting at date, 0 when none.
	 */
	public static long get ( long date )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openReadableDataBase();
		Cursor cursor = db.rawQuery( "SELECT length FROM dictation_length WHERE date = ?",
				new String[] { String.valueOf( date ) } );

		try {
			return cursor.moveToFirst() ? cursor.getLong( 0 ) : 0;
		} finally {
			cursor.close();
			DataBase_Manager.getInstance().closeReadeableDatabase();
		}
	}


	/**
	 * Every recorded day, the latest first.
	 */
	public static ArrayList<Main_Screen_History_Item> getAll ()
	{
		ArrayList<Main_Screen_History_Item> list = new ArrayList<>();

		SQLiteDatabase db = DataBase_Manager.getInstance().openReadableDataBase();
		Cursor cursor = db.rawQuery( "SELECT * FROM dictation_length ORDER BY date DESC", null );

		try {
			while ( cursor.moveToNext() ) {
				list.add( new Main_Screen_History_Item( cursor ) );
			}
		} finally {
			cursor.close();
			DataBase_Manager.getInstance().closeReadeableDatabase();
		}

		return list;
	}
}
