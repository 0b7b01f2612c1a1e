package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.monitor.vm.VmTraceMessageClass;
import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;

import java.io.IOException;

/**
 * Internal implementation of the SAP implementation specific VM trace.
 */
public class VmTrace extends com.sap.jvm.monitor.vm.VmTrace {

	/**
	 * VmTraceDelegate implementation for the com.sap.jvm.monitor.vm implementation to use.
	 */
	public static final class VmTraceDelegateImpl implements com.sap.jvm.monitor.vm.VmTrace.VmTraceDelegate {

		/**
		 * Each method forwards to a native call on VmNatives; any checks on the arguments happen
		 * there, not here.
		 */
		@Override
		public void printStackDump(String extraInfo) {
			VmNatives.printStackDump0(extraInfo);
		}

		@Override
		public void printStackTrace(Thread t, String extraInfo) {
			VmNatives.printStackTrace0(t, extraInfo);
		}

		@Override
		public void printStackTrace(long threadId, String extraInfo) {
			// The thread is looked up by its id. If no thread is found, nothing is printed.
			Thread thread = VmHelper.getThread(threadId);
			if (thread != null) {
				printStackTrace(thread, extraInfo);
			}
		}

		@Override
		public String getStackTrace(Thread t) {
			return VmNatives.getStackTrace0(t);
		}

		@Override
		public String getStackTrace(long threadId) {
			// Returns null when no thread is found for the id, the same result as when there is no
			// trace.
			Thread thread = VmHelper.getThread(threadId);
			if (thread != null) {
				return getStackTrace(thread);
			}
			return null;
		}

		@Override
		public void printStackDumpAndHeapDump(String stackDumpInfo, String heapDumpInfo) {
			VmNatives.printStackDumpAndHeapDump0(stackDumpInfo, heapDumpInfo);
		}

		@Override
		public void dumpHeap(String heapDumpPath, boolean triggerGc, String extraInfo) {
			VmNatives.dumpHeap0(heapDumpPath, triggerGc, extraInfo);
		}

		@Override
		public void dumpHeapIncludingAllocationStatistic(String heapDumpPath, boolean triggerGc, String extraInfo) {
			VmNatives.dumpHeapIncludingAllocationStatistic0(heapDumpPath, triggerGc, extraInfo);
		}

		@Override
		public String getHeapDumpInformation(String heapDumpPath) {
			String info = null;
			// An IOException while reading the heap dump is logged nowhere. The caller only sees a
			// null result.
			try {
				HeapDumpInfo heapInfo = new HeapDumpInfo(heapDumpPath);
				info = heapInfo.getInformation();
			} catch (IOException ex) {
				/* ignore */
			}
			return info;
		}

		@Override
		public void forceGc() {
			VmNatives.forceGc0();
		}

		@Override
		public void forceMaxGc() {
			VmNatives.forceMaxGc0();
		}

		@Override
		public void dumpGcHistory() {
			VmNatives.dumpGcHistory0();
		}

		@Override
		public void dumpClassStatistic() {
			/*
			 * With JVM extensions the instance is used as cluster, otherwise the process.
			 */
			ClusterType type = VmNatives.useJvmExtensions0() ? ClusterType.CLUSTER_TYPE_INSTANCE : ClusterType.CLUSTER_TYPE_PROCESS;
			// With JVM extensions the cluster is the instance, otherwise the process. The native
			// call takes the configuration index of that type, not the enum.
			int clusterTypeId = ClusterType.getConfigurationIndex(type);

			/* Index of the current VM */
			int vmIndex = VmNatives.getCurrentVmIndex0();
			// The cluster id is looked up for the current VM's index, so the cluster id and
			// vmIndex passed below refer to the same VM.
			int clusterId = VmNatives.getClusterId0(vmIndex);
			ClusterNatives.dumpClassStatistic0(clusterTypeId, clusterId, vmIndex);
		}
		
		@Override
		public void dumpDetailedClassStatistic() {
			/*
			 * With JVM extensions the instance is used as cluster, otherwise the process.
			 */
			ClusterType type = VmNatives.useJvmExtensions0() ? ClusterType.CLUSTER_TYPE_INSTANCE : ClusterType.CLUSTER_TYPE_PROCESS;
			int clusterTypeId = ClusterType.getConfigurationIndex(type);

			/* Index of the current VM */
			int vmIndex = VmNatives.getCurrentVmIndex0();
			// The cluster is chosen in the same way as in dumpClassStatistic.
			int clusterId = VmNatives.getClusterId0(vmIndex);
			ClusterNatives.dumpDetailedClassStatistic0(clusterTypeId, clusterId, vmIndex);
		}
	

		@Override
		public void dumpDllInformation() {
			VmNatives.dumpDllInfo0();
		}

		@Override
		public VmTraceFlagsSet getTraceFlags() {
			VmTraceFlagsSet flags = null;

			try {
				// Flags are read from the current VM. On InvalidVmException the error is logged
				// and null is returned.
				flags = com.sap.jvm.monitor.vm.VmFactory.getCurrentVm().getTraceFlags();
			} catch (InvalidVmException e) {
				Tracer tracer = TracerFactory.getTracer(VmTrace.class);
				tracer.error("Invalid vm exception during a printStackDump()  operation in the underlying VM.",e);
			}

			return flags;
		}

		@Override
		public boolean getTraceFlag(VmTraceFlag flag) {
			VmTraceFlagsSet flags = getTraceFlags();
			return flags.isSet(flag);
		}

		@Override
		public void trace(VmTraceMessageClass cls, VmTraceFlag flag, String msg) {
			/* if flag isn't set don't trace */
			if (getTraceFlag(flag)) {
				/* flag index */
				int flagIndex = VmTrace.getFlagIndex(flag);
				/* message class */
				int clsValue = cls.getValue();
			
				// Only reached when the flag is set. The native call takes the message class value
				// and the flag number.
				VmNatives.trace0(clsValue, flagIndex, msg);
			}
		}

		@Override
		public void clearTraceFlag(VmTraceFlag flag) {
			/* flag index */
			int flagIndex = VmTrace.getFlagIndex(flag);
			
			// The natives take an index array plus a count. A one-element array with count 1
			// clears just this flag.
			VmNatives.clearTraceFlags0(new int[] { flagIndex }, 1);
		}

		@Override
		public void setTraceFlag(VmTraceFlag flag) {
			/* flag index */
			int flagIndex = VmTrace.getFlagIndex(flag);
			
			VmNatives.setTraceFlags0(new int[] { flagIndex }, 1);
		}

		@Override
		public void setTraceFlags(VmTraceFlagsSet flags) {
			// The array holds exactly the set flags, so its length is the count.
			int[] flagsIndices = VmTrace.convertTraceFlagsSetToIndexArray(flags);
			VmNatives.setTraceFlags0(flagsIndices, flagsIndices.length);
		}

		@Override
		public void setTraceFile(String filename) throws IOException {
			/* if operation is not allowed throw IOException */
			if (!VmNatives.setTraceFile0(filename)) {
				// A false result from the native call is turned into an IOException that names the
				// file.
				throw new IOException("Open trace file " + filename + " failed.");
			}
		}
	}

	/**
	 * Returns the related flagnumber for the specified trace flag.
	 * 
	 * @param flag
	 *            the traceflag for which the flagnumber is requested.
	 * 
	 * @return the flagnumber.
	 * 
	 * @see VmTraceFlag
	 */
	public static int getFlagIndex(VmTraceFlag flag) {
		// The index is the flag's flagnumber, and getFlagForIndex maps it back.
		return flag.getFlagnumber();
	}

	/**
	 * Retrieves a VmTraceFlag for the specified index.
	 * 
	 * @param index
	 *            the index of the flag to retrieve.
	 * 
	 * @return the traceflag assigned to the specified index.
	 */
	public static VmTraceFlag getFlagForIndex(int index) {
		return VmTraceFlag.getFlagByFlagnumber(index);
	}

	/**
	 * Retrieves a list of flag indices with the same length as all set flags from the input
	 * VmTraceFlagsSet.
	 * 
	 * @param flags
	 *            the flags whose set flags shall be converted into a list of indices.
	 * 
	 * @return the list with the indices of the contained flags.
	 */
	public static int[] convertTraceFlagsSetToIndexArray(VmTraceFlagsSet flags) {
		// Sized by getNrOfFlagsSet, so this must equal the number of flags for which isSet is
		// true. Indices come in VmTraceFlag.values() order: with three flags set the result has
		// three entries.
		int[] flagsIndices = new int[flags.getNrOfFlagsSet()];
		int i = 0;
		for (VmTraceFlag flag : VmTraceFlag.values()) {
			if (flags.isSet(flag)) {
				flagsIndices[i++] = getFlagIndex(flag);
			}
		}
		return flagsIndices;
	}

	/**
	 * Constructs a VmTraceFlagsSet from the given flags array. The set contains all flags whose
	 * integer representations are available within the array. All other flags will not be set.
	 * 
	 * @param flags
	 *            the array of flag indices of all flags which have to be set in the returned set.
	 * 
	 * @return the VmTraceFlagsSet containing all flags whose integer representation is included in
	 *         the input.
	 */
	public static VmTraceFlagsSet convertIndexArrayToTraceFlagsSet(int[] flags) {
		VmTraceFlagsSet traceSet = new VmTraceFlagsSet();
		// A null array yields an empty set. A repeated index sets the same flag again with no
		// other effect.
		if (flags != null) {
			for (int i = 0; i < flags.length; i++) {
				traceSet.setFlag(getFlagForIndex(flags[i]));
			}
		}
		return traceSet;
	}
}
