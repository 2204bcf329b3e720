/*
 * Defines the SQLite schema of "Dictamail.db" at version 32. On first open it creates eleven
 * tables, and it upgrades older databases step by step. resetDB can drop all of them and build
 * them again empty. getInstance hands out one shared helper bound to the application context.
 * onConfigure turns on foreign keys for each writable connection, so deleting a person also
 * deletes that person's ose rows.
 */
package de.dorrotix.dictanet_1.utils.Sql_DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase_Helper extends SQLiteOpenHelper
{

	/**
	 * In SQL LIKE patterns, "%" matches any run of characters.
	 */
	public static final String SQL_WILDCARD = "%";

	/**
	 * When the stored version is lower than this value, SQLiteOpenHelper calls onUpgrade with the
	 * stored value as oldVersion.
	 */
	private static final int    DATABASE_VERSION = 32;
	private static final String DATABASE_NAME    = "Dictamail.db";

	private static final String DROP_STATEMENT = "DROP TABLE IF EXISTS ";

	/**
	 * The type constants start with a space so they can be appended straight to a column name:
	 * "name" + TEXT_TYPE gives "name TEXT". BOOLEAN_TYPE columns hold 0 or 1 as SMALLINT.
	 */
	public static final String INTEGER_TYPE = " INTEGER";
	public static final String BOOLEAN_TYPE = " SMALLINT";
	public static final String TEXT_TYPE    = " TEXT";
	public static final String COMMA_SEP    = ",";

	private static DataBase_Helper mInstance = null;
	
	/**
	 * The first call creates the helper with the application context, so it does not hold on to
	 * the caller's own context. Later calls ignore ctx.
	 */
	public static DataBase_Helper getInstance ( Context ctx )
	{
		if ( mInstance == null)
        {
			mInstance = new DataBase_Helper(ctx.getApplicationContext());
        }
        return mInstance;
	}

	
	public DataBase_Helper ( Context context )
	{
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
	}


	/**
	 * SQLiteOpenHelper calls this only when the database is new. The same table setup is reused by
	 * resetDB.
	 */
	@Override
	public void onCreate ( SQLiteDatabase db )
	{
		createDB( db );
	}


	/**
	 * IF NOT EXISTS lets this run over a database that already has some of these tables without
	 * error. The NOT NULL DEFAULT columns in person let inserts leave those values out.
	 */
	private void createDB ( SQLiteDatabase db )
	{
		db.execSQL( "CREATE TABLE IF NOT EXISTS person (_id INTEGER PRIMARY KEY," +
				"name" + TEXT_TYPE + " NOT NULL DEFAULT ''," +
				"password" + TEXT_TYPE + " NOT NULL DEFAULT ''," +
				"ownpicpath" + TEXT_TYPE + " NOT NULL DEFAULT ''," +
				"type" + INTEGER_TYPE + " NOT NULL DEFAULT 0," +
				"user_pos" + INTEGER_TYPE + " NOT NULL DEFAULT 0," +
				"favorite" + BOOLEAN_TYPE + " NOT NULL DEFAULT 0,"+
				"favselection" + BOOLEAN_TYPE + " NOT NULL DEFAULT 0,"+ 
				"whatsapp" + BOOLEAN_TYPE + " NOT NULL DEFAULT 0," +
				"soundquality" + BOOLEAN_TYPE + " NOT NULL DEFAULT 1," +
				"communicationtype" + INTEGER_TYPE + " NOT NULL DEFAULT 0," +
				"cur_comm_type" + INTEGER_TYPE + " NOT NULL DEFAULT 0," +
				"lastcommunicationtype" + INTEGER_TYPE + " NOT NULL DEFAULT 0," +
				"exchangemail" + TEXT_TYPE + " NOT NULL DEFAULT ''" +
 
				")"
				 );
		
		
		
		db.execSQL( "CREATE TABLE IF NOT EXISTS pending_mails (_id INTEGER PRIMARY KEY," +
				"mail_subject" + TEXT_TYPE + COMMA_SEP +
				"mail_text" + TEXT_TYPE + COMMA_SEP +
				"mail_side" + TEXT_TYPE + COMMA_SEP +
				"file_destination"  + TEXT_TYPE + COMMA_SEP +
				"receiver_mail" + TEXT_TYPE + COMMA_SEP +
				"receiver_name" + TEXT_TYPE + COMMA_SEP +
				"base_file_name" + TEXT_TYPE + COMMA_SEP +
				"creation_datetime" + TEXT_TYPE + COMMA_SEP +
				"pending_mail" + BOOLEAN_TYPE + " NOT NULL DEFAULT 1" +  
				")"
				 );
		
		// mail_id declares no foreign key, so removing a pending mail does not remove its
		// attachment rows here.
		db.execSQL( "CREATE TABLE IF NOT EXISTS mail_attachments (_id INTEGER PRIMARY KEY," +
				"mail_id" + INTEGER_TYPE + COMMA_SEP +
				"file_path" + TEXT_TYPE + COMMA_SEP +
				"sendname" + TEXT_TYPE + " )" 
				);
		
		db.execSQL( "CREATE TABLE IF NOT EXISTS subjects (_id INTEGER PRIMARY KEY," +
				"subject TEXT," +
				"contact_id INTEGER NOT NULL," +
				"last_used TEXT NOT NULL )"
				);
		
		db.execSQL( "CREATE TABLE IF NOT EXISTS passwords_enc (_id INTEGER PRIMARY KEY," +
				"contact_id INTEGER NOT NULL," +
				"pwd_type INTEGER NOT NULL," +
				"pwd TEXT NOT NULL )" 
				);
		
		db.execSQL( "CREATE TABLE IF NOT EXISTS box_visibility (_id INTEGER PRIMARY KEY," +
				"path TEXT NOT NULL," +
				"visible SMALLINT NOT NULL DEFAULT 1 )" 
				);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS ftp_file_status (_id INTEGER PRIMARY KEY," +
				"uid TEXT NOT NULL DEFAULT ''," +
				"status INTEGER DEFAULT 0," +
				"local INTEGER DEFAULT 0," +
				"remote INTEGER DEFAULT 0)"
				);

		db.execSQL( "CREATE TABLE IF NOT EXISTS passwords (_id INTEGER PRIMARY KEY," +
				"uid TEXT," +
				"pass TEXT )"
				);
		
		db.execSQL( "CREATE TABLE IF NOT EXISTS blacklist (_id INTEGER PRIMARY KEY," +
				"ident TEXT )"
				);

		db.execSQL( "CREATE TABLE IF NOT EXISTS ose (_id INTEGER PRIMARY KEY," +
				"contact_id INTEGER NOT NULL," +
				"pid TEXT NOT NULL DEFAULT ''," +
				"ose SMALLINT NOT NULL DEFAULT -1," +
				"lang TEXT NOT NULL DEFAULT 'de-DE', FOREIGN KEY (contact_id) REFERENCES" +
				" person (_id) ON DELETE CASCADE)");

		db.execSQL( "CREATE TABLE IF NOT EXISTS dictation_length (_id INTEGER PRIMARY KEY," +
				"date INTEGER NOT NULL," +
				"length INTEGER NOT NULL DEFAULT 1 )"
				);
	}

	
	/**
	 * All rows in every table are lost. The tables come back empty with the current schema.
	 */
	public void resetDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL ( "DROP TABLE IF EXISTS person" );
		db.execSQL ( "DROP TABLE IF EXISTS pending_mails" );
		db.execSQL ( "DROP TABLE IF EXISTS mail_attachments" );
		db.execSQL ( "DROP TABLE IF EXISTS subjects" );
		db.execSQL ( "DROP TABLE IF EXISTS passwords_enc" );
		db.execSQL ( "DROP TABLE IF EXISTS box_visibility" );
		db.execSQL( "DROP TABLE IF EXISTS ftp_file_status" );
		db.execSQL( "DROP TABLE IF EXISTS passwords" );
		db.execSQL( "DROP TABLE IF EXISTS blacklist" );
		db.execSQL( "DROP TABLE IF EXISTS ose" );
		db.execSQL( "DROP TABLE IF EXISTS dictation_length" );
		
		createDB ( db );
		
	}
	
	
	/**
	 * The named table is not recreated until resetDB runs.
	 */
	public void drop(String s) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL ( DROP_STATEMENT + s );
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		if ( !db.isReadOnly() ) {
			db.execSQL( "PRAGMA foreign_keys = ON;" );
		}
	}


	@Override
	public void onUpgrade ( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		
		// Cases fall through with no break, so an older database runs every later step in order.
		// From 24 that means: create ose, recreate it twice, then add dictation_length and
		// user_pos. Versions with no case here, such as 30 and 31, change nothing.
		switch ( oldVersion )
		{
		case 23:
		case 24:
			db.execSQL( "CREATE TABLE IF NOT EXISTS ose (_id INTEGER PRIMARY KEY," +
					"contact_id INTEGER NOT NULL," +
					"pid TEXT NOT NULL DEFAULT ''," +
					"ose SMALLINT NOT NULL DEFAULT -1," +
					"lang TEXT NOT NULL DEFAULT 'de-DE', FOREIGN KEY (contact_id) REFERENCES" +
					" person (_id) ON DELETE CASCADE)");
		case 25:
			// Dropping and then recreating ose discards any rows it held.
			db.execSQL( "DROP TABLE IF EXISTS ose" );
			db.execSQL( "CREATE TABLE IF NOT EXISTS ose (_id INTEGER PRIMARY KEY," +
					"contact_id INTEGER NOT NULL," +
					"pid TEXT NOT NULL DEFAULT ''," +
					"ose SMALLINT NOT NULL DEFAULT -1," +
					"lang TEXT NOT NULL DEFAULT 'de-DE', FOREIGN KEY (contact_id) REFERENCES" +
					" person (_id) ON DELETE CASCADE)");
		case 26:
			db.execSQL( "DROP TABLE IF EXISTS ose" );
			db.execSQL( "CREATE TABLE IF NOT EXISTS ose (_id INTEGER PRIMARY KEY," +
					"contact_id INTEGER NOT NULL," +
					"pid TEXT NOT NULL DEFAULT ''," +
					"ose SMALLINT NOT NULL DEFAULT -1," +
					"lang TEXT NOT NULL DEFAULT 'de-DE', FOREIGN KEY (contact_id) REFERENCES" +
					" person (_id) ON DELETE CASCADE)");
		// Example: a version 27 database only gets dictation_length and the user_pos column, while
		// version 29 gets nothing. Existing person rows take user_pos 0 from the default.
		case 27:
		case 28:
			db.execSQL( "CREATE TABLE IF NOT EXISTS dictation_length (_id INTEGER PRIMARY KEY," +
					"date INTEGER NOT NULL," +
					"length INTEGER NOT NULL DEFAULT 1 )"
					);
			db.execSQL ( "ALTER TABLE person ADD user_pos INTEGER NOT NULL DEFAULT 0" );
		case 29:
			break;
		}
	}

}
