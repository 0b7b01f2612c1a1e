/*
 * Turns the current selection of a column-based typed table into domain values such as classes,
 * methods, thread ids, network connections and GC ids. At construction it scans the column spec
 * once and records, for each known entry type, the index of the column holding it, or -1 when the
 * spec has no such column. Each getSelected accessor returns an empty result when its column is
 * missing. Otherwise it fetches that column's selected entries through getSelectedEntries, casts
 * each to the entry type and unwraps it. Accessors that combine several columns, such as
 * connections, services, hosts and monitors, pair entries by position and assert that every column
 * yields the same count. Path and row-type selections are left to subclasses through two abstract
 * generic methods.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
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
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcEventId;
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
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.gc.GcEventId;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.resource.InlineFilterExtractor;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.util.pair.IntPair;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Subclasses supply getSelectedPaths and getSelectedRowTypes. Every other accessor here works only
 * from the column indices resolved in the constructor.
 */
public abstract class AbstractSelectableColumnBasedModel extends AbstractModelImpl implements TypedColumnBasedModel,
		TypedSelectableModel {
	/**
	 * Column layout, read here only by the constructor's lookups. After construction, the resolved
	 * indices alone decide which accessors can return data.
	 */
	private final TypedColumnSpec spec;

	/**
	 * Each index below is the position of the column whose declared type is exactly the entry
	 * class named in the constructor, or -1 when the spec has no such column. Every accessor that
	 * reads one of them tests for -1 before fetching entries.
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
	/**
	 * Local and remote address share the entry type NormalNetworkAddress. The local index is its
	 * first column and the remote index its second, found by getTypeIndex2. Ports are split the
	 * same way.
	 */
	private final int normalLocalAddressIndex;
	private final int normalLocalPortIndex;
	private final int normalRemoteAddressIndex;
	private final int normalRemotePortIndex;
	private final int normalConnectionTypeIndex;
	/**
	 * Resolved by the same lookup as the hostname index below, so both name the first NormalString
	 * column of the spec.
	 */
	private final int normalServiceNameIndex;
	private final int normalServerClientIndex;
	private final int normalHostnameIndex;
	private final int fileDescriptorIndex;
	private final int normalArrayLengthIndex;
	private final int normalParameterSpecIndex;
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
	private final int gcEventIdIndex;

	/**
	 * First matching column found by either lookup helper, in the order the constructor resolves
	 * types rather than in column order. For example, with NormalThreadId at column 0 and
	 * NormalClass at column 3, NormalClass is looked up first, so this becomes 3. It stays -1 if
	 * no known type occurs in the spec.
	 */
	private int searchColumn;

	/**
	 * Set together with searchColumn and under the same condition, so after construction the two
	 * always hold the same value.
	 */
	private int typeColumn;

	protected AbstractSelectableColumnBasedModel(TaskManager model, ResourceName name, TypedColumnSpec spec) {
		super(model, name);
		this.spec = spec;
		// Both fields must be -1 before the lookups run. The helpers only record a column while
		// the field still holds -1, and the int default of 0 would block that and leave column 0
		// in place.
		this.searchColumn = -1;
		this.typeColumn = -1;

		// Order matters for searchColumn and typeColumn: the first type in this list that the spec
		// contains decides both.
		normalClassIndex = getTypeIndex(NormalClass.class);
		normalClassLoaderIndex = getTypeIndex(NormalClassLoader.class);
		normalMethodIndex = getTypeIndex(NormalMethod.class);
		calledMethodIndex = getTypeIndex(CalledMethod.class);
		callingMethodIndex = getTypeIndex(CallingMethod.class);
		normalPackageIndex = getTypeIndex(NormalPackage.class);
		normalPackagePartIndex = getTypeIndex(NormalPackagePart.class);
		normalThreadIdIndex = getTypeIndex(NormalThreadId.class);
		normalThreadNameIndex = getTypeIndex(NormalThreadName.class);
		normalFileNameIndex = getTypeIndex(NormalFileName.class);
		normalFileIdIndex = getTypeIndex(NormalFileId.class);
		normalSocketIdIndex = getTypeIndex(NormalSocketId.class);
		normalLocalAddressIndex = getTypeIndex(NormalNetworkAddress.class);
		normalLocalPortIndex = getTypeIndex(NormalNetworkPort.class);
		// These take the second column of each type. A spec with address, port, address, port at
		// columns 0 to 3 gives local 0 and 1 and remote 2 and 3. With only one address column, the
		// remote index is -1.
		normalRemoteAddressIndex = getTypeIndex2(NormalNetworkAddress.class);
		normalRemotePortIndex = getTypeIndex2(NormalNetworkPort.class);
		normalConnectionTypeIndex = getTypeIndex(NormalNetworkConnectionType.class);
		normalServiceNameIndex = getTypeIndex(NormalString.class);
		normalServerClientIndex = getTypeIndex(NormalNetworkEndpointType.class);
		normalHostnameIndex = getTypeIndex(NormalString.class);
		fileDescriptorIndex = getTypeIndex(FileDescriptor.class);
		normalParameterSpecIndex = getTypeIndex(NormalParameterSpec.class);
		normalParameterValueIndex = getTypeIndex(NormalParameterValue.class);
		normalMethodInvocationIdIndex = getTypeIndex(NormalMethodInvocationId.class);
		normalThreadAnnotationIndex = getTypeIndex(NormalThreadAnnotation.class);
		normalFilterEntryIndex = getTypeIndex(NormalFilterEntry.class);
		normalFilterEntityIndex = getTypeIndex(NormalFilterEntity.class);
		normalMonitorIndex = getTypeIndex(NormalMonitorId.class);
		normalReentrantLockIndex = getTypeIndex(NormalReentrantLockId.class);
		normalSynchronizationEventIndex = getTypeIndex(NormalSynchronizationEventId.class);
		normalNetworkLatencyIdIndex = getTypeIndex(NormalNetworkLatencyId.class);
		normalArrayLengthIndex = getTypeIndex(NormalArrayLength.class);
		gcIdIndex = getTypeIndex(NormalGcId.class);
		gcEventIdIndex = getTypeIndex(NormalGcEventId.class);
	}

	/**
	 * Returns the first column whose declared type is exactly the given class; the == test means a
	 * column typed with a subclass or superclass does not match. As a side effect it records that
	 * column in searchColumn and typeColumn if none has been recorded yet. No match gives -1 and
	 * leaves both fields untouched.
	 */
	private int getTypeIndex(final Class<?> type) {
		int i;
		for (i = 0; i < spec.getNrOfColumns(); i++) {
			if (spec.getColumnType(i) == type) {
				// have we found the first column we can search for?
				if (searchColumn == -1) {
					searchColumn = i;
				}

				// have we found the first columns we can sort by? -> yes, by the
				// first one we can search for
				if (typeColumn == -1) {
					typeColumn = i;
				}

				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns the second column whose type is exactly the given class, or -1 if there are fewer
	 * than two. Like getTypeIndex, it records the first match it meets into searchColumn and
	 * typeColumn, even when it then returns -1. Example: types [A, B, A] give 2 for A, while [A,
	 * B] give -1.
	 */
	private int getTypeIndex2(final Class<?> type) {
		int i;
		int first = -1;
		for (i = 0; i < spec.getNrOfColumns(); i++) {
			if (spec.getColumnType(i) == type) {
				// have we found the first column we can search for?
				if (searchColumn == -1) {
					searchColumn = i;
				}

				if (typeColumn == -1) {
					typeColumn = i;
				}
				// The first match is only remembered in first; the loop returns on the next one.
				if (first != -1) {
					return i;
				}
				first = i;
			}
		}

		return -1;
	}

	@Override
	public ClassObject[] getSelectedClasses() {
		// With no class column, nothing of this kind can be selected, so an empty array is
		// returned without querying the selection.
		if (normalClassIndex == -1) {
			return new ClassObject[0];
		}

		ProviderEntry[] selectedEntries = getSelectedEntries(normalClassIndex);
		ClassObject[] selectedClasses = new ClassObject[selectedEntries.length];

		for (int i = 0; i < selectedEntries.length; i++) {
			// The cast relies on the column, chosen by its declared type NormalClass, holding
			// NormalClass entries; any other entry class would throw ClassCastException.
			NormalClass clazz = (NormalClass) selectedEntries[i];
			selectedClasses[i] = clazz.getClassObject();
		}

		return selectedClasses;
	}

	@Override
	public ArrayClassObject[] getSelectedArrays() {
		// The array results share the class column with getSelectedClasses.
		if (normalClassIndex == -1) {
			return new ArrayClassObject[0];
		}

		ProviderEntry[] selectedEntries = getSelectedEntries(normalClassIndex);
		ArrayClassObject[] selectedClasses = new ArrayClassObject[selectedEntries.length];

		for (int i = 0; i < selectedEntries.length; i++) {
			NormalClass clazz = (NormalClass) selectedEntries[i];
			// All or nothing: one non-array class in the selection makes the whole result empty,
			// even if the other selected classes are arrays.
			if (!clazz.getClassObject().isArrayClass()) {
				return new ArrayClassObject[0];
			}

			selectedClasses[i] = (ArrayClassObject) clazz.getClassObject();
		}

		return selectedClasses;
	}

	@Override
	public int[] getSelectedArrayLengths() {
		// The array length column is read on its own. Lengths come back in selection order, with
		// no check of which classes are selected.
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

	@Override
	public boolean onlyArraysSelected() {
		if (normalClassIndex == -1) {
			return false;
		}

		ProviderEntry[] selectedEntries = getSelectedEntries(normalClassIndex);

		// An empty selection is not treated as all arrays. With no entries the answer is false,
		// whereas the loop alone would return true.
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

	@Override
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

	@Override
	public FilterEntity[] getSelectedFilterEntities() {
		if (normalFilterEntityIndex == -1) {
			return new FilterEntity[0];
		}

		ProviderEntry[] selectedEntries = getSelectedEntries(normalFilterEntityIndex);
		// Unlike getSelectedEntities, a null entity is copied into the result as is.
		ArrayList<FilterEntity> result = new ArrayList<>();

		for (int i = 0; i < selectedEntries.length; i++) {
			NormalFilterEntity filter = (NormalFilterEntity) selectedEntries[i];
			result.add(filter.getEntity());
		}

		return result.toArray(new FilterEntity[result.size()]);
	}

	@Override
	public CombinedEntity[] getSelectedEntities() {
		// Reads the filter entry column, not the filter entity column. It keeps only entries whose
		// entity is non-null, so the result can be shorter than the selection.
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

	@Override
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

	@Override
	public MethodObject[] getSelectedMethods() {
		// Prefers the NormalMethod column, then CalledMethod, then CallingMethod. Only the first
		// present column is read, even if the spec contains more than one of them.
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
		if (selectedEntries.length == 0) {
			return new MethodObject[0];
		}
		
		MethodObject[] selectedMethods = new MethodObject[selectedEntries.length];

		// The exact runtime class of the first selected entry decides which unwrapping loop runs.
		// Every other entry is cast to that same class, so the column is expected to hold one
		// entry class throughout.
		if (selectedEntries[0].getClass() == NormalMethod.class) {
			for (int i = 0; i < selectedEntries.length; i++) {
				NormalMethod method = (NormalMethod) selectedEntries[i];
				selectedMethods[i] = method.getMethod();
			}
		} else if (selectedEntries[0].getClass() == CalledMethod.class) {
			for (int i = 0; i < selectedEntries.length; i++) {
				CalledMethod method = (CalledMethod) selectedEntries[i];
				selectedMethods[i] = method.getMethod();
			}
		} else if (selectedEntries[0].getClass() == CallingMethod.class) {
			for (int i = 0; i < selectedEntries.length; i++) {
				CallingMethod method = (CallingMethod) selectedEntries[i];
				selectedMethods[i] = method.getMethod();
			}
		} else {
			assert false;
		}

		return selectedMethods;
	}

	@Override
	public PackageName[] getSelectedPackages() {
		// The full package column wins over the package part column whenever both exist.
		int index = (normalPackageIndex >= 0) ? normalPackageIndex : normalPackagePartIndex;

		if (index == -1) {
			return new PackageName[0];
		}

		ProviderEntry[] selectedEntries = getSelectedEntries(index);
		if (selectedEntries.length == 0) {
			return new PackageName[0];
		}
		
		PackageName[] selectedPackages = new PackageName[selectedEntries.length];

		// Dispatch follows the first entry's exact class, as in getSelectedMethods.
		if (selectedEntries[0].getClass() == NormalPackage.class) {
			for (int i = 0; i < selectedEntries.length; i++) {
				NormalPackage pkg = ((NormalPackage) selectedEntries[i]);
				selectedPackages[i] = pkg.getPackage();
			}
		} else if (selectedEntries[0].getClass() == NormalPackagePart.class) {
			for (int i = 0; i < selectedEntries.length; i++) {
				NormalPackagePart pkg = ((NormalPackagePart) selectedEntries[i]);
				selectedPackages[i] = pkg.getPackage();
			}
		} else {
			assert false;
		}

		return selectedPackages;
	}

	@Override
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
	 * Implemented by subclasses. The argument arrives empty, so it supplies no data, only the
	 * element type, in the manner of Collection.toArray(T[]); a generic method cannot create an R
	 * array by itself.
	 */
	protected abstract <R> R[][] getSelectedPaths(R[][] objects);

	@Override
	public MethodLocation[][] getSelectedMethodPaths() {
		return getSelectedPaths(new MethodLocation[0][]);
	}

	@Override
	public FilterEntity[][] getSelectedFilterEntityPaths() {
		return getSelectedPaths(new FilterEntity[0][]);
	}

	/**
	 * Same pattern as getSelectedPaths for one-dimensional results: each of the three callers
	 * below passes a zero-length array of the wanted element type.
	 */
	protected abstract <R> R[] getSelectedRowTypes(R[] object);

	@Override
	public MethodFilter[] getSelectedMethodFilters() {
		return getSelectedRowTypes(new MethodFilter[0]);
	}

	@Override
	public RunningType[] getSelectedRunningTypes() {
		return getSelectedRowTypes(new RunningType[0]);
	}

	@Override
	public IntPair[] getSelectedIntPairs() {
		return getSelectedRowTypes(new IntPair[0]);
	}

	@Override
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

	@Override
	public long[] getSelectedFileIds(boolean index) {
		final int column = normalFileIdIndex;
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
			} else {
				selectedFileIds[i] = ((NormalFileId) selectedEntries[i]).getId();
			}
		}

		return selectedFileIds;
	}

	@Override
	public long[] getSelectedSocketIds(boolean index) {
		final int column = normalSocketIdIndex;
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
			} else {
				selectedSocketIds[i] = ((NormalSocketId) selectedEntries[i]).getId();
			}
		}

		return selectedSocketIds;
	}

	@Override
	public NetworkConnection[] getSelectedSocketConnections() {
		// A connection needs all five columns. If any is missing, or any has no selected entries,
		// no connection is built.
		final int localAddress = normalLocalAddressIndex;
		final int localPort = normalLocalPortIndex;
		final int remoteAddress = normalRemoteAddressIndex;
		final int remotePort = normalRemotePortIndex;
		final int connectionType = normalConnectionTypeIndex;

		if (localAddress == -1 || localPort == -1 || remoteAddress == -1 || remotePort == -1 || connectionType == -1) {
			return new NetworkConnection[0];
		}

		ProviderEntry[] selectedLocalAddresses = getSelectedEntries(localAddress);
		ProviderEntry[] selectedLocalPorts = getSelectedEntries(localPort);
		ProviderEntry[] selectedRemoteAddresses = getSelectedEntries(remoteAddress);
		ProviderEntry[] selectedRemotePorts = getSelectedEntries(remotePort);
		ProviderEntry[] selectedConnectionTypes = getSelectedEntries(connectionType);

		if (selectedLocalAddresses.length == 0 || selectedLocalPorts.length == 0 || selectedRemoteAddresses.length == 0
				|| selectedRemotePorts.length == 0 || selectedConnectionTypes.length == 0) {
			return new NetworkConnection[0];
		}

		// Entries are combined by position, so this assertion states that every column must yield
		// the same count.
		assert (selectedLocalAddresses.length == selectedLocalPorts.length)
				&& (selectedLocalPorts.length == selectedRemoteAddresses.length)
				&& (selectedRemoteAddresses.length == selectedRemotePorts.length)
				&& (selectedRemotePorts.length == selectedConnectionTypes.length);
		
		NetworkConnection[] selectedConnections = new NetworkConnection[selectedLocalAddresses.length];

		for (int i = 0; i < selectedConnections.length; i++) {
			// For row i, the local pair comes from the first address and port columns and the
			// remote pair from the second ones. isStreamSocket supplies the connection kind.
			selectedConnections[i] = new NetworkConnection(((NormalNetworkAddress) selectedLocalAddresses[i]).getAddress(),
					((NormalNetworkPort) selectedLocalPorts[i]).getPort(),
					((NormalNetworkAddress) selectedRemoteAddresses[i]).getAddress(),
					((NormalNetworkPort) selectedRemotePorts[i]).getPort(),
					((NormalNetworkConnectionType) selectedConnectionTypes[i]).isStreamSocket());

		}

		return selectedConnections;
	}

	@Override
	public NetworkService[] getSelectedNetworkServices() {
		// The service name is the first NormalString column. The port is the first
		// NormalNetworkPort column, the same one used as the local port for connections.
		final int serviceName = normalServiceNameIndex;
		final int port = normalLocalPortIndex;
		final int serverClient = normalServerClientIndex;
		final int connectionType = normalConnectionTypeIndex;

		if (serviceName == -1 || port == -1 || serverClient == -1 || connectionType == -1) {
			return new NetworkService[0];
		}

		ProviderEntry[] selectedServiceNames = getSelectedEntries(serviceName);
		ProviderEntry[] selectedPorts = getSelectedEntries(port);
		ProviderEntry[] selectedServerClients = getSelectedEntries(serverClient);
		ProviderEntry[] selectedConnectionTypes = getSelectedEntries(connectionType);

		if (selectedServiceNames.length == 0 || selectedPorts.length == 0 || selectedServerClients.length == 0
				|| selectedConnectionTypes.length == 0) {
			return new NetworkService[0];
		}

		// Position pairing again: the i-th entry of each of the four columns forms service i.
		assert (selectedServiceNames.length == selectedPorts.length)
				&& (selectedPorts.length == selectedServerClients.length)
				&& (selectedServerClients.length == selectedConnectionTypes.length);

		NetworkService[] selectedServices = new NetworkService[selectedServiceNames.length];

		for (int i = 0; i < selectedServices.length; i++) {
			selectedServices[i] = new NetworkService(((NormalString) selectedServiceNames[i]).getString(),
					((NormalNetworkPort) selectedPorts[i]).getPort(),
					((NormalNetworkEndpointType) selectedServerClients[i]).getSideType(),
					((NormalNetworkConnectionType) selectedConnectionTypes[i]).isStreamSocket());
		}

		return selectedServices;
	}

	@Override
	public NetworkHost[] getSelectedNetworkHosts() {
		// Hostname and address reuse the first NormalString and first NormalNetworkAddress
		// columns, the same ones resolved for service names and local addresses.
		final int hostname = normalHostnameIndex;
		final int address = normalLocalAddressIndex;

		if (hostname == -1 || address == -1) {
			return new NetworkHost[0];
		}

		ProviderEntry[] selectedHostnames = getSelectedEntries(hostname);
		ProviderEntry[] selectedAddresses = getSelectedEntries(address);

		if (selectedHostnames.length == 0 || selectedAddresses.length == 0) {
			return new NetworkHost[0];
		}

		// One host per position: hostname i is paired with address i.
		assert (selectedHostnames.length == selectedAddresses.length);

		NetworkHost[] selectedHosts = new NetworkHost[selectedHostnames.length];

		for (int i = 0; i < selectedHostnames.length; i++) {
			selectedHosts[i] = new NetworkHost(((NormalString) selectedHostnames[i]).getString(), ((NormalNetworkAddress) selectedAddresses[i]).getAddress());
		}

		return selectedHosts;
	}

	@Override
	public long[] getSelectedFileDescriptors() {
		final int column = fileDescriptorIndex;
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

	@Override
	public UTF8String[] getSelectedFileNames() {
		final int index = normalFileNameIndex;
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

	@Override
	public String[] getSelectedParameterSpecs() {
		final int index = normalParameterSpecIndex;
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

	@Override
	public Parameter[] getSelectedParameterValues() {
		final int index = normalParameterValueIndex;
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

	@Override
	public long[] getSelectedMethodInvocationIds() {
		final int index = normalMethodInvocationIdIndex;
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

	@Override
	public String[] getSelectedThreadAnnotations() {
		final int index = normalThreadAnnotationIndex;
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

	@Override
	public MonitorObject[] getSelectedMonitors() {
		// A monitor needs both its id and its class, so the class column is required too. Entry i
		// of the monitor column is paired with entry i of the class column.
		if (normalMonitorIndex == -1 || normalClassIndex == -1) {
			return new MonitorObject[0];
		}

		ProviderEntry[] selectedObjectIds = getSelectedEntries(normalMonitorIndex);
		ProviderEntry[] selectedClasses = getSelectedEntries(normalClassIndex);
		
		// There is no separate empty check here; an empty selection yields a zero-length array
		// through the loop.
		assert(selectedObjectIds.length == selectedClasses.length);
		
		MonitorObject[] selectedMonitors = new MonitorObject[selectedObjectIds.length];

		for (int i = 0; i < selectedObjectIds.length; i++) {
			NormalMonitorId id = (NormalMonitorId) selectedObjectIds[i];
			NormalClass clazz = (NormalClass) selectedClasses[i];
			selectedMonitors[i] = new MonitorObject(id.getId(), clazz.getClassObject());
		}

		return selectedMonitors;
	}

	@Override
	public ReentrantLockObject[] getSelectedReentrantLocks() {
		if (normalReentrantLockIndex == -1) {
			return new ReentrantLockObject[0];
		}

		// Each selected id is wrapped into a new ReentrantLockObject. Zero entries give a
		// zero-length result without a special case.
		ProviderEntry[] selectedObjectIds = getSelectedEntries(normalReentrantLockIndex);
		ReentrantLockObject[] selectedLocks = new ReentrantLockObject[selectedObjectIds.length];

		for (int i = 0; i < selectedObjectIds.length; i++) {
			NormalReentrantLockId id = (NormalReentrantLockId) selectedObjectIds[i];
			selectedLocks[i] = new ReentrantLockObject(id.getId());
		}

		return selectedLocks;
	}

	@Override
	public SynchronizationEventId[] getSelectedSynchronizationEvents() {
		if (normalSynchronizationEventIndex == -1) {
			return new SynchronizationEventId[0];
		}

		ProviderEntry[] selectedEvents = getSelectedEntries(normalSynchronizationEventIndex);
		SynchronizationEventId[] result = new SynchronizationEventId[selectedEvents.length];

		for (int i = 0; i < selectedEvents.length; i++) {
			NormalSynchronizationEventId id = (NormalSynchronizationEventId) selectedEvents[i];
			// Both the id and the index of the entry go into the event id.
			result[i] = new SynchronizationEventId(id.getId(), id.getIndex());
		}

		return result;
	}

	@Override
	public long[] getSelectedNetworkLatencyIds() {
		final int index = normalNetworkLatencyIdIndex;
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
	 * Returns the inline filter for this model's resource name when at least one given package is
	 * marked as inlined away. It returns null otherwise, including for an empty array. The scan
	 * stops at the first inlined package.
	 */
	protected final MethodFilter getFilterForInlinedPackages(PackageName[] packages) {

		boolean hasInlined = false;
		for (PackageName pkg : packages) {
			if (pkg.isInlinedAway()) {
				hasInlined = true;
				break;
			}
		}

		return hasInlined ? InlineFilterExtractor.getInlineFilter(getResourceName()) : null;
	}

	@Override
	public long[] getSelectedGcIds() {
		
		// check if there is a column on which we can directly query for unique GC entries (without having to consider multiple entries per GC)
		if (gcEventIdIndex != -1) {
			// When the event column exists, the GC id column is never read. This holds even if no
			// event is selected, in which case the result is empty.
			GcEventId[] gcEvents = getSelectedGcEventIds();
			// LinkedHashSet drops repeated GC numbers but keeps first-seen order: events with GC
			// numbers 7, 7, 8, 7 yield [7, 8].
			LinkedHashSet<Long> selectedGCsSet = new LinkedHashSet<Long>();

			for (GcEventId event : gcEvents) {
				selectedGCsSet.add(event.getGcNumber());
			}
			
			long[] selectedGcIds = new long[selectedGCsSet.size()];
			
			int i = 0;
			for (Long gcId : selectedGCsSet) {
				// Each Long is unboxed into the primitive array, and the counter i runs to exactly
				// the set size.
				selectedGcIds[i++] = gcId;
			}
			
			return selectedGcIds;
		} else { // there's no column for unique GC entries
			
			// Fallback without deduplication: each selected GC id entry gives one element, repeats
			// included.
			final int column = gcIdIndex;
			if (column == -1) {
				return new long[0];
			}
			ProviderEntry[] selectedEntries = getSelectedEntries(column);
			long[] selectedGcIds = new long[selectedEntries.length];

			for (int i = 0; i < selectedEntries.length; i++) {
				selectedGcIds[i] = ((NormalGcId) selectedEntries[i]).getId();
			}

			return selectedGcIds;
		}
	}

	@Override
	public GcEventId[] getSelectedGcEventIds() {
		// Unlike getSelectedGcIds, this returns one value per selected event, so several events of
		// the same GC each appear.
		final int column = gcEventIdIndex;
		if (column == -1) {
			return new GcEventId[0];
		}

		ProviderEntry[] selectedEntries = getSelectedEntries(column);
		if (selectedEntries.length == 0) {
			return new GcEventId[0];
		}

		GcEventId[] selectedGcEventIds = new GcEventId[selectedEntries.length];

		for (int i = 0; i < selectedEntries.length; i++) {
			selectedGcEventIds[i] = ((NormalGcEventId) selectedEntries[i]).getId();
		}

		return selectedGcEventIds;
	}
}
