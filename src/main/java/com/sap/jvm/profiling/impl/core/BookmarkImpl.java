/*
 * Records how many events have been read so far, serialized as a single 64-bit integer, so read
 * and write are exact inverses and must be kept in step with each other.
 */
package com.sap.jvm.profiling.impl.core;

import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class BookmarkImpl
	implements Bookmark
{
	private long nrOfReadEvents;
	
	/**
	 * Consumes exactly eight bytes from the reader's current position.
	 */
	public static BookmarkImpl read( ResourceReader reader )
		throws IOException
	{
		long nrOfReadEvents = reader.readInt64();
		
		return new BookmarkImpl( nrOfReadEvents );
	}
	
	public BookmarkImpl( long nrOfReadEvents )
	{
		this.nrOfReadEvents = nrOfReadEvents;
	}

	public long getNrOfReadEvents()
	{
		return this.nrOfReadEvents;
	}
	
	public void write( ResourceWriter writer )
		throws IOException
	{
		writer.writeInt64( this.nrOfReadEvents );
	}
}
