/*
 * Turns a fixed, hard-coded list of fully qualified class names into Class objects. getList looks
 * up each name in the order it is listed and skips names that cannot be found. It returns the
 * classes it found as an array, in the same relative order as the names. The list is a private
 * static constant and is never changed, so every call repeats the same lookups over the same
 * names.
 */
package com.sap.vmc.core.sharing;

import java.util.ArrayList;

/**
 * This class provides access to all defined shareable classes.
 */
@Deprecated
public class DefinedShareableClasses {

	/**
	 * Names of the classes defined as shareable.
	 * Classes that cannot be found at runtime are skipped.
	 */
	private final static String[] classNames = new String[] {
			"com.sap.engine.lib.util.HashMapIntBoolean",
			"com.sap.engine.lib.util.HashMapIntInt",
			"com.sap.engine.lib.util.HashMapIntIntPositive",
			"com.sap.engine.lib.util.HashMapIntLong",
			"com.sap.engine.lib.util.HashMapIntObject",
			"com.sap.engine.lib.util.HashMapLongInt",
			"com.sap.engine.lib.util.HashMapLongIntPositive",
			"com.sap.engine.lib.util.HashMapLongLong",
			"com.sap.engine.lib.util.HashMapLongLongPositive",
			"com.sap.engine.lib.util.HashMapLongObject",
			"com.sap.engine.lib.util.HashMapObjectByte",
			"com.sap.engine.lib.util.HashMapObjectInt",
			"com.sap.engine.lib.util.HashMapObjectIntPositive",
			"com.sap.engine.lib.util.HashMapObjectLong",
			"com.sap.engine.lib.util.HashMapObjectLongPositive",
			"com.sap.engine.lib.util.HashMapObjectObject",
			"com.sap.engine.lib.util.Set",
			"com.sap.engine.lib.util.SetInt",
			"com.sap.engine.lib.util.SetLong",
			"com.sap.engine.lib.util.base.BinTreeItemAdapter",
			"com.sap.engine.lib.util.base.AVLItemAdapter",
			"java.util.Date",
			"java.util.Vector",
			"com.sap.engine.lib.util.ArrayBoolean",
			"com.sap.engine.lib.util.ArrayByte",
			"com.sap.engine.lib.util.ArrayChar",
			"com.sap.engine.lib.util.ArrayDouble",
			"com.sap.engine.lib.util.ArrayFloat",
			"com.sap.engine.lib.util.ArrayInt",
			"com.sap.engine.lib.util.ArrayLong",
			"com.sap.engine.lib.util.ArrayObject",
			"com.sap.engine.lib.util.ArrayShort",
			"com.sap.engine.lib.util.AVLTree$Wrapper",
			"com.sap.engine.lib.util.BinaryTree$Wrapper",
			"com.sap.engine.lib.util.ConcurrentArrayBoolean",
			"com.sap.engine.lib.util.ConcurrentArrayByte",
			"com.sap.engine.lib.util.ConcurrentArrayChar",
			"com.sap.engine.lib.util.ConcurrentArrayDouble",
			"com.sap.engine.lib.util.ConcurrentArrayFloat",
			"com.sap.engine.lib.util.ConcurrentArrayInt",
			"com.sap.engine.lib.util.ConcurrentArrayLong",
			"com.sap.engine.lib.util.ConcurrentArrayObject",
			"com.sap.engine.lib.util.ConcurrentArrayShort",
			"com.sap.engine.lib.util.ConcurrentHashMapIntBoolean",
			"com.sap.engine.lib.util.ConcurrentHashMapIntInt",
			"com.sap.engine.lib.util.ConcurrentHashMapIntIntPositive",
			"com.sap.engine.lib.util.ConcurrentHashMapIntLong",
			"com.sap.engine.lib.util.ConcurrentHashMapIntObject",
			"com.sap.engine.lib.util.ConcurrentHashMapLongInt",
			"com.sap.engine.lib.util.ConcurrentHashMapLongIntPositive",
			"com.sap.engine.lib.util.ConcurrentHashMapLongLong",
			"com.sap.engine.lib.util.ConcurrentHashMapLongLongPositive",
			"com.sap.engine.lib.util.ConcurrentHashMapLongObject",
			"com.sap.engine.lib.util.ConcurrentHashMapObjectByte",
			"com.sap.engine.lib.util.ConcurrentHashMapObjectInt",
			"com.sap.engine.lib.util.ConcurrentHashMapObjectIntPositive",
			"com.sap.engine.lib.util.ConcurrentHashMapObjectLong",
			"com.sap.engine.lib.util.ConcurrentHashMapObjectLongPositive",
			"com.sap.engine.lib.util.ConcurrentHashMapObjectObject",
			"com.sap.engine.lib.util.ConcurrentReadHashMap",
			"com.sap.engine.lib.util.ConcurrentReadHashIntObj",
			"com.sap.engine.lib.util.ConcurrentReadLRUSet",
			"com.sap.engine.lib.util.ConcurrentReadLRUSet$Wrapper",
			"com.sap.engine.lib.util.ConcurrentSet",
			"com.sap.engine.lib.util.ConcurrentSetInt",
			"com.sap.engine.lib.util.ConcurrentSetLong",
			"com.sap.engine.lib.util.HashMapIntMultiObject",
			"com.sap.engine.lib.util.HashMapObjectMultiObject",
			"com.sap.engine.lib.util.LinearItemPointer",
			"com.sap.engine.lib.util.NextItemPointer",
			"com.sap.engine.lib.util.PriorityQueue",
			"java.io.File",
			"java.beans.PropertyChangeSupport",
			"java.lang.String",
			"java.lang.StringBuffer",
			"java.math.BigDecimal",
			"java.math.BigInteger",
			"java.net.InetAddress",
			"java.net.InetSocketAddress",
			"java.net.Inet4Address",
			"java.net.Inet6Address",
			"java.net.URI",
			"java.sql.Date",
			"java.sql.Time",
			"java.sql.Timestamp",
			"java.text.ChoiceFormat",
			"java.text.DecimalFormat",
			"java.text.DecimalFormatSymbols",
			"java.text.DigitList",
			"java.text.FieldPosition",
			"java.text.MessageFormat",
			"java.text.NumberFormat$Field",
			"java.text.SimpleDateFormat",
			"java.util.AbstractMap$SimpleEntry",
			"java.util.AbstractMap$1",
			"java.util.AbstractMap$3",
			"java.util.ArrayList",
			"java.util.BitSet",
			"java.util.Collections$SynchronizedCollection",
			"java.util.Collections$SynchronizedList",
			"java.util.Collections$SynchronizedMap",
			"java.util.Collections$SynchronizedRandomAccessList",
			"java.util.Collections$SynchronizedSet",
			"java.util.Collections$SynchronizedSortedMap",
			"java.util.Collections$SynchronizedSortedSet",
			"java.util.Collections$UnmodifiableList",
			"java.util.Collections$UnmodifiableRandomAccessList",
			"java.util.Currency",
			"java.util.GregorianCalendar",
			"java.util.Hashtable",
			"java.util.Hashtable$Entry",
			"java.util.Hashtable$EntrySet",
			"java.util.Hashtable$KeySet",
			"java.util.Hashtable$ValueCollection",
			"java.util.HashMap",
			"java.util.HashMap$Entry",
			"java.util.HashMap$KeySet",
			"java.util.HashMap$EntrySet",
			"java.util.HashMap$Values",
			"java.util.HashMap$1",
			"java.util.HashMap$2",
			"java.util.HashMap$3",
			"java.util.HashSet",
			"java.util.IdentityHashMap",
			"java.util.IdentityHashMap$KeySet",
			"java.util.IdentityHashMap$EntrySet",
			"java.util.IdentityHashMap$Values",
			"java.util.LinkedHashMap",
			"java.util.LinkedHashMap$Entry",
			"java.util.LinkedHashSet",
			"java.util.LinkedList",
			"java.util.LinkedList$Entry",
			"java.util.Locale",
			"java.util.Properties",
			"java.util.SimpleTimeZone",
			"java.util.Stack",
			"java.util.TreeMap",
			"java.util.TreeMap$SubMap",
			"java.util.TreeMap$SubMap$EntrySetView",
			"java.util.TreeMap$Entry",
			"java.util.TreeMap$1",
			"java.util.TreeMap$2",
			"java.util.TreeMap$3",
			"java.util.TreeSet", 
			"sun.util.calendar.Gregorian$Date",
			"sun.util.calendar.JulianCalendar$Date",
			"sun.util.calendar.ZoneInfo"
	};

	/**
	 * Returns all defined shareable classes that can be loaded.
     * @return the loadable shareable classes
	 */
	public static Class<?>[] getList() {
		// The list is sized to the number of names. That is an upper bound: names that fail to
		// resolve are never added, so the list may end up shorter than classNames.
		ArrayList<Class<?>> classes = new ArrayList<Class<?>>(classNames.length);
		// The loop walks classNames from first to last and appends each class it finds. Because of
		// this, the order of the result follows the order of the declared names, and a missing
		// name just closes up the gap.
		for (int i=0; i < classNames.length; ++i) {
			try {
				// Passing false means the class is loaded but its static initializers are not run.
				// Passing a null loader means the bootstrap class loader does the lookup. A class
				// that only a different class loader can see therefore throws
				// ClassNotFoundException here and is left out of the result.
				classes.add(Class.forName(classNames[i], false, null));
			} catch (ClassNotFoundException e) {
				//ignore, some class might not be present on some system, but may be on another!
			}
		}

		// ensure it is in deterministic sequence !
		Class<?>[] retval = new Class[classes.size()];
		// The array is filled from the list, so its length is the number of classes actually
		// found. For example, if two names fail to resolve, the array holds two fewer entries than
		// classNames, and the remaining entries keep their original order.
		for (int i=0; i < classes.size(); ++i) {
			retval[i] = (Class<?>)classes.get(i);
		}

		// Each call builds and returns a new array, so a caller that changes its contents does not
		// affect what later calls return. Only ClassNotFoundException is caught above, so any
		// other error raised during a lookup escapes from getList, and the caller gets no array at
		// all.
		return retval;
	}

}
