/*
 * Shares one SQLiteDatabase among threads by counting opens. initializeInstance must be called
 * with a helper before getInstance. Each open must be paired with one close. The first open gets
 * the connection, and the close that brings the count back to zero closes it.
 */
package de.dorrotix.dictanet_1.utils.Sql_DataBase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles multiple simultaneous requests to the
 * database. It is for threads.
 */
public class DataBase_Manager {
	private static DataBase_Manager instance;
	/**
	 * Only the first initializeInstance call sets this, and later helpers are ignored.
	 */
	private static DataBase_Helper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    /**
     * Counts open calls not yet matched by a close. The synchronized methods also serialize every
     * change.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    
    private DataBase_Manager() {
    }
    
    public static synchronized void initializeInstance(DataBase_Helper databaseHelper) {
        if (instance == null) {
            instance = new DataBase_Manager();
            mDatabaseHelper = databaseHelper;
        }
    }

    public static synchronized DataBase_Manager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DataBase_Manager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    
    /**
     * Both open methods get the writable database and share one counter, so a close of either kind
     * balances an open of either kind. Example: open, open, close leaves 1 and the connection
     * stays open, and a further close reaches 0 and closes it.
     */
    public synchronized SQLiteDatabase openReadableDataBase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    
    public synchronized void closeReadeableDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
        }
    }

    public synchronized SQLiteDatabase openWritableDataBase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    
    public synchronized void closeWritableDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
        }
    }
    
    
    /**
     * Logs each row at error level as its column values joined by " # ". The finally block gives
     * back the open even when the query throws.
     */
    public static void debugTable ( String table ) {
    	
    	SQLiteDatabase db = getInstance().openReadableDataBase();
    	Cursor cursor = null;

		try {
			cursor = db.rawQuery( "SELECT * FROM " + table, null );
			if ( cursor.moveToFirst() ) {
				do {
					String line = "";
	
					for ( int i = 0 ; i < cursor.getColumnCount() ; i++ ) {
						line += cursor.getString( i ) + " # ";
					}
					Log.e( "DB DEBUGGER", line );
	
				} while ( cursor.moveToNext() );
			}
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			getInstance().closeReadeableDatabase();
		}
    }
}
