package com.sap.vmc.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The class <code>SystemInfo</code> provides information about the VM Container.
 *
 */
@Deprecated
public class SystemInfo  {

    /** The VM Container is running for the DW layer. */
    public final static int TYPE_DW = 1;

    /** The VM Container is running for the DWJ layer. */
    public final static int TYPE_DWJ = 2;

    /** The VM Container is running for the LIGHT-WEIGHT layer. */
    public final static int TYPE_LITE = 3;

    /** The VM Container is running for the VM Container routing layer. */
    public final static int TYPE_VMCONTAINER = 4;

    /** The VM Container is running CVM. */
    public final static int TYPE_CVM = 0;

    /** The VM Container is running a standard Java VM. */
    public final static int TYPE_GENERIC = 5;

    /** The VM Container is running SAP JVM. */
    public final static int TYPE_SAPJVM = 6;

    /**
     * The type of the vm container (TYPE_GENERIC or TYPE_SAPJVM)
     */
    private static int vmType = TYPE_GENERIC;

    /** The VM Container is running on a platform with a JIT compiler. */
    public final static int JIT_YES = 1;

    /** The VM Container is running on a platform without a JIT compiler. */
    public final static int JIT_NO = 2;

    /** It is not known whether the VM Container is running on a platform with or without a JIT compiler. */
    public final static int JIT_UNKNOWN = 0;

    /**
     * static initialization block, initializes the type field
     */
    static {
        // Must stay below the vmType declaration. Otherwise the field initializer would run
        // afterwards and reset the detected value to TYPE_GENERIC.
        initializeTypeField();
    }

    /**
     * Private Constructor to avoid instantiation of this class.
     */
    private SystemInfo() {
    }

    /**
     * Returns whether the VM Container is running CVM.
     * <br>It may be in isolate mode.
     * <br><br>Note: Whenever the VM Container is not running on CVM, the return-value of this method
     * must be false.
     *
     * @return <code>true</code> if the VM Container is running CVM, or <code>false</code>
     *         otherwise.
     * @see #getEngineType
     */
    public static boolean isCVM() {
        // vmType is only ever set to TYPE_GENERIC or TYPE_SAPJVM, so this returns false.
        if (vmType == TYPE_CVM) {
            return true;
        }
        return false;
    }

    /**
     * Returns <code>true</code> if the VM Container is running SAP JVM,
     * otherwise returns <code>false</code>.
     *
     * @return <code>true</code> if the VM Container is running SAP JVM, or <code>false</code>
     *         otherwise.
     */
    public static boolean isSAPJVM() {
        return vmType == TYPE_SAPJVM;
    }

    /**
     * Returns the type of the VM Container. The returned types are constants declared in this
     * class.
     *
     * @return the type of the VM Container. The returned values are one of the TYPE_ constants.
     */
    public static int getEngineType() {
        // Returns the same field as getVMType.
        return vmType;
    }

    /**
     * Returns the type of the VM Container. The returned types are constants declared in this
     * class. (Full synonym of {@link #getEngineType()}
     *
     * @return the type of the VM Container. The returned values are one of the TYPE_ constants.
     */
    public static int getVMType() {
        return vmType;
    }

    /**
     * Determines whether this VM has a JIT Compiler. The possible return values are JIT_YES, JIT_NO or
     * JIT_UNKNOWN.
     *
     * @return the JIT_ constant describing VM's JIT capacity.
     */
    public static int getEngineHasJITCompiler() {
        // Always JIT_UNKNOWN, whatever the platform.
        return JIT_UNKNOWN;
    }

    /**
     * The method <code>initializeTypeField</code> sets the <code>vmType</code> field 
     * to the appriopriate value. 
     * 
     * If the native capabilities class is not available, the field keeps the value TYPE_GENERIC.
     */
    private static void initializeTypeField() {
        try {
            final String clazzName = "com.sap.jvm.impl.util.NativeCapabilities";  //$NON-NLS-1$
            final String methodName = "isPretendingGenericVM"; //$NON-NLS-1$
            final Class<?>[] argTypes = new Class[0];
            final Object[] args = new Object[0];
            // A missing class keeps TYPE_GENERIC. A VM that reports pretending to be generic is
            // also treated as TYPE_GENERIC. Any other reflection failure aborts class
            // initialization with InternalError.
            Class<?> clazz = Class.forName(clazzName);
            Method method = clazz.getDeclaredMethod(methodName, argTypes);
            Boolean isPretending = (Boolean)method.invoke(null, args);
            if (isPretending.booleanValue()) {
                vmType = TYPE_GENERIC;
            } else {
                vmType = TYPE_SAPJVM;
            }
        } catch (final ClassNotFoundException e1) {
            /*
             * does not matter if unlikely case occurs that this class is not
             * available we then assume the VM is a standard Java VM
             */
        } catch (final NoSuchMethodException e) {
            throw new InternalError("Unexpected exception while reading capabilities: "+e); //$NON-NLS-1$
        } catch (final IllegalAccessException e) {
            throw new InternalError("Unexpected exception while reading capabilities: "+e); //$NON-NLS-1$
        }catch (final InvocationTargetException e) {
            throw new InternalError("Unexpected exception while reading capabilities: "+e); //$NON-NLS-1$
        }
    }
}
