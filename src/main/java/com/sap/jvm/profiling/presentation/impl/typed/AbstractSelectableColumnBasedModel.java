/*
 * Turns the current selection of a column-based profiling table into domain objects such as
 * classes, methods, thread ids, network connections or monitors. The constructor scans the column
 * spec once and records, for each entry type, the index of the column holding it, or -1 when there
 * is none. Each getSelected method then checks its index, fetches the selected entries of that
 * column through getSelectedEntries, casts each one to the column's entry type and unwraps its
 * value. Methods that combine several columns, such as connections, services, hosts and monitors,
 * pair entries by position and expect every column to report the same number of selected rows.
 * Path and row-type selections are left to subclasses through two abstract generic hooks.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedSelectableModel;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.FileDescriptor;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkAddress;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkConnectionType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkEndpointType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkLatencyId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkPort;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfMethods;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.resource.InlineFilterExtractor;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;
import com.sap.jvm.util.pair.IntPair;
import com.sap.jvm.profiling.viewer.TaskManager;

import java.util.ArrayList;

public abstract class AbstractSelectableColumnBasedModel extends AbstractModelImpl implements TypedColumnBasedModel, TypedSelectableModel {
  /**
   * Column layout that all indices below are resolved against; it is read only during
   * construction, so the cached indices reflect the spec as it was then.
   */
  private final TypedColumnSpec spec;
  /**
   * Each index field holds the column of one entry type as found in the constructor, or -1 when
   * the spec has no such column; the selection methods that read a column test for -1 and return
   * an empty result instead of touching the selection.
   */
  private final int normalClassIndex;
  private final int normalClassLoaderIndex;
  private final int normalMethodIndex;
  private final int calledMethodIndex;
  private final int callingMethodIndex;
  private final int normalPackageIndex;
  private final int normalPackagePartIndex;
  private final int normalThreadIdIndex;
  private final int normalThreadNameIndex;
  private final int normalFileNameIndex;
  private final int normalFileIdIndex;
  private final int normalSocketIdIndex;
  private final int normalLocalAddressIndex;
  private final int normalLocalPortIndex;
  /**
   * Remote address and port are the second columns of the network address and port types, while
   * the local ones are the first; with only one column of a type, the matching remote index stays
   * -1.
   */
  private final int normalRemoteAddressIndex;
  private final int normalRemotePortIndex;
  private final int normalConnectionTypeIndex;
  /**
   * The service name and hostname indices are both resolved with getTypeIndex(NormalString.class),
   * so both refer to the first NormalString column in the spec.
   */
  private final int normalServiceNameIndex;
  private final int normalServerClientIndex;
  private final int normalHostnameIndex;
  private final int fileDescriptorIndex;
  private final int normalArrayLengthIndex;
  private final int normalParameterSpecIndex;
  private final int nrOfMethodsIndex;
  private final int normalParameterValueIndex;
  private final int normalMethodInvocationIdIndex;
  private final int normalThreadAnnotationIndex;
  private final int normalFilterEntryIndex;
  private final int normalFilterEntityIndex;
  private final int normalMonitorIndex;
  private final int normalReentrantLockIndex;
  private final int normalSynchronizationEventIndex;
  private final int normalNetworkLatencyIdIndex;
  private final int gcIdIndex;
  /**
   * Filled in as a side effect of the type lookups: both end up as the column found by the
   * earliest successful lookup in the constructor's call order, or stay -1 if no lookup matches.
   */
  private int searchColumn;
  private int typeColumn;

  protected AbstractSelectableColumnBasedModel(TaskManager taskManager, ResourceName name, TypedColumnSpec spec) {
    super(taskManager, name);
    this.spec = spec;
    // Must be set to -1 before the lookups run, because the helpers assign these fields only while
    // they are still -1; left at the default 0, they would never take the first found column.
    this.searchColumn = -1;
    this.typeColumn = -1;
    // The lookups come after spec is assigned because both helpers read it, and their order
    // decides which column searchColumn and typeColumn record; with a NormalClass column present,
    // that column wins since it is looked up first.
    this.normalClassIndex = getTypeIndex(NormalClass.class);
    this.normalClassLoaderIndex = getTypeIndex(NormalClassLoader.class);
    this.normalMethodIndex = getTypeIndex(NormalMethod.class);
    this.calledMethodIndex = getTypeIndex(CalledMethod.class);
    this.callingMethodIndex = getTypeIndex(CallingMethod.class);
    this.normalPackageIndex = getTypeIndex(NormalPackage.class);
    this.normalPackagePartIndex = getTypeIndex(NormalPackagePart.class);
    this.normalThreadIdIndex = getTypeIndex(NormalThreadId.class);
    this.normalThreadNameIndex = getTypeIndex(NormalThreadName.class);
    this.normalFileNameIndex = getTypeIndex(NormalFileName.class);
    this.normalFileIdIndex = getTypeIndex(NormalFileId.class);
    this.normalSocketIdIndex = getTypeIndex(NormalSocketId.class);
    this.normalLocalAddressIndex = getTypeIndex(NormalNetworkAddress.class);
    this.normalLocalPortIndex = getTypeIndex(NormalNetworkPort.class);
    // Example: with columns address, port, address, port at indices 0 to 3, the local address and
    // port are 0 and 1 and the remote ones are 2 and 3.
    this.normalRemoteAddressIndex = getTypeIndex2(NormalNetworkAddress.class);
    this.normalRemotePortIndex = getTypeIndex2(NormalNetworkPort.class);
    this.normalConnectionTypeIndex = getTypeIndex(NormalNetworkConnectionType.class);
    this.normalServiceNameIndex = getTypeIndex(NormalString.class);
    this.normalServerClientIndex = getTypeIndex(NormalNetworkEndpointType.class);
    this.normalHostnameIndex = getTypeIndex(NormalString.class);
    this.fileDescriptorIndex = getTypeIndex(FileDescriptor.class);
    this.normalParameterSpecIndex = getTypeIndex(NormalParameterSpec.class);
    this.normalParameterValueIndex = getTypeIndex(NormalParameterValue.class);
    this.normalMethodInvocationIdIndex = getTypeIndex(NormalMethodInvocationId.class);
    this.normalThreadAnnotationIndex = getTypeIndex(NormalThreadAnnotation.class);
    this.normalFilterEntryIndex = getTypeIndex(NormalFilterEntry.class);
    this.normalFilterEntityIndex = getTypeIndex(NormalFilterEntity.class);
    this.nrOfMethodsIndex = getTypeIndex(NrOfMethods.class);
    this.normalMonitorIndex = getTypeIndex(NormalMonitorId.class);
    this.normalReentrantLockIndex = getTypeIndex(NormalReentrantLockId.class);
    this.normalSynchronizationEventIndex = getTypeIndex(NormalSynchronizationEventId.class);
    this.normalNetworkLatencyIdIndex = getTypeIndex(NormalNetworkLatencyId.class);
    this.normalArrayLengthIndex = getTypeIndex(NormalArrayLength.class);
    this.gcIdIndex = getTypeIndex(NormalGcId.class);
  }

  // Index of the first column of the given type, or -1.
  private int getTypeIndex(Class<?> type) {
    // Column types are compared by identity, so a column whose type is a subclass of the requested
    // class does not match. The loop returns at the first hit; for columns NormalThreadId,
    // NormalClass, NormalClass the result for NormalClass is 1.
    for (int i = 0; i < spec.getNrOfColumns(); i++) {
      if (spec.getColumnType(i) == type) {
        if (searchColumn == -1) {
          searchColumn = i;
        }
        if (typeColumn == -1) {
          typeColumn = i;
        }
        return i;
      }
    }
    return -1;
  }

  // Index of the second column of the given type, or -1.
  private int getTypeIndex2(Class<?> type) {
    // first remembers the earlier match and the second match is returned. A single matching column
    // still updates searchColumn and typeColumn but yields -1 rather than that column's index; for
    // columns address, port, address the result for the address type is 2.
    int first = -1;
    for (int i = 0; i < spec.getNrOfColumns(); i++) {
      if (spec.getColumnType(i) == type) {
        if (searchColumn == -1) {
          searchColumn = i;
        }
        if (typeColumn == -1) {
          typeColumn = i;
        }
        if (first != -1) {
          return i;
        }
        first = i;
      }
    }
    return -1;
  }

  /**
   * Returns one class object per selected entry of the first NormalClass column, in the order
   * getSelectedEntries reports them, or an empty array when the spec lacks that column.
   */
  public ClassObject[] getSelectedClasses() {
    if (normalClassIndex == -1) {
      return new ClassObject[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(normalClassIndex);
    ClassObject[] selectedClasses = new ClassObject[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalClass clazz = (NormalClass) selectedEntries[i];
      selectedClasses[i] = clazz.getClassObject();
    }
    return selectedClasses;
  }
  
  /**
   * All or nothing: if any selected class is not an array class the whole result is an empty
   * array, so a mixed selection of arrays and ordinary classes yields no arrays at all.
   */
  public ArrayClassObject[] getSelectedArrays() {
    if (normalClassIndex == -1) {
      return new ArrayClassObject[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(normalClassIndex);
    ArrayClassObject[] selectedClasses = new ArrayClassObject[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalClass clazz = (NormalClass) selectedEntries[i];
      if (!clazz.getClassObject().isArrayClass()) {
        return new ArrayClassObject[0];
      }
      selectedClasses[i] = (ArrayClassObject) clazz.getClassObject();
    }
    return selectedClasses;
  }
  
  /**
   * Reads the lengths from the first NormalArrayLength column, one int per selected entry; the
   * result is empty when that column is absent.
   */
  public int[] getSelectedArrayLengths() {
    if (normalArrayLengthIndex == -1) {
      return new int[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(normalArrayLengthIndex);
    int[] selectedLengths = new int[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalArrayLength arrayLength = (NormalArrayLength) selectedEntries[i];
      selectedLengths[i] = arrayLength.getLength();
    }
    return selectedLengths;
  }
  
  /**
   * True only when at least one class is selected and every selected class is an array class; a
   * missing column or an empty selection gives false rather than a vacuous true.
   */
  public boolean onlyArraysSelected() {
    if (normalClassIndex == -1) {
      return false;
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(normalClassIndex);
    if (selectedEntries.length == 0) {
      return false;
    }
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalClass clazz = (NormalClass) selectedEntries[i];
      if (!clazz.getClassObject().isArrayClass()) {
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Unwraps the store entry of each selected row of the first NormalFilterEntry column, keeping
   * the selection's length and order.
   */
  public ProfilingFilterStoreEntry[] getSelectedFilterEntries() {
    if (normalFilterEntryIndex == -1) {
      return new ProfilingFilterStoreEntry[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(normalFilterEntryIndex);
    ProfilingFilterStoreEntry[] selectedFilters = new ProfilingFilterStoreEntry[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalFilterEntry filter = (NormalFilterEntry) selectedEntries[i];
      selectedFilters[i] = filter.getEntry();
    }
    return selectedFilters;
  }
  
  /**
   * Collects the entity of each selected row of the first NormalFilterEntity column; every entity
   * is added as returned, null included, so the result has one element per selected row.
   */
  public FilterEntity[] getSelectedFilterEntities() {
    if (normalFilterEntityIndex == -1) {
      return new FilterEntity[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(normalFilterEntityIndex);
    ArrayList<FilterEntity> result = new ArrayList<FilterEntity>();
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalFilterEntity filter = (NormalFilterEntity) selectedEntries[i];
      result.add(filter.getEntity());
    }
    return result.toArray(new FilterEntity[result.size()]);
  }
  
  /**
   * Reads the NormalFilterEntry column, not the NormalFilterEntity one, and skips rows whose
   * entity is null, so the result can be shorter than the selection and its positions need not
   * match row positions.
   */
  public CombinedEntity[] getSelectedEntities() {
    if (normalFilterEntryIndex == -1) {
      return new CombinedEntity[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(normalFilterEntryIndex);
    ArrayList<CombinedEntity> result = new ArrayList<CombinedEntity>();
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalFilterEntry filter = (NormalFilterEntry) selectedEntries[i];
      if (filter.getEntity() != null) {
        result.add(filter.getEntity());
      }
    }
    return result.toArray(new CombinedEntity[result.size()]);
  }
  
  /**
   * One class loader per selected entry of the first NormalClassLoader column; empty when the spec
   * has no such column.
   */
  public ClassLoaderObject[] getSelectedClassLoaders() {
    if (normalClassLoaderIndex == -1) {
      return new ClassLoaderObject[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(normalClassLoaderIndex);
    ClassLoaderObject[] selectedLoaders = new ClassLoaderObject[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalClassLoader loader = (NormalClassLoader) selectedEntries[i];
      selectedLoaders[i] = loader.getClassLoader();
    }
    return selectedLoaders;
  }
  
  /**
   * Picks the first present of the NormalMethod, CalledMethod and CallingMethod columns in that
   * order, then chooses how to unwrap by the exact runtime class of the first selected entry and
   * casts every entry to that class. Example: a spec with only a CallingMethod column falls
   * through to callingMethodIndex and the third branch.
   */
  public MethodObject[] getSelectedMethods() {
    int index = normalMethodIndex;
    if (index == -1) {
      index = calledMethodIndex;
    }
    if (index == -1) {
      index = callingMethodIndex;
    }
    if (index == -1) {
      return new MethodObject[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(index);
    // Needed before the branches below, which read selectedEntries[0] to decide how to unwrap.
    if (selectedEntries.length == 0) {
      return new MethodObject[0];
    }
    MethodObject[] selectedMethods = new MethodObject[selectedEntries.length];
    if (selectedEntries[0].getClass() == NormalMethod.class) {
      for (int i = 0; i < selectedEntries.length; i++) {
        NormalMethod method = (NormalMethod) selectedEntries[i];
        selectedMethods[i] = method.getMethod();
      }
    }
    else if (selectedEntries[0].getClass() == CalledMethod.class) {
      for (int i = 0; i < selectedEntries.length; i++) {
        CalledMethod method = (CalledMethod) selectedEntries[i];
        selectedMethods[i] = method.getMethod();
      }
    }
    else if (selectedEntries[0].getClass() == CallingMethod.class) {
      for (int i = 0; i < selectedEntries.length; i++) {
        CallingMethod method = (CallingMethod) selectedEntries[i];
        selectedMethods[i] = method.getMethod();
      }
    }
    else {
      // Reached only when the first entry's class is none of the three exactly, since getClass()
      // equality ignores subclasses; only the assertion acts here.
      assert(false);
    }
    return selectedMethods;
  }
  
  public PackageName[] getSelectedPackages() {
    // A full-package column is preferred; the package-part column is used only when no
    // NormalPackage column exists.
    int index = (normalPackageIndex >= 0 ? normalPackageIndex : normalPackagePartIndex);
    if (index == -1) {
      return new PackageName[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(index);
    if (selectedEntries.length == 0) {
      return new PackageName[0];
    }
    PackageName[] selectedPackages = new PackageName[selectedEntries.length];
    // As with methods, the exact class of the first entry selects the branch, and every other
    // entry is cast to that same class.
    if (selectedEntries[0].getClass() == NormalPackage.class) {
      for (int i = 0; i < selectedEntries.length; i++) {
        NormalPackage pkg = (NormalPackage) selectedEntries[i];
        selectedPackages[i] = pkg.getPackage();
      }
    }
    else if (selectedEntries[0].getClass() == NormalPackagePart.class) {
      for (int i = 0; i < selectedEntries.length; i++) {
        NormalPackagePart pkg = (NormalPackagePart) selectedEntries[i];
        selectedPackages[i] = pkg.getPackage();
      }
    }
    else {
      assert(false);
    }
    return selectedPackages;
  }
  
  /**
   * Thread ids come from the first NormalThreadId column; an absent column and an empty selection
   * both give an empty array.
   */
  public long[] getSelectedThreadIds() {
    if (normalThreadIdIndex == -1) {
      return new long[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(normalThreadIdIndex);
    if (selectedEntries.length == 0) {
      return new long[0];
    }
    long[] selectedThreads = new long[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      selectedThreads[i] = ((NormalThreadId) selectedEntries[i]).getId();
    }
    return selectedThreads;
  }
  
  /**
   * Unlike the other getters, returns the selected NrOfMethods entries themselves rather than a
   * value unwrapped from them.
   */
  public NrOfMethods[] getSelectedNrOfMethods() {
    int index = nrOfMethodsIndex;
    if (index == -1) {
      return new NrOfMethods[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(index);
    if (selectedEntries.length == 0) {
      return new NrOfMethods[0];
    }
    NrOfMethods[] selectedMethods = new NrOfMethods[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      selectedMethods[i] = (NrOfMethods) selectedEntries[i];
    }
    return selectedMethods;
  }
  
  /**
   * Subclass hook for path selections. Java erases the type argument, so the typed empty array
   * passed in is the only value that carries R's runtime type; the two wrappers below fix R to
   * MethodLocation and FilterEntity.
   */
  protected abstract <R> R[][] getSelectedPaths(R[][] paths); 
  
  public MethodLocation[][] getSelectedMethodPaths() {
    return getSelectedPaths(new MethodLocation[0][]);
  }
  
  public FilterEntity[][] getSelectedFilterEntityPaths() {
    return getSelectedPaths(new FilterEntity[0][]);
  }
  
  /**
   * One-dimensional counterpart of getSelectedPaths: the empty array passed in supplies the
   * element type, and the wrappers below request MethodFilter, RunningType and IntPair selections.
   */
  protected abstract <R> R[] getSelectedRowTypes(R[] rowTypes);
  
  public MethodFilter[] getSelectedMethodFilters() {
    return getSelectedRowTypes(new MethodFilter[0]);
  }
  
  public RunningType[] getSelectedRunningTypes() {
    return getSelectedRowTypes(new RunningType[0]);
  }

  public IntPair[] getSelectedIntPairs() {
    return getSelectedRowTypes(new IntPair[0]);
  }
  
  /**
   * Returns the thread name of each selected entry in the first NormalThreadName column, or an
   * empty array when the column is absent or nothing is selected.
   */
  public UTF8String[] getSelectedThreadNames() {
    int index = normalThreadNameIndex;
    if (index == -1) {
      return new UTF8String[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(index);
    if (selectedEntries.length == 0) {
      return new UTF8String[0];
    }
    UTF8String[] selectedThreads = new UTF8String[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      selectedThreads[i] = ((NormalThreadName) selectedEntries[i]).getName();
    }
    return selectedThreads;
  }
  
  /**
   * The flag chooses which value of each NormalFileId is returned: getIndex when true, getId when
   * false; it applies to every element alike.
   */
  public long[] getSelectedFileIds(boolean index) {
    int column = normalFileIdIndex;
    if (column == -1) {
      return new long[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(column);
    if (selectedEntries.length == 0) {
      return new long[0];
    }
    long[] selectedFileIds = new long[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      if (index) {
        selectedFileIds[i] = ((NormalFileId) selectedEntries[i]).getIndex();
      }
      else {
        selectedFileIds[i] = ((NormalFileId) selectedEntries[i]).getId();
      }
    }
    return selectedFileIds;
  }
  
  /**
   * Same pattern as getSelectedFileIds for the first NormalSocketId column: true returns getIndex,
   * false returns getId.
   */
  public long[] getSelectedSocketIds(boolean index) {
    int column = normalSocketIdIndex;
    if (column == -1) {
      return new long[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(column);
    if (selectedEntries.length == 0) {
      return new long[0];
    }
    long[] selectedSocketIds = new long[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      if (index) {
        selectedSocketIds[i] = ((NormalSocketId) selectedEntries[i]).getIndex();
      }
      else {
        selectedSocketIds[i] = ((NormalSocketId) selectedEntries[i]).getId();
      }
    }
    return selectedSocketIds;
  }
  
  /**
   * Builds one connection per selected row from five parallel columns: local address and port from
   * the first address and port columns, remote ones from the second, plus the connection type's
   * stream flag. Returns empty if any of the five columns is missing or any of them has an empty
   * selection.
   */
  public NetworkConnection[] getSelectedSocketConnections() {
    final int localAddress = normalLocalAddressIndex;
    final int localPort = normalLocalPortIndex;
    final int remoteAddress = normalRemoteAddressIndex;
    final int remotePort = normalRemotePortIndex;
    final int connectionType = normalConnectionTypeIndex;
    
    if (localAddress == -1 || localPort == -1 || 
        remoteAddress == -1 || remotePort == -1 || connectionType == -1) {
      return new NetworkConnection[0];
    }
    final ProviderEntry[] selectedLocalAddresses = getSelectedEntries(localAddress);
    final ProviderEntry[] selectedLocalPorts = getSelectedEntries(localPort);
    final ProviderEntry[] selectedRemoteAddresses = getSelectedEntries(remoteAddress);
    final ProviderEntry[] selectedRemotePorts = getSelectedEntries(remotePort);
    final ProviderEntry[] selectedConnectionTypes = getSelectedEntries(connectionType);
    
    if (selectedLocalAddresses.length == 0 || selectedLocalPorts.length == 0 || 
        selectedRemoteAddresses.length == 0 || selectedRemotePorts.length == 0 || 
        selectedConnectionTypes.length == 0) {
      return new NetworkConnection[0];
    }
    
    // Entries are combined by position, so all five columns must report the same number of
    // selected rows; the result length follows the local addresses, and only this assertion checks
    // the others.
    assert(selectedLocalAddresses.length == selectedLocalPorts.length && 
        selectedLocalPorts.length == selectedRemoteAddresses.length && 
        selectedRemoteAddresses.length == selectedRemotePorts.length && 
        selectedRemotePorts.length == selectedConnectionTypes.length);
    
    NetworkConnection[] selectedConnections = new NetworkConnection[selectedLocalAddresses.length];
    for (int i = 0; i < selectedConnections.length; i++) {
      selectedConnections[i] = new NetworkConnection(
          ((NormalNetworkAddress) selectedLocalAddresses[i]).getAddress(),
          ((NormalNetworkPort) selectedLocalPorts[i]).getPort(),
          ((NormalNetworkAddress) selectedRemoteAddresses[i]).getAddress(),
          ((NormalNetworkPort) selectedRemotePorts[i]).getPort(),
          ((NormalNetworkConnectionType) selectedConnectionTypes[i]).isStreamSocket());
    }
    return selectedConnections;
  }
  
  /**
   * Combines the first NormalString column as service name, the first port column (the one also
   * used as local port), the endpoint side type and the connection type's stream flag; empty if
   * any of the four columns is missing or unselected.
   */
  public NetworkService[] getSelectedNetworkServices() {
    final int serviceName = normalServiceNameIndex;
    final int port = normalLocalPortIndex;
    final int serverClient = normalServerClientIndex;
    final int connectionType = normalConnectionTypeIndex;
    
    if (serviceName == -1 || port == -1 || 
        serverClient == -1 || connectionType == -1) {
      return new NetworkService[0];
    }
    final ProviderEntry[] selectedServiceNames = getSelectedEntries(serviceName);
    final ProviderEntry[] selectedPorts = getSelectedEntries(port);
    final ProviderEntry[] selectedServerClients = getSelectedEntries(serverClient);
    final ProviderEntry[] selectedConnectionTypes = getSelectedEntries(connectionType);
    
    if (selectedServiceNames.length == 0 || selectedPorts.length == 0 || 
        selectedServerClients.length == 0 || selectedConnectionTypes.length == 0) {
      return new NetworkService[0];
    }
    
    // Rows are paired by position across the four columns, so their selected counts must agree;
    // the result length follows the service names.
    assert(selectedServiceNames.length == selectedPorts.length && 
        selectedPorts.length == selectedServerClients.length && 
        selectedServerClients.length == selectedConnectionTypes.length);
    
    NetworkService[] selectedServices = new NetworkService[selectedServiceNames.length];
    for (int i = 0; i < selectedServices.length; i++) {
      selectedServices[i] = new NetworkService(
          ((NormalString) selectedServiceNames[i]).getString(),
          ((NormalNetworkPort) selectedPorts[i]).getPort(),
          ((NormalNetworkEndpointType) selectedServerClients[i]).getSideType(),
          ((NormalNetworkConnectionType) selectedConnectionTypes[i]).isStreamSocket());
    }
    return selectedServices;
  }
  
  /**
   * Pairs each selected hostname from the first NormalString column with the address at the same
   * position in the first address column; empty if either column is missing or has no selection.
   */
  public NetworkHost[] getSelectedNetworkHosts() {
    final int hostname = normalHostnameIndex;
    final int address = normalLocalAddressIndex;
    
    if (hostname == -1 || address == -1) {
      return new NetworkHost[0];
    }
    final ProviderEntry[] selectedHostnames = getSelectedEntries(hostname);
    final ProviderEntry[] selectedAddresses = getSelectedEntries(address);
    
    if (selectedHostnames.length == 0 || selectedAddresses.length == 0) {
      return new NetworkHost[0];
    }
    
    assert(selectedHostnames.length == selectedAddresses.length);
    
    NetworkHost[] selectedHosts = new NetworkHost[selectedHostnames.length];
    for (int i = 0; i < selectedHostnames.length; i++) {
      selectedHosts[i] = new NetworkHost(
          ((NormalString) selectedHostnames[i]).getString(), 
          ((NormalNetworkAddress) selectedAddresses[i]).getAddress());
    }
    return selectedHosts;
  }
  
  /**
   * File descriptor numbers from the first FileDescriptor column, one long per selected entry.
   */
  public long[] getSelectedFileDescriptors() {
    int column = fileDescriptorIndex;
    if (column == -1) {
      return new long[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(column);
    if (selectedEntries.length == 0) {
      return new long[0];
    }
    long[] selectedFds = new long[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      selectedFds[i] = ((FileDescriptor) selectedEntries[i]).getFd();
    }
    return selectedFds;
  }
  
  /**
   * Returns the name of each selected entry in the first NormalFileName column, in selection
   * order.
   */
  public UTF8String[] getSelectedFileNames() {
    int index = normalFileNameIndex;
    if (index == -1) {
      return new UTF8String[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(index);
    if (selectedEntries.length == 0) {
      return new UTF8String[0];
    }
    UTF8String[] selectedFiles = new UTF8String[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      selectedFiles[i] = ((NormalFileName) selectedEntries[i]).getName();
    }
    return selectedFiles;
  }
  
  /**
   * Returns the specification text of each selected NormalParameterSpec entry; empty when the
   * column is absent or nothing is selected.
   */
  public String[] getSelectedParameterSpecs() {
    int index = normalParameterSpecIndex;
    if (index == -1) {
      return new String[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(index);
    if (selectedEntries.length == 0) {
      return new String[0];
    }
    String[] selectedParameterSpecs = new String[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalParameterSpec paramSpec = (NormalParameterSpec) selectedEntries[i];
      selectedParameterSpecs[i] = paramSpec.getSpecification();
    }
    return selectedParameterSpecs;
  }
  
  /**
   * Returns the parameter value of each selected entry in the first NormalParameterValue column.
   */
  public Parameter[] getSelectedParameterValues() {
    int index = normalParameterValueIndex;
    if (index == -1) {
      return new Parameter[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(index);
    if (selectedEntries.length == 0) {
      return new Parameter[0];
    }
    Parameter[] selectedParameterValues = new Parameter[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalParameterValue paramValue = (NormalParameterValue) selectedEntries[i];
      selectedParameterValues[i] = paramValue.getValue();
    }
    return selectedParameterValues;
  }
  
  /**
   * Returns the id of each selected method invocation entry from the first
   * NormalMethodInvocationId column.
   */
  public long[] getSelectedMethodInvocationIds() {
    int index = normalMethodInvocationIdIndex;
    if (index == -1) {
      return new long[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(index);
    if (selectedEntries.length == 0) {
      return new long[0];
    }
    long[] selectedIdValues = new long[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalMethodInvocationId invocationId = (NormalMethodInvocationId) selectedEntries[i];
      selectedIdValues[i] = invocationId.getId();
    }
    return selectedIdValues;
  }
  
  /**
   * Returns the annotation value of each selected entry in the first NormalThreadAnnotation
   * column.
   */
  public String[] getSelectedThreadAnnotations() {
    int index = normalThreadAnnotationIndex;
    if (index == -1) {
      return new String[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(index);
    if (selectedEntries.length == 0) {
      return new String[0];
    }
    String[] selectedThreadAnnotations = new String[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalThreadAnnotation threadAnnotation = (NormalThreadAnnotation) selectedEntries[i];
      selectedThreadAnnotations[i] = threadAnnotation.getValue();
    }
    return selectedThreadAnnotations;
  }
  
  /**
   * Needs both the monitor id column and the class column; each monitor joins the id with the
   * class selected at the same position. There is no separate empty check, since an empty
   * selection already yields an empty array.
   */
  public MonitorObject[] getSelectedMonitors() {
    if (normalMonitorIndex == -1 || normalClassIndex == -1) {
      return new MonitorObject[0];
    }
    
    final ProviderEntry[] selectedObjectIds = getSelectedEntries(normalMonitorIndex);
    final ProviderEntry[] selectedClasses = getSelectedEntries(normalClassIndex);
    assert(selectedObjectIds.length == selectedClasses.length);
    MonitorObject[] selectedMonitors = new MonitorObject[selectedObjectIds.length];
    for (int i = 0; i < selectedObjectIds.length; i++) {
      NormalMonitorId id = (NormalMonitorId) selectedObjectIds[i];
      NormalClass clazz = (NormalClass) selectedClasses[i];
      selectedMonitors[i] = new MonitorObject(id.getId(), clazz.getClassObject());
    }
    return selectedMonitors;
  }
  
  /**
   * Wraps the id of each selected entry of the first NormalReentrantLockId column in a new lock
   * object.
   */
  public ReentrantLockObject[] getSelectedReentrantLocks() {
    if (normalReentrantLockIndex == -1) {
      return new ReentrantLockObject[0];
    }
    
    final ProviderEntry[] selectedObjectIds = getSelectedEntries(normalReentrantLockIndex);
    ReentrantLockObject[] selectedLocks = new ReentrantLockObject[selectedObjectIds.length];
    for (int i = 0; i < selectedObjectIds.length; i++) {
      NormalReentrantLockId id = (NormalReentrantLockId) selectedObjectIds[i];
      selectedLocks[i] = new ReentrantLockObject(id.getId());
    }
    return selectedLocks;
  }
  
  /**
   * Keeps both the id and the index of each selected event, so the resulting identifiers carry
   * both values of the entry.
   */
  public SynchronizationEventId[] getSelectedSynchronizationEvents() {
    if (normalSynchronizationEventIndex == -1) {
      return new SynchronizationEventId[0];
    }
    
    final ProviderEntry[] selectedEvents = getSelectedEntries(normalSynchronizationEventIndex);
    SynchronizationEventId[] result = new SynchronizationEventId[selectedEvents.length];
    for (int i = 0; i < selectedEvents.length; i++) {
      NormalSynchronizationEventId id = (NormalSynchronizationEventId) selectedEvents[i];
      result[i] = new SynchronizationEventId(id.getId(), id.getIndex());
    }
    return result;
  }
  
  /**
   * Returns the id of each selected entry in the first NormalNetworkLatencyId column.
   */
  public long[] getSelectedNetworkLatencyIds() {
    int index = normalNetworkLatencyIdIndex;
    if (index == -1) {
      return new long[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(index);
    if (selectedEntries.length == 0) {
      return new long[0];
    }
    long[] selectedIdValues = new long[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      NormalNetworkLatencyId latencyId = (NormalNetworkLatencyId) selectedEntries[i];
      selectedIdValues[i] = latencyId.getId();
    }
    return selectedIdValues;
  }
  
  /**
   * Returns the inline filter for this model's resource when at least one of the given packages is
   * inlined away, and null otherwise, including for an empty array. The loop stops at the first
   * inlined package, since one is enough.
   */
  protected final MethodFilter getFilterForInlinedPackages(PackageName[] packages) {
    boolean hasInlined = false;
    for (PackageName pkg : packages) {
      if (pkg.isInlinedAway()) {
        hasInlined = true;
        break;
      }
    }
    if (hasInlined) {
      return InlineFilterExtractor.getInlineFilter(getResourceName());
    }
    return null;
  }

  /**
   * Returns the id of each selected entry in the first NormalGcId column; a missing column or an
   * empty selection gives an empty array.
   */
  public long[] getSelectedGcIds() {
    int column = gcIdIndex;
    if (column == -1) {
      return new long[0];
    }
    ProviderEntry[] selectedEntries = getSelectedEntries(column);
    if (selectedEntries.length == 0) {
      return new long[0];
    }
    long[] selectedGcIds = new long[selectedEntries.length];
    for (int i = 0; i < selectedEntries.length; i++) {
      selectedGcIds[i] = ((NormalGcId) selectedEntries[i]).getId();
    }
    return selectedGcIds;
  }
}
