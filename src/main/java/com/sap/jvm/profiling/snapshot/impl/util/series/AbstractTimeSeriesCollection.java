/*
 * Manages a fixed set of time series whose contents live in two addon files, one for the main
 * series data and one for extra data. A newly created collection starts with one builder per
 * series of the kind getListTypes names. convert then packs all builders into numbered slots of
 * the two files and replaces them with finished series. A collection read from a snapshot instead
 * copies both files out of the stream, checks the series count and types against getListTypes, and
 * opens each series over those files. write emits exactly the layout the reading constructor
 * expects.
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

public abstract class AbstractTimeSeriesCollection extends AbstractResource implements TimeSeriesCollection {
  /**
   * Tags the layout written by write and checked first by the reading constructor.
   */
  private static final int VERSION = 1;
  /**
   * Type codes returned by getListTypes; write also stores one per series, and the reading
   * constructor compares them.
   */
  protected static final int XY_LIST = 0;
  protected static final int DATA_XY_LIST = 1;
  protected static final int X_EVENT_LIST = 2;
  
  /**
   * Parallel arrays indexed by series; for each index at most the one matching its type holds a
   * builder. They are filled only by the creating constructor and set to null by convert.
   */
  protected XYListBuilder[] builders;
  protected DataXYListBuilder[] dataBuilders;
  protected XEventListBuilder[] eventBuilders;
  
  /**
   * Set by the reading constructor, or by convert for a newly created collection; until convert
   * runs, its slots are null.
   */
  private WritableTimeSeries[] series;
  /**
   * filename holds the main data of all series and dataFilename their extra data, each split into
   * per-series slots.
   */
  private final File filename;
  private final File dataFilename;
  
  protected AbstractTimeSeriesCollection(ResourceName name) throws IOException {
    super(name);
    filename = getFileName(false);
    dataFilename = getFileName(true);
    // Called from this constructor before any subclass field is initialised, so an implementation
    // must not rely on its own instance fields.
    int[] listTypes = getListTypes();
    builders = new XYListBuilder[listTypes.length];
    dataBuilders = new DataXYListBuilder[listTypes.length];
    eventBuilders = new XEventListBuilder[listTypes.length];
    series = new WritableTimeSeries[listTypes.length];
    for (int i = 0; i < listTypes.length; i++) {
      if (listTypes[i] == XY_LIST) {
        // Each builder works on its own per-index file, for example prefix-3.dat, and data
        // builders also on prefix-data-3.dat.
        builders[i] = new XYListBuilder(getFileName(i));
      } else if (listTypes[i] == DATA_XY_LIST) {
        dataBuilders[i] = new DataXYListBuilder(getFileName(i), getDataFileName(i), getConverter(i));
      } else if (listTypes[i] == X_EVENT_LIST) {
        eventBuilders[i] = new XEventListBuilder(getFileName(i), getConverter(i));
      }
    }
  }
  
  protected AbstractTimeSeriesCollection(ResourceName name, ResourceReader reader, ProgressReporter reporter,
    String message) throws IOException {
    super(name);
    reader.readVersion(VERSION);
    // Two byte counts precede the file contents; their sum is registered as work before copying,
    // so progress covers both copies.
    long work = reader.readInt64();
    long dataWork = reader.readInt64();
    reporter.addWork(message, work + dataWork);
    filename = getFileName(false);
    dataFilename = getFileName(true);
    
    // The raw bytes are copied into local files first because the series opened below read their
    // data through FileCollection over these files.
    FileOutputStream fos = new FileOutputStream(filename);
    copy(reader, fos, work, reporter);
    fos.close();
    fos = new FileOutputStream(dataFilename);
    copy(reader, fos, dataWork, reporter);
    fos.close();
    FileCollection fileCollection = new FileCollection(filename);
    FileCollection dataFileCollection = new FileCollection(dataFilename);
    
    int nrOfSeries = reader.readInt32();
    series = new WritableTimeSeries[nrOfSeries];
    int[] listTypes = getListTypes();
    
    // The stored count and every stored type must equal what this subclass declares; otherwise an
    // IOException is thrown, so a snapshot with a different series layout is rejected.
    if (nrOfSeries != listTypes.length) {
      throw new IOException("Expected " + listTypes.length + " but got " + nrOfSeries);
    }
    
    for (int i = 0; i < nrOfSeries; i++) {
      int type = reader.readInt32();
      
      if (type != listTypes[i]) {
        throw new IOException("Expected type " + listTypes[i] + " but got " + type);
      }
    }
    
    
    // All types are read before any series body because write emits every type first; each series
    // then reads its own part of the stream in index order.
    for (int i = 0; i < nrOfSeries; i++) {
      if (listTypes[i] == XY_LIST) {
        series[i] = new Uint16BasedXYList(fileCollection, reader, reporter);
      } else if (listTypes[i] == DATA_XY_LIST) {
        series[i] = new Uint16BasedDataXYList(fileCollection, dataFileCollection, getConverter(i), reader, reporter);
      } else if (listTypes[i] == X_EVENT_LIST) {
        series[i] = new XEventListImpl(fileCollection, getConverter(i), reader, reporter);
      } else {
        throw new IOException("Got unknown type " + listTypes[i] + " for index " + i);
      }
    }
  }
  
  /**
   * Sums the sizes of the XY and data builders as work; event builders add nothing to it.
   */
  protected void convert(ProgressReporter reporter) throws IOException {
    long work = 0;
    
    for (XYListBuilder builder : builders) {
      if (builder != null) {
        work += builder.getSize();
      }
    }
    for (DataXYListBuilder dataBuilder : dataBuilders) {
      if (dataBuilder != null) {
        work += dataBuilder.getSize();
      }
    }
    
    reporter.setWork(I18n._s("Compacting the graphs... (<%> %)"), work);
    // Each creator gets one slot per series, and slot i of both files receives series i.
    FileCollectionCreator fcc = new FileCollectionCreator(filename, series.length);
    FileCollectionCreator dfcc = new FileCollectionCreator(dataFilename, series.length);
    
    for (int i = 0; i < series.length; i++) {
      XYListBuilder builder = builders[i];
      
      if (builder != null) {
        try {
          series[i] = new Uint16BasedXYList(fcc.getWriter(i), builder, reporter);
        } finally {
          // The builder is closed in finally, so its resources are released even if building the
          // compact series fails.
          builder.close();
        }
      }
      
      DataXYListBuilder dataBuilder = dataBuilders[i];
      
      if (dataBuilder != null) {
        try {
          series[i] = new Uint16BasedDataXYList(fcc.getWriter(i), dfcc.getWriter(i), dataBuilder, reporter);
        } finally {
          dataBuilder.close();
        }
      }
      
      XEventListBuilder eventBuilder = eventBuilders[i];
      
      if (eventBuilder != null) {
        series[i] = new XEventListImpl(fcc.getWriter(i), eventBuilder);
      }
    }
    
    // The combined files are opened for reading only after both creators have finished.
    fcc.finish();
    dfcc.finish();
    
    FileCollection collection = new FileCollection(filename);
    FileCollection dataCollection = new FileCollection(dataFilename);
    
    // Each series is bound to slot i of both combined files, the same index it was written to.
    for (int i = 0; i < series.length; i++) {
      series[i].assignFile(collection, i, dataCollection, i);
    }
    
    builders = null;
    dataBuilders = null;
    eventBuilders = null;
  }
  
  protected abstract int[] getListTypes();
  
  protected abstract DataConverter getConverter(int index);
  
  /**
   * With addon prefix p and index 3 this gives p-3.dat; the boolean overload gives p.dat or
   * p-data.dat, and getDataFileName gives p-data-3.dat.
   */
  private File getFileName(int index) {
    ResourceManager manager = getResourceName().getResourceManager();
    String prefix = manager.getAddonPrefix(getResourceName());
    return new File(prefix + "-" + index + ".dat");
  }
  
  private File getFileName(boolean isData) {
    ResourceManager manager = getResourceName().getResourceManager();
    String prefix = manager.getAddonPrefix(getResourceName());
    return new File(prefix + (isData ? "-data" : "") + ".dat");
  }
  
  private File getDataFileName(int index) {
    ResourceManager manager = getResourceName().getResourceManager();
    String prefix = manager.getAddonPrefix(getResourceName());
    return new File(prefix + "-data-" + index + ".dat");
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    long len = filename.length();
    long dataLen = dataFilename.length();
    writer.writeInt64(len);
    writer.writeInt64(dataLen);
    copy(new RandomAccessFile(filename, "r"), writer, len, reporter);
    copy(new RandomAccessFile(dataFilename, "r"), writer, dataLen, reporter);
    writer.writeInt32(series.length);
    
    for (int type : getListTypes()) {
      writer.writeInt32(type);
    }
    
    for (WritableTimeSeries list : series) {
      list.write(writer, reporter);
    }
  }
  
  @Override
  public long calculateWriteWork() {
    return filename.length() + dataFilename.length();
  }
  
  @Override
  public int getNrOfTimeSeries() {
    return series.length;
  }
  
  @Override
  public TimeSeries getTimeSeries(int index) {
    return series[index];
  }
  
  @Override
  public boolean isModifiable() {
    return false;
  }
  
  /**
   * Returns null rather than an empty array, so callers must handle null.
   */
  public ResourceName[] getDependents() {
    return null;
  }
  
  /**
   * The buffer holds min(size, 8192) bytes, and each chunk is reported as work. For size 20000 the
   * chunks are 8192, 8192 and 3616. For size 0 the loop never runs.
   */
  private static void copy(ResourceReader reader, OutputStream os, long size, ProgressReporter reporter)
    throws IOException {
    byte[] buffer = new byte[(int)Math.min(size, 8192)];
    int chunk = buffer.length;
    long left = size;
    
    while (left > 0) {
      reader.readBytes(buffer, 0, chunk);
      os.write(buffer, 0, chunk);
      reporter.reportWorkOrThrow(chunk);
      left -= chunk;
      // Once fewer than 8192 bytes are left, the last chunk shrinks to the remainder; after it,
      // left is 0 and the loop ends.
      chunk = (int)Math.min(chunk, left);
    }
  }
  
  /**
   * The file is closed in finally because write opens it inline for this call.
   */
  private static void copy(RandomAccessFile file, ResourceWriter writer, long size, ProgressReporter reporter)
    throws IOException {
    try {
      byte[] buffer = new byte[(int)Math.min(size, 8192)];
      int chunk = buffer.length;
      long left = size;
      
      while (left > 0) {
        file.readFully(buffer, 0, chunk);
        writer.writeBytes(buffer, 0, chunk);
        reporter.reportWorkOrThrow(chunk);
        left -= chunk;
        chunk = (int)Math.min(chunk, left);
      }
    } finally {
      file.close();
    }
  }
  
}
