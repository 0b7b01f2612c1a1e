package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.ProfilingSessionStatistic;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Properties;

/**
 * The ProfilingSessionWriter is responsible for writing the Profiling Session to the persistence format.<br>
 * All objects that implement {@link ResourceName} and which exist in the profiling session are written.
 */
public final class ProfilingSessionWriter
{
  private ProfilingSession session;
  private AbstractResourceManagerImpl resourceManager;
  private ControllerImpl controller;

  /**
   * Constructs a profiling session writer for the profiling session presented by the given controller.
   * @param controller the controller.
   */
  public ProfilingSessionWriter(ControllerImpl controller)
  {
    this.controller = controller;
    session = controller.getProfilingSession();
    resourceManager = (AbstractResourceManagerImpl)session.getResourceManager();
  }

  /**
   * Actually writes the snapshots and statistics resources of the ProfilingSession to the given file.
   * @param filename The file in which the snapshots and statistics are written
   * @param tracer The progress reporter which will be used to inform the user about the state of the write
   *    operation
   * @throws IOException thrown if an IOException occurs while writing the data.
   */
  public void write(String filename, ProgressReporter tracer) throws IOException {
    // Mode "rw" keeps any existing content, so the file is truncated first. Otherwise a shorter
    // save would leave stale bytes from an earlier, longer one after the last section.
    RandomAccessFile file = new RandomAccessFile(filename, "rw");
    file.setLength(0);
    // The session stays locked while every section is written, so the counts written into the
    // headers match the payloads written after them.
    synchronized (session) {
      // The work units mix element counts and payload byte lengths. Alerts, trace history, view
      // state and properties add nothing to the total.
      long totalSaveWork =
          +calculateMapInfoWork()
          + calculateEventInfoWork()
          + calculateHeartBeatInfoWork()
          + calculateResourceInfoWork();

      if (tracer != null) {
        tracer.setWork("", totalSaveWork);
      }

      // Sections are written in this order and only while the tracer is not cancelled. A null
      // tracer means every section is written.
      if (tracer == null || !tracer.isCancelled()) {
        writeHeader(file, tracer);
      }

      if (tracer == null || !tracer.isCancelled()) {
        writeMapInfo(session, filename, file, tracer);
      }

      if (tracer == null || !tracer.isCancelled()) {
        writeEventInfo(file, tracer);
      }

      if (tracer == null || !tracer.isCancelled()) {
        writeHeartBeatInfo(file, tracer);
      }

      if (tracer == null || !tracer.isCancelled()) {
        writeAlertsInfo(file, tracer);
      }

      if (tracer == null || !tracer.isCancelled()) {
        writeTraceInfo(session, controller, file, tracer);
      }

      if (tracer == null || !tracer.isCancelled()) {
        writeSnapshotInfo(file, tracer);
      }

      if (tracer == null || !tracer.isCancelled()) {
        writeResourceInfo(file, tracer);
      }

      if (tracer == null || !tracer.isCancelled()) {
        writeViewState(file, tracer);
      }

      if (tracer == null || !tracer.isCancelled()) {
        writeProperties(file, tracer, controller.getProperties());
      }
    }
    // The file is closed in both cases. After a cancel, the partially written file is deleted
    // rather than kept.
    file.close();

    if (tracer != null && tracer.isCancelled()) {
      new File(filename).delete();
    }
  }

  /**
   * Writes the profiling session version to the given file.
   * @param file The file which is associated with the output stream where Java objects are written
   * @param tracer The progress reporter which will be used to inform the user about the state of the write
   *    operation
   * @return Always true
   * @throws IOException Thrown if an IOException occurs while writing the data
   */
  private boolean writeHeader(RandomAccessFile file, ProgressReporter tracer) throws IOException {
    // First byte is 0x08
    file.write(8);
    file.writeInt(0xdeadbeef); // Write special prefix
    // 27 is the byte count of this whole header, including the leading byte: 1 + 4 + 2 + 2 + 2*2 +
    // 3*2 + 2*4. Adding a field here means changing this value.
    file.writeShort(27); // Header length
    file.writeShort(2); // Nr of supported persistence versions

    // The next two values are the supported persistence versions
    file.writeShort(0);
    file.writeShort(0);

    // Next are the versions of the session which created
    // the persisted data
    file.writeShort(session.getVersion().getMajorVersion());
    file.writeShort(session.getVersion().getMinorVersion());
    file.writeShort(session.getVersion().getMicroVersion());

    file.writeInt(resourceManager.getNrOfSnapshots());
    file.writeInt(resourceManager.getNrOfResources());

    return true;
  }

  /**
   * Writes all the session mapping information to the given file. This information includes information about
   * various objects used in the profiling session. After the payload, the payload length is set according to
   * the real value.
   * @param file the file to write to
   * @param tracer the progress reporter
   * @throws IOException thrown if there is a problem during IO
   */
  public static void writeMapInfo(ProfilingSession session, String filename, RandomAccessFile file, ProgressReporter tracer) throws IOException {
    // Write id of the type following
    // Write the type specific header (header length + payload length)
    long headerStart = file.getFilePointer();
    // Every section starts with a short type id, a short header length and a long payload length.
    // The payload length is written as 0 and patched once the payload size is known.
    file.writeShort(5000);
    long headerLengthPointer = file.getFilePointer();
    // Here the header length is also patched rather than fixed. With the counts below it comes to
    // 2 + 2 + 8 + 7*4 + 1 + 8 + 2*4 = 57 bytes.
    file.writeShort(0);
    long payloadPointer = file.getFilePointer();
    file.writeLong(0);

    ProfilingSessionStatistic statistic = session.getSessionStatistic();

    // Now write the counts into the header
    file.writeInt(session.getClassLoaderManager().getNrOfClassLoaders());
    file.writeInt(session.getClassObjectManager().getNrOfClasses());
    file.writeInt(session.getMethodObjectManager().getNrOfMethods());
    file.writeInt(session.getStackTraceManager().getNrOfStackTraces());
    file.writeInt(statistic.getNrOfAnnotationDefinitions());
    file.writeInt(statistic.getNrOfMethodParameterSpecifications());
    file.writeInt(statistic.getNrOfMethodParameterDefinitionSets());
    file.writeBoolean(session.hasGcStatistic());
    file.writeLong(session.getNrOfHeartBeatPackets());
    file.writeInt(session.getNrOfHostnames());
    file.writeInt(session.getNrOfNetworkServices());

    // Store the current pointer for later storing of payload length
    long payloadStart = file.getFilePointer();

    // Write the real header length
    file.seek(headerLengthPointer);
    file.writeShort((int)(payloadStart - headerStart)); // Header length

    // Write the payload
    file.seek(payloadStart);
    ResourceWriterImpl payloadWriter =
        new ResourceWriterImpl(filename,
            file,
            session,
            false);
    session.writeMapInfo(payloadWriter, tracer);
    payloadWriter.flush();
    // The file is still written after this close, so closing the writer must leave the
    // RandomAccessFile open.
    payloadWriter.close();

    // On cancel the payload length stays 0, and write() deletes the file afterwards.
    if (tracer != null && tracer.isCancelled()) {
      return; // Caller deletes the file
    }

    // Retrieve the payload length and write that to the preallocated
    // place in the file
    long payloadEnd = file.getFilePointer();
    long payloadLength = payloadEnd - payloadStart;
    file.seek(payloadPointer);
    file.writeLong(payloadLength);
    // Seek back to the payload end so that the next section is appended after this one instead of
    // over the patched length.
    file.seek(payloadEnd);
  }

  /**
   * <p>Writes all the event information to the given file. After the payload, the payload length is set according
   * to the real value.</p>
   * @param file the file to write to
   * @param tracer the progress reporter
   * @throws IOException thrown if there is a problem during IO
   */
  private void writeEventInfo(RandomAccessFile file, ProgressReporter tracer) throws IOException {
    // Write id of the type following
    // Write the type specific header (header length + payload length)
    file.writeShort(5001);
    // 20 = 2 (id) + 2 (header length) + 8 (payload length) + 8 (number of read packets).
    file.writeShort(20);
    long payloadPointer = file.getFilePointer();
    file.writeLong(0);

    // Write number of read packets
    file.writeLong(session.getReader() != null ? session.getReader().getNrOfReadPackets() : 0);

    // Store the current pointer for later storing of payload length
    long payloadStart = file.getFilePointer();

    // Now write the payload
    resourceManager.writeEventInfo(file, tracer);

    // As in writeMapInfo, a cancel leaves the payload length at 0 for the file that write()
    // deletes.
    if (tracer != null && tracer.isCancelled()) {
      return; // Caller deletes the file
    }

    // Retrieve the payload length and write that to the preallocated
    // place in the file
    long payloadEnd = file.getFilePointer();
    long payloadLength = payloadEnd - payloadStart;
    file.seek(payloadPointer);
    file.writeLong(payloadLength);
    file.seek(payloadEnd);
  }

  /**
   * <p>Writes all the HeartBeat information to the given file. After the payload, the payload length is set
   * according to the real value.</p>
   * @param file the file to write to
   * @param tracer the progress reporter
   * @throws IOException thrown if there is a problem during IO
   */
  private void writeHeartBeatInfo(RandomAccessFile file, ProgressReporter tracer) throws IOException {
    // Write id of the type following
    // Write the type specific header (header length + payload length)
    file.writeShort(5003);
    // 12 = 2 + 2 + 8: id, header length and payload length, with no extra header fields.
    file.writeShort(12);
    long payloadPointer = file.getFilePointer();
    file.writeLong(0);

    // Store the current pointer for later storing of payload length
    long payloadStart = file.getFilePointer();

    // Now write the payload
    resourceManager.writeHeartBeatInfo(file, tracer);

    // Retrieve the payload length and write that to the preallocated
    // place in the file
    long payloadEnd = file.getFilePointer();
    long payloadLength = payloadEnd - payloadStart;
    file.seek(payloadPointer);
    file.writeLong(payloadLength);
    file.seek(payloadEnd);
  }

  /**
   * <p>Writes all the Alert information to the given file. After the payload, the payload length is set according
   * to the real value.</p>
   * @param file the file to write to
   * @param tracer the progress reporter
   * @throws IOException thrown if there is a problem during IO
   */
  private void writeAlertsInfo(RandomAccessFile file, ProgressReporter tracer) throws IOException {
    // Write id of the type following
    // Write the type specific header (header length + payload length)
    file.writeShort(5008);
    file.writeShort(12);
    long payloadPointer = file.getFilePointer();
    file.writeLong(0);

    // Store the current pointer for later storing of payload length
    long payloadStart = file.getFilePointer();

    // Now write the payload
    resourceManager.writeAlertsInfo(file, tracer);

    // Retrieve the payload length and write that to the preallocated
    // place in the file
    long payloadEnd = file.getFilePointer();
    long payloadLength = payloadEnd - payloadStart;
    file.seek(payloadPointer);
    file.writeLong(payloadLength);
    file.seek(payloadEnd);
  }

  /**
   * Writes the trace history as section 5005. The writer gets no file name, and its packet is
   * initialized with 30000 before the history writes into it.
   */
  public static void writeTraceInfo(ProfilingSession session, ControllerImpl controller, RandomAccessFile file, ProgressReporter tracer) throws IOException {
    file.writeShort(5005);
    file.writeShort(12);
    long payloadPointer = file.getFilePointer();
    file.writeLong(0);

    // Store the current pointer for later storing of payload length
    long payloadStart = file.getFilePointer();

    // Now write the payload
    ResourceWriterImpl resourceWriter = new ResourceWriterImpl(null, file, session, false);
    resourceWriter.initializePacket((short) 30000);
    controller.getModelController().getTraceHistory().write(resourceWriter);
    resourceWriter.close();

    // Retrieve the payload length and write that to the preallocated
    // place in the file
    long payloadEnd = file.getFilePointer();
    long payloadLength = payloadEnd - payloadStart;
    file.seek(payloadPointer);
    file.writeLong(payloadLength);
    file.seek(payloadEnd);
  }

  /**
   * <p>Writes all the snapshot information to the given file. After the payload, the payload length is set according
   * to the real value.</p>
   * @param file the file to write to
   * @param tracer the progress reporter
   * @throws IOException thrown if there is a problem during IO
   */
  private void writeSnapshotInfo(RandomAccessFile file, ProgressReporter tracer) throws IOException {
    // Retrieve all resource names associated with snapshots
    ResourceName[] names = resourceManager.getSnapshotResourceNames();

    // For all the snapshots: write them to the file
    for (int ii = 0; ii < names.length; ii++) {
      // Header start position
      file.writeShort(5002);
      // One 5002 section per snapshot name, each with its own patched payload length. With no
      // snapshots, nothing is written for this part.
      file.writeShort(12);
      long payloadPointer = file.getFilePointer();
      file.writeLong(0);

      // Store the current pointer for later storing of payload length
      long payloadStart = file.getFilePointer();

      // Now write out the payload
      resourceManager.writeResource(names[ii], file, tracer);

      // Retrieve the payload length and write that to the preallocated
      // place in the file
      long payloadEnd = file.getFilePointer();
      long payloadLength = payloadEnd - payloadStart;
      file.seek(payloadPointer);
      file.writeLong(payloadLength);
      file.seek(payloadEnd);
    }
  }

  /**
   * <p>Writes all the non snapshot ressource information to the given file. After the payload, the payload length is
   * set according to the real value.</p>
   * @param file the file to write to
   * @param tracer the progress reporter
   * @throws IOException thrown if there is a problem during IO
   */
  private void writeResourceInfo(RandomAccessFile file, ProgressReporter tracer) throws IOException {
    // Retrieve all resource names associated with non-snapshot resources and store
    // them
    ResourceName[] names = resourceManager.getStatisticResourceNames();

    // For all the non-snapshot resources: write them to the file
    for (int ii = 0; ii < names.length; ii++) {
      // Header start position
      file.writeShort(5004);
      // One 5004 section per statistic resource. Each is updated before writing, so the saved data
      // is the latest state.
      file.writeShort(12);
      long payloadPointer = file.getFilePointer();
      file.writeLong(0);

      // Store the current pointer for later storing of payload length
      long payloadStart = file.getFilePointer();

      // Force that the statistic is updated to the latest status
      resourceManager.updateResource(names[ii], tracer);

      // Now write out the payload
      resourceManager.writeResource(names[ii], file, tracer);

      // Retrieve the payload length and write that to the preallocated
      // place in the file
      long payloadEnd = file.getFilePointer();
      long payloadLength = payloadEnd - payloadStart;
      file.seek(payloadPointer);
      file.writeLong(payloadLength);
      file.seek(payloadEnd);
    }
  }

  /**
   * <p>Writes the view state to the given file. After the payload, the payload length is set according to
   * the real value.</p>
   * @param file the file to write to
   * @param tracer the progress reporter
   * @throws IOException thrown if there is a problem during IO
   */
  private void writeViewState(RandomAccessFile file, ProgressReporter tracer) throws IOException {
    // Write id of the type following
    file.writeShort(5006);

    // Write preallocated header (header length, payload length)
    file.writeShort(12);
    long payloadPointer = file.getFilePointer();
    file.writeLong(0);

    // Store the current pointer for later storing of payload length
    long payloadStart = file.getFilePointer();

    // Write out the payload
    resourceManager.writeViewState(file, tracer);

    // Retrieve the payload length and write that to the preallocated
    // place in the file
    long payloadEnd = file.getFilePointer();
    long payloadLength = payloadEnd - payloadStart;
    file.seek(payloadPointer);
    file.writeLong(payloadLength);
    file.seek(payloadEnd);
  }

  /**
   * <p>Writes the properties to the given file. After the payload, the payload length is set according to
   * the real value.</p>
   * @param file the file to write to
   * @param tracer the progress reporter
   * @throws IOException thrown if there is a problem during IO
   */
  private void writeProperties(RandomAccessFile file, ProgressReporter tracer, Properties properties) throws IOException {
    // Write id of the type following
    file.writeShort(5007);

    // Write preallocated header (header length, payload length)
    file.writeShort(12);
    long payloadPointer = file.getFilePointer();
    file.writeLong(0);

    // Store the current pointer for later storing of payload length
    long payloadStart = file.getFilePointer();

    // Write out the payload
    properties.store(new OutputStreamHelper(file), null);

    // Retrieve the payload length and write that to the preallocated
    // place in the file
    long payloadEnd = file.getFilePointer();
    // Properties.store writes straight through OutputStreamHelper and does not close it, so the
    // file is still open here and its position is the end of the properties text.
    long payloadLength = payloadEnd - payloadStart;
    file.seek(payloadPointer);
    file.writeLong(payloadLength);
    file.seek(payloadEnd);
  }

  /**
   * Helper class that gives access to the methods of a random access file.
   */
  private static class OutputStreamHelper extends OutputStream
  {
    private RandomAccessFile file;

    OutputStreamHelper(RandomAccessFile file)
    {
      this.file = file;
    }

    /**
     * Bytes pass through unbuffered, so the file pointer always reflects everything written so
     * far.
     */
    @Override
    public void write(int b) throws IOException
    {
      file.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException
    {
      file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
      file.write(b, off, len);
    }

    @Override
    public void close() throws IOException
    {
      // Closing this stream closes the whole file. writeProperties relies on store not calling it.
      file.close();
    }
  }

  /**
   * Calculates the amount of work needed for writing the map info
   * @return the number of work units
   */
  private long calculateMapInfoWork() {
    // One unit per class loader, class, method, method location and stack trace. These are counts,
    // not bytes.
    return session.getClassLoaderManager().getNrOfClassLoaders()
    + session.getClassObjectManager().getNrOfClasses()
    + session.getMethodObjectManager().getNrOfMethods()
    + session.getMethodLocationManager().getNrOfLocations()
    + session.getStackTraceManager().getNrOfStackTraces();
  }

  /**
   * Calculates the amount of work needed for writing the event info
   * @return the number of work units
   */
  private long calculateEventInfoWork() {
    return resourceManager.getEventInfoPayloadLength();
  }

  /**
   * Calculates the amount of work needed for writing the heart beat info
   * @return the number of work units
   */
  private long calculateHeartBeatInfoWork() {
    return resourceManager.getHeartBeatInfoPayloadLength();
  }

  /**
   * Calculates the amount of work needed for writing the resource data
   * @return the number of work units
   */
  private long calculateResourceInfoWork() {
    return resourceManager.calculateResourceWriteWork();
  }
}
