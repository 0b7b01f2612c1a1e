package com.sap.vmc.core.monitor.vm;

import com.sap.jvm.monitor.vm.VmTraceFlag;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * A set of trace flags corresponding to the TRACE_* preprocessor flags.
 * @deprecated Use {@link com.sap.jvm.monitor.vm.VmTraceFlag} directly.
 * 
 */
@Deprecated
@SuppressWarnings("deprecation")
public class VmTraceFlagsSet {

	/**
	 * Trace methods like
	 * TRACE_METHODS_WITH_PARAMETERS 
	 * but do not trace parameters.
	 */
	public static final int TRACE_METHODS = 1;

	/**
	 * Trace exceptions like
	 * TRACE_EXCEPTIONS_WITH_BYTE_CODE
	 * but without byte code index.
	 */
	public static final int TRACE_EXCEPTIONS = 14;

	/**
	 * Trace class loading, general and for each class.
	 */
	public static final int TRACE_CLASSLOADING = 18;

	/**
	 * Also trace class loading stacks.
	 * Applies only with TRACE_CLASSLOADING.
	 */
	public static final int TRACE_CLASSLOADING_STACKS = 19;

	/**
	 * Also trace class unloading.
	 * Applies only with TRACE_CLASSLOADING.
	 */
	public static final int TRACE_CLASSUNLOADING = 23;

	/**
	 * Trace control and control message processing.
	 */
	public static final int TRACE_CONTROLS = 32;

	/**
	 * Also trace control message processing logic.
	 */
	public static final int TRACE_CONTROLS_INTERNALS = 33;

	/**
	 * Also trace debugger on demand commands and attach state
	 */
	public static final int TRACE_DEBUG_ON_DEMAND = 34;

	/**
	 * Also trace virtual machine modifications of java application behavior done with jdi (or internally)
	 */
	public static final int TRACE_DEBUG_MODIFICATIONS = 35;

	/**
	 * Trace file IO calls.
	 */
	public static final int TRACE_FILE_IO = 39;

	/**
	 * Also trace read and write calls.
	 * Applies only with TRACE_FILE_IO.
	 */
	public static final int TRACE_FILE_IO_READ_WRITE = 40;

	/**
	 * Also trace read and write data.
	 * Applies only with TRACE_FILE_IO.
	 */
	public static final int TRACE_FILE_IO_READ_WRITE_DATA = 41;

	/**
	 * Trace network calls.
	 */
	public static final int TRACE_NET = 43;

	/**
	 * Also trace send and receive calls.
	 * Applies only with TRACE_NET.
	 */
	public static final int TRACE_NET_SEND_RECV = 44;

	/**
	 * Also trace send and receive data.
	 * Applies only with TRACE_NET.
	 */
	public static final int TRACE_NET_SEND_RECV_DATA = 45;

	/**
	 * Also trace host name lookup calls.
	 * Applies only with TRACE_NET.
	 */
	public static final int TRACE_NET_HOST_NAME_LOOKUP = 46;

	/**
	 * Also trace reverse host name lookup.
	 * Applies only with TRACE_NET.
	 */
	public static final int TRACE_NET_REVERSE_HOST_NAME_LOOKUP = 47;

	/**
	 * Also trace reverse host name lookup time.
	 * Applies only with TRACE_NET.
	 */
	public static final int TRACE_NET_REVERSE_HOST_NAME_LOOKUP_TIME = 48;

	/**
	 * Trace messages received/send from JDWP.
	 */
	public static final int TRACE_JDWP = 49;

	/**
	 * Also trace further JDWP internal details.
	 * Applies only when used with TRACE_JDWP.
	 */
	public static final int TRACE_JDWP_INTERNALS = 50;

	/**
	 * print high level statistics, statistics and stacks for each class if loaded, and statistics about the whole heap
	 */
	public static final int TRACE_CLASS_STATISTICS = 56;

	/**
	 * sample CMS PLAB refill sizes and print statistics
	 */
	public static final int TRACE_CMS_PLAB_REFILL_SAMPLING = 58;

	/**
	 * do a detailed census of the CMS free space list and print contents
	 */
	public static final int TRACE_CMS_FREE_LIST_SPACE_CENSUS = 59;

	/**
	 * print CMS garbage collection events
	 */
	public static final int TRACE_CONC_MARK_SWEEP_GC = 60;

	/**
	 * print CMS garbage collection internals
	 */
	public static final int TRACE_CONC_MARK_SWEEP_GC_INTERNALS = 61;

	/**
	 * print G1 garbage collection events
	 */
	public static final int TRACE_GARBAGE_FIRST_GC = 62;

	/**
	 * print G1 garbage collection internals
	 */
	public static final int TRACE_GARBAGE_FIRST_GC_INTERNALS = 63;

	/**
	 * fundamental profiling events
	 */
	public static final int TRACE_PROFILING = 64;

	/**
	 * internal processing details related to profiling events
	 */
	public static final int TRACE_PROFILING_INTERNALS = 65;

	/**
	 * basic information about multiple process tracing
	 */
	public static final int TRACE_MPT_BASICS = 70;

	/**
	 * additional values in multiple process tracing
	 */
	public static final int TRACE_MPT_VALUES = 71;

	/**
	 * additional internal details in multiple process tracing
	 */
	public static final int TRACE_MPT_INTERNALS = 72;

	/**
	 * MPT access to modifiable fields
	 */
	public static final int TRACE_MPT_MODIFIERS = 73;

	/**
	 * tracing of fundamental thread synchronization primitives
	 */
	public static final int TRACE_SYNC_BASICS = 74;

	/**
	 * tracing of basic IO events like file read
	 */
	public static final int TRACE_IO_BASICS = 75;

	/**
	 * tracing of basic network events like accept
	 */
	public static final int TRACE_NETIO_BASICS = 76;

	/**
	 * trace the encapsulation in a profiling file
	 */
	public static final int TRACE_CHUNKED_PROFILING_FILE = 80;

	/**
	 * print miscellaneous local VMC allocation data
	 */
	public static final int TRACE_VMC_ALLOCATION_LOCAL_MISC = 129;

	/**
	 * print shared data VMC allocation data
	 */
	public static final int TRACE_VMC_ALLOCATION_SHARED_DATA = 132;

	/**
	 * print miscellaneous shared VMC allocation data
	 */
	public static final int TRACE_VMC_ALLOCATION_SHARED_MISC = 134;

	/**
	 * print bootstrapping shared VMC allocation data
	 */
	public static final int TRACE_VMC_ALLOCATION_SHARED_BOOTSTRAP = 135;

	/**
	 * print any allocation data
	 */
	public static final int TRACE_VMC_ALLOCATION_ANY = 150;

	/**
	 * Experimental garbage collection output, one line per garbage collection.
	 */
	public static final int TRACE_GC_ONE_LINE_EXPERIMENTAL = 151;

	/**
	 * Trace output of garbage collection statistics, level 1.
	 */
	public static final int TRACE_GC_STATISTICS_LEVEL_1 = 152;

	/**
	 * Trace output of garbage collection statistics, level 2.
	 */
	public static final int TRACE_GC_STATISTICS_LEVEL_2 = 153;

	/**
	 * Trace output of garbage collection statistics, level 3.
	 */
	public static final int TRACE_GC_STATISTICS_LEVEL_3 = 154;

	/**
	 * Trace output of garbage collection statistics, level 4.
	 */
	public static final int TRACE_GC_STATISTICS_LEVEL_4 = 155;

	/**
	 * Trace output of garbage collection statistics, level 5.
	 */
	public static final int TRACE_GC_STATISTICS_LEVEL_5 = 156;

	/**
	 * Trace exceptions with byte code.
	 */
	public static final int TRACE_EXCEPTIONS_WITH_BYTE_CODE = 157;

	/**
	 * Trace methods with their parameters.
	 */
	public static final int TRACE_METHODS_WITH_PARAMETERS = 158;

	/**
	 * Trace extended stack trace information.
	 */
	public static final int TRACE_EXTENDED_STACK_TRACE = 159;

	/**
	 * print class statistics for each class if loaded
	 */
	public static final int TRACE_DETAILED_CLASS_STATISTICS = 160;

	/**
	 * Trace output of garbage collection statistics, level 6.
	 */
	public static final int TRACE_GC_STATISTICS_LEVEL_6 = 161;

	public static final int TRACE_HEAP_MANAGER = 162;

	public static final int TRACE_HEAP_MANAGER_INTERNALS = 163;

	/**
	 * print OS miscellaneous details
	 */
	public static final int TRACE_OS_MISC = 164;

	/**
	 * print OS specific low-level virtual memory allocation details
	 */
	public static final int TRACE_OS_MMAP = 165;

	/**
	 * print OS signal handling details
	 */
	public static final int TRACE_OS_SIGNALS = 166;

	/**
	 * profiling stack related events
	 */
	public static final int TRACE_PROFILING_STACK_TRACE = 167;

	/**
	 * internal details of the profiling stack handling
	 */
	public static final int TRACE_PROFILING_STACK_TRACE_INTERNALS = 168;

	/**
	 * byte code analysis events
	 */
	public static final int TRACE_BYTE_CODE_UTILS = 169;

	/**
	 * trace byte code analysis internals
	 */
	public static final int TRACE_BYTE_CODE_UTILS_INTERNALS = 170;

	/**
	 * time based sampling profiling events
	 */
	public static final int TRACE_PROFILING_TIME_BASED_SAMPLING = 171;

	/**
	 * time based sampling profiling internals
	 */
	public static final int TRACE_PROFILING_TIME_BASED_SAMPLING_INTERNALS = 172;

	/**
	 * basics of the virtual machine initialization
	 */
	public static final int TRACE_VM_INIT = 174;

	/**
	 * shared synchronization details
	 */
	public static final int TRACE_SHARED_SYNCHRONIZATION = 175;

	/**
	 * print OS dll load and other dll internal details
	 */
	public static final int TRACE_OS_DLL_LOAD = 176;

	/**
	 * details of zip file opens and closes
	 */
	public static final int TRACE_JAVA_ZIP_OPEN_CLOSE = 177;

	/**
	 * details of zip entry lookups
	 */
	public static final int TRACE_JAVA_ZIP_GET_ENTRY = 178;

	/**
	 * print JVMTI calls
	 */
	public static final int TRACE_JVMTI = 179;

	/**
	 * print various JDK internal details
	 */
	public static final int TRACE_JDK_INTERNALS = 180;

	/**
	 * print internal monitoring details
	 */
	public static final int TRACE_MONITORING_INTERNAL = 182;

	/**
	 * print a heart beat message periodically
	 */
	public static final int TRACE_HEARTBEAT = 183;

	/**
	 * Print aspects about the use of the rainy day fund
	 */
	public static final int TRACE_RAINY_DAY_FUND = 184;

	/**
	 * print JVMTI stack trace retrieval details
	 */
	public static final int TRACE_JVMTI_STACK_TRACE_RETRIEVAL = 185;

	public static final int TRACE_SPAWN = 187;

	/**
	 * details of executing spawns
	 */
	public static final int TRACE_SPAWN_INTERNALS = 188;

	/**
	 * trace the arguments array of spawn calls
	 */
	public static final int TRACE_SPAWN_ARGV = 189;

	/**
	 * trace the environment of spawn calls
	 */
	public static final int TRACE_SPAWN_ENV = 190;

	/**
	 * trace java object allocation
	 */
	public static final int TRACE_JAVA_HEAP_ALLOCATION = 191;

	public static final int TRACE_JAVA_HEAP_ALLOCATION_INTERNALS = 192;

	/**
	 * trace internal details of the class filter capability
	 */
	public static final int TRACE_CLASS_FILTER_INTERNALS = 193;

	/**
	 * trace reasons for throwing out of memory errors from GC overhead limits
	 */
	public static final int TRACE_GC_OVERHEAD_LIMITS = 194;

	/**
	 * trace details of the jdwp stack tracker
	 */
	public static final int TRACE_JDWP_STACK_TRACKER = 195;

	/**
	 * trace parallel new gc internals
	 */
	public static final int TRACE_PAR_NEW_GC_INTERNALS = 196;

	/**
	 * trace details of profiling mapping
	 */
	public static final int TRACE_PROFILING_MAPPING = 197;

	/**
	 * print details on promotion failures
	 */
	public static final int TRACE_GC_PROMOTION_FAILURE_INTERNALS = 198;

	/**
	 * print details on virtual memory management
	 */
	public static final int TRACE_VIRTUAL_MEMORY = 199;

	/**
	 * print details on internal control area management
	 */
	public static final int TRACE_CONTROL_AREA = 200;

	/**
	 * print details on high level compiler activity
	 */
	public static final int TRACE_COMPILER = 201;

	/**
	 * legacy trace
	 */
	public static final int TRACE_LEGACY = 202;

	/**
	 * print various kinds of vm related messages
	 */
	public static final int TRACE_VM_MISC = 203;

	/**
	 * print details of multiple client trace internals
	 */
	public static final int TRACE_MCT_INTERNALS = 204;

	/**
	 * The maximum value of a trace flag, computed from the declared TRACE_ constants.
	 */
	public static final int MAX_TRACE_CONSTANT;

	/**
	 * Indexed by flag number. An entry is true only where some TRACE_ constant declares that
	 * number, so the unused numbers between constants (2 to 13, for example) stay false and count
	 * as invalid.
	 */
	private static final boolean[]    isValidFlag;
	/**
	 * Indexed by flag number. Holds the constant's field name, or null where no TRACE_ constant
	 * declares that number.
	 */
	private static final String[]     flagNames;

	static {
		// Parallel lists: the value and the name at the same index belong to the same field.
		java.util.List<Integer> flags = new ArrayList<Integer> ();
		java.util.List<String>  names = new ArrayList<String>  ();
		//find all constants defined as public static int TRACE_
		Field[]  fields = VmTraceFlagsSet.class.getDeclaredFields();
		// The reflection order of fields does not matter here, because the arrays built below are
		// indexed by flag value, not by position.
		for (int i=0; i < fields.length; ++i) {
			// Integer.TYPE is the primitive int type, so the array fields are skipped.
			// MAX_TRACE_CONSTANT is an int but is skipped by the name test, since it lacks the
			// TRACE_ prefix.
			if (fields[i].getType() == java.lang.Integer.TYPE) {
				if (fields[i].getName().startsWith("TRACE_")) {
					try {
						// The fields are static, so the receiver is null. getLong widens the int,
						// and the cast narrows it back without loss.
						flags.add(new Integer((int) fields[i].getLong(null)));
					} catch (IllegalAccessException e) {
						//should never occur
						throw new RuntimeException("Cannot access " + fields[i]);
					}
					// The name is added right after its value, so both lists stay the same length.
					names.add(fields[i].getName());
				}
			}
		}

		int   nrOfFlags = flags.size();
		// Starts at 0, so if no TRACE_ constant existed, the arrays below would still have length
		// 1.
		int   maxFlagNr = 0;
		for (int i=0; i < nrOfFlags; ++i) {
			int   flagNr = flags.get(i).intValue();
			// A negative value could not index the arrays. Any TRACE_ constant below zero makes
			// class initialization fail.
			if (flagNr < 0) {
				throw new RuntimeException("Illegal flag " + flagNr);
			}
			maxFlagNr = java.lang.Math.max(maxFlagNr, flagNr);
		}
		// With the constants declared above, this is 204 (TRACE_MCT_INTERNALS).
		MAX_TRACE_CONSTANT = maxFlagNr;

		//initialize private variables
		isValidFlag = new boolean[maxFlagNr+1];
		// Sized max+1 so the highest flag is a valid index: 205 entries for a maximum of 204.
		flagNames   = new String [maxFlagNr+1];
		for (int i=0; i < nrOfFlags; ++i) {
			int   flagNr = flags.get(i).intValue();
			// Two TRACE_ constants with the same value abort the static initializer, so the class
			// cannot be loaded. Every new constant needs a number of its own.
			if (isValidFlag[flagNr]) {
				throw new RuntimeException("Double defined flag " + flagNr);
			}
		    isValidFlag[flagNr] = true;
		    flagNames[flagNr]   = names.get(i);
		}
	}


	 /**
	  * Sets a flag.
	  * @param flag the flag to be set
	  */
	 public void setFlag(int flag) { 
		// Rejects negative numbers, numbers above MAX_TRACE_CONSTANT and unused numbers before the
		// array is indexed, so an invalid flag throws IllegalArgumentException instead of touching
		// the array.
		checkFlag(flag);
		flags[flag] = true;
	}


	 /**
	  * Clear a flag.
      * @param flag the flag to be cleared
	  */
	 public void clearFlag(int flag) {
	    checkFlag(flag);
	    flags[flag] = false;
	}


	 /**
	  * Check, if a flag is set
      * @param flag the flag to check
	  */
	 public boolean isSet(int flag) {
	    checkFlag(flag);
	    return flags[flag];
	}


	 /**
	  * clear all flags
	  */
	 public void clearAllFlags() {
	    // Clears every index, including numbers that no constant declares.
	    for (int i=0; i <= MAX_TRACE_CONSTANT; ++i) {
	       flags[i] = false;
	    }
	 }

	 
	 /**
	  * Set all flags
	  */
	 public void setAllFlags() {
	    // Also sets the entries for undeclared numbers. They stay unreachable, because isSet
	    // rejects those numbers and toString skips them.
	    for (int i=0; i <= MAX_TRACE_CONSTANT; ++i) {
		       flags[i] = true;
		    }
	 }

	 /**
	  * @return maximum trace flag number
	  */
	 public static int getMaxTraceFlag() {
		  return MAX_TRACE_CONSTANT;
	 }


	 /**
	  * @param flag the flag to check
	  * @return Check if a flag argument is valid
	  */
	 public static boolean isValidFlag(int flag) {
		 // The range test must come before the array access, or numbers outside
		 // 0..MAX_TRACE_CONSTANT would raise ArrayIndexOutOfBoundsException.
		 if ( (flag < 0) || (flag > MAX_TRACE_CONSTANT) ) {
			 return false;
		 }
		 return isValidFlag[flag];
	 }


     /**
	  * @param flag the flag to get the name for
	  * @return Get the corresponding name for a trace flag or null if the trace flag is not defined
	  */
	 public static String getFlagName(int flag) {
		 // Returns null both for out-of-range numbers and for unused numbers inside the range.
		 if (isValidFlag(flag)) {
		 	return flagNames[flag];
		 }
		 return null;
	 }


     /**
	  * @param flag the flag to get the description for
	  * @return Get a description of trace flag
	  */
	 public static String getFlagDescription(int flag) {
		 // No isValidFlag check is made here. The outcome for an undeclared number is whatever
		 // VmTraceFlag.getFlagByNumber does with it.
		 return VmTraceFlag.getFlagByNumber(flag).getDescription();
	 }

     
	 // BEGIN internal functions
	 
	 private static void checkFlag(int flag) {
		 if (!isValidFlag(flag)) {
			 throw new IllegalArgumentException("Flag  is not valid!");
		 }
	 }

	 /**
	  * Each instance gets its own array with all flags clear. The static initializer has already
	  * fixed MAX_TRACE_CONSTANT before any instance can be created.
	  */
	 private boolean[] flags = new boolean[MAX_TRACE_CONSTANT + 1];
	 
	 // lists the names of all set flags
	 @Override
	 public String toString() {
		 // Names are listed in ascending flag order. With flags 1 and 14 set, the result is "{
		 // TRACE_METHODS TRACE_EXCEPTIONS }"; with none set, it is "{ }".
		 StringBuffer result = new StringBuffer();
		 result.append("{ ");
		 for (int i=0; i<=MAX_TRACE_CONSTANT; ++i) {
			 // The isValidFlag test hides undeclared numbers, which setAllFlags also sets to true.
			 if( flags[i] && (isValidFlag(i)) ) {
				 result.append(getFlagName(i)).append(' ');
			 }
		 }
		 result.append('}');
		 return result.toString();
	 }
	 
}
