/*
 * Reads a collection file whose header is a marker byte 1, a file count, and one 16-byte entry per
 * file whose first long is the offset of a gzip stream. Arrays are described by file index,
 * uncompressed byte offset and element count, and load their content lazily on first use. Loaded
 * arrays go into one process-wide cache with an element budget; once more than a minimum number
 * are cached and the budget runs out, randomly chosen arrays are dropped until it is positive
 * again. Loading, eviction and release all lock FileCollection.class, so the cache list and each
 * array's data change together.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.util.io.RandomAccessFileInputStream;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class FileCollection
{
	/**
	 * Budget counted in elements, not bytes: each loaded array subtracts its len and adds it back
	 * when released.
	 */
	private static int availableSpace = 20*1024*1024;
	/**
	 * Eviction is only considered while more than this many arrays are cached.
	 */
	private static int minimalConcurrent = 20;
	
	/**
	 * Each array's id is its position in this list, which lets removal swap the last entry into
	 * its slot.
	 */
	private static ArrayList<Array<?>> arrays = new ArrayList<Array<?>>(); 
	
	private final File filename;
	private final int nrOfFiles;
	
	public FileCollection(File filename) throws IOException 
	{
		this.filename = filename;

		RandomAccessFile raf = null;

		try
		{
			raf = new RandomAccessFile(filename, "r");
			// A file whose first byte is not 1 is rejected before the count is read.
			if (raf.read() != 1)
			{
				throw new IOException("FileCollection not marked as valid");
			}
			nrOfFiles = raf.readInt();
		}
		finally
		{
			if (raf != null)
			{
				raf.close();
			}
		}
	}
		
	private static synchronized void addLoaded(Array<?> array) 
	{
		int len = array.len;
		
		availableSpace -= len;
		if (arrays.size() > minimalConcurrent) 
		{
			// clearData on the chosen array calls removeLoaded, which returns its len to the
			// budget and shrinks the list, so the loop advances.
			while (availableSpace < 0 && arrays.size() > 0) 
			{
				// evict randomly chosen cached arrays until enough space is free
				int rnd = (int) (Math.random() * arrays.size());
				Array<?> a = arrays.get(rnd);
				a.clearData();
			}
		}
		
		arrays.add(array);
		// The new array is added last, so its id is the final index.
		array.id = arrays.size() - 1;
	}
	
	private static synchronized void removeLoaded(Array<?> array) 
	{
		availableSpace += array.len;
		 
		// Swap-remove: with [A, B, C] and A at id 0, C moves into slot 0, takes id 0, and the last
		// slot is dropped, leaving [C, B].
		Array<?> last = arrays.get(arrays.size() - 1);
		arrays.set(array.id, last);
		arrays.get(array.id).id = array.id;
		arrays.remove(arrays.size() - 1);
	}
	
	public DataInputStream getInputStream(int index, int offset) throws IOException
	{
		RandomAccessFile raf = new RandomAccessFile(filename, "r");
		long fileOffset;
		
		// header: one marker byte and the number of files
		raf.seek(5L + index * 16L);
		
		// Index 2 seeks to 5 + 2 * 16 = 37, the start of its 16-byte entry.
		fileOffset = raf.readLong();
		
		raf.seek(fileOffset);
				
		DataInputStream result = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new RandomAccessFileInputStream(raf))));
		
		// The offset counts bytes of the uncompressed stream, so it is skipped after
		// decompression.
		result.skip(offset);
		
		return result;
	}
	
	/**
	 * A lazily loaded slice of one file in the collection; the constructor only accepts indices
	 * from 0 to the file count minus 1.
	 */
	public abstract class Array<T> 
	{
		protected final int offset;
		protected final int len;
		protected final int index;
		/**
		 * Position in the shared cache list, kept current by addLoaded and removeLoaded.
		 */
		private int id;
		
		protected T data;
		
		protected Array(int index, int offset, int len)
		{
			if (index >= 0 && index < nrOfFiles)
			{
				this.offset = offset;
				this.len = len;
				this.index = index;
			}
			else
			{
				throw new RuntimeException("Invalid index " + index + " (max files " + nrOfFiles + ")");
			}
		}
		
		/**
		 * Loads under the class lock, so two threads cannot both load the same array and register
		 * it twice.
		 */
		public final T getContent() 
		{
			synchronized (FileCollection.class)
			{
				if (data==null) 
				{
					DataInputStream dis = null;
					try
					{
						dis = getInputStream(index, offset);
						data = createData(dis);
						FileCollection.addLoaded(this);
					}
					catch(IOException e)
					{
						// I/O failures are rethrown unchecked, and data stays null, so a later
						// call tries the load again.
						throw new RuntimeException(e);
					}
					finally
					{
						if (dis!=null) 
						{
							try
							{
								dis.close();
							}
							catch(IOException e)
							{
								throw new RuntimeException(e);
							}
						}
					}
				}
				return data;
			}
		}
		
		/**
		 * Only an array that holds data is removed from the cache, so clearing twice has no
		 * further effect.
		 */
		public void clearData() 
		{
			synchronized (FileCollection.class)
			{
				if (data != null) 
				{
					data = null;
					FileCollection.removeLoaded(this);
				}
			}
		}		
		
		protected abstract T createData(DataInputStream dis) throws IOException;
		
		/**
		 * Returns the array's budget and cache slot when it is garbage collected.
		 */
		public void finalize() 
		{		
			clearData();
		}
	}
	
	/**
	 * Reads len two-byte chars, so the element count and not the byte count is what the budget
	 * receives.
	 */
	public Array<char[]> getCharArray(int index, int offset, int len)
	{
		return new Array<char[]>(index, offset, len)
		{
			@Override
			protected char[] createData(DataInputStream dis) throws IOException
			{
				char[] result = new char[len];
				
				for(int i =0; i < result.length; i++)
				{
					result[i] = dis.readChar();
				}
				
				return result;
			}
		};
	}
	
	/**
	 * Each element is read as a four-byte int.
	 */
	public Array<int[]> getIntArray(int index, int offset, int len) 
	{
		return new Array<int[]>(index, offset, len) {

			@Override
			protected int[] createData(DataInputStream dis) throws IOException
			{
				int[] result = new int[len];
				
				for(int i =0; i < result.length; i++)
				{
					result[i] = dis.readInt();
				}
				
				return result;
			}	
		};
	}
	
	/**
	 * Each element is read as an eight-byte long.
	 */
	public Array<long[]> getLongArray(int index, int offset, int len) 
	{
		return new Array<long[]>(index, offset, len)
		{

			@Override
			protected long[] createData(DataInputStream dis) throws IOException
			{
				long[] result = new long[len];
				
				for(int i =0; i < result.length; i++)
				{
					result[i] = dis.readLong();
				}
				
				return result;
			}
		};
	}
}
