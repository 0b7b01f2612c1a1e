/*
 * Builds one thread's full snapshot from a binary stream by running the time, memory, state,
 * application and I/O decoders in sequence on the same stream. readThreadSnapshots reads a thread
 * count and then that many snapshots back to back.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.monitor.vm.ThreadAppInfo;
import com.sap.jvm.monitor.vm.ThreadIoInfo;
import com.sap.jvm.monitor.vm.ThreadMemoryInfo;
import com.sap.jvm.monitor.vm.ThreadSnapshot;
import com.sap.jvm.monitor.vm.ThreadStateInfo;
import com.sap.jvm.monitor.vm.ThreadTimeInfo;

import java.io.DataInputStream;
import java.io.IOException;

public class ThreadSnapshotImpl implements ThreadSnapshot {
    private final long threadId;
    private final ThreadTimeInfo timeInfo;
    private final ThreadMemoryInfo memoryInfo;
    private final ThreadStateInfo stateInfo;
    private final ThreadAppInfo appInfo;
    private final ThreadIoInfo ioInfo;
    
    /**
     * Reads a thread count followed by that many thread snapshots.
     * @param stream
     * @return the snapshots read from the stream
     * @throws IOException
     */
    public static ThreadSnapshotImpl[] readThreadSnapshots(DataInputStream stream) throws IOException {
      // A count of zero yields an empty array. An IOException partway through propagates, so the
      // snapshots already read are never returned.
      int nrOfThreads = stream.readInt();
      ThreadSnapshotImpl[] result = new ThreadSnapshotImpl[nrOfThreads];
      for (int i = 0; i < nrOfThreads; i++){
          result[i] = new ThreadSnapshotImpl(stream);
      }
      return result;
    }
    
    public ThreadSnapshotImpl(DataInputStream stream) throws IOException {
        // This order is the wire layout. Each sub-decoder consumes only its own section and leaves
        // the stream at the start of the next, so reordering these lines misaligns every later
        // read.
        this.threadId   = stream.readLong();
        this.timeInfo   = new ThreadTimeInfoImpl(stream);
        this.memoryInfo = new ThreadMemoryInfoImpl(stream);
        this.stateInfo  = new ThreadStateInfoImpl(stream);
        this.appInfo    = new ThreadAppInfoImpl(stream);
        this.ioInfo     = new ThreadIoInfoImpl(stream);
    }
    
    @Override
    public long getThreadId() {
        return this.threadId;
    }

    @Override
    public ThreadTimeInfo getThreadTimeInfo() {
        return this.timeInfo;
    }

    @Override
    public ThreadMemoryInfo getThreadMemoryInfo() {
        return this.memoryInfo;
    }
    
    @Override
    public ThreadStateInfo getThreadStateInfo() {
        return this.stateInfo;
    }

    @Override
    public ThreadAppInfo getThreadAppInfo() {
        return this.appInfo;
    }

    @Override
    public ThreadIoInfo getThreadIoInfo() {
        return this.ioInfo;
    }
}
