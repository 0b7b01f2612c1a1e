/*
 * Holds a fixed set of time series whose point data lives in two files, a main file and a
 * companion data file, named from the resource's addon prefix. A subclass fixes the kind of list
 * at each index through getListTypes and supplies converters. When built fresh, the constructor
 * opens one builder per index; convert then compacts all builders into the two files and reopens
 * them as the series. When loaded from a stream, the reading constructor copies both files out of
 * the stream and rebuilds each series from the reader. write emits exactly the layout the reading
 * constructor consumes.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;
import com.sap.jvm.profiling.util.dataset.TimeSeries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public abstract class AbstractTimeSeriesCollection extends AbstractResource implements TimeSeriesCollection 
{
	// The list type of every index is stored along with the data, so that a reader
	// can verify that each index holds the type it expects.
	private static final int VERSION = 1;
	/**
	 * Codes returned by getListTypes; they are written once per index so the reading side can
	 * compare them.
	 */
	protected static final int XY_LIST = 0;
	protected static final int DATA_XY_LIST = 1;
	protected static final int X_EVENT_LIST = 2;
	
	/**
	 * Indexed by series position; at each index at most one of the three arrays holds a builder,
	 * chosen by list type. All three are set to null once convert has run.
	 */
	protected XYListBuilder[] builders;
	protected DataXYListBuilder[] dataBuilders;
	protected XEventListBuilder[] eventBuilders;
	
	/**
	 * In the building path every entry stays null until convert fills it, so series must not be
	 * read or written before that.
	 */
	private WritableTimeSeries[] series;
	/**
	 * Main file shared by all compacted series; dataFilename is its companion for per-point data.
	 * A prefix "p" gives "p.dat" and "p-data.dat".
	 */
	private final File filename;
	private final File dataFilename;

	protected AbstractTimeSeriesCollection(ResourceName name) throws IOException
	{
		super(name);
		
		this.filename = getFileName(false);
		this.dataFilename = getFileName(true);
		
		// getListTypes is called from this constructor, before any subclass field initializers
		// have run, so its answer must not depend on subclass fields.
		int[] listTypes = getListTypes();
		
		builders = new XYListBuilder[listTypes.length];
		dataBuilders = new DataXYListBuilder[listTypes.length];
		eventBuilders = new XEventListBuilder[listTypes.length];
		series = new WritableTimeSeries[listTypes.length];
		
		for(int i =0; i < listTypes.length; i++) 
		{
			if (listTypes[i] == XY_LIST) 
			{
				// Each builder gets its own temporary file, for example "p-3.dat" for index 3.
				builders[i] = new XYListBuilder(getFileName(i));
			}
			else if (listTypes[i] == DATA_XY_LIST) 
			{
				dataBuilders[i] = new DataXYListBuilder(getFileName(i), getDataFileName(i), getConverter(i));
			}
			else if(listTypes[i] == X_EVENT_LIST) 
			{
				eventBuilders[i] = new XEventListBuilder(getFileName(i), getConverter(i));
			}
		}
	}

	protected AbstractTimeSeriesCollection(ResourceName name, ResourceReader reader, ProgressReporter reporter, String text) throws IOException
	{
		super(name);
		// The stream layout read here, in order: version, both file lengths, the raw bytes of both
		// files, the series count, one type code per series, then each series' own data.
		reader.readVersion(VERSION);
		long work = reader.readInt64();
		long dataWork = reader.readInt64();
		// Total progress equals the byte count of both files, since the copies below report every
		// chunk they move.
		reporter.addWork(text, work + dataWork);
		
		filename = getFileName(false);
		dataFilename = getFileName(true);
		
		// The raw bytes are copied to disk so that FileCollection can later seek into them by
		// offset.
		FileOutputStream fos = new FileOutputStream(filename);
		copy(reader, fos, work, reporter);
		fos.close();
		
		fos = new FileOutputStream(dataFilename);
		copy(reader, fos, dataWork, reporter);
		fos.close();
		
		FileCollection fileCollection = new FileCollection(filename);
		FileCollection dataFileCollection = new FileCollection(dataFilename);
		
		// The count must equal the number of list types, or loading stops with an IOException.
		int nrOfSeries = reader.readInt32();
		series = new WritableTimeSeries[nrOfSeries];
		
		int[] listTypes = getListTypes();
		 
		if (nrOfSeries != listTypes.length) 
		{
			throw new IOException("Expected " + listTypes.length + " but got " + nrOfSeries);
		}
		
		// All type codes are checked before any series is built, so a mismatch fails before the
		// per-series data is touched.
		for (int i = 0; i < nrOfSeries; i++)
		{
			int type = reader.readInt32();

			if (type != listTypes[i]) 
			{
				throw new IOException("Expected type " + listTypes[i] + " but got " + type);
			}
		}
		
		for (int i = 0; i < nrOfSeries; i++) 
		{
			if (listTypes[i] == XY_LIST) 
			{
				series[i] = new Uint16BasedXYList(fileCollection, reader, reporter);
			}
			else if (listTypes[i] == DATA_XY_LIST) 
			{
				series[i] = new Uint16BasedDataXYList(fileCollection, dataFileCollection, getConverter(i), reader, reporter);
			}
			else if(listTypes[i] == X_EVENT_LIST) 
			{  
				series[i] = new XEventListImpl(fileCollection, getConverter(i), reader, reporter);
			}
			else 
			{
				// Reached only when getListTypes itself yields a code other than the three known
				// ones, because the check above only compares the stream against it.
				throw new IOException("Got unknown type " + listTypes[i] + " for index " + i);
			}
		}
	}
	
	/**
	 * Turns the builders into compacted series written into the two files. It can run once, since
	 * it sets the builder arrays to null at the end.
	 */
	protected void convert(ProgressReporter reporter) throws IOException {
		// Progress work counts only plain and data XY builders; event builders add nothing to the
		// total.
		long work = 0;
		for (XYListBuilder b : builders) 
		{
			if (b != null) 
			{
				work += b.getSize();
			}
		}
		
		for (DataXYListBuilder b : dataBuilders) 
		{
			if (b != null) 
			{
				work += b.getSize();
			}
		}
		
		reporter.setWork(I18n.___2("Compacting the graphs... (<%> %)"), work);
		
		// Each creator reserves one slot per series; a data series uses the same index in both
		// files.
		FileCollectionCreator fcc = new FileCollectionCreator(filename, series.length);
		FileCollectionCreator dfcc = new FileCollectionCreator(dataFilename, series.length);

		for (int i = 0; i < series.length; i++)
		{
			XYListBuilder builder = builders[i];
			
			if (builder != null) 
			{
				// The finally block closes the builder even when compaction fails, which releases
				// its temporary files.
				try
				{
					series[i] = new Uint16BasedXYList(fcc.getWriter(i), builder, reporter);
				}
				finally
				{
					builder.close();
				}
			}
			
			DataXYListBuilder dataBuilder = dataBuilders[i];
			
			if (dataBuilder != null)
			{
				try
				{
					series[i] = new Uint16BasedDataXYList(fcc.getWriter(i), dfcc.getWriter(i), dataBuilder, reporter);
				}
				finally
				{
					dataBuilder.close();
				}
			}
			
			XEventListBuilder eventBuilder = eventBuilders[i];
			
			if (eventBuilder != null) 
			{
				series[i] = new XEventListImpl(fcc.getWriter(i), eventBuilder);
			}
		}
		
		// Both creators are finished before the files are reopened for reading below.
		fcc.finish();
		dfcc.finish();
		
		FileCollection col = new FileCollection(filename);
		FileCollection dataCol = new FileCollection(dataFilename);
		
		for (int i=0; i<series.length; i++)
		{
			// Every index needs a builder from the constructor, because series[i] is dereferenced
			// here.
			series[i].assignFile(col,i,dataCol,i);
		}
		
		builders = null;
		dataBuilders = null;
		eventBuilders = null;
	}
	
	protected abstract int[] getListTypes();
	
	protected abstract DataConverter getConverter(int index); 
	
	/**
	 * Per-series temporary name, for example prefix "p" and series 2 give "p-2.dat".
	 */
	private File getFileName(int series) 
	{
		ResourceManager manager = getResourceName().getResourceManager();
		String prefix = manager.getAddonPrefix(getResourceName());
		
		return new File(prefix + "-" + series + ".dat");
	}
	
	private File getFileName(boolean data) 
	{
		ResourceManager manager = getResourceName().getResourceManager();
		String prefix = manager.getAddonPrefix(getResourceName());
		
		return new File(prefix  + (data ? "-data" : "") + ".dat");
	}
	
	/**
	 * Per-series data name, for example "p-data-2.dat" for series 2.
	 */
	private File getDataFileName(int series) 
	{
		ResourceManager manager = getResourceName().getResourceManager();
		String prefix = manager.getAddonPrefix(getResourceName());
		
		return new File(prefix + "-data-" + series + ".dat");
	}
	
	/**
	 * Mirrors the reading constructor step by step; changing the order here means changing it
	 * there too.
	 */
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
	{
		writer.writeVersion(VERSION);
		long len = filename.length();
		long dataLen = dataFilename.length();
		writer.writeInt64(len);
		writer.writeInt64(dataLen);
		// The copy helper opens nothing itself but closes the file it is given, even on failure.
		copy(new RandomAccessFile(filename, "r"), writer, len, reporter);
		copy(new RandomAccessFile(dataFilename, "r"), writer, dataLen, reporter);
		writer.writeInt32(series.length);
		
		for (int t : getListTypes()) 
		{
			writer.writeInt32(t);
		}

		for (WritableTimeSeries s : series)
		{
			s.write(writer, reporter);
		}
	}
	
	/**
	 * Counts only the bytes of both files; the per-series writes that follow add no planned work.
	 */
	public long calculateWriteWork() 
	{
		return filename.length() + dataFilename.length();
	}

	public int getNrOfTimeSeries()
	{
		return series.length;
	}

	public TimeSeries getTimeSeries(int i)
	{
		return series[i];
	}

	public boolean isModifiable()
	{
		return false;
	}

	public ResourceName[] getDependents()
	{
		return null;
	}

	/**
	 * Moves exactly bytesToCopy bytes in chunks of at most 8192. For 20000 bytes the chunks are
	 * 8192, 8192 and 3616, after which len and rest reach 0. For zero bytes the buffer is empty
	 * and the loop never runs.
	 */
	private static void copy(ResourceReader rr, OutputStream os, long bytesToCopy, ProgressReporter pr) throws IOException
	{
		byte[] buffer = new byte[(int) Math.min(bytesToCopy, 8192)];
		int len = buffer.length;
		long rest = bytesToCopy;

		while (rest > 0)
		{
			rr.readBytes(buffer, 0, len);
			os.write(buffer, 0, len);
			pr.reportWorkOrThrow(len);
			rest -= len;
			// Shrinks len only for the last, partial chunk, so no more bytes are read than
			// requested.
			len = (int) Math.min(len, rest);
		}

	}

	/**
	 * Same chunked copy in the writing direction; readFully fails with an exception if the file
	 * holds fewer bytes than requested.
	 */
	private static void copy(RandomAccessFile raf, ResourceWriter writer, long bytesToCopy, ProgressReporter pr)
			throws IOException
	{
		try
		{
			byte[] buffer = new byte[(int) Math.min(bytesToCopy, 8192)];
			int len = buffer.length;
			long rest = bytesToCopy;

			while (rest > 0)
			{
				raf.readFully(buffer, 0, len);
				writer.writeBytes(buffer, 0, len);
				pr.reportWorkOrThrow(len);
				rest -= len;
				len = (int) Math.min(len, rest);
			}
		}
		finally
		{
			raf.close();
		}
	}
}
