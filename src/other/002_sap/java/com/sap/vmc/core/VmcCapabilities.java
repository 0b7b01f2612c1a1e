package com.sap.vmc.core;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * Gives information of the available capabilities of the VM that is
 * currently executed.
 */
@Deprecated
public class VmcCapabilities {
	/**
	 * Filled once at class load and never changed afterwards. An empty set makes every has...()
	 * check below report false.
	 */
	private static HashSet<String> nativeCapabilities = getNativeCapabilities();
	
	/**
	 * Returns true if shared classes are supported.
	 * 
	 * @return true if shared classes are supported, false otherwise
	 */
	public final static boolean hasSharedClasses() {
		// Always false, whatever the capability set holds.
		return false;
	}

	/**
	 * Returns true if shared closures are mappable.
	 * 
	 * @return true if closures are mappable false otherwise
	 */
	public final static boolean hasMappableSharedClosures() {
		// at the moment the answer is always false
		return false;
	}

	/**
	 * Returns true if shared closures are copyable only.
	 * 
	 * @return true if closures are copyable false otherwise
	 */
	public final static boolean hasCopyOnlySharedClosures() {
		return false;
	}

	/**
	 * Returns true if the VM supports extended stack traces.
	 * 
	 * @return true if the VM supports extended stack traces
	 */
	public final static boolean hasExtendedStackTrace() {
		// Exact, case-sensitive match against the names reported by the native side.
		return nativeCapabilities.contains("extendedStackTrace");
	}

	/**
	 * Returns true if the VM supports debugging on demand.
	 * 
	 * @return true if the VM supports debugging on demand
	 */
	public final static boolean hasDebuggingOnDemand() {
		return nativeCapabilities.contains("debuggingOnDemand");
	}

	/**
	 * Returns true if the VM supports restricted debugging.
	 * 
	 * @return true if the VM supports restricted debugging
	 */
	public final static boolean hasRestrictedDebugging() {
		return nativeCapabilities.contains("restrictedDebugging");
	}

	/**
	 * Returns true if the VM supports VM monitoring.
	 * 
	 * @return true if the VM supports VM monitoring
	 */
	public final static boolean hasVmMonitoring() {
		return nativeCapabilities.contains("vmMonitoring");
	}

	/**
	 * Reads the capability from the SAPJVM
	 * 
	 * @return The list of the runtime capabilities.
	 */
	private static HashSet<String> getNativeCapabilities() {
		// Stays empty when the native capability class is absent. Every other reflection or read
		// failure becomes InternalError, which escapes the static field initializer and leaves the
		// class unusable.
		HashSet<String> result = new HashSet<String>();
		try {
			Class implClass;
			implClass = Class.forName("com.sap.jvm.impl.util.NativeCapabilities");
			Method getCapabilitiesMethod = implClass.getDeclaredMethod("getCapabilities0");
			byte[] rawData = (byte[]) getCapabilitiesMethod.invoke(null);
			DiagBufReader reader = new DiagBufReader(rawData);
			// The node header gives the entry count, and exactly that many strings are read; a
			// count of 3 means three readString() calls. Duplicate names collapse into one set
			// entry.
			int numCapabilities = reader.readNodeStart("CAPABILITIES");
			for (int i = 0; i < numCapabilities; i++) {
				result.add(reader.readString());
			}
			// Consumes the closing marker of the node opened above.
			reader.readNodeEnd("CAPABILITIES");
		} catch (ClassNotFoundException classNotFoundException) {
			// ignore -> nothing to initialize because the NativeCapabilities class isn't there
		} catch (NoSuchMethodException noSuchMethodException) {
			throw new InternalError("Unexpected exception while reading capabilities: " + noSuchMethodException);
		} catch (IllegalAccessException illegalAccessException) {
			throw new InternalError("Unexpected exception while reading capabilities: " + illegalAccessException);
		} catch (InvocationTargetException invocationTargetException) {
			throw new InternalError("Unexpected exception while reading capabilities: " + invocationTargetException);
		} catch (IOException ioException) {
			throw new InternalError("Unexpected exception while reading capabilities: " + ioException);
		}
		return result;
	}
}
