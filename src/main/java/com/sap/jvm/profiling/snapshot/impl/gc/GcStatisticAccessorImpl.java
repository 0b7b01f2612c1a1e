/*
 * Builds, persists and queries a sparse index into a GC snapshot's event stream. create reads the
 * stream once and, for chosen GcStatistic packets, records a reader bookmark with that statistic's
 * timestamp and GC number in three parallel lists; write and the reading constructor store and
 * restore those lists. The lookup methods pick the nearest bookmark from these lists, reopen the
 * snapshot's event reader there and read forward.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticAccessor;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.pair.LongPair;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Represents a gc statistic accessor
 */
public class GcStatisticAccessorImpl extends AbstractResource implements GcStatisticAccessor {

  /**
   * Spacing, in bytes read, between bookmarks; a smaller value means more bookmarks and shorter
   * forward scans.
   */
  private static final int BOOKMARK_READ_BYTES_DISTANCE = 256 * 1024; // every 256kb a bookmark
  private static final int VERSION = 0;

  /**
   * Entry i of all three lists describes the same GcStatistic, so every addition must touch each
   * list.
   */
  private final ArrayList<Bookmark> bookmarks;
  private final SplitArray64 bookmarkTimes;
  private final SplitArray64 bookmarkIndices;

  private GcStatisticAccessorImpl(ResourceName name) {
    super(name);
    this.bookmarks = new ArrayList<Bookmark>();
    this.bookmarkIndices = new SplitArray64();
    this.bookmarkTimes = new SplitArray64();
  }

  /**
   * Reads what write stores: the version, the entry count, then a bookmark, a timestamp and a GC
   * number for each entry.
   */
  public GcStatisticAccessorImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    super(name);
    reader.readVersion(VERSION);
    int nrOfBookmarks = reader.readInt32();
    this.bookmarks = new ArrayList<Bookmark>(nrOfBookmarks);
    this.bookmarkIndices = new SplitArray64(nrOfBookmarks);
    this.bookmarkTimes = new SplitArray64(nrOfBookmarks);
    ProfilingSession session = name.getSession();
    for(int i = 0; i < nrOfBookmarks; i++){
      this.bookmarks.add(session.readBookmark(reader));
      this.bookmarkTimes.set(i, reader.readInt64());
      this.bookmarkIndices.set(i, reader.readInt64());
    }
  }

  public static GcStatisticAccessorImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    // Stripping the last name element yields the snapshot to index.
    ResourceName snapshotName = name.stripLastElement();
    GcSnapshot snapshot = (GcSnapshot)SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(snapshotName);
    ProfilingReader reader = snapshot.getEventReader(reporter);
    GcStatisticAccessorImpl result = new GcStatisticAccessorImpl(name);
    try{
      reporter.setWork(I18n.___2("Creating the gc statistic accessor ... (<%> %)"), reader.getNrOfPacketsToRead());
      // These hold the byte positions after the last bookmarked statistic and after the latest
      // statistic, plus the latest statistic and a bookmark taken after reading it, so the
      // previous GC can still be bookmarked later.
      long lastReadForBookmark = 0L;
      long lastReadForStatistic = 0L;
      Bookmark lastGcBookmark = null;
      GcStatistic lastStatistic = null;
      ProfilingPacket packet;
      while((packet = reader.nextPacket()) != null){
        reporter.reportNextOrThrow();
        if(packet instanceof GcStatistic){
          GcStatistic statistic = (GcStatistic)packet;
          // The first statistic is always bookmarked, so lookups always have a starting point.
          boolean getBoomark = result.bookmarks.isEmpty();
          if(!getBoomark){
            long bytesSinceLastBookmark = reader.getNrOfReadBytes() - lastReadForBookmark;
            long bytesSinceLastGc = reader.getNrOfReadBytes() - lastReadForStatistic;
            // If more than 256 KB passed since the previous statistic and that statistic was not
            // itself bookmarked (if it were, both distances would match), it is bookmarked now.
            // Example: previous statistic at 100 KB, current one at 500 KB and last bookmark at 0
            // give distances of 400 KB and 500 KB, so the 100 KB statistic is added.
            if(bytesSinceLastGc > BOOKMARK_READ_BYTES_DISTANCE && bytesSinceLastBookmark != bytesSinceLastGc){
              result.bookmarks.add(lastGcBookmark);
              result.bookmarkTimes.resize(result.bookmarkTimes.size() + 1);
              result.bookmarkTimes.set(result.bookmarkTimes.size() - 1, lastStatistic.getTimestamp());
              result.bookmarkIndices.add(lastStatistic.getGcNr());
              // Distances now count from that retroactive bookmark.
              lastReadForBookmark = lastReadForStatistic;
              bytesSinceLastBookmark = reader.getNrOfReadBytes() - lastReadForBookmark;
            }
            // The current statistic is bookmarked once more than 256 KB separate it from the last
            // bookmark.
            if(bytesSinceLastBookmark > BOOKMARK_READ_BYTES_DISTANCE){
              getBoomark = true;
            }
          }
          lastGcBookmark = reader.createBookmark();
          lastReadForStatistic = reader.getNrOfReadBytes();
          lastStatistic = statistic;
          if(getBoomark){
            result.bookmarks.add(lastGcBookmark);
            result.bookmarkTimes.resize(result.bookmarkTimes.size() + 1);
            result.bookmarkTimes.set(result.bookmarkTimes.size() - 1, statistic.getTimestamp());
            result.bookmarkIndices.add(statistic.getGcNr());
            lastReadForBookmark = reader.getNrOfReadBytes();
          }
        }
      }
    }
    finally{
      reader.close();
    }
    return result;
  }

  /**
   * Starts at the last bookmark whose GC number is not above gcId and reads forward. It returns
   * null when gcId is passed or missing, when there are no bookmarks, or when a read fails.
   * Example: numbers [0, 40, 95] with gcId 50 stop at i = 2 and use bookmark 1.
   */
  public GcStatistic getGcStatistic(Snapshot snapshot, long gcId){
    ProgressReporter reporter = new ProgressReporter();
    //search for the bookmark that must also contain the gc id
    int nrOfBookmarks = (int)this.bookmarkIndices.size();
    if(nrOfBookmarks > 0){
      int bookmarkIndex = nrOfBookmarks - 1;
      for(int i = 1; i < nrOfBookmarks; i++){
        if(gcId < this.bookmarkIndices.get(i)){
          bookmarkIndex = i - 1;
          break;
        }
      }
      Bookmark bookmark = this.bookmarks.get(bookmarkIndex);
      ProfilingReader snapshotReader = null;
      try{
        snapshotReader = snapshot.getEventReader(reporter, bookmark);
        ProfilingPacket packet;
        while((packet = snapshotReader.nextPacket()) != null){
          if(packet instanceof GcStatistic){
            GcStatistic statistic = (GcStatistic)packet;
            if(statistic.getGcNr() == gcId){
              return statistic;
            }
            // GC numbers are treated as ascending, so reaching a larger one means gcId is absent.
            if(statistic.getGcNr() > gcId){
              return null;
            }
          }
        }
      }
      catch(IOException e){
        // Errors are only traced, and null is returned.
        Trace.warn("Error reading packets", e);
      }
      finally{
        if(snapshotReader != null){
          snapshotReader.close();
        }
        reporter.finish();
      }
    }
    return null;
  }

  /**
   * Maps a time range to its first and last GC numbers, or to (-1, -1) when there are no bookmarks
   * or a read fails; the stream is read only where the bookmark data cannot fix a boundary.
   */
  public LongPair getGcRangeIds(long fromTime, long toTime) {
    int nrOfBookmarks = this.bookmarks.size();
    LongPair result = new LongPair(-1, -1);
    if(nrOfBookmarks == 0){
      return result;
    }
    int startIndex = nrOfBookmarks - 1;
    int endIndex = nrOfBookmarks - 1;
    // startIndex is the last bookmark not after fromTime, clamped to 0. Example: times [10, 50,
    // 90] give 1 for fromTime 60, 0 for fromTime 5, and the default 2 for fromTime 100.
    for(int i = 0; i < nrOfBookmarks; i++){
      if(this.bookmarkTimes.get(i) > fromTime){
        startIndex = Math.max(0, i - 1);
        break;
      }
    }
    // endIndex is chosen the same way for toTime; if the last bookmark is before toTime, it is
    // used directly.
    if(this.bookmarkTimes.get(nrOfBookmarks - 1) >= toTime){
      for(int i = 0; i < nrOfBookmarks; i++){
        if(this.bookmarkTimes.get(i) > toTime){
          endIndex = Math.max(0, i - 1);
          break;
        }
      }
    }
    else{
      endIndex = nrOfBookmarks - 1;
    }
    Bookmark startBookmark = this.bookmarks.get(startIndex);
    Bookmark endBookmark = this.bookmarks.get(endIndex);
    // Both ends start at their bookmarks' GC numbers and are advanced by counting statistics.
    long start = this.bookmarkIndices.get(startIndex);
    long end = this.bookmarkIndices.get(endIndex);
    ResourceName name = getResourceName();
    Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name.stripLastElement());
    ProgressReporter reporter = new ProgressReporter();
    ProfilingReader snapshotReader = null;
    // The stream is scanned only when the start bookmark is before fromTime and the next bookmark
    // does not hold the directly following GC after fromTime; each statistic read before fromTime
    // adds one to start.
    try{
      //traverse the stream to determine the correct gc ids
      if(this.bookmarkTimes.get(startIndex) < fromTime && 
         (startIndex + 1 >= nrOfBookmarks ||
          this.bookmarkIndices.get(startIndex) + 1 != this.bookmarkIndices.get(startIndex + 1) ||
          this.bookmarkTimes.get(startIndex + 1) <= fromTime)){
        snapshotReader = snapshot.getEventReader(reporter, startBookmark);
        ProfilingPacket packet;
        while((packet = snapshotReader.nextPacket()) != null){
          if(packet instanceof GcStatistic){
            GcStatistic event = (GcStatistic)packet;
            if(event.getTimestamp() >= fromTime){
              break;
            }
            ++start;
          }
        }
        snapshotReader.close();
        snapshotReader = null;
      }
      // When the next bookmark holds the directly following GC and lies after toTime, end grows by
      // one without reading; otherwise each statistic read up to toTime adds one.
      if(this.bookmarkTimes.get(endIndex) < toTime){
        if(endIndex + 1 < nrOfBookmarks && 
           this.bookmarkIndices.get(endIndex) + 1 == this.bookmarkIndices.get(endIndex + 1) &&
           this.bookmarkTimes.get(endIndex + 1) > toTime){
          ++end;
        }
        else{
          snapshotReader = snapshot.getEventReader(reporter, endBookmark);
          ProfilingPacket packet;
          while((packet = snapshotReader.nextPacket()) != null){
            if(packet instanceof GcStatistic){
              GcStatistic event = (GcStatistic)packet;
              if(event.getTimestamp() > toTime){
                break;
              }
              ++end;
            }
          }
        }
      }
      // Keeps end from falling below start.
      end = Math.max(start, end);
      result = new LongPair(start, end);
    }
    catch(IOException e){
      Trace.warn("Error reading gc statistic", e);
    }
    finally{
      if(snapshotReader != null){
        snapshotReader.close();
      }
      reporter.finish();
    }
    return result;
  }

  /**
   * The layout must match the reading constructor.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException{
    writer.writeVersion(VERSION);
    writer.writeInt32(this.bookmarks.size());
    for(int i = 0; i < this.bookmarks.size(); i++){
      this.bookmarks.get(i).write(writer);
      writer.writeInt64(this.bookmarkTimes.get(i));
      writer.writeInt64(this.bookmarkIndices.get(i));
    }
  }

  /**
   * One unit of work per bookmark entry.
   */
  public long calculateWriteWork(){
    return this.bookmarks.size();
  }

  public boolean isModifiable(){
    return false;
  }

  public ResourceName[] getDependents() {
    return new ResourceName[]{};
  }
}
