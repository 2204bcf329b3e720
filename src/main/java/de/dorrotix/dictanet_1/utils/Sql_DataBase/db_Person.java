package de.dorrotix.dictanet_1.utils.Sql_DataBase;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.dorrotix.dictanet_1.beans.Person;

/**
 * Contacts in the person table. Columns as Person(Cursor) reads them: communicationtype holds the
 * granted channels, cur_comm_type the active ones and lastcommunicationtype the current one.
 * Every method is keyed by the row id (_id).
 */
public class db_Person
{

	/**
	 * Stores a new row and gives the person its row id (-1 when the insert failed).
	 */
	public static void insert ( Person person )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openWritableDataBase();

		try {
			ContentValues values = personValues( person );
			values.put( "password", person.generalPwd );
			values.put( "user_pos", person.getPosition() );
			values.put( "favorite", person.favorite ? 1 : 0 );
			person.id = db.insert( "person", null, values );
		} finally {
			DataBase_Manager.getInstance().closeWritableDatabase();
		}
	}


	/**
	 * Rewrites the stored row of the person. Password, position and favorite have their own calls
	 * and are left as stored.
	 */
	public static void update ( Person person )
	{
		updateValues( person.id, personValues( person ) );
	}


	/**
	 * Makes this person the only favorite.
	 */
	public static void changeFavorite ( Person favorite )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openWritableDataBase();

		try {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put( "favorite", 0 );
				db.update( "person", values, "favorite != 0", null );
				values.put( "favorite", 1 );
				db.update( "person", values, "_id = ?", new String[] { String.valueOf( favorite.id ) } );
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			DataBase_Manager.getInstance().closeWritableDatabase();
		}
	}


	/**
	 * The person's ose row goes with it (ON DELETE CASCADE).
	 */
	public static void delete ( long id )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openWritableDataBase();

		try {
			db.delete( "person", "_id = ?", new String[] { String.valueOf( id ) } );
		} finally {
			DataBase_Manager.getInstance().closeWritableDatabase();
		}
	}


	public static void updateComm ( long id, int comm )
	{
		updateValue( id, "communicationtype", comm );
	}


	/**
	 * Person(Cursor) reads the current channel from lastcommunicationtype, so it is stored there.
	 */
	public static void updateCurrentComm ( long id, int comm )
	{
		updateValue( id, "lastcommunicationtype", comm );
	}


	public static void updateSoundQuality ( long id, boolean high )
	{
		updateValue( id, "soundquality", high ? 1 : 0 );
	}


	public static void updatePosition ( long id, int position )
	{
		updateValue( id, "user_pos", position );
	}


	public static void updateSelectedForGallery ( long id, boolean selected )
	{
		updateValue( id, "favselection", selected ? 1 : 0 );
	}


	/**
	 * Number of contacts chosen for the main screen gallery.
	 */
	public static int getSelectedForGalleryCount ()
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openReadableDataBase();

		try {
			return (int) DatabaseUtils.queryNumEntries( db, "person", "favselection != 0" );
		} finally {
			DataBase_Manager.getInstance().closeReadeableDatabase();
		}
	}


	private static ContentValues personValues ( Person person )
	{
		ContentValues values = new ContentValues();
		values.put( "name", person.getName() );
		values.put( "exchangemail", person.getExchangeMail() );
		values.put( "ownpicpath", person.getPicPath() );
		values.put( "type", person.type );
		values.put( "favselection", person.selectedForGallery ? 1 : 0 );
		values.put( "soundquality", person.isSoundQualityHigh() ? 1 : 0 );
		values.put( "communicationtype", person.getCommChannel() );
		values.put( "cur_comm_type", person.getActiveComm() );
		values.put( "lastcommunicationtype", person.getCurrentComm() );
		return values;
	}


	private static void updateValue ( long id, String column, int value )
	{
		ContentValues values = new ContentValues();
		values.put( column, value );
		updateValues( id, values );
	}


	private static void updateValues ( long id, ContentValues values )
	{
		SQLiteDatabase db = DataBase_Manager.getInstance().openWritableDataBase();

		try {
			db.update( "person", values, "_id = ?", new String[] { String.valueOf( id ) } );
		} finally {
			DataBase_Manager.getInstance().closeWritableDatabase();
		}
	}
}
