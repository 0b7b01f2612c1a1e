/*
 * Answers monitoring queries about the current virtual machine and its threads by calling native
 * entry points and parsing the byte arrays they return into typed info objects. VM-wide queries
 * first look up the current VM index, derive a cluster type id and cluster id from it, and pass
 * all three to the cluster natives; those bytes are decoded through a DataInputStream. Thread and
 * snapshot queries instead take bytes from the VM natives and decode them with a DiagBufReader.
 * Any IOException while decoding is logged through a tracer and turned into a null result. The
 * setters attach annotations to the calling thread rather than storing anything in the delegate.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.impl.monitor.vm.VmHelper;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.ThreadAnnotation;
import com.sap.jvm.monitor.vm.ThreadAnnotationKey;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.impl.common.monitor.vm.Util;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.ExtendedVmSnapshot;
import com.sap.vmc.core.monitor.vm.MonitorInfo;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.ThreadAppInfo;
import com.sap.vmc.core.monitor.vm.ThreadIOInfo;
import com.sap.vmc.core.monitor.vm.ThreadMemoryInfo;
import com.sap.vmc.core.monitor.vm.ThreadSnapshot;
import com.sap.vmc.core.monitor.vm.ThreadStateInfo;
import com.sap.vmc.core.monitor.vm.ThreadTimeInfo;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmJITInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

@Deprecated
public class VmInfo extends com.sap.vmc.core.monitor.vm.VmInfo {
	
	@Deprecated
	public static class VmInfoDelegateImpl implements VmInfoDelegate {
		
		private int getClusterTypeId() {
			// With JVM extensions in use the VM is addressed as a cluster instance, otherwise as a
			// process; the caller receives that type's configuration index, not the enum value.
			final ClusterType type = VmNatives.useJvmExtensions() ? ClusterType.CLUSTER_TYPE_INSTANCE
					: ClusterType.CLUSTER_TYPE_PROCESS;
			return ClusterType.getConfigurationIndex(type);
		}
		
		private int getClusterId(final int vmIndex) {
			return VmNatives.getClusterId(vmIndex);
		}
		
		public String encode() {
			// The index is read first because the unique id lookup needs it; both values together
			// form the encoded identifier.
			final int vmIndex = VmNatives.getCurrentVmIndex();
			final int vmUniqueId = VmNatives.getVmUniqueId(vmIndex);
			return Util.encode(vmIndex, vmUniqueId);
		}
		
		public int[] getAllThreadIds() {
			final long[] ids = VmHelper.getAllThreadIds();
			// A null id array from the helper is passed on as null, and an empty one gives an
			// empty int array.
			if (ids == null) return null;
			final int[] retValue = new int[ids.length];
			for (int i = 0; i < retValue.length; i++)
				retValue[i] = (int) ids[i];
			return retValue;
		}
		
		public ThreadSnapshot[] getAllThreadSnapshot() {
			try {
				// All threads come back in one buffer, which readThreadSnapshots splits into an
				// array.
				final byte[] rawData = VmNatives.getVmAllThreadSnapshots();
				return ThreadSnapshotImpl.readThreadSnapshots(new DiagBufReader(rawData));
			} catch (final IOException e) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception during reading thread snapshot information.", e);
				return null;
			}
		}
		
		public VmDebugInfo getDebugInfo() {
			try {
				final int vmIndex = VmNatives.getCurrentVmIndex();
				// The cluster type id and cluster id are recomputed from the current index on
				// every call, so the lookup always targets the calling VM.
				final byte[] rawData = ClusterNatives.getVmDebugInfo(getClusterTypeId(), getClusterId(vmIndex), vmIndex);
				// The DataInputStream constructor of the info class is used here; it reads the raw
				// values without the node markers the DiagBufReader constructor expects.
				return new VmDebugInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
			} catch (final IOException e) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception during reading debug information.", e);
				return null;
			}
		}
		
		public VmMemoryInfo getMemoryInfo() {
			try {
				final int vmIndex = VmNatives.getCurrentVmIndex();
				final byte[] rawData = ClusterNatives.getVmMemoryInfo(getClusterTypeId(), getClusterId(vmIndex), vmIndex);
				return new VmMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
			} catch (final IOException e) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception during reading memory information.", e);
				return null;
			}
		}
		
		public MonitorInfo[] getMonitorInfo() {
			try {
				// Monitor data comes from the VM natives, not the cluster natives, and needs no VM
				// index.
				final byte[] rawData = VmNatives.getMonitorInfo();
				return MonitorInfoImpl.readMonitorInfos(new DiagBufReader(rawData));
			} catch (final IOException e) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception during reading monitor information.", e);
				return null;
			}
		}
		
		public VmProfilingInfo getProfilingInfo() {
			// Profiling is reported as not configured: no default port range and port -1. A new
			// anonymous object is created on every call.
			return new VmProfilingInfo() {
				public PortRange getDefaultProfilingPortRange() {
					return null;
				}
				
				public int getProfilingPort() {
					return -1;
				}
			};
		}
		
		public ExtendedVmSnapshot getSnapshot() {
			try {
				// The whole extended snapshot arrives as one buffer and is parsed by a single
				// constructor.
				final byte[] rawData = VmNatives.getExtendedVmSnapshot();
				return new ExtendedVmSnapshotImpl(new DiagBufReader(rawData));
			} catch (final IOException e) {
				// The stack trace is also printed to standard error, in addition to the tracer
				// entry below.
				e.printStackTrace();
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception during reading extended VM snapshot information.", e);
				return null;
			}
		}
		
		public VmStateInfo getStateInfo() {
			try {
				final int vmIndex = VmNatives.getCurrentVmIndex();
				// Same index, cluster type and cluster id lookup as the memory and debug queries,
				// for state data.
				final byte[] rawData = ClusterNatives.getVmStateInfo(getClusterTypeId(), getClusterId(vmIndex), vmIndex);
				return new VmStateInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
			} catch (final IOException e) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception during reading state information.", e);
				return null;
			}
		}
		
		public ThreadAppInfo getThreadAppInfo(final int threadId) {
			// The numeric id is resolved to a live Thread first; an id with no matching thread
			// returns null without calling the natives.
			final Thread thread = VmHelper.getThread(threadId);
			if (thread != null) return getThreadAppInfo(thread);
			return null;
		}
		
		public ThreadAppInfo getThreadAppInfo(final Thread thread) {
			try {
				final byte[] rawData = VmNatives.getThreadAppInfo(thread);
				// A null buffer from the natives means no data for this thread and is returned as
				// null instead of being parsed.
				if (rawData == null) return null;
				return new ThreadAppInfoImpl(new DiagBufReader(rawData));
			} catch (final IOException e) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception while reading thread app information.", e);
				return null;
			}
		}
		
		public ThreadIOInfo getThreadIOInfo(final int threadId) {
			// Returns a new ThreadIOInfoImpl without using the id; the Thread overload below does
			// the same.
			return new ThreadIOInfoImpl();
		}
		
		public ThreadIOInfo getThreadIOInfo(final Thread thread) {
			return new ThreadIOInfoImpl();
		}
		
		public ThreadMemoryInfo getThreadMemoryInfo(final int threadId) {
			// Same lookup pattern as getThreadAppInfo: unknown ids give null, known ones go to the
			// Thread overload.
			final Thread thread = VmHelper.getThread(threadId);
			if (thread != null) return getThreadMemoryInfo(thread);
			return null;
		}
		
		public ThreadMemoryInfo getThreadMemoryInfo(final Thread thread) {
			try {
				final byte[] rawData = VmNatives.getThreadMemoryInfo(thread);
				// As with app info, a null buffer yields null rather than a parse attempt.
				if (rawData == null) return null;
				return new ThreadMemoryInfoImpl(new DiagBufReader(rawData));
			} catch (final IOException e) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception while reading thread memory information.", e);
				return null;
			}
		}
		
		public ThreadSnapshot getThreadSnapshot(final int threadId) {
			// Unknown ids give null; known ones go to the Thread overload, which reads a single
			// thread's snapshot.
			final Thread thread = VmHelper.getThread(threadId);
			if (thread != null) return getThreadSnapshot(thread);
			return null;
		}
		
		public ThreadSnapshot getThreadSnapshot(final Thread thread) {
			try {
				final byte[] rawData = VmNatives.getThreadSnapshot(thread);
				if (rawData == null) return null;
				return new ThreadSnapshotImpl(new DiagBufReader(rawData));
			} catch (final IOException e) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception while reading thread snapshot information.", e);
				return null;
			}
		}
		
		public ThreadStateInfo getThreadStateInfo(final int threadId) {
			// Unknown ids give null; known ones delegate to the Thread overload.
			final Thread thread = VmHelper.getThread(threadId);
			if (thread != null) return getThreadStateInfo(thread);
			return null;
		}
		
		public ThreadStateInfo getThreadStateInfo(final Thread thread) {
			try {
				final byte[] rawData = VmNatives.getThreadStateInfo(thread);
				if (rawData == null) return null;
				return new ThreadStateInfoImpl(new DiagBufReader(rawData));
			} catch (final IOException e) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception while reading thread state information.", e);
				return null;
			}
		}
		
		public ThreadTimeInfo getThreadTimeInfo(final int threadId) {
			// Unknown ids give null; known ones delegate to the Thread overload.
			final Thread thread = VmHelper.getThread(threadId);
			if (thread != null) return getThreadTimeInfo(thread);
			return null;
		}
		
		public ThreadTimeInfo getThreadTimeInfo(final Thread thread) {
			try {
				final byte[] rawData = VmNatives.getThreadTimeInfo(thread);
				if (rawData == null) return null;
				return new ThreadTimeInfoImpl(new DiagBufReader(rawData));
			} catch (final IOException e) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception while reading thread timeinformation.", e);
				return null;
			}
		}
		
		public VmTimeInfo getTimeInfo() {
			try {
				final int vmIndex = VmNatives.getCurrentVmIndex();
				// Same index, cluster type and cluster id lookup as the other VM-wide queries, for
				// time data.
				final byte[] rawData = ClusterNatives.getVmTimeInfo(getClusterTypeId(), getClusterId(vmIndex), vmIndex);
				return new VmTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
			} catch (final IOException e) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception during reading time information.", e);
				return null;
			}
		}
		
		public void setApplicationName(final String appName) {
			// The annotation applies to the calling thread; application, request, session and user
			// use predefined keys, while client and component are looked up by name.
			ThreadAnnotation.setAnnotation(ThreadAnnotationKey.APPLICATION, appName);
		}
		
		public void setClient(final String client) {
			ThreadAnnotation.setAnnotation(ThreadAnnotationKey.get("client"), client);
		}
		
		public void setComponentName(final String compName) {
			ThreadAnnotation.setAnnotation(ThreadAnnotationKey.get("component"), compName);
		}
		
		public void setProgramName(final String programName) {
			// do nothing
		}
		
		public void setRequestId(final String requestId) {
			ThreadAnnotation.setAnnotation(ThreadAnnotationKey.REQUEST, requestId);
		}
		
		public void setSessionId(final String sessionId) {
			ThreadAnnotation.setAnnotation(ThreadAnnotationKey.SESSION, sessionId);
		}
		
		public void setUser(final String user) {
			ThreadAnnotation.setAnnotation(ThreadAnnotationKey.USER, user);
		}
		
		public void setThreadTag(final short tag) {
			// The tag is attached natively to the calling thread only.
			VmNatives.setTagForCurrentThread(tag);
		}
		
		public VmJITInfo getJITInfo() {
			// A new VmJITInfoImpl is returned on each call; no native data is read for it here.
			return new VmJITInfoImpl();
		}
	}
}
