/*
 * Supplies VM and thread monitoring data to the generic VmInfo API through VmInfoDelegateImpl.
 * Most getters fetch a raw byte array from VmFactoryImpl or CurrentVmImpl and wrap it in a
 * DataInputStream over a ByteArrayInputStream. They then pass it to a decoder class such as
 * VmMemoryInfoImpl, which reads its fields in a fixed order. An IOException during decoding is
 * logged through TracerFactory and becomes a null result, so callers must handle null. Setters for
 * application, user, session and similar values pass them to ThreadAnnotation under a matching
 * key.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.impl.extensions.vm.CurrentVmImpl;
import com.sap.jvm.impl.extensions.vm.VmFactoryImpl;
import com.sap.jvm.monitor.vm.ThreadAnnotation;
import com.sap.jvm.monitor.vm.ThreadAnnotationKey;
import com.sap.vmc.core.TracerFactory;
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

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Provides information about the current VM.
 * @deprecated
 */
@Deprecated
public class VmInfo extends com.sap.vmc.core.monitor.vm.VmInfo {

	/**
	 * Has no fields, so every method works only from its arguments and the platform VM classes,
	 * and one instance can serve any number of calls.
	 */
	@Deprecated
	public static class VmInfoDelegateImpl implements com.sap.vmc.core.monitor.vm.VmInfo.VmInfoDelegate {

		/**
		 * Returns null when the platform returns null, otherwise an array of the same length. Each
		 * long id becomes an int by a narrowing cast, which keeps the low 32 bits; for example 42L
		 * becomes 42.
		 */
		public int[] getAllThreadIds() {
			long[] ids = com.sap.jvm.monitor.vm.VmInfo.getAllThreadIds();
			if (ids == null) {
				return null;
			}
			int[] retValue = new int[ids.length];
			for (int i = 0; i < retValue.length; i++) {
				retValue[i] = (int) ids[i];
			}
			return retValue;
		}

		/**
		 * The whole raw buffer goes to ThreadSnapshotImpl.readThreadSnapshots, which builds the
		 * returned array.
		 */
		public ThreadSnapshot[] getAllThreadSnapshot() {
			try {
				return ThreadSnapshotImpl.readThreadSnapshots(new DataInputStream(
						new ByteArrayInputStream(VmFactoryImpl.get().getAllThreadSnapshotsRaw())));
			} catch (IOException e) {
				// A decoding failure is logged and reported as null rather than rethrown, as in
				// every decoding getter of this class.
				TracerFactory.getTracer(VmInfo.class).error(
						"Unexpected exception during reading thread snapshot information.", e);
				return null;
			}
		}

		public ExtendedVmSnapshot getSnapshot() {
			try {
				return new ExtendedVmSnapshotImpl(new DataInputStream(new ByteArrayInputStream(
						VmFactoryImpl.get().getExtendedVmSnapshotRaw())));
			} catch (IOException e) {
				e.printStackTrace();
				TracerFactory.getTracer(VmInfo.class).error(
						"Unexpected exception during reading extended VM snapshot information.", e);
				return null;
			}
		}

		/**
		 * Memory, time, state and debug data come from CurrentVmImpl, while snapshots, monitors
		 * and per-thread data come from VmFactoryImpl.
		 */
		public VmMemoryInfo getMemoryInfo() {
			try {
				return new VmMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(
						CurrentVmImpl.get().getMemoryInfoRaw())));
			} catch (IOException e) {
				TracerFactory.getTracer(VmInfo.class).error("Unexpected exception during reading memory information.", e);
				return null;
			}
		}

		/**
		 * A null buffer from CurrentVmImpl yields null directly; otherwise VmTimeInfoImpl reads
		 * four longs from it.
		 */
		public VmTimeInfo getTimeInfo() {
			try {
				byte[] rawData = CurrentVmImpl.get().getTimeInfoRaw();
				return rawData == null ? null : new VmTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(rawData)));
			} catch (IOException e) {
				TracerFactory.getTracer(VmInfo.class).error("Unexpected exception during reading time information.", e);
				return null;
			}
		}

		public VmStateInfo getStateInfo() {
			try {
				return new VmStateInfoImpl(new DataInputStream(new ByteArrayInputStream(
						CurrentVmImpl.get().getStateInfoRaw())));
			} catch (IOException e) {
				TracerFactory.getTracer(VmInfo.class).error("Unexpected exception during reading state information.", e);
				return null;
			}
		}

		public VmDebugInfo getDebugInfo() {
			try {
				return new VmDebugInfoImpl(new DataInputStream(new ByteArrayInputStream(
						CurrentVmImpl.get().getDebugInfoRaw())));
			} catch (IOException e) {
				TracerFactory.getTracer(VmInfo.class).error("Unexpected exception during reading debug information.", e);
				return null;
			}
		}

		/**
		 * MonitorInfoImpl.readMonitorInfos decodes the monitor records from one raw buffer as an
		 * array.
		 */
		public MonitorInfo[] getMonitorInfo() {
			try {
				return MonitorInfoImpl.readMonitorInfos(new DataInputStream(new ByteArrayInputStream(VmFactoryImpl.get()
						.getMonitorInfoRaw())));
			} catch (IOException e) {
				TracerFactory.getTracer(VmInfo.class).error("Unexpected exception during reading monitor information.", e);
				return null;
			}
		}

		/**
		 * Returns a new fixed object on each call, with no default port range (null) and a
		 * profiling port of -1. Nothing is queried from the VM.
		 */
		public VmProfilingInfo getProfilingInfo() {
			return new VmProfilingInfo() {
				public PortRange getDefaultProfilingPortRange() {
					return null;
				}
				public int getProfilingPort() {
					return -1;
				}		
			};
		}

		/**
		 * Resolves the numeric id to a Thread through VmFactoryImpl. An id with no matching thread
		 * gives null; otherwise the Thread overload does the work. The memory, snapshot, state and
		 * time getters follow the same two-step pattern.
		 */
		public ThreadAppInfo getThreadAppInfo(int threadId) {
			Thread thread = VmFactoryImpl.get().getThread(threadId);
			return thread == null ? null : getThreadAppInfo(thread);
		}

		public ThreadAppInfo getThreadAppInfo(Thread thread) {
			try {
				return new ThreadAppInfoImpl(new DataInputStream(new ByteArrayInputStream(VmFactoryImpl.get().getThreadAppInfoRaw(
						thread))));
			} catch (IOException e) {
				TracerFactory.getTracer(VmInfo.class).error(
						"Unexpected exception while reading thread app information.", e);
				return null;
			}
		}

		/**
		 * The id is not read; each call returns a fresh ThreadIOInfoImpl, and the Thread overload
		 * behaves the same.
		 */
		public ThreadIOInfo getThreadIOInfo(int threadId) {
			return new ThreadIOInfoImpl();
		}

		public ThreadIOInfo getThreadIOInfo(Thread thread) {
			return new ThreadIOInfoImpl();
		}

		public ThreadMemoryInfo getThreadMemoryInfo(int threadId) {
			Thread thread = VmFactoryImpl.get().getThread(threadId);
			return thread == null ? null : getThreadMemoryInfo(thread);
		}

		public ThreadMemoryInfo getThreadMemoryInfo(Thread thread) {
			try {
				return new ThreadMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(VmFactoryImpl.get()
						.getThreadMemoryInfoRaw(thread))));
			} catch (IOException e) {
				TracerFactory.getTracer(VmInfo.class).error(
						"Unexpected exception while reading thread memory information.", e);
				return null;
			}
		}

		public ThreadSnapshot getThreadSnapshot(int threadId) {
			Thread thread = VmFactoryImpl.get().getThread(threadId);
			return thread == null ? null : getThreadSnapshot(thread);
		}

		public ThreadSnapshot getThreadSnapshot(Thread thread) {
			try {
				return new ThreadSnapshotImpl(new DataInputStream(new ByteArrayInputStream(VmFactoryImpl.get()
						.getThreadSnapshotRaw(thread))));
			} catch (IOException e) {
				TracerFactory.getTracer(VmInfo.class).error(
						"Unexpected exception while reading thread snapshot information.", e);
				return null;
			}
		}

		public ThreadStateInfo getThreadStateInfo(int threadId) {
			Thread thread = VmFactoryImpl.get().getThread(threadId);
			return thread == null ? null : getThreadStateInfo(thread);
		}

		public ThreadStateInfo getThreadStateInfo(Thread thread) {
			try {
				return new ThreadStateInfoImpl(new DataInputStream(new ByteArrayInputStream(VmFactoryImpl.get()
						.getThreadStateInfoRaw(thread))));
			} catch (IOException e) {
				TracerFactory.getTracer(VmInfo.class).error(
						"Unexpected exception while reading thread state information.", e);
				return null;
			}
		}

		public ThreadTimeInfo getThreadTimeInfo(int threadId) {
			Thread thread = VmFactoryImpl.get().getThread(threadId);
			return thread == null ? null : getThreadTimeInfo(thread);
		}

		public ThreadTimeInfo getThreadTimeInfo(Thread thread) {
			try {
				return new ThreadTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(VmFactoryImpl.get()
						.getThreadTimeInfoRaw(thread))));
			} catch (IOException e) {
				TracerFactory.getTracer(VmInfo.class).error(
						"Unexpected exception while reading thread time information.", e);
				return null;
			}
		}

		/**
		 * Application, request, session and user use predefined ThreadAnnotationKey constants,
		 * while client and component use keys looked up by name through ThreadAnnotationKey.get.
		 */
		public void setApplicationName(String appName) {
	    	ThreadAnnotation.setAnnotation(ThreadAnnotationKey.APPLICATION, appName);
		}

		public void setClient(String client) {
	    	ThreadAnnotation.setAnnotation(ThreadAnnotationKey.get("client"), client);
		}

		public void setComponentName(String compName) {
	    	ThreadAnnotation.setAnnotation(ThreadAnnotationKey.get("component"), compName);
		}

		public void setProgramName(String programName) {
		}

		public void setRequestId(String requestId) {
	    	ThreadAnnotation.setAnnotation(ThreadAnnotationKey.REQUEST, requestId);
		}

		public void setSessionId(String sessionId) {
	    	ThreadAnnotation.setAnnotation(ThreadAnnotationKey.SESSION, sessionId);
		}

		public void setUser(String user) {
			ThreadAnnotation.setAnnotation(ThreadAnnotationKey.USER, user);
		}

		/**
		 * The tag goes straight to VmFactoryImpl.setThreadTag; nothing in this class changes.
		 */
		public void setThreadTag(short tag) {
			VmFactoryImpl.get().setThreadTag(tag);
		}

		/**
		 * Returns a new VmJITInfoImpl, whose counters and memory figure are all zero.
		 */
		public VmJITInfo getJITInfo() {
			return new VmJITInfoImpl();
		}

	}

}
