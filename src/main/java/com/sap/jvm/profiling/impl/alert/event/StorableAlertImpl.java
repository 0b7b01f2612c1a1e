/*
 * Models a stored alert packet: the constructor decodes timestamp, id, alert type and message, and
 * static tables indexed by alert type supply severity, short description and tooltip text. read
 * dispatches the alert to handlers and optionally re-emits it, while print renders those lookups.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StorableAlert;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StorableAlertImpl extends ProfilingPacketImpl implements
    StorableAlert {

  /**
   * Indexed by severity value; print clamps negative severities to index 0.
   */
  private static String[] severitiesToString = { "<unknown severity>", "DEBUG",
      "INFO", "WARNING", "ERROR" };

  /**
   * The severity, description and tooltip arrays are parallel, 18 entries each, so a new alert
   * type must be added at the same index in all three; the last entry, with severity -1, marks the
   * invalid type.
   */
  private static int[] severities = { SEVERITY_WARNING, // SPURIOUS_WAKEUP_WARNING
      SEVERITY_ERROR, // OUT_OF_MEMORY_ERROR
      SEVERITY_WARNING, // THREAD_STOP_WARNING
      SEVERITY_ERROR, // STACK_OVERFLOW_ERROR
      SEVERITY_INFO, // PROFILING_STARTED_INFORMATION
      SEVERITY_INFO, // PROFILING_STOPPED_INFORMATION
      SEVERITY_INFO, // DEBUGGING_STARTED_INFORMATION
      SEVERITY_INFO, // DEBUGGING_STOPPED_INFORMATION
      SEVERITY_ERROR, // RAINY_DAY_FUND_USAGE_ERROR
      SEVERITY_INFO, // UNSATISFIED_LINK_ERROR
      SEVERITY_ERROR, // JAVA_ASSERT_ERROR
      SEVERITY_ERROR, // INTERNAL_ERROR
      SEVERITY_WARNING, // JIT_COMPILER_STOPPED_WARNING
      SEVERITY_WARNING, // JIT_COMPILER_RESTARTED_INFORMATION
      SEVERITY_WARNING, // JIT_COMPILER_CODE_CACHE_FLUSHED
      SEVERITY_WARNING, // JIT_COMPILER_CODE_CACHE_FULL
      SEVERITY_ERROR, // NATIVE_THREAD_CREATION_FAILED
      -1 // ALERT_TYPE_INVALID
  };

  private static String[] descriptions = {
      I18n._s("Spurious wakeup"),
      I18n._s("OutOfMemoryError"),
      I18n._s("Thread.stop()"),
      I18n._s("StackOverflowError"),
      I18n._s("Profiling started"),
      I18n._s("Profiling stopped"),
      I18n._s("Debugging started"),
      I18n._s("Debugging stopped"),
      I18n._s("Rainy Day Fund used"),
      I18n._s("UnsatisfiedLinkError"),
      I18n._s("Java assert"),
      I18n._s("InternalError"),
      I18n._s("JIT stopped"),
      I18n._s("JIT restarted"),
      I18n._s("Code cache flushing"),
      I18n._s("Code cache is full"),
      I18n._s("Native thread creation failed"),
      I18n._s("<invalid alert type>"),
  };

  private static String[] toolTips = {
      I18n._s("Spurious wakeup from Object.wait() occurred"),
      I18n._s("OutOfMemoryError was thrown by the VM"),
      I18n._s("Thread.stop() was called"),
      I18n._s("StackOverflowError was thrown by the VM"),
      I18n._s("Profiling was started"),
      I18n._s("Profiling was stopped"),
      I18n._s("Debugging was started"),
      I18n._s("Debugging was stopped"),
      I18n._s("The Rainy Day Fund was used"),
      I18n._s("An UnsatisfiedLinkError occurred"),
      I18n._s("A Java assertion was triggered"),
      I18n._s("An InternalError was thrown"),
      I18n._s("The JIT Compiler was stopped"),
      I18n._s("The JIT Compiler was restarted"),
      I18n._s("Code cache flushing was initiated"),
      I18n._s("The Code cache was full"),
      I18n._s("Native thread creation failed"),
      I18n._s("<invalid alert type>"),
  };

  private final long timeStamp;
  private final long id;
  private final int alertType;
  private final String message;


  public static StorableAlertImpl read(ResourceReader reader, AlertEventHandler[] handlers, PacketResourceWriter writer, long id) throws IOException {
    StorableAlertImpl event = new StorableAlertImpl(reader, id);
    // Handlers are notified before the optional write; an exception from one of them prevents the
    // write.
    for (AlertEventHandler handler : handlers) {
      handler.handle(event);
    }
    if (writer != null) {
      event.write(writer);
    }
    return event;
  }

  /**
   * Reads fields in stream order; a failing read throws IOException and no instance is created.
   */
  private StorableAlertImpl(ResourceReader reader, long suggestedId)
      throws IOException {
    this.timeStamp = reader.readInt64();
    long readId = reader.readInt64();
    // A stored id of -1 is replaced by the caller's suggestedId, so write later emits the resolved
    // id rather than -1.
    this.id = (readId == -1) ? suggestedId : readId;
    this.alertType = reader.readInt32();
    this.message = reader.readString();
  }

  @Override
  public String getPacketName() {
    return "storable alert event";
  }

  @Override
  public int getAlertType() {
    return alertType;
  }

  public static int getSeverityForType(int type) {
    // Out-of-range types fall back to SEVERITY_UNKNOWN; for example type 1 gives SEVERITY_ERROR,
    // type 17 gives -1 from the table, and type 18 gives SEVERITY_UNKNOWN.
    if (type < 0 || type >= severities.length) {
      return SEVERITY_UNKNOWN;
    } else {
      return severities[type];
    }
  }

  @Override
  public int getSeverity() {
    // Computed on each call from alertType rather than stored.
    return getSeverityForType(alertType);
  }

  @Override
  public String getMessage() {
    return message;
  }

  public static String getDescriptionForType(int type) {
    // Type 1 yields "OutOfMemoryError", 17 yields "<invalid alert type>", and -3 or 18 fall
    // through to "<unknown alert type>".
    if (type < 0 || type >= descriptions.length) {
      return "<unknown alert type>";
    } else {
      return descriptions[type];
    }
  }

  /**
   * Returns a text description that can be used as a tooltip for the StorableAlertType type.
   *
   * @param type of the storable alert.
   * @return a tooltip text.
   */
  public static String getToolTipForType(final int type) {
      // Uses the same bounds rule and fallback text as getDescriptionForType.
      if (type < 0 || type >= toolTips.length) {
          return "<unknown alert type>";
      }
      return toolTips[type];
  }

  @Override
  public String getDescription() {
    return getDescriptionForType(alertType);
  }

  @Override
  public void print(ProfilingPrintStream stream) {
    stream.printlnPacketHeader(this);
    stream.formatln("Type                  : %s", getDescription());
    int severity = getSeverity();
    // Relies on the severity constants being valid indices into severitiesToString; a severity of
    // -1 prints "<unknown severity>".
    stream.formatln("Severity              : %s",
        severitiesToString[severity < 0 ? 0 : severity]);
    // The timestamp goes through the stream's %*A format without scaling, and the printed id is
    // the resolved one.
    stream.formatln("Timestamp             : %*A", timeStamp);
    stream.formatln("Id                    : %d", id);
    stream.formatln("Message               : %s", getMessage());
  }

  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    // Fixed tag 0x02F8, and the field order mirrors the constructor so the output can be read back
    // by the same code.
    writer.initializePacket((short) 0x02F8);
    writer.writeInt64(timeStamp);
    writer.writeInt64(id);
    writer.writeInt32(alertType);
    writer.writeString(message);
    writer.finalizePacket();
  }

  @Override
  public long getTimeStamp() {
    return timeStamp;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public ProfilingPacketType getType() {
    // Shares the ALERT_EVENT packet type with the trace events.
    return ProfilingPacketType.ALERT_EVENT;
  }
}
