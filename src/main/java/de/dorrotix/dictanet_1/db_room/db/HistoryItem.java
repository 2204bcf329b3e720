/*
 * Stores one history entry as an int mode and four generic string columns, with typed accessors
 * layered on top of them. Date and length are kept as decimal strings in columns 1 and 2. Address
 * shares column 2 with length, password sits in column 3, and the favorite flag sits in column 4
 * as "1" or "0". Nothing here checks which typed view of column 2 fits an entry; callers must pick
 * the right one.
 */
package de.dorrotix.dictanet_1.db_room.db;

import java.util.Locale;

public class HistoryItem  {

    //==============================================================================================
    // VARS
    //==============================================================================================
	private int id;
	private int mode;
	private String dataCol1;
	private String dataCol2;
	private String dataCol3;
	private String dataCol4;



    //==============================================================================================
    // CONSTRUCTORS
    //==============================================================================================
    public HistoryItem(int theMode, String theDataCol1, String theDataCol2) {
        mode 		= theMode;
        dataCol1 	= theDataCol1;
        dataCol2 	= theDataCol2;
		dataCol3 	= null;
		dataCol4 	= null;
    }

	public HistoryItem(int theMode, String theDataCol1, String theDataCol2, String theDataCol3, String theDataCol4) {
		mode 		= theMode;
		dataCol1 	= theDataCol1;
		dataCol2 	= theDataCol2;
		dataCol3 	= theDataCol3;
		dataCol4 	= theDataCol4;
	}



    //==============================================================================================
    // GETs and SETs
    //==============================================================================================
	public int getId() {
		return id;
	}


    public void setId(int id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public HistoryItem setMode(int mode) {
        this.mode = mode;
        return this;
    }

	public String getDataCol1() {
		return dataCol1;
	}


	/**
	 * Package-private: outside code changes the columns only through the typed setters below.
	 */
	HistoryItem setDataCol1(String dataCol1) {
		this.dataCol1 = dataCol1;
		return this;
	}


	public String getDataCol2() {
		return dataCol2;
	}


	HistoryItem setDataCol2(String dataCol2) {
		this.dataCol2 = dataCol2;
		return this;
	}


	public String getDataCol3() {
		return dataCol3;
	}


	HistoryItem setDataCol3(String dataCol3) {
		this.dataCol3 = dataCol3;
		return this;
	}


	public String getDataCol4() {
		return dataCol4;
	}


	HistoryItem setDataCol4(String dataCol4) {
		this.dataCol4 = dataCol4;
		return this;
	}


	/**
	 * Parses column 1 with Long.valueOf; a null or non-numeric column throws
	 * NumberFormatException.
	 */
	public long getDate() {
		return Long.valueOf(getDataCol1());
	}

	public HistoryItem setDate(long date){
    	this.setDataCol1(String.valueOf(date));
		return this;
	}


	public long getLength() {
		return Long.valueOf(getDataCol2());
	}

	public HistoryItem setLength(long length){
		this.setDataCol2(String.valueOf(length));
		return this;
	}

	/**
	 * Reads the same column as getLength, so setAddress overwrites a stored length and setLength
	 * overwrites an address.
	 */
	public String getAddress() {
		return getDataCol2();
	}

	public HistoryItem setAddress(String address){
		this.setDataCol2(address);
		return this;
	}

	public String getPassword(){
    	String pw = getDataCol3();
		return pw == null ? "" : pw;
	}

	public HistoryItem setPassword(String pw){
		this.setDataCol3(pw);
		return this;
	}

	/**
	 * Only the exact string "1" counts as favorite; null, "0" or anything else gives false.
	 */
	public boolean isFavorite(){
    	return (getDataCol4() != null && getDataCol4().equals("1"));
	}

	public HistoryItem setFavorite(boolean isFavorite) {
		this.setDataCol4(isFavorite ? "1" : "0");
		return this;
	}

	/**
	 * Divides the stored length by 1000 into whole seconds and prints hours and leftover minutes
	 * as HH:MM, dropping the seconds. For example, 5,430,000 gives 5430 s, hours 1, minutes 90 -
	 * 60 = 30, so the result is "01:30". %02d only pads, so 100 hours or more prints three digits.
	 */
	public String formatLength() {
		long seconds = this.getLength() / 1000;
		int hours 	 = (int) (seconds / 3600);
		int minutes	 = (int) (seconds / 60 - (hours * 60));

		return 	new StringBuilder().append(String.format(Locale.GERMAN, "%02d", hours)).append(":").append(String.format(Locale.GERMAN, "%02d", minutes)).toString();
	}


}
