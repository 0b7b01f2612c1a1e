package com.sap.vmc.core.monitor.trace;

import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.ClassIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Utility class to trace the statistics of the JVM's heap. This holds all
 * functions to enable the heap tracing and to get an instance of the trace's
 * output file (which is specific to this heap trace).
 * 
 * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
 * in class {@link MemoryTraceCapabilities} to find out which features
 * exists for the currently used JVM.
 */
@Deprecated
public class VmMemoryTrace {

  /**
   * Delegate.
   */
  private static VmMemoryTraceDelegate delegate = Factory.getInstance();

  /**
   * Starts the class statistic tracing. The data collection starts with major
   * and minor GCs at end-of-phase 1 in case that the class is in the specified
   * generational range. The tracing stops at the end of a specified major or
   * minor GC that has freed memory or when tracing has been explicitly stopped.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the trace output. Not <code>null</code>.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a heap trace will
   *          be deferred until a real major or minor GC occurred; starts
   *          <i>without</i> setting an GC flag and waits <i>with</i> a running
   *          timeout for a GC. Otherwise, an explicit GC will be setup; the
   *          explicit GC call will be made as soon as possible ignoring a
   *          timeout-based event requests. Normally, <code>false</code> is a
   *          good choice.
   * 
   * 
   * @return True if the trace could be enabled, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameter <code>fileName</code> is <code>null</code>.
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   */
  public static boolean enableClassStatisticTrace(String fileName,
      boolean explicitGcTrigger) {
    // Checked here as well because the collection overload falls back to this method for an empty
    // collection and relies on this check for the file name.
    if (fileName == null) {
      throw new NullPointerException("The parameter \"fileName\" is null");
    }
    // By default, the full range is taken.
    int[] startAgeRanges = null;
    int[] endAgeRanges = null;
    // One range from 0 to Integer.MAX_VALUE, the same value as AgeRange.MAX_AGE, so objects of
    // every age are counted.
    startAgeRanges = new int[1];
    startAgeRanges[0] = 0;
    endAgeRanges = new int[1];
    endAgeRanges[0] = Integer.MAX_VALUE;
    return delegate.enableClassStatisticTrace(fileName, startAgeRanges,
        endAgeRanges, explicitGcTrigger);
  }

  /**
   * Starts the class statistic tracing. The data collection starts with major
   * and minor GCs at end-of-phase 1 in case that the class is in the specified
   * generational range. The tracing stops at the end of a specified major or
   * minor GC that has freed memory or when tracing has been explicitly stopped.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the trace output. Not <code>null</code>.
   * @param ranges
   *          The age range for the objects that will be counted. If it's
   *          empty the full range is taken.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a heap trace will
   *          be deferred until a real major or minor GC occurred; starts
   *          <i>without</i> setting an GC flag and waits <i>with</i> a running
   *          timeout for a GC. Otherwise, an explicit GC will be setup; the
   *          explicit GC call will be made as soon as possible ignoring a
   *          timeout-based event requests. Normally, <code>false</code> is a
   *          good choice.
   * 
   * @return True if the trace could be enabled, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameter <code>ranges</code> is <code>null</code> or
   *           contains <code>null</code> values.
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   * @throws NullPointerException
   *           The parameter <code>fileName</code> is <code>null</code>.
   */
  public static boolean enableClassStatisticTrace(String fileName,
      Collection<AgeRange> ranges, boolean explicitGcTrigger) {
    // Checked before fileName, so when both are null the NullPointerException names ranges.
    if (ranges == null) {
      throw new NullPointerException("The parameter \"ranges\" is null");
    }
    // An empty collection falls back to the full range from 0 to Integer.MAX_VALUE. fileName is
    // then checked in that overload.
    if (ranges.size() == 0) {
      return enableClassStatisticTrace(fileName, explicitGcTrigger);
    }
    // Reached only for a non-empty collection; the empty case has already checked fileName in the
    // overload called above.
    if (fileName == null) {
      throw new NullPointerException("The parameter \"fileName\" is null");
    }

    int[] startAgeRanges = null;
    int[] endAgeRanges = null;

    // Parallel arrays: index i of both holds the lower and the upper limit of the same range.
    // Ranges are neither sorted, merged nor deduplicated, so two overlapping ranges are passed as
    // two entries.
    startAgeRanges = new int[ranges.size()];
    endAgeRanges = new int[ranges.size()];
    
    // The order follows the collection's iterator. A null element throws NullPointerException on
    // getLowerLimit, as documented. The arrays are sized before iterating, so the collection must
    // not change while this runs.
    Iterator<AgeRange> it = ranges.iterator();
    int index = 0;
    while (it.hasNext()) {
      final AgeRange range = it.next();
      // The limits were already validated by AgeRange, so each start is at least 0 and never above
      // its end.
      startAgeRanges[index] = range.getLowerLimit();
      endAgeRanges[index] = range.getUpperLimit();
      ++index;
    }
    return delegate.enableClassStatisticTrace(fileName, startAgeRanges,
        endAgeRanges, explicitGcTrigger);
  }

  /**
   * Starts the class statistic tracing. The data collection starts at the next
   * major or minor GCs and will stop after this GC.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the trace output. Not <code>null</code>.
   * @param range
   *          The age range for the objects that will be counted.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a heap trace will
   *          be deferred until a real major or minor GC occurred; starts
   *          <i>without</i> setting an GC flag and waits <i>with</i> a running
   *          timeout for a GC. Otherwise, an explicit GC will be setup; the
   *          explicit GC call will be made as soon as possible ignoring a
   *          timeout-based event requests. Normally, <code>false</code> is a
   *          good choice.
   * 
   * @return True if the trace could be enabled, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameter <code>range</code> is <code>null</code>.
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   * @throws NullPointerException
   *           The parameter <code>fileName</code> is <code>null</code>.
   */
  public static boolean enableClassStatisticTrace(String fileName,
      AgeRange range, boolean explicitGcTrigger) {
    // Checked here because a list holding null would pass the emptiness test and fail only later
    // inside the loop, without this message.
    if (range == null) {
      throw new NullPointerException("The parameter \"range\" is null");
    }
    ArrayList<AgeRange> tmpCollection = new ArrayList<AgeRange>();
    tmpCollection.add(range);
    // A one-element list gives one start entry and one end entry for the delegate.
    return enableClassStatisticTrace(fileName, tmpCollection, explicitGcTrigger);
  }

  /**
   * Dumps the current class statitics. The information will be added to the
   * heap trace.
   * 
   * @return True if the statistics could be dumped, false otherwise.
   * 
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   */
  public static boolean dumpClassStatistics() {
    // No precondition is checked here; an unsupported JVM is reported by the delegate.
    return delegate.dumpClassStatistics();
  }

  /**
   * Disables tracing of the class statitics.
   * 
   * @return True if the trace could be disabled, false otherwise.
   */
  public static boolean disableClassStatisticTrace() {
    // Forwarded as is. The result does not depend on which enable method was used.
    return delegate.disableClassStatisticTrace();
  }

  /**
   * Enables the object reference tracer for all objects: each tenured heap
   * collection (of real tenured garbage collector) will write the reference
   * information (for all objects) to the file given by the file name.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the reference information. Not
   *          <code>null</code>.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a reference trace
   *          will be deferred until the GC occurred. The point in time at which
   *          the GC occurs is not known and could take a while. For most cases,
   *          <code>false</code> is fine and this usually doesn't interfere too
   *          much with the normal application behavior.
   * 
   * @return True if references could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameter <code>fileName</code> is <code>null</code>.
   */
  public static boolean enableReferenceTrace(String fileName,
      boolean explicitGcTrigger) {
    // An empty list means no class filtering. false for withObjectIdOnly and -1 for survivedGcs
    // are the defaults that every shorter overload passes. A null fileName is rejected in the
    // final overload.
    return enableReferenceTrace(fileName, new ArrayList(), explicitGcTrigger, false, -1);
  }

  /**
   * Enables the object reference tracer (for all objects): each tenured heap
   * collection (of real tenured garbage collector) will write the reference
   * information (for all objects) to the file given by the file name.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the reference information. Not
   *          <code>null</code>.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a reference trace
   *          will be deferred until the GC occurred. The point in time at which
   *          the GC occurs is not known and could take a while. For most cases,
   *          <code>false</code> is fine and this usually doesn't interfere too
   *          much with the normal application behavior.
   * @param withObjectIdOnly
   *          If set, only output Object IDs. Otherwise, output more information
   *          about objects.
   * 
   * @return True if references could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameter <code>fileName</code> is <code>null</code>.
   */
  public static boolean enableReferenceTrace(String fileName,
      boolean explicitGcTrigger, boolean withObjectIdOnly) {
    // Same defaults as the overload above, except that withObjectIdOnly is passed through.
    return enableReferenceTrace(fileName, new ArrayList(), explicitGcTrigger, withObjectIdOnly, -1);
  }

  /**
   * Enables the object reference tracer: each tenured heap collection (of real
   * tenured garbage collector) will write the reference information for the
   * given class to the file given by the file name.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the reference information. Not
   *          <code>null</code>.
   * @param classIdentifier
   *          The class identifier including the class loader. Not
   *          <code>null</code>.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a reference trace
   *          will be deferred until the GC occurred. The point in time at which
   *          the GC occurs is not known and could take a while. For most cases,
   *          <code>false</code> is fine and this usually doesn't interfere too
   *          much with the normal application behavior.
   * 
   * @return True if references could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameters <code>classIdentifier</code> or
   *           <code>fileName</code> is <code>null</code>.
   */
  public static boolean enableReferenceTrace(String fileName,
      ClassIdentifier classIdentifier, boolean explicitGcTrigger) {
    // Goes through the single-identifier overload with withObjectIdOnly false and survivedGcs -1.
    // That overload rejects a null classIdentifier.
    return enableReferenceTrace(fileName, classIdentifier, explicitGcTrigger, false, -1);
  }

  /**
   * Enables the object reference tracer: each tenured heap collection (of real
   * tenured garbage collector) will write the reference information for the
   * given class to the file given by the file name.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the reference information. Not
   *          <code>null</code>.
   * @param classIdentifier
   *          The class identifier including the class loader. Not
   *          <code>null</code>.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a reference trace
   *          will be deferred until the GC occurred. The point in time at which
   *          the GC occurs is not known and could take a while. For most cases,
   *          <code>false</code> is fine and this usually doesn't interfere too
   *          much with the normal application behavior.
   * @param withObjectIdOnly
   *          If set, only output Object IDs. Otherwise, output more information
   *          about objects.
   * 
   * @return True if references could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameters <code>classIdentifier</code> or
   *           <code>fileName</code> is <code>null</code>.
   */
  public static boolean enableReferenceTrace(String fileName,
      ClassIdentifier classIdentifier, boolean explicitGcTrigger, boolean withObjectIdOnly) {
    // Same route as above, carrying the caller's withObjectIdOnly.
    return enableReferenceTrace(fileName, classIdentifier, explicitGcTrigger, withObjectIdOnly, -1);
  }

  /**
   * Enables the object reference tracer: each tenured heap collection (of real
   * tenured garbage collector) will write the reference information for the
   * given class to the file given by the file name.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the reference information. Not
   *          <code>null</code>.
   * @param classIdentifier
   *          The class identifier including the class loader. Not
   *          <code>null</code>.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a reference trace
   *          will be deferred until the GC occurred. The point in time at which
   *          the GC occurs is not known and could take a while. For most cases,
   *          <code>false</code> is fine and this usually doesn't interfere too
   *          much with the normal application behavior.
   * @param survivedGcs
   *          Stop the implementation after n tenured heap collections of this type.
   * 
   * @return True if references could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameters <code>classIdentifier</code> or
   *           <code>fileName</code> is <code>null</code>.
   */
  public static boolean enableReferenceTrace(String fileName,
      ClassIdentifier classIdentifier, boolean explicitGcTrigger,
      int survivedGcs) {
    // Checked before fileName, so when both are null the message names classIdentifier. Without
    // this check, a list holding null would fail only in the loop, when getClassLoaderIdentifier
    // is called.
    if (classIdentifier == null) {
      throw new NullPointerException("The parameter \"classIdentifier\" is null");
    }
    ArrayList<ClassIdentifier> classIdentifierCollection = new ArrayList<ClassIdentifier>();
    classIdentifierCollection.add(classIdentifier);
    // Continues through the collection overload, which adds withObjectIdOnly false.
    return enableReferenceTrace(fileName, classIdentifierCollection, explicitGcTrigger, survivedGcs);
  }

  /**
   * Enables the object reference tracer: each tenured heap collection (of real
   * tenured garbage collector) will write the reference information for the
   * given class to the file given by the file name.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the reference information. Not
   *          <code>null</code>.
   * @param classIdentifier
   *          The class identifier including the class loader. Not
   *          <code>null</code>.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a reference trace
   *          will be deferred until the GC occurred. The point in time at which
   *          the GC occurs is not known and could take a while. For most cases,
   *          <code>false</code> is fine and this usually doesn't interfere too
   *          much with the normal application behavior.
   * @param withObjectIdOnly
   *          If set, only output Object IDs. Otherwise, output more information
   *          about objects.
   * @param survivedGcs
   *          Stop the implementation after n tenured heap collections of this type.
   * 
   * @return True if references could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameters <code>classIdentifier</code> or
   *           <code>fileName</code> is <code>null</code>.
   */
  public static boolean enableReferenceTrace(String fileName,
      ClassIdentifier classIdentifier, boolean explicitGcTrigger,
      boolean withObjectIdOnly, int survivedGcs) {
    // Same check and order as the overload above, and for the same reason.
    if (classIdentifier == null) {
      throw new NullPointerException("The parameter \"classIdentifier\" is null");
    }
    ArrayList<ClassIdentifier> classIdentifierCollection = new ArrayList<ClassIdentifier>();
    classIdentifierCollection.add(classIdentifier);
    return enableReferenceTrace(fileName, classIdentifierCollection, explicitGcTrigger, withObjectIdOnly, survivedGcs);
  }

  /**
   * Enables the object reference tracer: each tenured heap collection (of real
   * tenured garbage collector) will write the reference information to the file
   * given by the file name. Depending on the list of class identifier the
   * implementation will add only information about those objects.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the reference information. Not
   *          <code>null</code>.
   * @param classIdentifiers
   *          The collection of class idenifiers including its class loader. Not
   *          <code>null</code>. If it's an empty list there is no filtering.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a reference trace
   *          will be deferred until the GC occurred. The point in time at which
   *          the GC occurs is not known and could take a while. For most cases,
   *          <code>false</code> is fine and this usually doesn't interfere too
   *          much with the normal application behavior.
   * 
   * @return True if references could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           If the parameter <code>fileName</code> is <code>null</code>
   *           or the collection of class identifier is <code>null</code> or
   *           contains <code>null</code> values.
   */
  public static boolean enableReferenceTrace(String fileName,
      Collection<ClassIdentifier> classIdentifiers,
      boolean explicitGcTrigger) {
    // -1 is the same survivedGcs default used by every overload without that parameter.
    return enableReferenceTrace(fileName, classIdentifiers, explicitGcTrigger, -1);
  }

  /**
   * Enables the object reference tracer: each tenured heap collection (of real
   * tenured garbage collector) will write the reference information to the file
   * given by the file name. Depending on the list of class identifier the
   * implementation will add only information about those objects.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the reference information. Not
   *          <code>null</code>.
   * @param classIdentifiers
   *          The collection of class idenifiers including its class loader. Not
   *          <code>null</code>. If it's an empty list there is no filtering.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a reference trace
   *          will be deferred until the GC occurred. The point in time at which
   *          the GC occurs is not known and could take a while. For most cases,
   *          <code>false</code> is fine and this usually doesn't interfere too
   *          much with the normal application behavior.
   * @param withObjectIdOnly
   *          If set, only output Object IDs. Otherwise, output more information
   *          about objects.
   * 
   * @return True if references could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           If the parameter <code>fileName</code> is <code>null</code>
   *           or the collection of class identifier is <code>null</code> or
   *           contains <code>null</code> values.
   */
  public static boolean enableReferenceTrace(String fileName,
      Collection<ClassIdentifier> classIdentifiers,
      boolean explicitGcTrigger, boolean withObjectIdOnly) {
    // -1 is the same survivedGcs default used by every overload without that parameter.
    return enableReferenceTrace(fileName, classIdentifiers, explicitGcTrigger, withObjectIdOnly, -1);
  }

  /**
   * Enables the object reference tracer: each tenured heap collection (of real
   * tenured garbage collector) will write the reference information to the file
   * given by the file name. Depending on the list of class identifier the
   * implementation will add only information about those objects.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the reference information. Not
   *          <code>null</code>.
   * @param classIdentifiers
   *          The collection of class idenifiers including its class loader. Not
   *          <code>null</code>. If it's an empty list there is no filtering.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a reference trace
   *          will be deferred until the GC occurred. The point in time at which
   *          the GC occurs is not known and could take a while. For most cases,
   *          <code>false</code> is fine and this usually doesn't interfere too
   *          much with the normal application behavior.
   * @param survivedGcs
   *          Stop the implementation after n tenured heap collections of this type.
   * 
   * @return True if references could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           If the parameter <code>fileName</code> is <code>null</code>
   *           or the collection of class identifier is <code>null</code> or
   *           contains <code>null</code> values.
   */
  public static boolean enableReferenceTrace(String fileName,
      Collection<ClassIdentifier> classIdentifiers,
      boolean explicitGcTrigger, int survivedGcs) {
    // withObjectIdOnly defaults to false, as in every overload without that parameter.
    return enableReferenceTrace(fileName, classIdentifiers, explicitGcTrigger, false, survivedGcs);
  }

  /**
   * Enables the object reference tracer: each tenured heap collection (of real
   * tenured garbage collector) will write the reference information to the file
   * given by the file name. Depending on the list of class identifier the
   * implementation will add only information about those objects.
   * 
   * Please use method {@link MemoryTraceCapabilities#hasFeature(MemoryTraceFeature)}
   * in class {@link MemoryTraceCapabilities} to find out which features
   * exists for the currently used JVM.
   * 
   * @param fileName
   *          The file that contains the reference information. Not
   *          <code>null</code>.
   * @param classIdentifiers
   *          The collection of class idenifiers including its class loader. Not
   *          <code>null</code>. If it's an empty list there is no filtering.
   * @param explicitGcTrigger
   *          If not <code>true</code> then all requests for a reference trace
   *          will be deferred until the GC occurred. The point in time at which
   *          the GC occurs is not known and could take a while. For most cases,
   *          <code>false</code> is fine and this usually doesn't interfere too
   *          much with the normal application behavior.
   * @param withObjectIdOnly
   *          If set, only output Object IDs. Otherwise, output more information
   *          about objects.
   * @param survivedGcs
   *          Stop the implementation after n tenured heap collections of this type.
   * 
   * @return True if references could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           If the parameter <code>fileName</code> is <code>null</code>
   *           or the collection of class identifier is <code>null</code> or
   *           contains <code>null</code> values.
   */
  public static boolean enableReferenceTrace(String fileName,
      Collection<ClassIdentifier> classIdentifiers,
      boolean explicitGcTrigger, boolean withObjectIdOnly, int survivedGcs) {
    // Here fileName is checked before classIdentifiers, the reverse of the order in the
    // single-identifier overloads.
    if (fileName == null) {
      throw new NullPointerException("The parameter \"fileName\" is null");
    }
    if (classIdentifiers == null) {
      throw new NullPointerException("The parameter \"classIdentifiers\" is null");
    }
    long[] classLoaderAddress = null;
    String[] classLoaderName = null;
    String[] className = null;
    // An empty collection gives zero-length arrays, never null arrays. Per the contract, an empty
    // filter means references of all objects are traced.
    if (classIdentifiers.size() == 0) {
      classLoaderAddress = new long[0];
      classLoaderName = new String[0];
      className = new String[0];
    } else {
      // Three parallel arrays: index i of each describes the same class identifier, in the
      // collection's iteration order. Duplicates are passed as separate entries.
      classLoaderAddress = new long[classIdentifiers.size()];
      classLoaderName = new String[classIdentifiers.size()];
      className = new String[classIdentifiers.size()];
      // Take all identifers.
      int index = 0;
      final Iterator<ClassIdentifier> it = classIdentifiers.iterator();
      while (it.hasNext()) {
        ClassIdentifier classIdentifier = it.next();
        // A null element in the collection throws NullPointerException here, as the contract
        // documents.
        classLoaderAddress[index] = classIdentifier.getClassLoaderIdentifier()
            .getAddress();
        // Both names reach the delegate in slash form, so java.util.HashMap becomes
        // java/util/HashMap. Class loader names are converted the same way.
        classLoaderName[index] = classIdentifier.getClassLoaderIdentifier().getName()
                .replace('.', '/');
        className[index] = classIdentifier.getName().replace('.', '/');
        ++index;
      }
    }
    // All checks and conversions are done at this point; the delegate receives only arrays,
    // strings and primitives.
    return delegate.enableReferenceTrace(fileName, classLoaderAddress,
        classLoaderName, className, explicitGcTrigger, withObjectIdOnly, survivedGcs);
  }

  /**
   * All objects with their current references (including their tenure trace
   * index) will be added to the heap trace.
   * 
   * @return True if references could be dumped, false otherwise.
   * 
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   */
  public static boolean dumpReferences() {
    // No precondition is checked here; an unsupported JVM is reported by the delegate.
    return delegate.dumpReferences();
  }

  /**
   * Disables tracing of the references.
   * 
   * @return True if the trace could be disabled, false otherwise.
   * 
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   */
  public static boolean disableReferenceTrace() {
    // No precondition is checked here; an unsupported JVM is reported by the delegate.
    return delegate.disableReferenceTrace();
  }

  /**
   * Enables the allocation tracer: each object allocation for any object will
   * add an element for this object to the file given by the file name.
   * 
   * @param fileName
   *          The file that contains the allocation information. Not
   *          <code>null</code>.
   * 
   * @return True if allocations could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameter <code>fileName</code> is <code>null</code>.
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   */
  public static boolean enableAllocationTrace(String fileName) {
    // An empty list traces allocations of all classes, and -1 leaves the number of stack frames
    // unlimited. A null fileName is rejected in the final overload.
    return enableAllocationTrace(fileName, new ArrayList(), -1);
  }

  /**
   * Enables the allocation tracer for the given object: each object allocation
   * for this object will add an element for this object to the file given by
   * the file name.
   * 
   * @param fileName
   *          The file that contains the allocation information. Not
   *          <code>null</code>.
   * @param classIdentifier
   *          The class identifier for which the allocation trace will be
   *          enabled. Not <code>null</code>.
   * 
   * @return True if allocations could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameter <code>fileName</code> is <code>null</code> or
   *           the parameter <code>classIdentifier</code> is <code>null</code>.
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   */
  public static boolean enableAllocationTrace(String fileName,
      ClassIdentifier classIdentifier) {
    // -1 leaves the number of stack frames unlimited.
    return enableAllocationTrace(fileName, classIdentifier, -1);
  }

  /**
   * Enables the allocation tracer for the given objects: each object allocation
   * for any object in the collection will add an element for this object to the
   * file given by the file name.
   * 
   * @param fileName
   *          The file that contains the allocation information. Not
   *          <code>null</code>.
   * @param classIdentifiers
   *          The collection of class identifiers for which the allocation trace
   *          will be enabled. Not <code>null</code>. If it's empty the collects
   *          objects for all allocations.
   * 
   * @return True if allocations could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameter <code>fileName</code> is <code>null</code> or
   *           the parameter <code>classIdentifiers</code> is
   *           <code>null</code>.
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   */
  public static boolean enableAllocationTrace(String fileName,
      Collection<ClassIdentifier> classIdentifiers) {
    // -1 leaves the number of stack frames unlimited.
    return enableAllocationTrace(fileName, classIdentifiers, -1);
  }

  /**
   * Enables the allocation tracer for the given objects: each object allocation
   * for this object will add an element for this object to the file given by
   * the file name. Furthermore, it is possible with this method to limit the
   * number of back-trace frames that will be written to the trace file.
   * 
   * @param fileName
   *          The file that contains the allocation information. Not
   *          <code>null</code>.
   * @param classIdentifier
   *          The class identifier for which the allocation trace will be
   *          enabled. Not <code>null</code>.
   * @param stackFrames
   *          Limits the number of frames (in the stack) to be captured for each
   *          allocation. If it's -1 the size is not limited.
   * 
   * @return True if allocations could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameter <code>fileName</code> is <code>null</code> or
   *           the parameter <code>classIdentifier</code> is <code>null</code>.
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   */
  public static boolean enableAllocationTrace(String fileName,
      ClassIdentifier classIdentifier, int stackFrames) {
    // Checked before fileName. A null added to the list would otherwise fail only inside the loop
    // of the collection overload.
    if (classIdentifier == null) {
      throw new NullPointerException("The parameter \"classIdentifier\" is null");
    }
    ArrayList<ClassIdentifier> classIdentifierCollection = new ArrayList<ClassIdentifier>();
    classIdentifierCollection.add(classIdentifier);
    // A one-element list restricts the trace to this class only.
    return enableAllocationTrace(fileName, classIdentifierCollection, stackFrames);
  }

  /**
   * Enables the allocation tracer for the given objects: each object allocation
   * for any given object will add an element for an objects to the file given
   * by the file name. Furthermore, it is possible with this method to limit the
   * number of back-trace frames that will be written to the trace file.
   * 
   * @param fileName
   *          The file that contains the allocation information. Not
   *          <code>null</code>.
   * @param classIdentifiers
   *          The collection of class identifiers for which the allocation trace
   *          will be enabled. Not <code>null</code>. If it's empty the collects
   *          objects for all allocations.
   * @param stackFrames
   *          Limits the number of frames (in the stack) to be captured for each
   *          allocation. If it's -1 the size is not limited.
   * 
   * @return True if allocations could be traced, false otherwise.
   * 
   * @throws NullPointerException
   *           The parameter <code>fileName</code> is <code>null</code> or
   *           the parameter <code>classIdentifiers</code> is
   *           <code>null</code>.
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   */
  public static boolean enableAllocationTrace(String fileName,
      Collection<ClassIdentifier> classIdentifiers, int stackFrames) {
    // Same order as the reference trace: fileName first, then classIdentifiers.
    if (fileName == null) {
      throw new NullPointerException("The parameter \"fileName\" is null");
    }
    if (classIdentifiers == null) {
      throw new NullPointerException("The parameter \"classIdentifiers\" is null");
    }
    long[] classLoaderAddress = null;
    String[] classLoaderName = null;
    String[] className = null;
    // Zero-length arrays, not null, select allocation tracing for all classes.
    if (classIdentifiers.size() == 0) {
      classLoaderAddress = new long[0];
      classLoaderName = new String[0];
      className = new String[0];
    } else {
      // Parallel arrays indexed in the collection's iteration order; index i of each describes the
      // same class identifier.
      classLoaderAddress = new long[classIdentifiers.size()];
      classLoaderName = new String[classIdentifiers.size()];
      className = new String[classIdentifiers.size()];
      // Take all identifers.
      int index = 0;
      final Iterator<ClassIdentifier> it = classIdentifiers.iterator();
      while (it.hasNext()) {
        ClassIdentifier classIdentifier = it.next();
        classLoaderAddress[index] = classIdentifier.getClassLoaderIdentifier()
            .getAddress();
        // Converted to slash form, so java.lang.String becomes java/lang/String. A null element
        // has already thrown NullPointerException on the line above.
        classLoaderName[index] = classIdentifier.getClassLoaderIdentifier().getName()
                .replace('.', '/');
        className[index] = classIdentifier.getName().replace('.', '/');
        ++index;
      }
    }
    // stackFrames is not range-checked here; any value, not only -1 or a positive count, reaches
    // the delegate.
    return delegate.enableAllocationTrace(fileName, classLoaderAddress,
        classLoaderName, className, stackFrames);
  }

  /**
   * Disables tracing of the allocations.
   * 
   * @return True if the trace could be disabled, false otherwise.
   * 
   * @throws IllegalStateException
   *           <code>JVM does not support method</code>
   */
  public static boolean disableAllocationTrace() {
    // No precondition is checked here; an unsupported JVM is reported by the delegate.
    return delegate.disableAllocationTrace();
  }

  /**
   * Hide factory from user.
   */
  @Deprecated
  static class Factory extends FactoryBase {

    /**
     * Gets the implementation.
     * 
     * @return The instance.
     */
    static VmMemoryTraceDelegate getInstance() {
      // Only ClassNotFoundException is caught. In that case null is returned, the delegate stays
      // null, and every public method of VmMemoryTrace that reaches the delegate throws
      // NullPointerException.
      try {
        return (VmMemoryTraceDelegate) createImplementation(
            VmMemoryTraceDelegate.class);
      } catch (ClassNotFoundException e) {
        Tracer tracer =
            TracerFactory.getTracer(VmMemoryTrace.class);
        tracer.error("Cannot find implementation for \"VmMemoryTraceDelegate\".");
      }
      return null;
    }
  }

  /**
   * Interface for delegates. The specification is given by the class
   * documentation of {@link VmMemoryTrace}.
   */
  protected interface VmMemoryTraceDelegate {
    
    /**
     * See {@link VmMemoryTrace#enableClassStatisticTrace(String, boolean)} for
     * details.
     */
    boolean enableClassStatisticTrace(String fileName, int[] startAgeRanges,
        int[] endAgeRanges, boolean explicitGcTrigger);

    /**
     * See {@link VmMemoryTrace#dumpClassStatistics()} for details.
     */
    boolean dumpClassStatistics();

    /**
     * See {@link VmMemoryTrace#disableClassStatisticTrace()} for details.
     */
    boolean disableClassStatisticTrace();

    /**
     * See {@link VmMemoryTrace#enableReferenceTrace(String, Collection, boolean)}
     * for details.
     */
    boolean enableReferenceTrace(String fileName, long[] classLoaderAddress,
        String[] classLoaderName, String[] className,
        boolean explicitGcTrigger, boolean withObjectIdOnly, int survivedGcs);

    /**
     * See {@link VmMemoryTrace#dumpReferences()} for details.
     */
    boolean dumpReferences();

    /**
     * See {@link VmMemoryTrace#disableReferenceTrace()} for details.
     */
    boolean disableReferenceTrace();

    /**
     * See {@link VmMemoryTrace#enableAllocationTrace(String, Collection, int)}
     * for details.
     */
    boolean enableAllocationTrace(String fileName, long[] classLoaderAddress,
        String[] classLoaderName, String[] className, int stackFrames);

    /**
     * See {@link VmMemoryTrace#disableAllocationTrace()} for details.
     */
    boolean disableAllocationTrace();
  }
}
