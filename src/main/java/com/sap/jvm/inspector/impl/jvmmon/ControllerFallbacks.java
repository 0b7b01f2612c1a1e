/*
 * Emulates a profiling server over a socket adapter for a VM that is reached without cluster
 * support, and also offers helpers to put a VM into debug mode. After a fixed greeting, the
 * adapter's streams are wrapped in a typed packet reader and in a writer whose bytes pass through
 * a Deflater at no-compression level. A dispatch loop on a separate thread then hands each
 * packet's reader, writer and target Vm to one handler. Most handlers read a command id and their
 * own arguments, act on the Vm, and write one reply packet with id, timestamp and a supported
 * flag. Handlers that need cluster coordinates resolve them through getId and call cluster natives
 * by reflection.
 */
package com.sap.jvm.inspector.impl.jvmmon;

import com.sap.jvm.impl.monitor.remoteCluster.VmImpl;
import com.sap.jvm.inspector.cluster.ProfilingCluster;
import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterForSocket;
import com.sap.jvm.util.persistence.ContinuedPacketReader;
import com.sap.jvm.util.persistence.TypedPacketReader;
import com.sap.jvm.util.persistence.TypedPacketWriter;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.zip.Deflater;

/**
 * Functionality for debugging and monitoring VM without clustering support.
 */
public class ControllerFallbacks
{
  /**
   * Read once at class initialisation, so setting the property later has no effect; it only gates
   * diagnostic output to stderr.
   */
  private static final boolean DEBUG = "true".equals(System.getProperty(
      ControllerFallbacks.class.getName() + ".debug"
  ));

  public static Vm getLocalVm(BoardWrapper controller)
  {
    // Resolves the VM through the profiling cluster using the controller's process id.
    return ProfilingCluster.getVm(controller.getPid());
  }

  /**
   * Writes the greeting synchronously, then returns while the packet loop runs on its own thread;
   * that thread owns both wrapped streams and closes them when the loop ends.
   */
  public static void simulateProfilingServerForMonitoring(SocketAdapter adapter, final Vm vm, final VmInternals vmInternals) throws IOException
  {
    // Sent raw before the reader and writer wrappers exist, so these bytes are neither packet
    // framed nor deflated.
    adapter.getOutputStream().write(new byte[]{0,1,0,6,0,1,0,6,0,0});
    final TypedPacketReader reader = new TypedPacketReader(
      new ContinuedPacketReader(new BufferedInputStream(adapter.getInputStream()), false)
    );
    // Output chain is packet writer, then BufferedOutputStream, then the anonymous filter, then
    // the adapter; each buffer flush reaches the filter as one array write and is deflated on its
    // own.
    final TypedPacketWriter writer = new TypedPacketWriter(new BufferedOutputStream(new FilterOutputStream(adapter.getOutputStream()) {

      @Override
      public void write(int b) throws IOException
      {
        // Routes single bytes through the array path, because FilterOutputStream.write(byte[])
        // calls the overridden three-argument write, so no byte bypasses the deflater.
        byte[] buf = {(byte)b};
        write(buf);
      }

      @Override
      public void write(byte[] b, int off, int len) throws IOException
      {
        // A fresh Deflater per call makes every chunk a complete, self-contained deflate stream of
        // stored blocks, independent of earlier writes.
        Deflater def = new Deflater(Deflater.NO_COMPRESSION);
        def.setInput(b, off, len);
        byte[] outBuf = new byte[512];
        // While input remains, output is drained in 512-byte rounds, so a chunk larger than the
        // buffer takes several deflate calls.
        while (!def.needsInput())
        {
          int outLen = def.deflate(outBuf);
          out.write(outBuf, 0, outLen);
        }
        // finish and the second drain loop emit the final block and stream end; stopping after the
        // first loop would leave the chunk's stream incomplete.
        def.finish();
        while (!def.finished())
        {
          int outLen = def.deflate(outBuf);
          out.write(outBuf, 0, outLen);
        }
        // end releases the Deflater's native zlib memory right away instead of holding it until
        // the object is collected.
        def.end();
      }
    }));
    // The nested finally closes the writer even when closing the reader throws; any Throwable,
    // including one from the loop, is printed and ends the thread.
    ThreadRunner.run(new Runnable()
    {
      public void run()
      {
        if (DEBUG)
        {
          System.err.println("Starting new profiling server loop");
        }
        try
        {
          try
          {
            simulateProfilingServerLoopForMonitoring(reader, writer, vm, vmInternals);
          }
          finally
          {
            try
            {
              reader.close();
            }
            finally
            {
              writer.close();
            }
          }
        }
        catch (Throwable e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Runs until nextPacket returns false; an IOException from a handler leaves this method and,
   * through the caller's finally blocks, closes both streams.
   */
  private static void simulateProfilingServerLoopForMonitoring(TypedPacketReader reader, TypedPacketWriter writer, Vm vm, VmInternals vmInternals) throws IOException
  {
    while (reader.nextPacket())
    {
      if (DEBUG)
      {
        System.err.println("Got packet type " + reader.getType() + " in profiling server loop simulation");
      }
      switch (reader.getType())
      {
        case 0x00: // STOP_SERVER
          performStopCommand(writer, vm);
          break;
        case 0x1A: // EXEC_GC
          forceGc(reader, writer, vm);
          break;
        // This type reads nothing from the packet and sends no reply.
        case 0x24:
          // Do nothing
          break;
        case 0x49: // MONITOR
          performLegacyMonitoringOperation(reader, writer, vm);
          break;
        case 0x4a: // CHANGE_COMMANDLINE_FLAGS
          changeCommandLineFlags(reader, writer, vm);
          break;
        case 0x4b: // STOP_COMMANDLINE_PROFILING
          stopCommandLineProfiling(reader, writer, vm);
          break;
        case 0x4c: // GET_TRACE_FLAGS
          getTraceFlags(reader, writer, vm);
          break;
        case 0x4d: // SET_TRACE_FLAGS
          setTraceFlags(reader, writer, vm);
          break;
        case 0x4e: // DO_VM_EXIT
          exitVm(reader, writer, false, vm);
          break;
        case 0x4f: // SIMULATE_VM_CRASH
          exitVm(reader, writer, true, vm);
          break;
        case 0x50: // TRIGGER_HEAP_DUMP
          dumpHeap(reader, writer, vm);
          break;
        // Only this handler uses the VmInternals object instead of the Vm.
        case 0x51:
          getVirtualizationInfo(reader, writer, vmInternals);
          break;
        case 0x52: // SET_CORE_SIZE_TO_MAX
          setCoreSizeLimitToMax(reader, writer, vm);
          break;
        case 0x53: // SET_DEFAULT_DEBUGGING_PORT_RANGE
          setDefaultDebuggingPortRange(reader, writer, vm);
          break;
        case 0x54: // OPEN_DEBUGGING_PORT
          openDebuggingPort(reader, writer, vm);
          break;
        case 0x55: // CLOSE_DEBUGGING_PORT
          closeDebuggingPort(reader, writer, vm);
          break;
        default:
          {
            // Unknown types get reply 1076 with command id 0 and the received type number; for
            // type 0x60 the last field is 96. The packet's payload is not read.
            writer.startPacket(1076);
            writer.writeInt64(0L); // command id
            writer.writeInt64(System.currentTimeMillis()); // timestamp
            writer.writeBoolean(true); // supported
            writer.writeInt32(reader.getType());
            writer.finishAndFlushPacket();
          }
      }
    }
  }

  /**
   * Replies with packet 1077 holding a count followed by key and value string pairs; a null
   * vmInternals gives count 0 and no pairs.
   */
  private static void getVirtualizationInfo(TypedPacketReader reader, TypedPacketWriter writer, VmInternals vmInternals) throws IOException
  {
    // Read command id
    long id = reader.readInt64();

    writer.startPacket(1077);
    writer.writeInt64(id); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(true); // supported

    if (vmInternals != null)
    {
      Properties props = vmInternals.getVirtualizationInfo();
      // The count precedes the pairs so the reader knows how many string pairs follow.
      writer.writeInt32(props.size()); // property count
      for (Object key : props.keySet())
      {
        writer.writeString(key.toString());
        writer.writeString(props.getProperty((String)key));
      }
    }
    else
    {
      writer.writeInt32(0); // property count
    }
    writer.finishAndFlushPacket();
  }

  /**
   * If reading the flags throws, the reply has supported false plus the error text, and the list
   * is still sent from the empty set, so each flag is reported as not set.
   */
  private static void getTraceFlags(TypedPacketReader reader, TypedPacketWriter writer, Vm vm) throws IOException
  {
    // Read command id
    long id = reader.readInt64();

    String errorMessage = null;
    VmTraceFlagsSet flags = new VmTraceFlagsSet();
    try
    {
      flags = vm.getTraceFlags();
    }
    catch(Throwable e)
    {
      errorMessage = e.getClass() + ": " + e.getMessage();
    }

    writer.startPacket(1074);
    writer.writeInt64(id); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(errorMessage == null); // supported
    if (errorMessage != null)
    {
      writer.writeString(errorMessage);
    }

    // Write all flags
    for (VmTraceFlag flag : VmTraceFlag.values())
    {
      writer.writeBoolean(true); // data packet
      writer.writeInt32(flag.getFlagnumber());
      writer.writeBoolean(flags.isSet(flag));
      writer.writeString(flag.name());
      writer.writeString(flag.getDescription());
    }
    writer.writeBoolean(false); // no more data packet
    writer.finishAndFlushPacket();
  }

  /**
   * Incoming flag numbers arrive as a true-prefixed list ended by false; duplicates collapse in
   * the set, and numbers that match no VmTraceFlag are dropped silently.
   */
  private static void setTraceFlags(TypedPacketReader reader, TypedPacketWriter writer, Vm vm) throws IOException
  {
    // Read command id
    long id = reader.readInt64();

    // Convert flag list
    VmTraceFlagsSet flags = new VmTraceFlagsSet();
    HashSet<Integer> ids = new HashSet<Integer>();
    String errorMessage = null;
    // Taken before the request list is read, so the 4-second retry budget starts here.
    long t1 = System.currentTimeMillis();
    while (reader.readBoolean())
    {
      ids.add(reader.readInt32());
    }
    for (VmTraceFlag flag : VmTraceFlag.values())
    {
      if (ids.contains(flag.getFlagnumber()))
      {
        flags.setFlag(flag);
      }
    }

    // This can take a while and will be executed async, we need to wait.
    VmTraceFlagsSet newFlags = flags;
    boolean isUpToDate;
    // Setting is asynchronous, so it is repeated and read back until every flag matches or 4
    // seconds have passed. A mismatch sleeps 100 ms first: if the VM applies after 250 ms, rounds
    // one and two mismatch and round three matches at about 300 ms. A throwing call records its
    // message and retries without sleeping.
    do
    {
      try
      {
        vm.setTraceFlags(flags);

        newFlags = vm.getTraceFlags();
        isUpToDate = true;
        for (VmTraceFlag flag : VmTraceFlag.values())
        {
          if (flags.isSet(flag) != newFlags.isSet(flag))
          {
            Thread.sleep(100L);
            isUpToDate = false;
            break;
          }
        }
      }
      catch(Throwable e)
      {
        errorMessage = e.getClass() + ": " + e.getMessage();
        isUpToDate = false;
      }
    } while (!isUpToDate && System.currentTimeMillis() - t1 < 4000L);

    writer.startPacket(1075);
    writer.writeInt64(id); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(errorMessage == null); // supported
    if (errorMessage != null)
    {
      writer.writeString(errorMessage);
    }

    // Write all flags
    for (VmTraceFlag flag : VmTraceFlag.values())
    {
      writer.writeBoolean(true); // data packet
      writer.writeInt32(flag.getFlagnumber());
      // Reports the last state read back from the VM, or the requested set if no read succeeded.
      writer.writeBoolean(newFlags.isSet(flag));
      writer.writeString(flag.name());
      writer.writeString(flag.getDescription());
    }
    writer.writeBoolean(false); // no more data packet
    writer.finishAndFlushPacket();
  }


  /**
   * The acknowledgement is written and flushed before any exit attempt. The crash variant sends
   * reply 1079 and uses result code 1. The normal variant reads the code, headless and halt, and
   * echoes them in reply 1078.
   */
  private static void exitVm(TypedPacketReader reader, TypedPacketWriter writer, boolean crash, Vm vm) throws IOException
  {
    int resultCode;

    // Read command id
    long id = reader.readInt64();

    if (crash)
    {
      resultCode = 1;
      writer.startPacket(1079);
      writer.writeInt64(id); // command id
      writer.writeInt64(System.currentTimeMillis()); // timestamp
      writer.writeBoolean(true); // supported
      writer.finishAndFlushPacket();
    }
    else
    {
      resultCode = reader.readInt32();
      boolean headless = reader.readBoolean();
      boolean halt = reader.readBoolean();
      writer.startPacket(1078);
      writer.writeInt64(id); // command id
      writer.writeInt64(System.currentTimeMillis()); // timestamp
      writer.writeBoolean(true); // supported
      writer.writeInt32(resultCode);
      writer.writeBoolean(headless);
      writer.writeBoolean(halt);
      writer.finishAndFlushPacket();
    }

    // Only used for the debug messages; stays -1 when the VM is already invalid.
    int pid = -1;
    try
    {
      pid = vm.getStateInfo().getPid();
    }
    catch (InvalidVmException e)
    {
      if (DEBUG)
      {
        System.err.println("Exiting VM failed since VM is already dead");
        e.printStackTrace();
      }
    }

    try
    {
      // Force end of VM
      long t = System.currentTimeMillis() + 10000L;
      long t2;
      do
      {
        t2 = System.currentTimeMillis();
        vm.exit(resultCode);
        Thread.sleep(1000L);
      }
      while (t2 < t && vm.isValid());
      if (DEBUG)
      {
        if (t2 >= t)
        {
          System.err.println("Exiting VM with pid " + pid + " failed with timeout");
        }
        else
        {
          System.err.println("Exiting VM with pid " + pid + " worked");
        }
      }
    }
    catch (InvalidVmException e)
    {
      if (DEBUG)
      {
        System.err.println("Exiting VM with pid " + pid + " worked");
      }
    }
    catch (InterruptedException e)
    {
      if (DEBUG)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * An empty filename uses the VM's default dump location. Only an IOException becomes error text
   * in the reply; other exceptions leave the loop. The filename and doGc are echoed back.
   */
  private static void dumpHeap(TypedPacketReader reader, TypedPacketWriter writer, Vm vm) throws IOException
  {
    // Read command id
    long id = reader.readInt64();
    String filename = reader.readString();
    boolean doGc = reader.readBoolean();

    String errorMessage = null;
    try
    {
      if (filename.length() == 0)
      {
        vm.dumpHeap();
      }
      else
      {
        vm.dumpHeap(filename);
      }
    }
    catch(IOException e)
    {
      errorMessage = e.getClass() + ": " + e.getMessage();
    }
    writer.startPacket(1080);
    writer.writeInt64(id); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(errorMessage == null); // supported
    if (errorMessage != null)
    {
      writer.writeString(errorMessage);
    }
    writer.writeString(filename);
    writer.writeBoolean(doGc);
    writer.finishAndFlushPacket();
  }

  /**
   * Reads nothing from the packet and replies 1023 with command id 0; the loop keeps running
   * afterwards.
   */
  private static void performStopCommand(TypedPacketWriter writer, Vm vm) throws IOException
  {
    writer.startPacket(1023);
    writer.writeInt64(0L); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(true); // supported
    writer.finishAndFlushPacket();
  }

  /**
   * The flag selects forceMaxGc or forceGc. Reply 1024 is written only after the collection
   * returns; if the VM is invalid no reply is sent at all.
   */
  private static void forceGc(TypedPacketReader reader, TypedPacketWriter writer, Vm vm) throws IOException
  {
    // Read command id
    reader.readInt64();
    boolean maxCompaction = reader.readBoolean();

    // Perform action if VM is still alive
    try
    {
      if (maxCompaction)
      {
        vm.forceMaxGc();
      }
      else
      {
        vm.forceGc();
      }
      writer.startPacket(1024);
      writer.writeInt64(0L); // command id
      writer.writeInt64(System.currentTimeMillis()); // timestamp
      writer.writeBoolean(true); // supported
      writer.writeBoolean(maxCompaction);
      writer.finishAndFlushPacket();
    }
    catch(InvalidVmException e)
    {
      // Just do nothing, it's ok!
    }
  }

  /**
   * Cluster coordinates passed to the cluster natives: the configuration index of the cluster
   * type, the process or instance id, and the VM's index within it.
   */
  private static class VmId
  {
    public final int clusterTypeId;
    public final int id;
    public final int index;

    public VmId(int clusterTypeId, int id, int index)
    {
      this.clusterTypeId = clusterTypeId;
      this.id = id;
      this.index = index;
    }
  }

  /**
   * Returns null for VmImpl instances and when no process or instance cluster contains the VM's
   * pid. Clusters are searched in order and the first match wins. A process cluster with pid 4711
   * gives the process type's index, 4711 and index 0.
   */
  private static VmId getId(Vm vm)
  {
    if (vm instanceof VmImpl)
    {
      return null;
    }
    else
    {
      int pid;
      try
      {
        pid = vm.getStateInfo().getPid();
      }
      catch(InvalidVmException e)
      {
        // With pid -1 an invalid VM can still reach the cluster search, which then compares
        // against -1.
        pid = -1;
      }

      try
      {
        for (ClusterInfo cluster : ProfilingCluster.getClusterInfo())
        {
          int clusterTypeId = ClusterType.getConfigurationIndex(cluster.getType());
          int id = -1;
          int index = -1;

          if (cluster.getType() == ClusterType.CLUSTER_TYPE_PROCESS)
          {
            if (((ProcessClusterInfo)cluster).getProcessId() == pid)
            {
              id = pid;
              index = 0;
            }
          }
          else if (cluster.getType() == ClusterType.CLUSTER_TYPE_INSTANCE)
          {
            InstanceClusterInfo ici = (InstanceClusterInfo)cluster;
            // All VMs of the instance are compared by pid; on a match the index comes from the
            // queried vm itself, not from clusterVm.
            for (Vm clusterVm : ProfilingCluster.getVms(ici.getInstanceId()))
            {
              if (clusterVm.getStateInfo().getPid() == pid)
              {
                id = ici.getInstanceId();
                index = vm.getVmIndex();
              }
            }
          }
          else
          {
            // Cluster types other than process and instance are skipped.
            continue;
          }

          if (id >= 0)
          {
            return new VmId(clusterTypeId, id, index);
          }
        }

        return null; // Could not find matching cluster!
      }
      catch(InvalidVmException e)
      {
        return null;
      }
    }
  }

  /**
   * Reply 1073 is sent with supported true whether or not the native call ran: a null VmId skips
   * it, and reflection failures are only printed.
   */
  private static void stopCommandLineProfiling(TypedPacketReader reader, TypedPacketWriter writer, Vm vm) throws IOException
  {
    // Read command id
    long commandId = reader.readInt64();
    VmId id = getId(vm);

    if (id != null)
    {
      // Call the cluster natives via reflection
      try
      {
        // The natives class is looked up by name at runtime, so a missing class or method ends up
        // in the catch below.
        Class<?> c = Class.forName("com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives");
        java.lang.reflect.Method m = c.getDeclaredMethod("stopCommandLineProfiling", int.class, int.class, int.class);
        m.invoke(null, id.clusterTypeId, id.id, id.index);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    writer.startPacket(1073);
    writer.writeInt64(commandId); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(true); // supported
    writer.finishAndFlushPacket();
  }

  /**
   * Same pattern as stopCommandLineProfiling, calling setCoreSizeToMax and replying with packet
   * 1081.
   */
  private static void setCoreSizeLimitToMax(TypedPacketReader reader, TypedPacketWriter writer, Vm vm) throws IOException
  {
    // Read command id
    long commandId = reader.readInt64();
    VmId id = getId(vm);

    if (id != null)
    {
      // Call the cluster natives via reflection
      try
      {
        Class<?> c = Class.forName("com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives");
        java.lang.reflect.Method m = c.getDeclaredMethod("setCoreSizeToMax", int.class, int.class, int.class);
        m.invoke(null, id.clusterTypeId, id.id, id.index);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    writer.startPacket(1081);
    writer.writeInt64(commandId); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(true); // supported
    writer.finishAndFlushPacket();
  }

  /**
   * Same pattern, passing the flag string as a fourth argument; reply 1072 echoes that string.
   */
  private static void changeCommandLineFlags(TypedPacketReader reader, TypedPacketWriter writer, Vm vm) throws IOException
  {
    // Read command id
    long commandId = reader.readInt64();
    String flags = reader.readString();
    VmId id = getId(vm);

    if (id != null)
    {
      // Call the cluster natives via reflection
      try
      {
        Class<?> c = Class.forName("com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives");
        java.lang.reflect.Method m = c.getDeclaredMethod("changeCommandLineFlags", int.class, int.class, int.class, String.class);
        m.invoke(null, id.clusterTypeId, id.id, id.index, flags);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    writer.startPacket(1072);
    writer.writeInt64(commandId); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(true); // supported
    writer.writeString(flags);
    writer.finishAndFlushPacket();
  }

  /**
   * An invalid VM is printed and ignored; reply 1082 still echoes the requested minimum and
   * maximum ports.
   */
  private static void setDefaultDebuggingPortRange(TypedPacketReader reader, TypedPacketWriter writer, Vm vm) throws IOException
  {
    // Read command id
    long commandId = reader.readInt64();
    int min = reader.readInt32();
    int max = reader.readInt32();

    try
    {
      vm.setDefaultDebugPortRange(new PortRange(min, max));
    }
    catch(InvalidVmException e)
    {
      e.printStackTrace();
    }

    writer.startPacket(1082);
    writer.writeInt64(commandId); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(true); // supported
    writer.writeInt32(min);
    writer.writeInt32(max);
    writer.finishAndFlushPacket();
  }

  /**
   * localOnly picks startLocalDebug over startDebug, and suspended maps to SUSPEND_ALL; reply 1083
   * echoes both inputs.
   */
  private static void openDebuggingPort(TypedPacketReader reader, TypedPacketWriter writer, Vm vm) throws IOException
  {
    // Read command id
    long commandId = reader.readInt64();
    boolean localOnly = reader.readBoolean();
    boolean suspended = reader.readBoolean();

    SuspendPolicy policy = suspended ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE;
    try
    {
      if (localOnly)
      {
        vm.startLocalDebug(policy);
      }
      else
      {
        vm.startDebug(policy);
      }
    }
    catch(InvalidVmException e)
    {
      e.printStackTrace();
    }

    writer.startPacket(1083);
    writer.writeInt64(commandId); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(true); // supported
    writer.writeBoolean(localOnly);
    writer.writeBoolean(suspended);
    writer.finishAndFlushPacket();
  }

  /**
   * Stops debugging on the VM; an invalid VM is only printed, and reply 1084 is still sent.
   */
  private static void closeDebuggingPort(TypedPacketReader reader, TypedPacketWriter writer, Vm vm) throws IOException
  {
    // Read command id
    long commandId = reader.readInt64();

    try
    {
      vm.stopDebug();
    }
    catch(InvalidVmException e)
    {
      e.printStackTrace();
    }

    writer.startPacket(1084);
    writer.writeInt64(commandId); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(true); // supported
    writer.finishAndFlushPacket();
  }

  /**
   * There are three routes. "gchistoryfile" returns raw bytes. Without dumpOnly, the first
   * MonitorOperation whose id matches runs and returns lines; no match leaves the lines empty but
   * still supported. With dumpOnly, the named dump method runs, and an unknown name clears
   * wasSupported.
   */
  private static void performLegacyMonitoringOperation(TypedPacketReader reader, TypedPacketWriter writer, final Vm vm) throws IOException
  {
    // Read command id
    long id = reader.readInt64();

    boolean dumpOnly = reader.readBoolean();
    String opName = reader.readString();
    int argCount = reader.readInt32();
    // A negative count throws IOException before anything is read, which ends the whole server
    // loop.
    if (argCount < 0)
    {
      throw new IOException("Invalid argument count " + argCount);
    }
    ArrayList<String> argList = new ArrayList<String>();
    String[] args = new String[0];
    List<String> lines = new ArrayList<String>();
    String errorMessage = null;
    boolean wasSupported = true;
    byte[] raw = null;
    try
    {
      for (int i = 0; i < argCount; i++)
      {
        argList.add(reader.readString());
      }
      args = argList.toArray(new String[argList.size()]);
      if (DEBUG)
      {
        System.err.println("Performing operation '" + opName + "' with arguments " + java.util.Arrays.toString(args) + ", dumpOnly=" + dumpOnly);
      }

      if (opName.equals("gchistoryfile"))
      {
        raw = vm.retrieveCompleteGcHistory();
      }
      else if (!dumpOnly)
      {
        for (MonitorOperation op : MonitorOperation.values())
        {
          if (opName.equals(op.getOperationID()))
          {
            lines = vm.performOperation(op, args);
            break;
          }
        }
      }
      else
      {
        if (opName.equals("threaddump"))
        {
          // The thread dump target is used only when a non-empty second argument exists.
          if (args.length > 1 && args[1] != null && args[1].length() > 0)
          {
            vm.printStackDump(args[1]);
          }
          else
          {
            vm.printStackDump();
          }
        }
        else if (opName.equals("classstatistic"))
        {
          // The detailed statistic needs exactly one argument equal to "true"; anything else gives
          // the plain one.
          if (args.length == 1 && args[0].equals("true"))
          {
            vm.dumpDetailedClassStatistic();
          }
          else
          {
            vm.dumpClassStatistic();
          }
        }
        else if (opName.equals("codeblobs"))
        {
          // With no arguments, args[0] throws ArrayIndexOutOfBoundsException, which the catch
          // below reports as the error text.
          vm.dumpCodeblobs(args[0], args.length > 1 && args[1].equals("true"));
        }
        else if (opName.equals("errorinfo"))
        {
          vm.dumpHsErrorInfo();
        }
        else if (opName.equals("dllinfo"))
        {
          vm.dumpDllInformation();
        }
        else if (opName.equals("symbolinfo"))
        {
          vm.dumpSymbolInfo();
        }
        else if (opName.equals("gchistory"))
        {
          vm.dumpGcHistory();
        }
        else
        {
          wasSupported = false;
        }
      }
    }
    catch(Throwable e)
    {
      // Any Throwable becomes "class: message" text, and supported is written as false.
      errorMessage = e.getClass() + ": " + e.getMessage();
    }

    writer.startPacket(1071);
    writer.writeInt64(id); // command id
    writer.writeInt64(System.currentTimeMillis()); // timestamp
    writer.writeBoolean(errorMessage == null); // supported

    if (errorMessage != null)
    {
      writer.writeString(errorMessage);
    }
    writer.writeBoolean(dumpOnly); // dump only flag

    writer.writeString(opName);
    writer.writeInt32(args.length); // argument count
    writer.writeInt32(args.length); // argument count
    for (String arg : args)
    {
      writer.writeString(arg);
    }

    if (raw != null)
    {
      // Raw data goes in chunks of at most 30000 bytes, which fits the unsigned 16-bit length,
      // each prefixed with true. 70000 bytes become 30000, 30000 and 10000.
      for (int off = 0; off < raw.length; )
      {
        writer.writeBoolean(true); // data packet
        int len = Math.min(30000, raw.length - off);
        writer.writeUint16((char)len);
        writer.writeBytes(raw, off, len);
        off += len;
      }
    }
    else
    {
      for (String line : lines)
      {
        // Each line gets a trailing newline, so the peer receives the text with its line breaks.
        writer.writeBoolean(true); // data packet
        writer.writeString(line + "\n");
      }
    }
    writer.writeBoolean(false); // no more data packet
    // Follows the false terminator, so the peer learns whether a dump-only name was recognised
    // after reading the data.
    writer.writeBoolean(wasSupported); // operation supported
    writer.finishAndFlushPacket();
  }

  /**
   * Needs the debug state to be exactly not active. It starts debugging, waits for the
   * wait-for-debugger state, and returns the port. On timeout it stops debugging again and fails.
   * InvalidVmException at any step becomes an IOException.
   */
  public static int startDebugging(Vm vm, boolean suspendAll) throws IOException
  {
    if (vm == null)
    {
      // The VM is not running anymore
      throw new IOException("Could not connect to VM");
    }
    try
    {
      if (vm.getDebugInfo().getDebugState() == DebugState.STATE_UNKNOWN)
      {
        throw new IOException("Debugging state unknown");
      }
      else if (vm.getDebugInfo().getDebugState() != DebugState.STATE_NOT_ACTIVE)
      {
        throw new IOException("Debugging already active");
      }
      vm.startDebug(suspendAll ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE);

      int counter = 0;
      // The counter lets checks with values 0 to 9 sleep, so there are at most 10 sleeps of 300
      // ms, about 3 seconds, before giving up.
      while (vm.getDebugInfo().getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER && counter++ < 10)
      {
        try
        {
          Thread.sleep(300);
        }
        catch (InterruptedException e)
        {
        }
      }

      VmDebugInfo info = vm.getDebugInfo();
      if (info.getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER)
      {
        vm.stopDebug();
        throw new IOException("Could not switch VM to debugging mode");
      }
      else if(info.getDebugPort() <= 0)
      {
        throw new IOException("Debugging already closed");
      }

      return info.getDebugPort();
    }
    catch(InvalidVmException e)
    {
      throw new IOException("Could not connect to VM");
    }
  }

  /**
   * Debugging is switched on first; if the socket connect to host and port then fails, the
   * IOException propagates and the VM stays in debug mode.
   */
  public static SocketAdapter getDebuggingConnection(final Vm vm, String host, boolean suspendAll) throws IOException
  {
    int debugPort = startDebugging(vm, suspendAll);

    Socket socket = new Socket(host, debugPort);
    return new SocketAdapterForSocket(socket);
  }
}
