package com.sap.vmc.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Gives information on the type of system.
 * 
 * @deprecated See the {@link VmcCapabilities VmcCapabilities class}.
 */
@Deprecated
public class SystemInfo {
	/** CVM type */
	public static final int TYPE_CVM = 0;
	/** DW type */
	public static final int TYPE_DW = 1;
	/** DWJ type */
	public static final int TYPE_DWJ = 2;
	/** LITE type */
	public static final int TYPE_LITE = 3;
	/** VMContainer type */
	public static final int TYPE_VMCONTAINER = 4;
	/** Generic type of VM without any extended capabilities */
	public static final int TYPE_GENERIC = 5;
	/** SAP JVM type */
	public static final int TYPE_SAPJVM = 6;

	/**
	 * This must stay above the static block. Static initializers run in textual order, so an
	 * initializer placed after the block would overwrite the type it computes.
	 */
	private static int vmType = TYPE_GENERIC;

	/** Yes answer for JIT compiler information */
	public static final int JIT_YES = 1;
	/** No answer for JIT compiler information */
	public static final int JIT_NO = 2;
	/** Unknown answer for JIT compiler information */
	public static final int JIT_UNKNOWN = 0;
		
	// static initializer: the VM type has to be determined
	// before the other static methods are called.
	static {
		// If the native capability class is absent, vmType keeps TYPE_GENERIC.
		initializeTypeField();		
	}

	/**
	 * Constructor.
	 */
	private SystemInfo() {
		// nothing to do
	}

	/**
	 * Returns true if CVM.
	 * 
	 * @return true if CVM
	 */
	public static boolean isCVM() {
		// Always false, whatever vmType holds.
		return false;
	}

	/**
	 * Returns true if SAPJVM.
	 * 
	 * @return true if SAPJVM
	 */
	public static boolean isSAPJVM() {
		return vmType == TYPE_SAPJVM;
	}
	
	/**
	 * Returns the number we got when negotiating capabilities
	 * with the JVM.
	 *
	 * @return def TYPE as int constant.
	 */
	public static int getEngineType() {		
		return vmType;
	}

	/**
	 * Returns the number we got when negotiating capabilities
	 * with the JVM.
	 *
	 * @return def TYPE as int constant.
	 */
	public static int getVMType() {		
		return vmType;
	}
	
	/**
	 * Returns if JIT is built in the engine.
	 * 
	 * @return The appropriate constant value (JIT_YES, JIT_NO, JIT_UNKNOWN)
	 */
	public static int getEngineHasJITCompiler() {
		// 0 equals JIT_UNKNOWN; no engine is queried.
		return 0;
	}

	/**
	 * Sets TYPE_SAPJVM, or TYPE_GENERIC when the native side pretends to be a generic VM. Any
	 * reflection failure other than a missing class becomes InternalError. Being an Error, it
	 * leaves the static block unwrapped and the class becomes unusable.
	 */
	private static void initializeTypeField() {
		try {
			Class implClass;
			implClass = Class.forName("com.sap.jvm.impl.util.NativeCapabilities");
			Method isPretendingGenericVMMethod = implClass.getDeclaredMethod("isPretendingGenericVM0");
			// The receiver is null because the method is static; the boxed Boolean result is
			// unboxed here.
			if (((Boolean) isPretendingGenericVMMethod.invoke(null)).booleanValue()) {
				vmType = TYPE_GENERIC;
				return;
			}
			vmType = TYPE_SAPJVM;
		} catch (ClassNotFoundException classNotFoundException) {
			// ignore -> nothing to initialize because the NativeCapabilities class isn't there
		} catch (NoSuchMethodException noSuchMethodException) {
			throw new InternalError("Unexpected exception while reading capabilities: " + noSuchMethodException);
		} catch (IllegalAccessException illegalAccessException) {
			throw new InternalError("Unexpected exception while reading capabilities: " + illegalAccessException);
		} catch (InvocationTargetException invocationTargetException) {
			throw new InternalError("Unexpected exception while reading capabilities: " + invocationTargetException);
		} 
	}	
}
