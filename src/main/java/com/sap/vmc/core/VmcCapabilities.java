package com.sap.vmc.core;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * The class <code>VmcCapabilities</code> provides the possibility
 * to query the capabilities of VM Container. 
 *
 */
@Deprecated
public class VmcCapabilities {

           /**
	* A set of all string tokens describing the existing VM Container
	* capabilities.
	*/
   private static HashSet<String> nativeCapabilities = getNativeCapabilities();

   /**
    * Determine whether the SapMachine has the ability limiting the internal
    * class sharing to mappable closures, where all files and all files in the closure
    * can be mapped to a memory location outside the Java Heap.
    *
    * @return true, if the capability of pure memory-mapping of the internal shared class data is available.
    * @see #hasSharedClasses()
    */
   public static final boolean hasMappableSharedClosures() {
      // Hard-wired to false; the native capability set is not consulted.
      return false;
   }

   /**
    * Determine whether the SapMachine has the ability sharing the internal
    * accounting data of classes when running inside it.
    *
    * @deprecated
    *
    * @return true, if sharing of classes is available
    */
   public static final boolean hasSharedClasses() {
      return false;
   }


   /**
    * Determine whether the SapMachine uses class sharing only by copying the
    * internal data.
    *
    * @deprecated
    *
    * @return true, if the capability of copying only is available
    */
   public static final boolean hasCopyOnlySharedClosures() {
      return false;
   }


   /**
    * Determine whether the SapMachine supports a more extended Stack trace than the
    * standard Sun Java Hotspot VM.
    * Stack trace extensions are typically:
    * <ul>
    * <li>Bytecode indices are added to the listed executable units.</li>
    * <li>Inlined methods are added to the list.</li>
    * </ul>
    * @deprecated
    * @return true, if the capability is available
    */
   public static final boolean hasExtendedStackTrace() {
      // Token matches are exact and case-sensitive against the reported set.
      return nativeCapabilities.contains("extendedStackTrace"); //$NON-NLS-1$
   }

   /**
    * Determine whether the SapMachine supports (potentially slower) startup of a debugger
    * after the VM was already started.
    *
    *
    * @return true, if the capability is available
    */
   public static final boolean hasDebuggingOnDemand() {
      return nativeCapabilities.contains("debuggingOnDemand"); //$NON-NLS-1$
   }

   /**
    * Determine whether the SAP JVM supports restricted debugging of particular isolates.
    *
    *
    * @return true, if the capability is available
    */
   public static final boolean hasRestrictedDebugging() {
      return nativeCapabilities.contains("restrictedDebugging"); //$NON-NLS-1$
   }

   /**
    * Determine whether the SAP JVM supports VM monitoring functionality.
    *
    *
    * @return true, if the capability is available
    */
   public static final boolean hasVmMonitoring() {
      return nativeCapabilities.contains("vmMonitoring"); //$NON-NLS-1$
   }


  /**
   * Runs once while the class initializes. A missing native class gives an empty set, so every
   * lookup returns false. Any other failure aborts class initialization with InternalError.
   */
  @SuppressWarnings("nls")
  private static HashSet<String> getNativeCapabilities() {
     HashSet<String> result = new HashSet<String>();
     try {
        final Class<?> implClass = Class.forName("com.sap.jvm.impl.util.NativeCapabilities");
        final Method getCapabilitiesMethod = implClass.getDeclaredMethod("getCapabilities");
        final byte[] rawData =(byte[])getCapabilitiesMethod.invoke(null);
        final DiagBufReader reader = new DiagBufReader(rawData);
        // The value returned when the node opens is used as the number of capability strings that
        // follow. Repeated tokens collapse into one set entry.
        final int numCapabilities = reader.readNodeStart("CAPABILITIES");
        for (int i = 0; i < numCapabilities; i++) {
           result.add(reader.readString());
        }
        // Read only after all counted strings, so the node is closed in the same order it was
        // written.
        reader.readNodeEnd("CAPABILITIES");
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
     } catch (final IOException e) {
        throw new InternalError("Unexpected exception while reading capabilities: "+e); //$NON-NLS-1$
     }
     return result;
  }
  


}
