package com.sap.jvm;

import com.sap.jvm.util.diag.DiagBufReader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * Allows to query the capabilities of the current JVM.
 */
public final class Capabilities {
	/**
	 * This field must stay declared above the flags below. Static initializers run in textual
	 * order, so moving it lower would leave it null when the flags are computed and fail class
	 * initialization.
	 */
	private static final HashSet<String> nativeCapabilities = getNativeCapabilities();

	private static final boolean hasExtendedStackTrace = nativeCapabilities.contains("extendedStackTrace");

	private static final boolean hasDebuggingOnDemand = nativeCapabilities.contains("debuggingOnDemand");

	private static final boolean hasRestrictedDebugging = nativeCapabilities.contains("restrictedDebugging");

	private static final boolean hasVmMonitoring = nativeCapabilities.contains("vmMonitoring");

	private static final boolean hasSharedSessionStore = nativeCapabilities.contains("sharedSessionStore");

	private static final boolean hasIoStatistics = nativeCapabilities.contains("iostat");

	private static final boolean hasVMOptionAPI = nativeCapabilities.contains("VMOptionAPI");

	/**
	 * Determines whether enhanced stack traces are supported by this JVM.
	 *
	 * @return <code>true</code> if enhanced stack traces are supported by this
	 * JVM and <code>false</code> otherwise.
	 */
	public static boolean hasExtendedStackTrace() {
		return hasExtendedStackTrace;
	}

	/**
	 * Determines whether debugging on demand is supported by this JVM.
	 *
	 * @return <code>true</code> if debugging on demand is supported by this
	 * JVM and <code>false</code> otherwise.
	 */
	public static boolean hasDebuggingOnDemand() {
		return hasDebuggingOnDemand;
	}

	/**
	 * Determines whether restricted debugging (read-only) is supported by this
	 * JVM.
	 *
	 * @return <code>true</code> if restricted debugging is supported by this
	 * JVM and <code>false</code> otherwise.
	 */
	public static boolean hasRestrictedDebugging() {
		return hasRestrictedDebugging;
	}

	/**
	 * Determines whether advanced VM monitoring is supported by this
	 * JVM.
	 *
	 * @return <code>true</code> if VM monitoring is supported by this
	 * JVM and <code>false</code> otherwise.
	 */
	public static boolean hasVmMonitoring() {
		return hasVmMonitoring;
	}

	/**
	 * Determines whether shared session storage is supported by this JVM.
	 *
	 * @return <code>true</code> if shared session storage is supported by this
	 * JVM and <code>false</code> otherwise.
	 */
	public static boolean hasSharedSessionStore() {
		return hasSharedSessionStore;
	}

	/**
	 * Determine whether IO statistics can be obtained in this JVM. 
	 * @return <code>true</code> if IO statistics is supported by this
	 * JVM and <code>false</code> otherwise.
	 */
	public static boolean hasIoStatistics() {
		return hasIoStatistics;
	}

	/**
	 * Determines whether the option API is supported by this JVM.
	 *
	 * @return <code>true</code> if the option API is supported by this
	 * JVM and <code>false</code> otherwise.
	 */
	public static boolean hasVMOptionAPI() {
		return hasVMOptionAPI;
	}

	/**
	 * Reads the capability names once, during class initialization. If the implementation class is
	 * absent, the set stays empty and every has* method returns false. Any other failure throws
	 * InternalError, which makes loading this class fail.
	 */
	@SuppressWarnings("unchecked")
	private static HashSet<String> getNativeCapabilities() {
		HashSet<String> result = new HashSet<String>();
		try {
			// The class is looked up by name so that this class still loads when no implementation
			// is present.
			Class implClass = Class.forName("com.sap.jvm.impl.util.NativeCapabilities");
			Method getCapabilitiesMethod = implClass.getDeclaredMethod("getCapabilities0");
			// A null target is only valid because getCapabilities0 is static.
			byte rawData[] = (byte[]) getCapabilitiesMethod.invoke(null);
			DiagBufReader reader = new DiagBufReader(rawData);
			// The node start yields the entry count. Exactly that many strings follow. Duplicate
			// names collapse in the set.
			int numCapabilities = reader.readNodeStart("CAPABILITIES");
			for (int i = 0; i < numCapabilities; ++i) {
				result.add(reader.readString());
			}
			// Consumes the closing tag so the reader ends on a matched node.
			reader.readNodeEnd("CAPABILITIES");
		} catch (ClassNotFoundException e) {
			// No implementation. Silently ignore all capabilities.
		} catch (NoSuchMethodException e) {
			throw new InternalError("Unexpected exception while reading capabilities: " + e);
		} catch (IllegalAccessException e) {
			throw new InternalError("Unexpected exception while reading capabilities: " + e);
		} catch (InvocationTargetException e) {
			throw new InternalError("Unexpected exception while reading capabilities: " + e);
		} catch (IOException e) {
			throw new InternalError("Unexpected exception while reading capabilities: " + e);
		}
		return result;
	}
}
