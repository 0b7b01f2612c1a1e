/*
 * Immutable pair of longs stored as two Int64s, id then index; the reader constructor and write
 * must keep that order.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class SocketId 
{
	private final long id;
	private final long index;

	public SocketId(long id, long index)
	{
		this.id = id;
		this.index = index;
	}
	
	public SocketId(ResourceReader reader) throws IOException 
	{
		id = reader.readInt64();
		index = reader.readInt64();
	}

	public long getId() 
	{
		return id;
	}
	
	public long getIndex()
	{
		return index;
	}

	public int hashCode() 
	{
		// Folds each long's high half into its low half, then XORs: id 1, index 2 gives 3, as does
		// id 2, index 1.
		return (int) (id >> 32 ^ id) ^ (int) (index >> 32 ^ index);
	}

	public boolean equals(Object obj)
	{
		if(obj instanceof SocketId) 
		{
			final SocketId other = (SocketId) obj;
			return id == other.id && index == other.index;
		}
		else
		{
			return false;
		}
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(id);
		writer.writeInt64(index);
	}
}
