/*
 * Groups constant codes: two string codes, plus integer destination identifiers in a nested class
 * where NOT_SET is -1.
 */
package de.dorrotix.dictanet_1.services;

public class Data_Packet{
	
	public static final String ENCODE="10";
	public static final String PRIV="11";
	
	public class DataDestination {
		public static final int NOT_SET=-1;
		public static final int WF_DESYNC=1;
		public static final int DNGOP=5;
	}
}
