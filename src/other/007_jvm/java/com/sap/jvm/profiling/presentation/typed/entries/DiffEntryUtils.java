package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.HashMap;

/**
 * Utility for type specific difference handling.
 * <p> 
 * Basically this class provides a static mapping of the original types to their diff counterparts.
 * If some entries might occur, for which difference handling is not required but which are used in a 
 * table into which differences get inserted then it is important to provide a difference mapping
 * even for these types. Otherwise reading such entries from a diff table fails.
 */
public class DiffEntryUtils {
  /**
   * Definition of L10N column subtitles used in difference views.
   */
  public static final String DIFFERENCE_COLUMN_SUBTITEL = I18n.__("Column subtitle for difference value","diff");
  public static final String OLD_VALUE_COLUMN_SUBTITEL = I18n.__("Column subtitle for old value","old");
  public static final String NEW_VALUE_COLUMN_SUBTITEL = I18n.__("Column subtitle for new value","new");

  /**
   * Definition of L10N labels for marking a view as an old or a new version of a view.
   */
  public static final String OLD_VIEW_MARK_LABEL = I18n.__("View marking label for comparison source view","Old");
  public static final String NEW_VIEW_MARK_LABEL = I18n.__("View marking label for comparison source view","New");
  
  /**
   * Map from original entry types to corresponding diff entry types.
   */
  private static final HashMap<Class<? extends ProviderEntry>, PersistableProviderEntry> diffTypeMapping = new HashMap<Class<? extends ProviderEntry>, PersistableProviderEntry>();
  
  /**
   * Initialization of type mapping.
   */
  static {
    // Each value is a prototype. Its read() builds fresh entries, and its class is what
    // getDifferenceType reports. Types without a difference, like BooleanType, map to a
    // persistable counterpart so diff tables containing them can still be read. Lookup is by exact
    // class, so a subclass of a key is not found. Touching each readerInstance here initializes
    // that class, and CpuTimeDiff reads the subtitle constants while initializing. Those constants
    // must therefore stay declared above this block, or its title array holds nulls.
    diffTypeMapping.put(BasicTimeDistributionEntry.class,BasicTimeDistributionEntryDiff.readerInstance);
    diffTypeMapping.put(CpuTime.class,CpuTimeDiff.readerInstance);
    diffTypeMapping.put(DetailedTimeDistributionEntry.class,DetailedTimeDistributionEntryDiff.readerInstance);
    diffTypeMapping.put(Duration.class,DurationDiff.readerInstance);
    diffTypeMapping.put(ElapsedTime.class,ElapsedTimeDiff.readerInstance);
    diffTypeMapping.put(MemoryUsage.class,MemoryUsageDiff.readerInstance);
    diffTypeMapping.put(NrOfBytes.class,NrOfBytesDiff.readerInstance);
    diffTypeMapping.put(NrOfBytesPerSecond.class,NrOfBytesPerSecondDiff.readerInstance);
    diffTypeMapping.put(NrOfClosedFiles.class,NrOfClosedFilesDiff.readerInstance);
    diffTypeMapping.put(NrOfClosedSockets.class,NrOfClosedSocketsDiff.readerInstance);
    diffTypeMapping.put(NrOfInvocations.class,NrOfInvocationsDiff.readerInstance);
    diffTypeMapping.put(NrOfBlockedEvents.class,NrOfBlockedEventsDiff.readerInstance);
    diffTypeMapping.put(NrOfObjects.class,NrOfObjectsDiff.readerInstance);
    diffTypeMapping.put(NrOfOpenedFiles.class,NrOfOpenedFilesDiff.readerInstance);
    diffTypeMapping.put(NrOfOpenedSockets.class,NrOfOpenedSocketsDiff.readerInstance);
    diffTypeMapping.put(NrOfReadWriteRoundtrips.class, NrOfReadWriteRoundtripsDiff.readerInstance);
    diffTypeMapping.put(NrOfWriteReadRoundtrips.class, NrOfWriteReadRoundtripsDiff.readerInstance);
    diffTypeMapping.put(NrOfRoundtrips.class, NrOfRoundtripsDiff.readerInstance);
    diffTypeMapping.put(Timestamp.class,TimestampDiff.readerInstance);
    diffTypeMapping.put(LoadAverage.class,LoadAverageDiff.readerInstance);
    diffTypeMapping.put(ArrayLengthRange.class,ArrayLengthRangePers.readerInstance);
    diffTypeMapping.put(BooleanType.class, BooleanType.readerInstance);
    diffTypeMapping.put(NormalArrayLength.class, NormalArrayLengthPers.readerInstance);
    diffTypeMapping.put(NormalClass.class, NormalClassPers.readerInstance);
    diffTypeMapping.put(NormalClassLoader.class, NormalClassLoaderPers.readerInstance);
    diffTypeMapping.put(NormalFileId.class, NormalFileIdPers.readerInstance);
    diffTypeMapping.put(NormalFilterEntry.class, NormalFilterEntryPers.readerInstance);
    diffTypeMapping.put(NormalFilterEntity.class, NormalFilterEntityPers.readerInstance);
    diffTypeMapping.put(NormalMethod.class, NormalMethodPers.readerInstance);
    diffTypeMapping.put(NormalMethodInvocationId.class, NormalMethodInvocationIdPers.readerInstance);
    diffTypeMapping.put(NormalMonitorId.class, NormalMonitorIdPers.readerInstance);
    diffTypeMapping.put(NormalNetworkAddress.class, NormalNetworkAddressPers.readerInstance);
    diffTypeMapping.put(NormalNetworkConnectionType.class, NormalNetworkConnectionTypePers.readerInstance);
    diffTypeMapping.put(NormalNetworkEndpointType.class, NormalNetworkEndpointTypePers.readerInstance);
    diffTypeMapping.put(NormalNetworkLatencyId.class, NormalNetworkLatencyIdPers.readerInstance);
    diffTypeMapping.put(NormalNetworkPort.class, NormalNetworkPortPers.readerInstance);
    diffTypeMapping.put(NormalPackage.class, NormalPackagePers.readerInstance);
    diffTypeMapping.put(NormalPackagePart.class, NormalPackagePartPers.readerInstance);
    diffTypeMapping.put(NormalParameterSpec.class, NormalParameterSpecPers.readerInstance);
    diffTypeMapping.put(NormalParameterValue.class, NormalParameterValuePers.readerInstance);
    diffTypeMapping.put(NormalReentrantLockId.class, NormalReentrantLockIdPers.readerInstance);
    diffTypeMapping.put(NormalSocketId.class, NormalSocketIdPers.readerInstance);
    diffTypeMapping.put(NormalString.class, NormalStringPers.readerInstance);
    diffTypeMapping.put(NormalSynchronizationEventId.class, NormalSynchronizationEventIdPers.readerInstance);
    diffTypeMapping.put(NormalThreadAnnotation.class, NormalThreadAnnotationPers.readerInstance);
    diffTypeMapping.put(NormalThreadId.class, NormalThreadIdPers.readerInstance);
    diffTypeMapping.put(NormalGcId.class, NormalGcId.readerInstance);
    diffTypeMapping.put(NormalGcEventId.class, NormalGcEventId.readerInstance);
    diffTypeMapping.put(GcCauseEntry.class, GcCauseEntry.readerInstance);
    diffTypeMapping.put(GcTypeEntry.class, GcTypeEntry.readerInstance);
    diffTypeMapping.put(FileDescriptor.class, FileDescriptor.readerInstance);
    diffTypeMapping.put(NormalClassType.class, NormalClassType.readerInstance);
    diffTypeMapping.put(NormalFileName.class, NormalFileName.readerInstance);
    diffTypeMapping.put(NormalThreadName.class, NormalThreadName.readerInstance);
  }
  
  /**
   * Get a difference entry instance initialized from the entry's persisted content.
   * 
   * @param baseEntryType the base entry type for which the diff entry has to get resolved
   * @param reader        the resource reader providing the data
   * @return              an instance of the diff entry type, or null if none is mapped
   */
  public static PersistableProviderEntry read(Class<? extends ProviderEntry> baseEntryType, ResourceReader reader) throws IOException {
    // When no mapping exists, nothing is consumed from the reader. The caller receives null, and
    // the stream stays positioned before the entry's data.
    PersistableProviderEntry entry = diffTypeMapping.get(baseEntryType); 
    if (entry == null) {
      Trace.error("No reader instance for entry type " + baseEntryType.getName());
      return null;
    }
    return entry.read(reader);
  }
  
  /**
   * Resolves the difference type for a given entry type.
   * 
   * @param baseEntryType the entry's type for which the difference type is requested
   * @return              the difference type, or the given type if none is mapped
   */
  @SuppressWarnings("unchecked")
  public static Class<? extends ProviderEntry> getDifferenceType(Class<? extends ProviderEntry> baseEntryType) {
    // Returns the class of the prototype instance, e.g. CpuTimeDiff for CpuTime.
    PersistableProviderEntry diffInstance = diffTypeMapping.get(baseEntryType);
    if (diffInstance != null) {
      return (Class<? extends ProviderEntry>) diffInstance.getClass();
    }
    Trace.error("No difference type for " + baseEntryType.getName());
    // An unmapped type falls back to itself after logging, so callers always get a non-null class.
    return baseEntryType;
  }
  
  /**
   * Get the sub column types of a difference to a given base entry type.
   * 
   * @param baseEntryType  the type of the entry to get the sub column types for
   * @return               the sub column types of the difference type
   */
  @SuppressWarnings("unchecked")
  public static Class<? extends ProviderEntry>[] getSubColumnTypes(Class<? extends ProviderEntry> baseEntryType) {
    PersistableProviderEntry diffInstance = diffTypeMapping.get(baseEntryType);
    if(diffInstance == null) {
      // No diff type defined
      Trace.error("No difference type for " + baseEntryType.getName());
      // Returns an empty array rather than null so callers can iterate without a check.
      return new Class[0];
    }
    // A mapped prototype that is not a Difference, such as BooleanType, has no sub columns.
    if(! (diffInstance instanceof Difference)) {
      Trace.error("Can't get sub-columns for type " + baseEntryType.getName());
      return new Class[0];
    }
    return ((Difference)diffInstance).getSubColumnTypes(); 
  }
  
  /**
   * Get the sub column titles of a difference to a given base entry type.
   * 
   * @param baseEntryType  the type of the entry to get the sub column titles for
   * @return               the sub column titles of the difference type
   */
  public static String[] getSubColumnTitles(Class<? extends ProviderEntry> baseEntryType) {
    PersistableProviderEntry diffInstance = diffTypeMapping.get(baseEntryType);
    if(diffInstance == null) {
      // No diff type defined
      Trace.error("No difference type for " + baseEntryType.getName());
      return new String[0];
    }
    if(! (diffInstance instanceof Difference)) {
      Trace.error("Can't get sub-columns for type " + baseEntryType.getName());
      return new String[0];
    }
    return ((Difference)diffInstance).getSubColumnTitles();
    
  }
  
  /**
   * Get the number of named sub columns of a difference to a given base entry type.
   * 
   * @param baseEntryType  the type of the entry to get the number of named sub columns for
   * @return               the number of named sub columns of the difference type
   */
  public static int getNrOfStandardSubColumns(Class<? extends ProviderEntry> baseEntryType) {
    PersistableProviderEntry diffInstance = diffTypeMapping.get(baseEntryType);
    if(diffInstance == null) {
      // No diff type defined
      Trace.error("No difference type for " + baseEntryType.getName());
      // Unmapped or non-Difference types report zero standard sub columns.
      return 0;
    }
    if(! (diffInstance instanceof Difference)) {
      Trace.error("Can't get sub-columns for type " + baseEntryType.getName());
      return 0;
    }
    return ((Difference)diffInstance).getNrOfStandardSubColumns();
  }
  
  /**
   * Get a simple difference of quantity entries.
   * 
   * @param entry1      the first entry of the difference
   * @param entry2      the second entry of the difference
   * @return           the difference of the first minus the second entry
   */
  public static long getDiffQuantity(Quantity entry1, Quantity entry2) {
    // A null entry counts as 0. New 7 with no old entry gives 7; no new entry with old 7 gives -7.
    // The subtraction wraps on long overflow.
    long value1 = entry1 != null ? entry1.getQuantity() : 0;
    long value2 = entry2 != null ? entry2.getQuantity() : 0;
    return value1 - value2;
  }
}
