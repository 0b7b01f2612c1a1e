/*
 * Walks the I/O trace of a snapshot one event at a time, yielding file open, read, write and close
 * events that pass an optional file filter and an optional thread filter and whose stack the
 * extractor accepts. The reader pushes each decoded event into the handle callbacks, which store
 * it in a per-kind field, and next() pulls packets until one of those fields holds a matching
 * event. Open events also record a descriptor-to-filename mapping, which read, write and close
 * events use to find their file. The count, byte, time and name accessors describe whatever event
 * next() left in place, and the stack queries delegate to the extractor.
 */
package com.sap.jvm.profiling.snapshot.impl.io.util;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.io.event.FileCloseEvent;
import com.sap.jvm.profiling.io.event.FileNotFoundEvent;
import com.sap.jvm.profiling.io.event.FileOpenEvent;
import com.sap.jvm.profiling.io.event.FileReadEvent;
import com.sap.jvm.profiling.io.event.FileWriteEvent;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.io.response.DisableIOTraceResponse;
import com.sap.jvm.profiling.io.response.EnableIOTraceResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.io.IOSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.resource.RootIterator;
import com.sap.jvm.profiling.snapshot.impl.resource.StackExtractor;
import com.sap.jvm.profiling.snapshot.impl.resource.StackIterationResult;
import com.sap.jvm.profiling.snapshot.io.IOEventIterator;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves both as the caller-facing iterator and as the reader's event handler, so callers must get
 * true from next() before using the current-event accessors.
 */
public final class IOEventIteratorImpl implements IOEventIterator,
    IOEventHandler,
    StackIterationResult {

  private final ProfilingReader reader;
  private final ProgressReporter reporter;
  
  /**
   * Set by the handle callbacks while a packet is read and cleared at the start of each next(); a
   * null field means that kind of event is not current.
   */
  private FileOpenEvent currentFileOpenEvent;
  private FileReadEvent currentFileReadEvent;
  private FileWriteEvent currentFileWriteEvent;
  private FileCloseEvent currentFileCloseEvent;
  
  private final ThreadManager threadManager;
  
  /**
   * Filled only from open events and never emptied, so a later open of the same descriptor
   * replaces its name, and a descriptor opened before tracing began has no entry.
   */
  private Map <Long, UTF8String> fd2Filename;
  
  private final StackExtractor extractor;
  
  private FileFilter fileFilter;
  private ThreadFilter threadFilter;
 
  /**
   * Filters come from the resource name's elements, and null means no filtering of that kind.
   * Progress work is set to the packet count so that next() can report the number of packets read
   * against it.
   */
  private IOEventIteratorImpl(IOSnapshot snapshot, ResourceName name, ProgressReporter reporter, String message) 
      throws OperationCanceledException {
    reader = snapshot.getEventReader(reporter);
    threadManager = reader.getThreadManager();
    this.extractor = new StackExtractor(name, true);
    this.fileFilter = IOTraceNameExtractor.getFileFilter(name);
    this.threadFilter = IOTraceNameExtractor.getThreadFilter(name);
    this.reporter = reporter;
    this.reporter.setWork(message, reader.getNrOfPacketsToRead());
    this.fd2Filename = new HashMap<Long, UTF8String>();
    this.reader.registerIOEventHandler(this);
  }

  public IOEventIteratorImpl(IOSnapshot snapshot, ProgressReporter reporter, String message) 
      throws OperationCanceledException {
    this(snapshot, snapshot.asResourceName(), reporter, message);
  }
  
  public IOEventIteratorImpl(ResourceName name, ProgressReporter reporter, String message) 
      throws OperationCanceledException {
    // The snapshot found through the session's resource manager is cast to IOSnapshotImpl, so a
    // snapshot of another type fails here with a ClassCastException.
    this((IOSnapshotImpl)SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), 
        name, reporter, message);
  }
  
  /**
   * Kinds are checked in the order open, read, write, close, and the first one passing the file
   * filter, thread filter and stack extraction is returned. A packet that yields no accepted event
   * just moves the loop on to the next packet. The reader is closed both at end of input and when
   * an IOException escapes.
   */
  public boolean next() throws IOException {
    // Callbacks only set the fields for events in the packets read next, so without this reset an
    // event returned last time would be tested and returned again.
    this.currentFileOpenEvent = null;
    this.currentFileReadEvent = null;
    this.currentFileWriteEvent = null;
    this.currentFileCloseEvent = null;
    
    try {
      // Reading a packet dispatches its events to the handle(...) callbacks, which set the current events
      while (this.reader.nextPacket() != null) {
        // A false from the reporter means the work was canceled, which ends iteration with an
        // exception instead of a false return.
        if (!this.reporter.report(this.reader.getNrOfReadPackets())) {
          throw new OperationCanceledException();
        }
        if (this.currentFileOpenEvent != null ||
            this.currentFileReadEvent != null ||
            this.currentFileCloseEvent != null ||
            this.currentFileWriteEvent != null) {
          if (this.currentFileOpenEvent != null) {
            // Open events carry their own file name, while the other kinds must look theirs up by
            // descriptor.
            if (this.appliesFileFilter(this.currentFileOpenEvent.getFilename(), this.currentFileOpenEvent.getId())) {
              if (this.appliesThreadFilter(this.currentFileOpenEvent.getThreadIndex())) {
                // setStack decides whether the event's stack is kept, so an event can pass both
                // filters and still be skipped here.
                if (this.extractor.setStack(this.currentFileOpenEvent.getStackTraceIndex())) {
                  return true;
                }
              }
            }
            // A rejected event is nulled so the getters do not report it if a later kind from the
            // same packet is returned.
            this.currentFileOpenEvent = null;
          }
          if (this.currentFileReadEvent != null) {
            // With no recorded open for this descriptor, the filter receives a null file name.
            if (this.appliesFileFilter(this.fd2Filename.get(this.currentFileReadEvent.getFd()), this.currentFileReadEvent.getId())) {
              if (this.appliesThreadFilter(this.currentFileReadEvent.getThreadIndex())) {
                if (this.extractor.setStack(this.currentFileReadEvent.getStackTraceIndex())) {
                  return true;
                }
              }
            }
            this.currentFileReadEvent = null;
          }
          if (this.currentFileWriteEvent != null) {
            if (this.appliesFileFilter(this.fd2Filename.get(this.currentFileWriteEvent.getFd()), this.currentFileWriteEvent.getId())) {
              if (this.appliesThreadFilter(this.currentFileWriteEvent.getThreadIndex())) {
                if (this.extractor.setStack(this.currentFileWriteEvent.getStackTraceIndex())) {
                  return true;
                }
              }
            }
            this.currentFileWriteEvent = null;
          }
          if (this.currentFileCloseEvent != null) {
            if (this.appliesFileFilter(this.fd2Filename.get(this.currentFileCloseEvent.getFd()), this.currentFileCloseEvent.getId())) {
              if (this.appliesThreadFilter(this.currentFileCloseEvent.getThreadIndex())) {
                if (this.extractor.setStack(this.currentFileCloseEvent.getStackTraceIndex())) {
                  return true;
                }
              }
            }
            this.currentFileCloseEvent = null;
          }
        }
      }
    } catch (IOException ex) {
      this.reader.close();
      throw ex;
    }
    this.reader.close();
    return false;

  }
  
  public ProfilingSession getSession() {
    return this.extractor.getSession();
  }

  public FileOpenEvent getFileOpenEvent() {
    return this.currentFileOpenEvent;
  }

  public FileReadEvent getFileReadEvent() {
    return this.currentFileReadEvent;
  }

  public FileWriteEvent getFileWriteEvent() {
    return this.currentFileWriteEvent;
  }

  public FileCloseEvent getFileCloseEvent() {
    return this.currentFileCloseEvent;
  }

  public ThreadInfo getThreadInfo(char threadIndex) {
    return this.threadManager.getThreadInfo(threadIndex);
  }

  public void handle(EnableIOTraceResponse response) {
  }

  public void handle(DisableIOTraceResponse response) {
  }

  public void handle(FileOpenEvent event) {
    this.currentFileOpenEvent = event;
    // Recording the descriptor here lets later read, write and close events on it be filtered and
    // named by file.
    this.fd2Filename.put(event.getFd(), event.getFilename());
  }

  public void handle(FileNotFoundEvent event) {
  }

  public void handle(FileReadEvent event) {
    this.currentFileReadEvent = event;
  }

  public void handle(FileWriteEvent event) {
    this.currentFileWriteEvent = event;
  }

  public void handle(FileCloseEvent event) {
    this.currentFileCloseEvent = event;
  }

  public StackFrames getStack() {
    return this.extractor.getStack();
  }

  /**
   * Falls back to an empty string rather than null when no open was seen for the descriptor.
   */
  public UTF8String getFilename(long fd) {
    UTF8String result = this.fd2Filename.get(fd);
    if (result == null) {
      result = UTF8Creator.create("");
    }
    return result;
  }

  /**
   * The counts are 0 or 1 because each accepted step exposes a single event of each kind at most.
   */
  public int getOpenCount() {
    return (this.currentFileOpenEvent != null) ? 1 : 0;
  }

  public int getCloseCount() {
    return (this.currentFileCloseEvent != null) ? 1 : 0;
  }

  public int getNrOfReadOperations() {
    return (this.currentFileReadEvent != null) ? 1 : 0;
  }

  public int getNrOfWriteOperations() {
    return (this.currentFileWriteEvent != null) ? 1 : 0;
  }

  /**
   * The byte and time getters return 0 unless their event kind is current, so summing them over
   * all steps counts each event once.
   */
  public int getNrOfReadBytes() {
    return (this.currentFileReadEvent != null) ? this.currentFileReadEvent.getNrOfReadBytes() : 0;
  }

  public long getReadTime() {
    return (this.currentFileReadEvent != null) ? this.currentFileReadEvent.getDuration() : 0; 
  }

  public long getWriteTime() {
    return (this.currentFileWriteEvent != null) ? this.currentFileWriteEvent.getDuration() : 0; 
  }

  public int getNrOfWrittenBytes() {
    return (this.currentFileWriteEvent != null) ? this.currentFileWriteEvent.getNrOfWrittenBytes() : 0; 
  }

  
  /**
   * Preference order is read, write, open, close, which differs from the order used by
   * getFilename; 0 is returned when no event is current.
   */
  public char getThreadIndex() {
    if (this.currentFileReadEvent != null) {
      return this.currentFileReadEvent.getThreadIndex();
    } else if (this.currentFileWriteEvent != null) {
      return this.currentFileWriteEvent.getThreadIndex();
    } else if (this.currentFileOpenEvent != null) {
      return this.currentFileOpenEvent.getThreadIndex();
    } else if (this.currentFileCloseEvent != null) {
      return this.currentFileCloseEvent.getThreadIndex();
    }
    return 0;
  }

  /**
   * Preference order is open, close, read, write; for descriptor-based events the name comes from
   * the open mapping, or is empty when none was recorded.
   */
  public UTF8String getFilename() {
    if (this.currentFileOpenEvent != null) {
      return this.currentFileOpenEvent.getFilename();
    } else if (this.currentFileCloseEvent != null) {
      return this.getFilename(this.currentFileCloseEvent.getFd());
    } else if (this.currentFileReadEvent != null) {
      return this.getFilename(this.currentFileReadEvent.getFd());
    } else if (this.currentFileWriteEvent != null) {
      return this.getFilename(this.currentFileWriteEvent.getFd());
    } else { 
      return UTF8Creator.create("");
    }
  }
  
  public MethodFilter getMethodFilter() {
    return this.extractor.getMethodFilter();
  }
  
  public int getBottomRoot() {
    return this.extractor.getBottomRoot();
  }

  public RootIterator getBottomToTopRootIterator() {
    return this.extractor.getBottomToTopRootIterator();
  }
  
  public int getTopSelfRoot() {
    return this.extractor.getTopSelfRoot();
  }
  
  public int getTopNonSelfRoot() {
    return this.extractor.getTopNonSelfRoot();
  }
  
  public RootIterator getTopToBottomRootIterator() {
    return this.extractor.getTopToBottomRootIterator();
  }

  public boolean hasSelfRoot() {
    return this.extractor.hasSelfRoot();
  }

  public boolean isSelfRoot(int root) {
    return this.extractor.isSelfRoot(root);
  }
  
  public MethodFilter getInlineFilter() {
    return this.extractor.getInlineFilter();
  }
  
  public boolean isTopOfStack(int index) {
    return this.extractor.isTopOfStack(index);
  }
  
  public int getTopOfStackIndex() {
    return this.extractor.getTopOfStackIndex();
  }

  public boolean isInlinedAwayCalled(int index) {
    return this.extractor.isInlinedAwayCalled(index);
  }

  public ClassObject getInlinedAwayClass() {
    return this.extractor.getInlinedAwayClass();
  }

  public ClassLoaderObject getInlinedAwayClassLoader() {
    return this.extractor.getInlinedAwayClassLoader();
  }

  public MethodObject getInlinedAwayMethod() {
    return this.extractor.getInlinedAwayMethod();
  }

  public PackageName getInlinedAwayPackage() {
    return this.extractor.getInlinedAwayPackage();
  }

  public boolean isInlinedAwayCalling(int index) {
    return this.extractor.isInlinedAwayCalling(index);
  }
  
  /**
   * A null filter accepts every file.
   */
  private boolean appliesFileFilter(final UTF8String filename, final long fileId) {
    return (this.fileFilter == null) || this.fileFilter.applies(filename, fileId);
  }
  
  /**
   * The thread filter is tested against the ThreadInfo that the thread manager holds for the
   * event's thread index.
   */
  private boolean appliesThreadFilter(final char threadIndex) {
    return (this.threadFilter == null) || this.threadFilter.applies(this.threadManager.getThreadInfo(threadIndex));
  }


}
