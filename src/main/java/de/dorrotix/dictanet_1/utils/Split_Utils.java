/*
 * Splits a file into pieces of at most SPLIT_LENGTH bytes and joins such pieces back into one
 * file. splitFile reads the source in order and writes each piece to a sibling file whose path has
 * every ".zip" replaced by ".part-<n>-<total>". joinFiles reads the part number back out of each
 * name and appends the pieces in the order 1, 2, 3 and so on. The name helpers parse that suffix.
 * I/O errors are printed and not thrown, so callers get whatever was built before the failure.
 */
package de.dorrotix.dictanet_1.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class Split_Utils
{
	private static final String PART_SEP = "-";

	private static final String PART_EXT = ".part";

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, the size of every part except possibly the last.
	 */
	public static final int SPLIT_LENGTH = 10 * 1024 * 1024;


	/**
	 * Example: a 25 MiB "rec.zip" gives numSplits 3 and parts of 10, 10 and 5 MiB named
	 * "rec.part-1-3", "rec.part-2-3" and "rec.part-3-3". An empty file skips the loop and returns
	 * an empty list.
	 */
	public static ArrayList<File> splitFile ( File f )
	{
		ArrayList<File> result = new ArrayList<File>();

		long sourceSize = f.length();
		int bytesPerSplit = SPLIT_LENGTH;
		int numSplits = (int) Math.ceil( (double) sourceSize
				/ (double) bytesPerSplit );

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			fis = new FileInputStream( f );

			// The loop ends when no bytes remain. i is zero-based, and names use i + 1.
			for ( int i = 0; sourceSize > 0; i++ )
			{
				// The last piece shrinks the buffer to the exact remainder, so its part file gets
				// no trailing zero bytes.
				if ( sourceSize <= bytesPerSplit )
				{
					bytesPerSplit = (int) sourceSize;
				}

				byte[] buffer = new byte[ bytesPerSplit ];
				// Only the count that read returns is subtracted from the bytes remaining.
				sourceSize -= fis.read( buffer, 0, bytesPerSplit );

				String fileSplitName = f.getAbsolutePath().replace( ".zip",
						PART_EXT + PART_SEP + (i + 1) + PART_SEP + numSplits );
				File part = new File( fileSplitName );

				// Each part gets its own stream, closed before the next pass. fos keeps the last
				// one for the finally block.
				fos = new FileOutputStream(
						part );
				fos.write( buffer );
				fos.flush();
				fos.close();
				result.add( part );
			}

			fis.close();

		}
		catch ( FileNotFoundException e )
		{
			// A failure here leaves result holding only the parts fully written so far.
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		finally
		{
			// Streams already closed in the try are closed again here, which has no effect.
			closeQuietly( fis );
			closeQuietly( fos );
		}

		return result;
	}


	/**
	 * Writes the parts in part-number order whatever the list order. It writes to "<name>.zip",
	 * derived from the first part's name ("rec.part-2-3" gives "rec.zip").
	 */
	public static File joinFiles ( ArrayList<File> files )
	{
		File result = new File( files.get( 0 ).getAbsolutePath()
				.replace( getPartExt( files.get( 0 ).getName() ), ".zip" ) );

		// This is a working copy, and parts are removed from it once written, so the caller's list
		// is left unchanged.
		CopyOnWriteArrayList<File> tempFileList = new CopyOnWriteArrayList<File>(
				files );

		FileOutputStream fos = null;
		FileInputStream fis = null;
		try
		{
			fos = new FileOutputStream( result );

			// index is the next part number to append, starting at 1.
			int index = 1;

			while ( tempFileList.size() > 0 )
			{
				int remaining = tempFileList.size();
				// After a removal at i, the next element shifts into slot i and is skipped this
				// pass but found on a later pass. Example: for [p2, p1, p3], pass 1 writes p1,
				// pass 2 writes p2 and pass 3 writes p3.
				for ( int i = 0; i < tempFileList.size(); i++ )
				{
					File sourceFile = tempFileList.get( i );
					int partNum = getPartNumber( sourceFile.getName() );
					if ( partNum == index )
					{
						fis = new FileInputStream(
								sourceFile );
						// Each part is read whole into one array sized by its file length.
						byte[] b = new byte[ (int) sourceFile.length() ];
						fis.read( b, 0, (int) sourceFile.length() );
						fos.write( b );
						fos.flush();
						fis.close();
						index++;
						tempFileList.remove( i );
					}
				}
				// A pass that writes nothing means part index is absent, for example because of a
				// gap or a duplicate part number. The exception below is caught by this method,
				// which still returns the partly written file.
				if ( tempFileList.size() == remaining )
				{
					throw new IOException( "Part " + index + " not found" );
				}
			}

			fos.close();

		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		finally
		{
			closeQuietly( fis );
			closeQuietly( fos );
		}
		return result;
	}


	/**
	 * Example: "rec.part-2-3" gives ".part-2-3", which returns true, while "rec.zip" returns
	 * false. A name with no dot is tested whole.
	 */
	public static boolean isSplit ( String fileName )
	{
		String extension = fileName.lastIndexOf( "." ) != -1 ? fileName
				.substring( fileName.lastIndexOf( "." ) ) : fileName;
		if ( extension.startsWith( PART_EXT ) )
		{
			return true;
		}
		return false;
	}


	public static String getPartExt ( String fileName )
	{
		return fileName.lastIndexOf( "." ) != -1 ? fileName.substring( fileName
				.lastIndexOf( "." ) ) : fileName;
	}


	/**
	 * Takes the digits after the last "-", so "rec.part-2-3" gives 3. Any non-numeric tail throws
	 * NumberFormatException.
	 */
	public static int getPartCount ( String fileName )
	{
		return Integer
				.valueOf( fileName.substring( fileName.lastIndexOf( PART_SEP ) + 1 ) );
	}


	/**
	 * Example: ".part-2-3" becomes "2-3", which splits into ["2", "3"] and gives 2.
	 */
	private static int getPartNumber ( String fileName )
	{

		String extension = getPartExt( fileName );
		extension = extension.replace( ".part-", "" );
		String[] toks = extension.split( "-" );

		return Integer.valueOf( toks[ 0 ] );
	}


	private static void closeQuietly ( Closeable c )
	{
		if ( c == null )
		{
			return;
		}
		try
		{
			c.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}
}
